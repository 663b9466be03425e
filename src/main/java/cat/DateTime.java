/*
 * Dialog that shows host and device date and time side by side and lets the user set the device
 * clock, either to host time or to a typed date and time. The center grid holds read-only
 * DateTimeField boxes that paint strings published by a DateTimeThread, which the constructors
 * start after naming those fields. Two grouped radio buttons choose the mode. OK and Apply build
 * strNewTime, either "GMT" or the date digits followed by the time digits. SetTime then hands
 * CSSetTime to tools_thread, which performs the device call. Closing the window, Cancel and OK
 * reset the status bar and dispose the dialog.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

//
// CLASS DateTime
//
public class DateTime extends JDialog
{

	private static final long serialVersionUID = -8381191307748747391L;
	// --------------------
	// --- Declarations ---
	// --------------------

	// Panel
	private JPanel jContentPane = null;

	private JPanel jPanelSouth = null;

	private JPanel jPanelWest = null;

	private JPanel jPanelEast = null;

	private JPanel jPanelNorth = null;

	private JPanel jPanelCenter = null;

	// Labels
	private JLabel jLabelCSDateTime = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	// Text
	private JTextField jTxtCSDate = null;

	private JTextField jTxtCSTime = null;

	private JTextField jTxtSysDate = null;

	private JTextField jTxtSysTime = null;

	private JTextField jTxtNewDate = null;

	private JTextField jTxtNewTime = null;

	// Buttons

	private JRadioButton jRdHostTime = null;

	private JRadioButton jRdTimeManually = null;

	private JButton jBtOK = null;

	private JButton jBtApply = null;

	private JButton jBtCancel = null;

	CAT admin;

	Tools tools = new Tools();

	/**
	 * Static, so every instance of the dialog shares one helper for the status bar, the info field
	 * and the device call.
	 */
	static ToolsThread tools_thread = new ToolsThread();

	String strSetTime = "SetTime";

	/**
	 * Value sent to the device by CSSetTime: "GMT" for host time, or the date field's text
	 * followed by the time field's text.
	 */
	String strNewTime;

	ButtonGroup group;
	
	/**
	 * Stays null until the constructor has built and named all fields; DateTimeField draws nothing
	 * while it is null.
	 */
	DateTimeThread dt_thread = null;
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	// text field that paints the current date/time value provided by DateTimeThread
	class DateTimeField extends JTextField {

		public DateTimeField(){
			super();
		}
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Draws the string that matches this field's name at x 5, baseline 13, on top of the
		 * normal field painting. A field with any other name shows only its own text. The values
		 * come from DateTimeThread's static getters, so they show the latest poll, and the
		 * thread's repaint calls trigger this method.
		 */
		public void paintComponent(Graphics g)
	    {
			super.paintComponent(g);
			if(dt_thread != null) {
				if("SysDate".equals(this.getName()))
					g.drawString(DateTimeThread.getSysDate(), 5, 13);
				else if("SysTime".equals(this.getName()))
					g.drawString(DateTimeThread.getSysTime(), 5, 13);
				else if("CSDate".equals(this.getName()))
					g.drawString(DateTimeThread.getCSDate(), 5, 13);
				else if("CSTime".equals(this.getName()))
					g.drawString(DateTimeThread.getCSTime(), 5, 13);
			}
	    }
	}
	
	// ---------------------------------------------------------------
	// --- Constructor ---
	// ---------------------------------------------------------------

	public DateTime(CAT admin)
	{
		super(admin);
		this.admin = admin;
		initialize();
		
		// These names select which value DateTimeField paints, so they must match the strings
		// tested in paintComponent.
		jTxtSysDate.setName("SysDate");
		jTxtSysTime.setName("SysTime");
		jTxtCSDate.setName("CSDate");
		jTxtCSTime.setName("CSTime");
		// default setting according to group 6 level 2 setting
		if (Global.b_Group6_Level2)
		{
			// The flag decides whether the mode buttons and Apply are usable; when it is false no
			// mode can be chosen, so OK only closes the dialog.
			jRdHostTime.setEnabled(true);
			jRdTimeManually.setEnabled(true);
			jBtApply.setEnabled(true);
		}
		else
		{
			jRdHostTime.setEnabled(false);
			jRdTimeManually.setEnabled(false);
			jBtApply.setEnabled(false);
		}
		
		// Created last so the named fields exist; the thread starts polling as soon as it is
		// constructed.
		dt_thread = new DateTimeThread(jTxtSysDate, jTxtSysTime, jTxtCSDate, jTxtCSTime);
		
	}

	//
	// --- Constructor with target CryptoServer name ---
	//
	public DateTime(CAT admin, String modulname)
	{
		// Same setup as the other constructor, but titled with the given module name and without
		// the flag check. The radio buttons keep their default enabled state, and Apply stays
		// disabled until a mode is picked.
		super(admin);
		this.admin = admin;
		initialize();
		setTitle("CryptoServer Date/Time for Target CryptoServer (" + modulname + ")");
		jTxtSysDate.setName("SysDate");
		jTxtSysTime.setName("SysTime");
		jTxtCSDate.setName("CSDate");
		jTxtCSTime.setName("CSTime");
		
		dt_thread = new DateTimeThread(jTxtSysDate, jTxtSysTime, jTxtCSDate, jTxtCSTime);
	}

	// ----------------------------------------------------------------
	// --- Procedure ---
	// ----------------------------------------------------------------

	//
	// --- Display window ---
	//
	private void initialize()
	{
		this.setSize(588, 300);
		this.setTitle("CryptoServer Date/Time");
		this.setName("");
		this.setResizable(true);
		// Building the content pane creates every child component, so it must run before the
		// constructors name the fields or start the thread.
		this.setContentPane(getJContentPane());
		// Closing through the window frame resets the status bar before disposing.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				tools_thread.setStatusBar();
				dispose();
			}
		});

		// write info message to status bar
		tools_thread.setStatusBar();

	}

	//
	// --- Content panel ---
	//
	private JPanel getJContentPane()
	{
		
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setName("");
			jContentPane.setPreferredSize(new Dimension(582, 217));
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
			// Escape only hides the dialog; unlike Cancel, it neither resets the status bar nor
			// disposes.
			ActionListener escAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
				}
			};

			KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			jContentPane.registerKeyboardAction(escAction, escKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					tools_thread.setStatusBar();
					dispose();
				}
			});
			
			// Grouping makes the two modes mutually exclusive; it runs after getJPanelCenter has
			// created both buttons.
			group = new ButtonGroup();
		    group.add(jRdHostTime);
		    group.add(jRdTimeManually);
		    
		}
		return jContentPane;
	}

	//
	// --- South panel ---
	//
	private JPanel getJPanelSouth()
	{
		if (jPanelSouth == null)
		{
			FlowLayout flowLayout1 = new FlowLayout();
			// Right-aligned row holding OK, Cancel and Apply in that order.
			flowLayout1.setAlignment(FlowLayout.RIGHT);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout1);
			// adding buttons to jPanelSouth
			jPanelSouth.add(getJBtOK(), null);
			jPanelSouth.add(getJBtCancel(), null);
			jPanelSouth.add(getJBtApply(), null);
		}
		return jPanelSouth;
	}

	//
	// --- West panel ---
	//
	private JPanel getJPanelWest()
	{
		if (jPanelWest == null)
		{
			// The west, north and east panels stay empty and only pad the center grid.
			jPanelWest = new JPanel();
		}
		return jPanelWest;
	}

	//
	// --- East panel ---
	//
	private JPanel getJPanelEast()
	{
		if (jPanelEast == null)
		{
			jPanelEast = new JPanel();
		}
		return jPanelEast;
	}

	//
	// --- North panel ---
	//
	private JPanel getJPanelNorth()
	{
		if (jPanelNorth == null)
		{
			jPanelNorth = new JPanel();
		}
		return jPanelNorth;
	}

	//
	// --- Center panel ---
	//
	private JPanel getJPanelCenter()
	{
		if (jPanelCenter == null)
		{
			// Grid of five rows and three columns. Row 0 holds the Date and Local Time headers in
			// columns 1 and 2, and row 1 the device label with the device date and time. Row 2
			// holds the host-time radio with the host date and time, row 3 the manual radio with
			// the editable new date and time, and row 4 the format hints under those fields.
			// Columns 1 and 2 stretch horizontally with equal weight.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(10, 30, 0, 10);
			gridBagConstraints11.gridy = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.weightx = 0.0D;
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			gridBagConstraints1.insets = new Insets(0, 30, 6, 10);
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 4;
			jLabel3 = new JLabel();
			jLabel3.setText("(HHMMSS)");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText("(YYYYMMDD)");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 3;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(10, 8, 0, 8);
			gridBagConstraints6.gridx = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.insets = new Insets(10, 8, 0, 8);
			gridBagConstraints5.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints4.gridx = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints2.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("Local Time");
			jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Date");
			jLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridy = 1;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints13.gridx = 2;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			// A left inset of 50 indents the device label further than the radio buttons, whose
			// left inset is 30.
			gridBagConstraints10.insets = new Insets(0, 50, 10, 10);
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.fill = GridBagConstraints.NONE;
			gridBagConstraints10.gridy = 1;
			jLabelCSDateTime = new JLabel();
			jLabelCSDateTime.setText("CryptoServer time");
			jLabelCSDateTime.setFont(new Font("Tahoma", Font.PLAIN, 11));
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(560, 170));
			jPanelCenter.setFont(new Font("Dialog", Font.PLAIN, 11));
			// adding items to jPanelCenter
			jPanelCenter.add(jLabelCSDateTime, gridBagConstraints10);

			// Fields are added through their getters, which create them on first call.
			jPanelCenter.add(getJTxtCSDate(), gridBagConstraints12);
			jPanelCenter.add(getJTxtCSTime(), gridBagConstraints13);

			jPanelCenter.add(jLabel, gridBagConstraints);
			jPanelCenter.add(jLabel1, gridBagConstraints2);
			jPanelCenter.add(getJTxtSysDate(), gridBagConstraints3);
			jPanelCenter.add(getJTxtSysTime(), gridBagConstraints4);

			jPanelCenter.add(getJTxtNewDate(), gridBagConstraints5);
			jPanelCenter.add(getJTxtNewTime(), gridBagConstraints6);

			jPanelCenter.add(jLabel2, gridBagConstraints7);
			jPanelCenter.add(jLabel3, gridBagConstraints8);

			jPanelCenter.add(getJRdHostTime(), gridBagConstraints1);
			jPanelCenter.add(getJRdTimeManually(), gridBagConstraints11);

		}
		return jPanelCenter;
	}

	//
	// --- Assign date/time ---
	//
	void SetHostTime()
	{
		// date/timeformat GMT
		strNewTime = "GMT";
		// set date/time in device
		SetTime();
	}

	//
	// --- Assign date/time manually ---
	//
	void SetTimeManually()
	{
		// Example: fields holding 12345678 and 123456 yield 12345678123456.
		strNewTime = jTxtNewDate.getText() + jTxtNewTime.getText();
		// set date/time in device
		SetTime();
	}

	//
	// --- Call scheduler ---
	//
	private void SetTime()
	{

		// Hands this dialog and the name of CSSetTime to tools_thread; strNewTime must already be
		// set, since CSSetTime reads it when it runs.
		tools_thread.SetMethodForThread(this, "CSSetTime");

	}

	/**
	 * Runs the device call between waitStart and waitEnd, pausing 100 ms after it. It then passes
	 * the returned result string, the success text and this dialog to DefaultEnd.
	 */
	public void CSSetTime()
	{
		tools_thread.setInfoField(tools.PrepareText("", "Set Time"));

		tools_thread.waitStart();
		// set date/time in device via CSJApi
		String strResult = CSJApi.CSSetTime(strNewTime);
		tools_thread.Sleep(100);
		tools_thread.waitEnd();

		tools_thread.DefaultEnd(strResult, "Set Time successful", this);
	}

	//
	// --- Text field CSDate ---
	//
	private JTextField getJTxtCSDate()
	{
		if (this.jTxtCSDate == null)
		{
			// Read-only DateTimeField; its content is painted from DateTimeThread values rather
			// than set as text.
			this.jTxtCSDate = new DateTimeField();
			this.jTxtCSDate.setEditable(false);
		}
		return this.jTxtCSDate;
	}

	//
	// --- Text field CSTime ---
	//
	private JTextField getJTxtCSTime()
	{
		if (this.jTxtCSTime == null)
		{
			this.jTxtCSTime = new DateTimeField();
			this.jTxtCSTime.setEditable(false);
		}
		return this.jTxtCSTime;
	}

	//
	// --- Text field Date ---
	//
	private JTextField getJTxtSysDate()
	{
		if (this.jTxtSysDate == null)
		{
			this.jTxtSysDate = new DateTimeField();
			this.jTxtSysDate.setEditable(false);
		}
		return this.jTxtSysDate;
	}

	//
	// --- Text field Time ---
	//
	private JTextField getJTxtSysTime()
	{
		if (this.jTxtSysTime == null)
		{
			this.jTxtSysTime = new DateTimeField();
			this.jTxtSysTime.setEditable(false);
		}
		return this.jTxtSysTime;
	}

	//
	// --- Text field Date (YYYYMMDD) ---
	//
	private JTextField getJTxtNewDate()
	{
		if (this.jTxtNewDate == null)
		{
			this.jTxtNewDate = new JTextField();
			// Disabled until the manual radio button is selected.
			this.jTxtNewDate.setEnabled(false);
            this.jTxtNewDate.addKeyListener(new KeyAdapter() {
            	// Backspace passes through untouched. Any other non-digit is consumed, and so is
            	// any key once the field holds 8 characters. Example: at 7 characters, 7 > 7 is
            	// false and a digit is accepted; at 8 characters it is dropped.
            	public void keyTyped(KeyEvent e) {
            		int l_maxdatelength = 8; // numbers of date field
            		
            		//if backspace pressed, return 
            		if(e.getKeyChar() == '\b'){
            			return;
            		}
            		
                    if(tools.TestDezString(e.getKeyChar()) == false) {
                    	e.consume();   // Ignore alle Zeichen die nicht 0...9 sind
            		};
            		if(jTxtNewDate.getText().length() > l_maxdatelength -1 ) {
            			e.consume();   // Ignoriere die Eingabe, wenn bereits l_maxdatelength Zeichen eingegeben worden sind
            		};            		            		
                }
            });
			
		}
		return this.jTxtNewDate;
	}

	////
	// --- Text field Time (HHMMSS) ---
	//
	private JTextField getJTxtNewTime()
	{
		if (this.jTxtNewTime == null)
		{
			this.jTxtNewTime = new JTextField();
			this.jTxtNewTime.setEnabled(false);
            this.jTxtNewTime.addKeyListener(new KeyAdapter() {
                	public void keyTyped(KeyEvent e) {
                		// Same rule as the date field with a 6-character cap: once the field holds
                		// 6 characters, 6 > 5 holds and further keys are consumed.
                		int l_maxtimelength = 6; // numbers of time field
                        if(tools.TestDezString(e.getKeyChar()) == false ) {
                        	e.consume();   // Ignore alle Zeichen die nicht 0...9 sind
                		};
                		if(jTxtNewTime.getText().length() > l_maxtimelength -1 ) {
                			e.consume();   // Ignoriere die Eingabe, wenn bereits l_maxtimelength Zeichen eingegeben worden sind
                		};            		            		
                    }
                });
		}
		return this.jTxtNewTime;
	}

	//
	// --- Button 'Apply Host Time' ---
	//
	private JRadioButton getJRdHostTime()
	{
		if (this.jRdHostTime == null)
		{
			this.jRdHostTime = new JRadioButton();
			this.jRdHostTime.setText("Apply host time");
			this.jRdHostTime.setSelected(false);
			this.jRdHostTime.addItemListener(new ItemListener()
			{
				// Fires on both selection and deselection, so any mode change enables Apply.
				public void itemStateChanged(ItemEvent e)
				{
					// next button 'Apply' is enabled
					jBtApply.setEnabled(true);

				}
			});
		}
		return jRdHostTime;
	}

	//
	// --- Button 'Apply Time Manually' ---
	//
	private JRadioButton getJRdTimeManually()
	{
		if (this.jRdTimeManually == null)
		{
			this.jRdTimeManually = new JRadioButton();
			this.jRdTimeManually.setText("Apply time manually");
			this.jRdTimeManually.addItemListener(new ItemListener()
			{
				// Because the group deselects the other button, choosing host time also lands here
				// with isSelected false, which disables the manual fields.
				public void itemStateChanged(ItemEvent e)
				{
					// next button 'Apply' is enabled
					jBtApply.setEnabled(true);
					// if this button is selected, the text fields are enabled
					if (jRdTimeManually.isSelected())
					{
						jTxtNewDate.setEnabled(true);
						jTxtNewTime.setEnabled(true);
					}
					else
					{
						jTxtNewDate.setEnabled(false);
						jTxtNewTime.setEnabled(false);
					}
				}
			});
		}
		return jRdTimeManually;
	}

	//
	// --- Button 'OK' ---
	//
	private JButton getJBtOK()
	{
		if (this.jBtOK == null)
		{
			this.jBtOK = new JButton();
			this.jBtOK.setText("OK");
			this.jBtOK.addActionListener(new ActionListener()
			{
				// Each selected mode triggers SetTime; with neither selected, nothing is sent. The
				// dialog is disposed right after SetTime is requested. Manual input goes out at
				// whatever length the fields hold.
				public void actionPerformed(ActionEvent e)
				{
					// if host time selected
					if (jRdHostTime.isSelected())
					{
						// date/timeformat GMT
						strNewTime = "GMT";
						// set date/time in device
						SetTime();
					}
					// if manually time selected
					// no test of date logically done!
					if (jRdTimeManually.isSelected())
					{
						strNewTime = jTxtNewDate.getText() + jTxtNewTime.getText();
						SetTime();
					}
					// write info message to status bar
					tools_thread.setStatusBar();
					dispose();
				}
			});
		}
		return this.jBtOK;
	}

	//
	// --- Button 'Apply' ---
	//
	private JButton getJBtApply()
	{
		if (this.jBtApply == null)
		{
			this.jBtApply = new JButton();
			this.jBtApply.setText("Apply");
			// Starts disabled; the constructor flag or a radio change enables it.
			this.jBtApply.setEnabled(false);
			this.jBtApply.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// if host time selected
					if (jRdHostTime.isSelected())
					{
						// date/timeformat GMT
						strNewTime = "GMT";
						// set date/time in device
						SetTime();
					}
					// if manually time selected
					// no test of date logically!
					if (jRdTimeManually.isSelected())
					{
						// Only the lengths are checked here. For example, 12345678 and 123456 pass
						// and form a 14-character value.
						if (jTxtNewDate.getText().length() == 8 && jTxtNewTime.getText().length() == 6)
						{
							strNewTime = jTxtNewDate.getText() + jTxtNewTime.getText();
							SetTime();
						}
						else
						{
							// Input of the wrong length shows a message and leaves the dialog open
							// for correction.
							tools.DisplayInfoMsg(DateTime.this, "Invalid length of date/time data");
						}
					}
				}
			});
		}
		return this.jBtApply;
	}

	//
	// --- Button 'Cancel' ---
	//
	private JButton getJBtCancel()
	{
		if (this.jBtCancel == null)
		{
			this.jBtCancel = new JButton();
			this.jBtCancel.setText("Cancel");
			this.jBtCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel resets the status bar and disposes, the same as closing the window.
					tools_thread.setStatusBar();
					dispose();
				}
			});
		}
		return this.jBtCancel;
	}

}
