/*
 * Builds a settings dialog that, depending on a constructor flag, shows either a device-list tab
 * or the PIN pad and timeout tabs, loading its values from IniSettings and writing them back when
 * OK is pressed. The device tab keeps a one-column table model: it is filled from the ini device
 * list, whose entries are separated by ";;", changed through the add and delete actions, and saved
 * back as a ";;"-joined string together with the selected row as the current device. OK and Test
 * open a connection through CSJApi inside a SwingWorker, which publishes 1 and then 0 to drive the
 * shared progress bar, and report the outcome in done(). openCSConnection records the result in
 * Global's address and opened flag, and SetCSDevListToCATCombo rebuilds the owner's device combo
 * box from the ini after each save. Cancel reopens the device that was current when the table was
 * filled, if the ini current device has changed since then.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class Settings extends javax.swing.JDialog {

	Tools tools = new Tools();
	/**
	 * Static, so every Settings instance drives the same ToolsThread for the progress bar and
	 * status bar updates.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	static StatusNew status = new StatusNew();
	IniSettings ini = new IniSettings();

	/**
	 * openCSConnection switches to this value only after CSOpen succeeds, and switches back to the
	 * ini timeout when the model check fails.
	 */
	int WORK_TIMEOUT = 25000;		// timeout once the connection is open

	CAT admin;
	/**
	 * setPPTypeIndex compares stored types against these texts ignoring case; the type combo
	 * offers only three of them, and any other stored type falls back to autodetection.
	 */
	String strPPTypeAuto = "Autodetection";
	String strPPTypeSafepad = "Ingenico Safepad";
	String strPPTypeCP8 = "Bull CP8";
	String strPPTypeXiring = "XIRING CP8";
	String strPPTypeReinerSCT = "REINER SCT cyberJack";
	String strPPTypeUtimacoCybOne = "Utimaco cyberJack One";
	String strPPTypeNoPP = "no PIN pad";
	/**
	 * Port name prefix, "COM" on Windows and "/dev/ttyS" otherwise; it is set in initialize before
	 * the port combo is built, and both building and recognising port names depend on it.
	 */
	String strPort;
	String strSetPINPad = "SetCSPPType";
	String strKeyTokenSC = "Smartcard";
	String strKeyTokenFile = "Keyfile";
	String strOldCSDev = "";
	/**
	 * Current device captured by MarkCurrentDeviceInTable when the table is filled; Cancel
	 * restores it if the ini current device has changed since.
	 */
	String strPrevCSDev = "";
	String strSettingsAddr = "SettingsAddr";
    /**
     * Address shared by the selection helpers and openCSConnection; the Test worker also sets it
     * from its background thread through saveCSDevices.
     */
    String strCSAddr = null;
    /**
     * Reply text of the last CSOpen call, appended to the connection error messages.
     */
    static String strCSReply;
	/**
	 * fillTableNew adds the single "Devices" column only while this is true.
	 */
	boolean b_first = true;
	/**
	 * Reused row buffer: addRow copies the values into a new row, so the same array can be
	 * refilled for every row, and with one column only index 0 is shown.
	 */
	Object [] rowData = new Object[21];

    String [] columnNames =
    {
        "Devices"
    };

    /**
     * Chooses both which tabs the constructor removes and which branch the OK button runs.
     */
    boolean b_show_PIN_and_Time_tab;

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelCenter = null;
	private JButton jBtAction = null;
	private JButton jBtCancel = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanelPINPad = null;
	private JPanel jPanelDevices = null;
	private JPanel jPanelTimeout = null;
	private JPanel jPanelMsgPP = null;
	private JTextArea jTxtAreaPP = null;
	private JComboBox jCombType = null;
	private JComboBox jComboPort = null;
	private JPanel jPanelMsgDev = null;
	private JTextArea jTxtAreaDev = null;
	private JLabel jLabel4 = null;
	private JTextField jTxtNewDev = null;
	private JButton jBtTestCurDev = null;
	private JLabel jLabel5 = null;
	private JPanel jPanelDevBox = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JPanel jPanelMsgTimeOut = null;
	private JTextArea jTxtAreaTimeOut = null;
	private JLabel jLabel6 = null;
	private JTextField jTxtTimeOut = null;
	private JRadioButton jRdCOMPort = null;
	private JRadioButton jRdUSBPort = null;
	private JRadioButton jRdPPD = null;
	private JTextField jTxtFieldPPDHost = null;
	private JLabel jLabelDummy2 = null;

	/**
	 * Every cell is read-only, so rows change only through the add and delete actions.
	 */
	DefaultTableModel model = new DefaultTableModel()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private JButton btnAdd;
	private JButton jBtDelDevice;
	private JPanel panel;


	/**
	 * Builds the full three-tab UI without filling the table or removing tabs; admin stays null
	 * here.
	 */
	public Settings()
	{
		initialize();
	}

	/**
	 * Order matters: initialize builds all three tabs, fillTableNew adds the column and the rows,
	 * and FormatCol then needs that column. Tabs start as Devices 0, PIN Pad 1, Timeout 2, so
	 * removing index 1 twice removes PIN Pad and then Timeout, which has shifted to index 1.
	 */
	public Settings(CAT admin, boolean b_show)
	{
		super (admin);
		this.admin = admin;

		initialize();

		fillTableNew();

		FormatCol();
	    b_show_PIN_and_Time_tab = b_show;
	    if(b_show == false)
	    {
	    	jTabbedPane.remove(1);		// remove PIN Pad Tab
	    	jTabbedPane.remove(1);		// remove Timeout Tab
	    	this.setTitle("CryptoServer Devices");
	    }
	    else
	    {
	    	jTabbedPane.remove(0);		// remove Devices Tab
	    	this.setTitle("Settings");
	    }
	}

	/**
	 * strPort must be set before the content pane is built, because the port combo is filled from
	 * it. The content pane must exist before the stored settings are read, since setPortIndex and
	 * setPPTypeIndex select radio buttons and combo entries.
	 */
	private void initialize()
	{

		this.setSize(505, 480);
		this.setTitle("Settings");
	    if( tools.WindowsOS() ) strPort = "COM"; else strPort = "/dev/ttyS";
		this.setContentPane(getJContentPane());

		// Read the settings
		String	strCom = ini.GetCOMPort();
		// Only applied when the ini holds a port value; otherwise no port radio button is
		// selected.
		if( strCom != null) setPortIndex(strCom);
		String	strPPType = ini.GetPPType();
		if( strPPType != null) setPPTypeIndex(strPPType);

		// These placeholder rows and columns are cleared again by cleanTable and the column setup
		// in fillTableNew; only the no-argument constructor keeps them.
		model.setRowCount(30);
		model.setColumnCount(0);

		model.setNumRows(30);

		// The ini timeout, in milliseconds, is shown as decimal text; OK writes the text back
		// unchanged.
		int i_timeout = ini.GetConnectionTimeout();
		jTxtTimeOut.setText(Integer.toString(i_timeout));
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(510, 400));
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);

	        // Escape only hides the dialog, while closing the window disposes it.
	        ActionListener al = new ActionListener()
	        {

	            public void actionPerformed(ActionEvent event)
	            {
	                 Settings.this.setVisible(false);
	           }
	        };

	        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	        jContentPane.registerKeyboardAction(al, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

	        this.addWindowListener(new WindowAdapter()
	        {
				@Override
	        	public void windowClosing(WindowEvent e)
	       		{
	        		Settings.this.dispose();
	      		}
	        });
		}
		return jContentPane;
	}

	private JPanel getJPanelNorth() {
		if (jPanelNorth == null) {
			
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelNorth;
	}

	private JPanel getJPanelSouth()
	{
		if (jPanelSouth == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.setPreferredSize(new Dimension(10, 43));
			jPanelSouth.add(getJBtActionOK(), null);
			jPanelSouth.add(getJBtCancel(), null);
		}
		return jPanelSouth;
	}

	private JPanel getJPanelWest()
	{
		if (jPanelWest == null)
		{
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelWest;
	}

	private JPanel getJPanelEast()
	{
		if (jPanelEast == null)
		{
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelEast;
	}

	private JPanel getJPanelCenter()
	{
		if (jPanelCenter == null)
		{
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints3.weightx = 1.0;
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.add(getJTabbedPane(), gridBagConstraints3);
		}
		return jPanelCenter;
	}

	/**
	 * The constructor removes tabs by index, so this insertion order has to stay Devices, PIN Pad,
	 * Timeout.
	 */
	private JTabbedPane getJTabbedPane()
	{
		if (jTabbedPane == null)
		{
			
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTabbedPane.addTab("Devices", null, getJPanelDevices(), null);
			jTabbedPane.addTab("PIN Pad", null, getJPanelPINPad(), null);
			jTabbedPane.addTab("Timeout", null, getJPanelTimeout(), null);

		}
		return jTabbedPane;
	}

	/**
	 * In settings mode OK shows the hints, stores the PIN pad settings and the timeout text, then
	 * disposes. In device mode it saves the table and the selected device first, then checks the
	 * address and opens the connection on a SwingWorker, whose done() reports failure and
	 * refreshes the status bar.
	 */
	private JButton getJBtActionOK()
	{
		if (jBtAction == null)
		{
			
			jBtAction = new JButton();
			jBtAction.setText("OK");
			jBtAction.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					if( b_show_PIN_and_Time_tab)
	    			{
	    				ckeckTimeoutAndPort();
	    				setPPSettingsToIni();
	    				ini.SetConnectionTimeout( jTxtTimeOut.getText() );
	        			dispose();
	    			}
	    			else
	    			{
	    				saveCSDevices();
	        			strCSAddr = getSelectedDevice();
	        			// getSelectedDevice returns "" when no row is selected; it also refreshes
	        			// strCSAddr from the selected row.
	        			if( getSelectedDevice().length() == 0 )
	        			{
	        				dispose();
	        			}
	        			if( checkStrCSAddr() == false )
	        			{
	        				dispose();
	        				return;
	        			}

	            		Global.b_showMessage = false;

	            		new SwingWorker<Boolean, Integer>()
	            		{
	            			boolean b_open = false;

							@Override
							protected Boolean doInBackground() throws Exception
							{
								// 1 starts and 0 stops the progress bar; process() acts only on
								// the last value, because several published values can arrive in
								// one batch.
								publish(1);
								b_open = openCSConnection();
								admin.simple_cmd.CSGetStateConnection();
								publish(0);
								return b_open;
							}

							@Override
							protected void process(List<Integer> iList)
							{
								Integer i = iList.get(iList.size() - 1);
								tools_thread.start_stop_ProgBar(i);
							}

							@Override
							protected void done()
							{
								try
								{
									// get() yields b_open from doInBackground; on false the
									// message includes the reply stored by openCSConnection.
									if( get() == false )
		    						{
		    							tools.DisplayErrorMsg(admin, "Can't get connection to specified CryptoServer (" + strCSAddr + "): " + strCSReply);
		    						}
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								} catch (ExecutionException e1) {
									e1.printStackTrace();
								}
								// Runs after success and failure alike, so the status bar reflects
								// the new connection state.
								tools_thread.setStatusBar();
		    					Settings.this.dispose();
							}
	            		}.execute();

	            		dispose();
	    			}
				}
			});
		}
		return jBtAction;
	}

	/**
	 * Test saves the selected device as the ini current device, so Cancel compares it with the
	 * device current when the table was filled. If they differ, it reopens the earlier device
	 * synchronously, writes it back to the ini and rebuilds the owner's combo before disposing.
	 */
	private JButton getJBtCancel()
	{
		if (jBtCancel == null)
		{
			
			jBtCancel = new JButton();
			jBtCancel.setText("Cancel");
			jBtCancel.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					String strNewDev = ini.GetCSCurrentDevice();
					if( strPrevCSDev.compareTo(strNewDev) != 0)
					{
						strCSAddr = strPrevCSDev;
						jTxtNewDev.setText(strPrevCSDev);
						openCSConnection();
						ini.SetCSCurrentDevice(strPrevCSDev);
						SetCSDevListToCATCombo();
					}
					dispose();
				}
			});
		}
		return jBtCancel;
	}

	/**
	 * Grid columns: 0 is the caption, 1 the labels, 2 the type combo and radio buttons, 3 the port
	 * and host inputs. The null entry in row 8 becomes an empty label with vertical weight, which
	 * pushes the content to the top.
	 */
	private JPanel getJPanelPINPad() {
		if (jPanelPINPad == null) {

			jPanelPINPad = new JPanel();
			jPanelPINPad.setPreferredSize(new Dimension(0, 0));
			jPanelPINPad.setLayout(new GridBagLayout());

			addPINPadComponent( 0,  0,  getJPanelMsgPP(),   4, GridBagConstraints.HORIZONTAL );
			addPINPadComponent( 0,  1,  new JLabel("PIN Pad"), 2, GridBagConstraints.NONE );
			addPINPadComponent( 1,  3,  new JLabel("Type"), 1, GridBagConstraints.NONE );
			addPINPadComponent( 2,  3,  getJCombType(), 2, GridBagConstraints.HORIZONTAL );
			addPINPadComponent( 1,  5,  new JLabel("Port"), 1, GridBagConstraints.NONE );
			addPINPadComponent( 2,  5,  getJRdUSBPort(), 1, GridBagConstraints.NONE );
			addPINPadComponent( 2,  6,  getJRdCOMPort(), 1, GridBagConstraints.NONE );
			addPINPadComponent( 3,  6,  getJComboPort(), 1, GridBagConstraints.HORIZONTAL );
			addPINPadComponent( 2,  7,  getJRdPPD(), 1, GridBagConstraints.NONE);
			addPINPadComponent( 3,  7,  getJTxtFieldPPDHost(), 1, GridBagConstraints.HORIZONTAL );
			addPINPadComponent( 0,  8,  null, 1, GridBagConstraints.NONE );
			addPINPadSyntaxHint(3, 8);

			// Grouping makes the three connection modes mutually exclusive; setPortIndex picks the
			// initial one from the ini.
			ButtonGroup bg = new ButtonGroup();
			bg.add(jRdUSBPort);
			bg.add(jRdCOMPort);
			bg.add(jRdPPD);
		}
		return jPanelPINPad;
	}

	/**
	 * Components with HORIZONTAL fill get weightx 1 so they stretch with the dialog width. A null
	 * component is replaced by an empty label with weighty 1 that absorbs the spare height.
	 */
	private void addPINPadComponent(int x, int y, Component c, int w, int fill) {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = x;
		gridBagConstraints1.gridy = y;
		gridBagConstraints1.gridwidth = w;
		gridBagConstraints1.insets = new Insets(15, 8, 0, 8);
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = fill;
		gridBagConstraints1.weightx = fill == GridBagConstraints.HORIZONTAL ? 1.0 : 0.0;
		gridBagConstraints1.weighty = c == null ? 1.0 : 0.0;
		if (c == null)
			jPanelPINPad.add(new JLabel(""), gridBagConstraints1);
		else
			jPanelPINPad.add(c, gridBagConstraints1);
	}

	/**
	 * Places the hint text for the PPD host field in its own cell, directly below that field in
	 * column 3.
	 */
	private void addPINPadSyntaxHint(int x, int y)
	{
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = x;
		gridBagConstraints1.gridy = y;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		jPanelPINPad.add(new JLabel("Syntax: [port@]ip_or_hostname[/password]"), gridBagConstraints1);

	}

	/**
	 * Each mode's listener enables only the input that mode uses: COM enables the port combo, USB
	 * disables both inputs, and PPD enables the host field. The listeners react only to selection,
	 * never to deselection.
	 */
	private JRadioButton getJRdCOMPort() {
		if (jRdCOMPort == null) {
			jRdCOMPort = new JRadioButton();
			jRdCOMPort.setText("COM Port");
			jRdCOMPort.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (jRdCOMPort.isSelected() == true) {
						jComboPort.setEnabled(true);
						jTxtFieldPPDHost.setEnabled(false);
					}
				}
			});
		}
		return jRdCOMPort;
	}

	private JRadioButton getJRdUSBPort() {
		if (jRdUSBPort == null) {
			jRdUSBPort = new JRadioButton();
			jRdUSBPort.setText("USB Port");
			jRdUSBPort.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (jRdUSBPort.isSelected() == true) {
						jComboPort.setEnabled(false);
						jTxtFieldPPDHost.setEnabled(false);
					}
				}
			});
		}
		return jRdUSBPort;
	}

	private JRadioButton getJRdPPD() {
		if (jRdPPD == null) {
			jRdPPD = new JRadioButton();
			jRdPPD.setText("PPD");
			jRdPPD.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (jRdPPD.isSelected() == true) {
						jComboPort.setEnabled(false);
						jTxtFieldPPDHost.setEnabled(true);
					}
				}
			});
		}

		return jRdPPD;
	}

	private JTextField getJTxtFieldPPDHost() {
		if(jTxtFieldPPDHost == null)
		{
			jTxtFieldPPDHost = new JTextField();
			jTxtFieldPPDHost.setMargin(new Insets(4, 4, 4, 4));
			jTxtFieldPPDHost.setEditable(true);
			// Starts with the stored PPD parameter; setPortIndex may overwrite it from the stored
			// port value.
			jTxtFieldPPDHost.setText(ini.GetPPDParam());
			jTxtFieldPPDHost.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		}

		return jTxtFieldPPDHost;
	}

	private JPanel getJPanelMsgPP() {
		if (jPanelMsgPP == null) {
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.weightx = 1.0;
			jPanelMsgPP = new JPanel();
			jPanelMsgPP.setLayout(new GridBagLayout());
			jPanelMsgPP.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelMsgPP.add(getJTxtAreaPP(), gridBagConstraints);

		}
		return jPanelMsgPP;
	}

	private JTextArea getJTxtAreaPP() {
		if (jTxtAreaPP == null) {
			
			jTxtAreaPP = new JTextArea();
			jTxtAreaPP.setEditable(false);
			jTxtAreaPP
					.setText("Select the type of PIN pad and the port to which the PIN pad is connected to the client computer.");
			jTxtAreaPP.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTxtAreaPP.setWrapStyleWord(true);
			jTxtAreaPP.setOpaque(false);
			jTxtAreaPP.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTxtAreaPP.setLineWrap(true);
		}
		return jTxtAreaPP;
	}

	/**
	 * setPPTypeIndex selects by position, so this order must match its indices 0, 1 and 2.
	 */
	private JComboBox getJCombType()
	{
		if (jCombType == null)
		{
			
			jCombType = new JComboBox();
			jCombType.addItem(makeObj(strPPTypeUtimacoCybOne));
			jCombType.addItem(makeObj(strPPTypeReinerSCT));
			jCombType.addItem(makeObj(strPPTypeAuto));
		}
		return jCombType;
	}

	/**
	 * The combo is editable, so a port name that is not listed can be typed. Numbering starts at 1
	 * on Windows and at 0 elsewhere, always ending at 15: COM1 to COM15 gives 15 entries,
	 * /dev/ttyS0 to /dev/ttyS15 gives 16.
	 */
	private JComboBox getJComboPort()
	{
		if (jComboPort == null)
		{
			
			jComboPort = new JComboBox();
			jComboPort.setSelectedIndex(-1);
			jComboPort.setEditable(true);
    		String strAdd;
    		int 	i, i_plus;

    		if( tools.WindowsOS() ) i_plus = 1; else i_plus = 0;

        	for( i = i_plus; i < 16; i++ )
        	{
                strAdd = strPort + Integer.toString(i);
    		    jComboPort.addItem(makeObj(strAdd));
        	}
		}
		return jComboPort;
	}

	/**
	 * Grid rows: 0 holds the hint text, 1 the new-device field and the add button, 2 the label and
	 * the device table, 3 the delete and test buttons. Column 1 carries the width weight and the
	 * 290-pixel minimum.
	 */
	private JPanel getJPanelDevices()
	{
		if (jPanelDevices == null)
		{
			

			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
	        gridBagConstraints10.insets = new Insets( 15, 8, 8, 8);
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.gridwidth = 2;
			gridBagConstraints10.weighty = 1.0D;
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
	        gridBagConstraints9.insets = new Insets(15, 8, 0, 5);
			gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints9.fill = GridBagConstraints.NONE;
			gridBagConstraints9.gridheight = 2;
			gridBagConstraints9.gridy = 2;
			jLabel5 = new JLabel();
			jLabel5.setText("Device List");
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 1;
			gridBagConstraints8.weightx = 1.0D;
	        gridBagConstraints8.insets = new Insets(15, 8, 5, 8);
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
	        gridBagConstraints7.insets = new Insets(15, 8, 5, 5);
			gridBagConstraints7.gridy = 1;
			jLabel4 = new JLabel();
			jLabel4.setText("New Device");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
	        gridBagConstraints6.insets = new Insets(8, 8, 5, 8);
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridwidth = 3;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.gridy = 0;
			jPanelDevices = new JPanel();
			GridBagLayout gridBagLayout4 = new GridBagLayout();
			gridBagLayout4.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D };
			gridBagLayout4.columnWidths = new int[] { 0, 290, 77 };
			gridBagLayout4.columnWeights = new double[] { 0.0D, 1.0D, 0.0D };
			gridBagLayout4.rowHeights = new int[] { 0, 40, 135, 0 };
			jPanelDevices.setLayout(gridBagLayout4);
			jPanelDevices.add(getJPanelMsgDev(), gridBagConstraints6);
			jPanelDevices.add(jLabel4, gridBagConstraints7);
			jPanelDevices.add(getJTxtNewDev(), gridBagConstraints8);
			GridBagConstraints gbc_btnAdd = new GridBagConstraints();
			gbc_btnAdd.anchor = GridBagConstraints.SOUTHEAST;
			gbc_btnAdd.insets = new Insets(0, 0, 5, 8);
			gbc_btnAdd.gridx = 2;
			gbc_btnAdd.gridy = 1;
			jPanelDevices.add(getBtnAdd(), gbc_btnAdd);
			jPanelDevices.add(jLabel5, gridBagConstraints9);
			jPanelDevices.add(getJPanelDevBox(), gridBagConstraints10);

			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.anchor = GridBagConstraints.NORTH;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.insets = new Insets(0, 8, 0, 8);
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 3;
			jPanelDevices.add(getPanel(), gridBagConstraints11);
		}
		return jPanelDevices;
	}

	private JPanel getJPanelMsgDev() {
		if (jPanelMsgDev == null) {
			
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.weighty = 0.5D;
	        gridBagConstraints11.insets = new Insets( 4, 4, 4, 4);
			gridBagConstraints11.weightx = 1.0D;
			jPanelMsgDev = new JPanel();
			GridBagLayout gl = new GridBagLayout();
			gl.columnWeights = new double[] { 0.0D };
			jPanelMsgDev.setLayout(gl);
			jPanelMsgDev.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelMsgDev.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelMsgDev.setPreferredSize(new Dimension(456, 68));
			jPanelMsgDev.add(getJTxtAreaDev(), gridBagConstraints11);

		}
		return jPanelMsgDev;
	}

	private JTextArea getJTxtAreaDev() {
		if (jTxtAreaDev == null) {
			
			jTxtAreaDev = new JTextArea();
			jTxtAreaDev.setEditable(false);
			jTxtAreaDev.setLineWrap(true);
			jTxtAreaDev
					.setText("Examples for CryptoServer Devices: 192.168.4.188 (CSLAN), PCI:0 (PCI card, Windows), /dev/cs2.0 (PCI card, Linux), 3001@127.0.0.1 (Simulator)");
			jTxtAreaDev.setOpaque(false);
			jTxtAreaDev.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTxtAreaDev.setWrapStyleWord(true);
		}
		return jTxtAreaDev;
	}
	/**
	 * The right-to-left orientation lays the buttons out from the right edge, so Delete, added
	 * first, sits rightmost and Test sits to its left.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			FlowLayout flowLayout_1 = (FlowLayout) panel.getLayout();
			flowLayout_1.setAlignment(FlowLayout.RIGHT);
			panel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			panel.add(getJBtDelDevice());
			panel.add(getJBtTestCurDev());
		}
		return panel;
	}
	private JPanel getJPanelDevBox() {
		if (jPanelDevBox == null) {
			
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();

			gridBagConstraints13.gridy = 0;
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.weighty = 1.0;
	        gridBagConstraints13.insets = new Insets( 0, 0, 0, 0);
			gridBagConstraints13.weightx = 1.0;
			jPanelDevBox = new JPanel();
			jPanelDevBox.setLayout(new GridBagLayout());
			jPanelDevBox.add(getJScrollPane(), gridBagConstraints13);

		}
		return jPanelDevBox;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());

		}
		return jScrollPane;
	}

	/**
	 * Single selection lets the helpers treat getMinSelectionIndex as the one selected row, or -1
	 * when no row is selected.
	 */
	private JTable getJTable() {
		if (jTable == null) {
			
			jTable = new JTable();
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.setModel(model);
			jTable.setRowHeight(25);
			jTable.getTableHeader().setReorderingAllowed(false);
		}
		return jTable;
	}

    /**
     * Removes rows from the last one down, so every index still exists when its row is removed;
     * for 3 rows it removes 2, then 1, then 0.
     */
    private void cleanTable()
    {
        int i_startrow = model.getRowCount();

        for ( ; i_startrow > 0; i_startrow--)
        {
            model.removeRow(i_startrow - 1);
        }
    }

	/**
	 * Reads the ini list and current device, appends the current device when it is not found in
	 * the list, splits on ";;", sorts and adds one row per entry, then selects the current device.
	 * Example: list "b;;a;;" with current "c" becomes "b;;a;;c;;", which split drops the trailing
	 * empty part from to give b, a, c, and sorting gives a, b, c. An empty list returns early with
	 * an empty table and no marked device.
	 */
	public void fillTableNew()
    {
		int i;
		cleanTable();

        if( b_first )
        {
        	model.addColumn(columnNames[0]);
        }

        String strDev = ini.GetCSCurrentDevice();
        String strList = ini.GetCSDeviceList();
        if( strList.length() == 0) return;
        if (strList.indexOf(strDev) == -1)
        	strList = strList + strDev + ";;";
        String[] strArray = strList.split(";;");
        int i_max = strArray.length;
        Arrays.sort( strArray );

        for( i = 0; i < i_max; i++)
        {
            rowData[ 0 ] =  strArray[ i ];
        	model.addRow(rowData);
        }

        MarkCurrentDeviceInTable();
    }


	/**
	 * Returns the selected row's text and stores it in strCSAddr; with no selection it returns ""
	 * and leaves strCSAddr unchanged.
	 */
	private String getSelectedDevice()
	{
		int i_selectedrow;

		ListSelectionModel lsm = jTable.getSelectionModel();

		i_selectedrow = lsm.getMinSelectionIndex();
		if(i_selectedrow == -1) return "";
		strCSAddr = jTable.getValueAt(i_selectedrow, 0).toString();
		return strCSAddr;
	}


	/**
	 * A null current device is written back as "" and nothing is selected. Otherwise it is
	 * remembered for Cancel, and the first row that matches it exactly, case included, gets
	 * selected; when no row matches, no row is selected.
	 */
	private void MarkCurrentDeviceInTable()
	{
		int i;
		ListSelectionModel lsm = jTable.getSelectionModel();
		jTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);

		String strDev = ini.GetCSCurrentDevice();
		if( strDev == null)
		{
	        ini.SetCSCurrentDevice("");
	        return;
		}
		strPrevCSDev = strDev;

		int i_maxrow = jTable.getRowCount();

		for( i = 0; i < i_maxrow; i++)
		{
			String strTmp = jTable.getValueAt(i, 0).toString();
			if( strTmp.compareTo(strDev) == 0)
			{
				lsm.setSelectionInterval(i, i);
				break;
			}
		}
	}

	/**
	 * Returns 0 after copying the selected row into strCSAddr, or -1 with strCSAddr unchanged.
	 */
	private int getSelectedCSAddress()
	{
		int i_selectedrow;

		ListSelectionModel lsm = jTable.getSelectionModel();

		i_selectedrow = lsm.getMinSelectionIndex();
		if(i_selectedrow == -1) return -1;

		strCSAddr = jTable.getValueAt(i_selectedrow, 0).toString();
		return 0;
	}

	/**
	 * Enter in the field adds its text to the list, the same as the add button.
	 */
	private JTextField getJTxtNewDev()
	{
		if (jTxtNewDev == null)
		{
			
			jTxtNewDev = new JTextField();
			jTxtNewDev.addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyPressed(java.awt.event.KeyEvent e)
				{
					if( e.getKeyChar() == '\n')
					{
						addtoDeviceList();
					}
				}
			});
		}
		return jTxtNewDev;
	}

	/**
	 * saveCSDevices runs inside the worker and sets strCSAddr to "" when no row is selected. Both
	 * doInBackground and done() test that empty address: the first shows the no-selection message
	 * and returns false, the second skips any result message.
	 */
	private JButton getJBtTestCurDev()
	{
		if (jBtTestCurDev == null)
		{
			
			jBtTestCurDev = new JButton();
			jBtTestCurDev.setText("Test");
			jBtTestCurDev.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					new SwingWorker<Boolean, Integer>()
			    	{
			    		boolean b_open = false;

		    			@Override
						protected Boolean doInBackground() throws Exception
		    			{
		        			saveCSDevices();
		            		getSelectedCSAddress();
		            		if( strCSAddr.isEmpty() )
		            		{
		            			checkStrCSAddr();
		            			return b_open;
		            		}

		            		publish(1);
		            		b_open = openCSConnection();
		            		publish(0);
		            		return b_open;
						}

		            	@Override
						protected void process(List<Integer> iList)
		            	{
		            		Integer i = iList.get(iList.size() - 1);
		            		tools_thread.start_stop_ProgBar(i);
						}

						@Override
						protected void done()
						{
							if( strCSAddr.isEmpty()) return;

							try
							{
								if( get() == true )
								{
									tools.DisplayInfoMsg(admin, "Specified CryptoServer (" + strCSAddr + ") connected");
								}
								else
								{
									tools.DisplayErrorMsg(admin, "Can't get connection to specified CryptoServer (" + strCSAddr + "): " + strCSReply);
								}
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							} catch (ExecutionException e1) {
								e1.printStackTrace();
							}
							tools_thread.setStatusBar();
						}
			    	}.execute();

					strOldCSDev = strCSAddr;
				}
			});
		}
		return jBtTestCurDev;
	}

	/**
	 * Same contract as getSelectedCSAddress: 0 with strCSAddr set, or -1 with strCSAddr unchanged.
	 */
	private int checkDeviceSelection()
	{
		int i_selectedrow;

		ListSelectionModel lsm = jTable.getSelectionModel();

		i_selectedrow = lsm.getMinSelectionIndex();
		if(i_selectedrow == -1) return -1;

		strCSAddr = jTable.getValueAt(i_selectedrow, 0).toString();
		return 0;
	}

	/**
	 * Joins every row in table order, each one followed by ";;", the format fillTableNew splits
	 * again; rows a and b give "a;;b;;", and an empty table gives "".
	 */
	private String readDeviceTableList()
	{
		int i_maxrow;
		int i;
		int 	i_start = 0;
		String	strComplete = "";
		String	strTmp;
		String	strNew;

		i_maxrow = jTable.getRowCount();
		for( i = i_start; i < i_maxrow; i++)
		{
			strTmp = jTable.getValueAt(i, 0).toString() + ";;";
			strNew = strComplete + strTmp;
            strComplete = strNew;
	     }
	   return strComplete;
	}

	/**
	 * Rebuilds the owner's combo from the ini with the current device first, followed by every
	 * other list entry, each prefixed with "Device: ". Example: list "a;;b;;" with current "b"
	 * yields "Device: b", then "Device: a". Global.b_UpdateCBCSAddr stays true while items are
	 * added and is reset to false at the end.
	 */
	private void SetCSDevListToCATCombo()
	{
		String[] strArray = ini.GetCSDeviceList().split(";;");
        int i_max = strArray.length;
        if( i_max == 0 ) return;

		String strTmp = "Device: " + ini.GetCSCurrentDevice();
        if (strTmp.length() == 0)
        {
        	Global.b_UpdateCBCSAddr = false;
        }
        else
        {
        	Global.b_UpdateCBCSAddr = true;
        }

    	admin.jCbStatCSAddr.removeAllItems();
    	String strCur = "Device: " + ini.GetCSCurrentDevice();
        admin.jCbStatCSAddr.addItem(makeObj(strCur));
        for (int i = 0; i < i_max; i++)
        {
            if( strArray[i] != null)
            {
            	strTmp = "Device: " + strArray[i];
            	if( strTmp.compareTo(strCur)!= 0 )
            	{
            		admin.jCbStatCSAddr.addItem(makeObj(strTmp));
            	}
            }
        }
        Global.b_UpdateCBCSAddr = false;
	}

	/**
	 * checkDeviceSelection has to run first, because it sets strCSAddr. The whole table then
	 * becomes the ini device list, the selected row, or "" when none is selected, becomes the
	 * current device, and the owner's combo is refreshed.
	 */
	private void saveCSDevices()
	{
		int i_sel = checkDeviceSelection();
		if( i_sel == 1 ) return;

		String strNew = "";
        if( i_sel == -1 ) strCSAddr = "";
		strNew = readDeviceTableList();
        ini.SetCSDeviceList(strNew);
	    ini.SetCSCurrentDevice(strCSAddr);
	    SetCSDevListToCATCombo();
	}

	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton("Add to List");
			btnAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					addtoDeviceList();
				}
			});
		}
		return btnAdd;
	}

	/**
	 * Removes only the table row after a confirmation; the ini changes when OK or Test calls
	 * saveCSDevices. After removal the first row is selected and scrolled into view, and an answer
	 * other than 0 keeps the row.
	 */
	private JButton getJBtDelDevice() {
		if (jBtDelDevice == null) {
			jBtDelDevice = new JButton("Delete");
			jBtDelDevice.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					int i_selectedrow;

					ListSelectionModel lsm = jTable.getSelectionModel();

					i_selectedrow = lsm.getMinSelectionIndex();
					if (i_selectedrow == -1)
					{
						tools.DisplayInfoMsg(admin, "No CryptoServer device selected!");
						return;
					}

					int i_answer = tools.DisplayYesNoMsg(Settings.this, "Do you really want to delete the selected device?");
					if( i_answer != 0)
					{
						jBtTestCurDev.requestFocus();
						return;
					}

					model.removeRow(i_selectedrow);

					if( jTable.getRowCount() >= 1 )
					{
						jTable.getSelectionModel().setSelectionInterval(0, 0);
						jTable.scrollRectToVisible(jTable.getCellRect(0, -1, true));
					}

					jTxtNewDev.requestFocus();
				}
			});
		}
		return jBtDelDevice;
	}

	/**
	 * The field is emptied first, whether or not the entry is accepted. An empty entry, one
	 * containing the ";;" list separator, or an exact duplicate is rejected with a message.
	 * Otherwise the existing rows plus the new entry are sorted, the table is refilled and the new
	 * row is selected. Example: rows a and c plus b give the array [a, c, b], sorted to [a, b, c],
	 * with b selected at index 1.
	 */
	private void addtoDeviceList() {

		int i_maxrow;
		String strTmp, strNew;
		int i_count = 0;

		String strDevice = jTxtNewDev.getText();
		jTxtNewDev.setText("");		// clear field
		if( strDevice.length() == 0 )
		{
			tools.DisplayInfoMsg(Settings.this, "There is no entry for a new CryptoServer device.");
			jBtTestCurDev.requestFocus();
			return;
		}
		String cstCSDevSeParator = ";;";
		if( strDevice.indexOf(cstCSDevSeParator) != - 1 )
		{
			tools.DisplayInfoMsg(Settings.this, "The string " + cstCSDevSeParator + " is not allowed as a part of a CryptoServer device.");
			jBtTestCurDev.requestFocus();
			return;
		}

		i_maxrow = jTable.getRowCount();

		int i, icSize = i_maxrow + 1;
		String[] strArray = new String[ icSize ];

		for( i = 0; i < i_maxrow; i++)
		{
			strTmp = jTable.getValueAt(i, 0).toString();
			strNew = strTmp;					// nur eine Spalte
			strArray[i] = strNew;
			if( strTmp.compareTo(strDevice) == 0)
			{
				tools.DisplayInfoMsg(Settings.this, "The new entry -" + strDevice + "- already exists.");
				jBtTestCurDev.requestFocus();
				return;
			}
		}
		// After the loop i equals the old row count, the one free slot at the end of the array.
		strArray[i] = strDevice;
		cleanTable();

        Arrays.sort( strArray );

        for( i = 0; i < strArray.length; i++)
        {
            rowData[ 0 ] =  strArray[ i ];
        	model.addRow(rowData);
        	if( strArray[i].compareTo(strDevice) == 0) i_count = i;
        }

		jTable.getSelectionModel().setSelectionInterval(i_count, i_count);
		jTable.scrollRectToVisible(jTable.getCellRect(i_count, -1, true));

		jBtTestCurDev.requestFocus();
    }


	/**
	 * Sets column 0's preferred width to 300; the column must already exist, so this runs after
	 * fillTableNew.
	 */
	void FormatCol()
	{
	    TableColumn    jTableCol;

	    int   		i, i_max;

	    i_max = jTable.getColumnCount();

	    for ( i = 0; i < i_max; i++)
	    {
	    	// index, width
	        jTableCol = jTable.getColumnModel().getColumn(i);
	    	switch(i)
	    	{
	    		case 0:
		    	jTableCol.setPreferredWidth(300);
	    		break;
	    	}
	    }
	}
	/**
	 * The 180-pixel bottom insets on the label and the field keep them near the top, and the empty
	 * label in row 2 takes the remaining height.
	 */
	private JPanel getJPanelTimeout() {
		if (jPanelTimeout == null) {
			
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.gridx = 0;
			gridBagConstraints33.gridwidth = 4;
			gridBagConstraints33.weightx = 1.0;
			gridBagConstraints33.weighty = 1.0;
			gridBagConstraints33.fill = GridBagConstraints.BOTH;
			gridBagConstraints33.gridy = 2;
			jLabelDummy2 = new JLabel();
			jLabelDummy2.setText("");
			GridBagConstraints gridBagConstraints92 = new GridBagConstraints();
			gridBagConstraints92.fill = GridBagConstraints.BOTH;
			gridBagConstraints92.gridy = 1;
			gridBagConstraints92.weightx = 1.0;
	        gridBagConstraints92.insets = new Insets(15, 8, 180, 8);
			gridBagConstraints92.gridx = 1;
			GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
			gridBagConstraints82.gridx = 0;
			gridBagConstraints82.anchor = GridBagConstraints.WEST;
	        gridBagConstraints82.insets = new Insets(15, 8, 180, 0);
			gridBagConstraints82.gridy = 1;
			jLabel6 = new JLabel();
			jLabel6.setText("Connection Timeout (msec)");
			jLabel6.setToolTipText(null);
			GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
			gridBagConstraints72.gridx = 0;
	        gridBagConstraints72.insets = new Insets(8, 8, 0, 8);
			gridBagConstraints72.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints72.weightx = 1.0;
			gridBagConstraints72.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints72.gridy = 0;
			jPanelTimeout = new JPanel();
			jPanelTimeout.setLayout(new GridBagLayout());
			jPanelTimeout.add(getJPanelMsgTimeOut(), gridBagConstraints72);
			jPanelTimeout.add(jLabel6, gridBagConstraints82);
			jPanelTimeout.add(getJTxtTimeOut(), gridBagConstraints92);
			jPanelTimeout.add(jLabelDummy2, gridBagConstraints33);
		}
		return jPanelTimeout;
	}
	private JPanel getJPanelMsgTimeOut() {
		if (jPanelMsgTimeOut == null) {
			
			GridBagConstraints gridBagConstraintsE = new GridBagConstraints();
			gridBagConstraintsE.fill = GridBagConstraints.BOTH;
			gridBagConstraintsE.weighty = 1.0;
	        gridBagConstraintsE.insets = new Insets( 4, 4, 4, 4);
			gridBagConstraintsE.weightx = 1.0;
			jPanelMsgTimeOut = new JPanel();
			jPanelMsgTimeOut.setLayout(new GridBagLayout());
			jPanelMsgTimeOut.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelMsgTimeOut.add(getJTxtAreaTimeOut(), gridBagConstraintsE);

		}
		return jPanelMsgTimeOut;
	}

	private JTextArea getJTxtAreaTimeOut() {
		if (jTxtAreaTimeOut == null) {
			
			jTxtAreaTimeOut = new JTextArea();
			jTxtAreaTimeOut.setEditable(false);
			jTxtAreaTimeOut.setLineWrap(true);
			jTxtAreaTimeOut.setOpaque(false);
			jTxtAreaTimeOut
					.setText("The Connection Timeout value sets the time in which the CAT tries to get a connection to  the referenced current CryptoServer device. If this value is exceeded the CAT answers with a connection timeout error. A common timeout value in milliseconds is 5000.");
			jTxtAreaTimeOut.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTxtAreaTimeOut.setWrapStyleWord(true);

		}
		return jTxtAreaTimeOut;
	}

	/**
	 * Backspace always passes. Other characters are consumed when TestDezString rejects them, or
	 * once the text already has 7 characters, which caps the timeout at 9999999 ms.
	 */
	private JTextField getJTxtTimeOut() {
		if (jTxtTimeOut == null) {
			
			jTxtTimeOut = new JTextField();
			jTxtTimeOut.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
					final int i_max = 7;
					if (e.getKeyChar() == '\b') return;
					if (tools.TestDezString(e.getKeyChar()) == false)
						e.consume();
					if (jTxtTimeOut.getText().length() > i_max - 1)
						e.consume();
				}
			});
		}
		return jTxtTimeOut;
	}

	/**
	 * Treats a null and an empty address the same way: a message, then false.
	 */
	private boolean checkStrCSAddr()
	{
		if( strCSAddr == null)
        {
        	tools.DisplayInfoMsg(admin, "No CryptoServer device selected");
        	return false;
        }
		if( strCSAddr.length() == 0)
        {
        	tools.DisplayInfoMsg(admin, "No CryptoServer device selected");
        	return false;
        }
		return true;
	}

	/**
	 * USB stores "USB0" as the port, COM stores the combo text, which can be typed freely, and PPD
	 * stores only the host parameter, leaving the stored port as it was. The PIN pad type is
	 * written in every case.
	 */
	private void setPPSettingsToIni()
	{
		if( jRdUSBPort.isSelected())
		{
			ini.SetCOMPort("USB0");
		}
		else if( jRdPPD.isSelected())
		{
			ini.SetPPDParam(jTxtFieldPPDHost.getText());
		}
		else
		{
			ini.SetCOMPort(jComboPort.getSelectedItem().toString());
		}
		ini.SetPPType(jCombType.getSelectedItem().toString());
	}

	/**
	 * Only shows reminders; the settings are saved afterwards either way.
	 */
	private void ckeckTimeoutAndPort()
	{
        if( jTxtTimeOut.getText().length() == 0)
        {
        	tools.DisplayInfoMsg(this, "Please remember to set a Connection Timeout.");
        }
       	if( jComboPort.getSelectedItem().toString().compareTo(strPPTypeNoPP) == 0 )
       	{
       		tools.DisplayInfoMsg(this, "Please remember to select a PIN pad port.");
       	}
	}

	/**
	 * The parameter shadows the field, so this.strPort is the platform prefix. A stored value of
	 * "USB0" selects USB, one starting with the prefix selects COM, and any other value selects
	 * PPD and shows that value, minus a leading "USB0@", as the host. Example for the index: on
	 * Windows i_plus is 1, so "COM3" matches at i = 2, the third entry, because the combo starts
	 * at COM1.
	 */
	private void setPortIndex(String strPort)
	{
		int i, i_plus;
		String strCom = ini.GetCOMPort();
		if( strCom.compareTo("USB0") == 0 )
		{
			jRdCOMPort.setSelected(false);
			jRdUSBPort.setSelected(true);
			jRdPPD.setSelected(false);
		}
		else if( strCom.startsWith(this.strPort))
		{
			jRdCOMPort.setSelected(true);
			jRdUSBPort.setSelected(false);
			jRdPPD.setSelected(false);
		}
		else									// url for ppd
		{
			jRdCOMPort.setSelected(false);
			jRdUSBPort.setSelected(false);
			jRdPPD.setSelected(true);
			String strHost = strCom;
			if (strCom.startsWith("USB0@"))
				strHost = strCom.substring(5);
			jTxtFieldPPDHost.setText(strHost);
		}
		if( tools.WindowsOS() ) i_plus = 1; else i_plus = 0;
	    for( i = 0; i < 16; i++)
	    {
	    	if(strPort.compareTo(this.strPort + Integer.toString(i + i_plus)) == 0 )
	    	{
	    		jComboPort.setSelectedIndex(i);
	    	}
	    }
	}

	/**
	 * Case-insensitive match against the three offered types; unknown text selects index 2,
	 * autodetection.
	 */
	private void setPPTypeIndex(String strType)
	{
		if( strType.compareToIgnoreCase(strPPTypeUtimacoCybOne) == 0 )
		{
			jCombType.setSelectedIndex(0);
		}
		else if( strType.compareToIgnoreCase(strPPTypeReinerSCT) == 0 )
		{
			jCombType.setSelectedIndex(1);
		}
		else if( strType.compareToIgnoreCase(strPPTypeAuto) == 0 )
		{
			jCombType.setSelectedIndex(2);
		}
		else
		{
			jCombType.setSelectedIndex(2);
		}
	}

	/**
	 * Wraps a string in an object whose toString returns it, so the combos display the text and
	 * getSelectedItem().toString() returns it.
	 */
	private Object makeObj(final String item)
	{
		return new Object() { public String toString() {return item;} };
	}

	/**
	 * Closes any open connection, then opens strCSAddr with the ini timeout. A reply that starts
	 * with "Error", or an empty address, counts as failure. On success it switches to WORK_TIMEOUT
	 * and reads the model; a model below 2 is rejected with an error. Global's address and opened
	 * flag are set on every path, to the address and true only on full success.
	 */
	private boolean openCSConnection()
	{
		if( Global.cs_opened ) CSJApi.CSClose();

		CSJApi.SetTimeout(ini.GetConnectionTimeout());
		strCSReply = CSJApi.CSOpen(strCSAddr);
		if( strCSReply.indexOf("Error") != 0 && strCSAddr.length() != 0 )
		{
			CSJApi.SetTimeout(WORK_TIMEOUT);
			Global.cs_model = CSJApi.CSGetModel();
			if( Global.cs_model < 2 )
			{
				tools.DisplayErrorMsg(admin, "CAT versions 2.1.0.0 and higher do not support this model of CryptoServer.");
				CSJApi.SetTimeout(ini.GetConnectionTimeout());
				Global.strCurrentCSAddr = "";
				Global.cs_opened = false;
				return false;
			}
			Global.strCurrentCSAddr = strCSAddr;
			Global.cs_opened = true;
			return true;
		}
		Global.strCurrentCSAddr = "";
		Global.cs_opened = false;
		return false;
	}

}
