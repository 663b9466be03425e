/*
 * Shows a block of read-only text under a bold heading label, with a Close button. The main
 * constructor stores the owner, title, heading and text, then initialize builds the content pane
 * through lazily created getters that nest the panels, label, scroll pane and text area, and
 * copies the stored strings into them. Close, Escape and the window's close button all dispose the
 * dialog.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class EasyOutput extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JButton jBtClose = null;
	private JLabel jLabInfo = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	CAT admin;
	/**
	 * Title, heading and body text copied into the dialog by initialize.
	 */
	String strDlgTitle;
	String strInfoHead;
	String strInfo;
	
	public EasyOutput(CAT admin, String title, String strInfoHead, String strInfo)
	{
		super(admin);
		this.admin = admin;
		strDlgTitle = title;
		this.strInfoHead = strInfoHead;
		this.strInfo = strInfo;
		initialize();
	}

	/**
	 * Leaves admin and the three strings null, and initialize still passes those nulls to the text
	 * area, label and title.
	 */
	public EasyOutput(Frame owner)
	{
		super(owner);
		initialize();
	}

	private void initialize()  
	{
		// Placeholder title, replaced at the end once the content exists.
		this.setTitle("...");
		this.setPreferredSize(new Dimension(450, 400));
		this.setMinimumSize(new Dimension(300, 400));
		this.setMaximumSize(new Dimension(300, 400));
		this.setSize(new Dimension(408, 214));
		// Must come before the setText calls: jTextArea and jLabInfo are created only inside the
		// getJContentPane chain, so using them earlier would throw a NullPointerException.
		this.setContentPane(getJContentPane());
		jTextArea.setText(strInfo);
		jLabInfo.setText(strInfoHead);
		this.setTitle(strDlgTitle);
		// pack resizes the dialog from its components' preferred sizes, replacing the setSize
		// above.
		pack();
	}

	private JPanel getJContentPane()  
	{
		// Builds everything once; later calls return the same pane, so the Escape binding and
		// window listener are never added twice.
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setMaximumSize(new Dimension(300, 400));
			jContentPane.setMinimumSize(new Dimension(300, 400));
			jContentPane.setPreferredSize(new Dimension(450, 400));
			// The north, west and east panels hold no components and only surround the center
			// panel.
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

			ActionListener escListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			};

			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
			jContentPane.registerKeyboardAction(escListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					EasyOutput.this.dispose();
				}
			});
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelNorth
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() 
	{
		if (jPanelNorth == null)
		{
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.setMaximumSize(new Dimension(300, 10));
		}
		return jPanelNorth;
	}

	/**
	 * This method initializes jPanelWest
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWest() 
	{
		if (jPanelWest == null)
		{
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setMaximumSize(new Dimension(10, 380));
		}
		return jPanelWest;
	}

	/**
	 * This method initializes jPanelEast
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEast() 
	{
		if (jPanelEast == null)
		{
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setMaximumSize(new Dimension(10, 380));
		}
		return jPanelEast;
	}

	/**
	 * This method initializes jPanelSouth
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() 
	{
		if (jPanelSouth == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.CENTER);
			jPanelSouth = new JPanel();
			jPanelSouth.setMaximumSize(new Dimension(380, 30));
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.add(getJBtClose(), null);
		}
		return jPanelSouth;
	}

	/**
	 * This method initializes jPanelCenter
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCenter() 
	{
		if (jPanelCenter == null)
		{
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			// The scroll pane sits in row 1 below the label and takes all spare space through its
			// weights; the label uses default constraints with 20 pixels above and 10 below.
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(0, 10, 10, 10);
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(20, 0, 10, 0);
			jLabInfo = new JLabel();
			// Placeholder text, overwritten with strInfoHead by initialize.
			jLabInfo.setText("Info Text");
			jLabInfo.setFont(new Font("Dialog", Font.BOLD, 11));
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setMaximumSize(new Dimension(300, 400));
			jPanelCenter.setPreferredSize(new Dimension(450, 400));
			jPanelCenter.add(jLabInfo, gridBagConstraints);
			jPanelCenter.add(getJScrollPane(), gridBagConstraints1);
		}
		return jPanelCenter;
	}

	/**
	 * This method initializes jBtClose
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtClose() 
	{
		if (jBtClose == null)
		{
			jBtClose = new JButton();
			jBtClose.setText("Close");
			jBtClose.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			jBtClose.addActionListener(new java.awt.event.ActionListener()
				{ 
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							EasyOutput.this.dispose();
						}
					});
		}
		return jBtClose;
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() 
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			// The vertical scrollbar is shown even when the text is short.
			jScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane.setMaximumSize(new Dimension(260, 360));
			jScrollPane.setPreferredSize(new Dimension(450, 400));
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() 
	{
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
			jTextArea.setEditable(false);
			jTextArea.setMaximumSize(new Dimension(260, 360));
		}
		return jTextArea;
	}
}
