/*
 * Builds a dialog that imports a firmware decryption key into the CryptoServer, either from
 * smartcards or from a key file with a password. Each component is created lazily by its getter,
 * and getJContentPane pulls the whole tree together when the constructor runs initialize. The
 * Import button stores the chosen source in strKeyToken and strPassword, then hands control to
 * tools_thread, naming CSLoadFwDecKey. CSLoadFwDecKey reads those two fields, calls
 * CSJApi.CSLoadFwDecKey, clears the password and reports the result. So the fields must be filled
 * before that call. Escape, Cancel and closing the window each dispose the dialog.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

/**
 * Dialog owned by the CAT window given to the constructor; the j-prefixed fields start null and
 * are filled once by their getters.
 */
public class ImpFwDecKey extends JDialog {

private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JButton jBtImport = null;
	private JButton jBtCancel = null;
    private JPanel jPanelMsg = null;
    private JTextArea jTextArea = null;
	private JRadioButton jRdSC = null;
	private JPanel jPanelSCInfo = null;
	private JTextArea jTextAreaSC = null;
	private JRadioButton jRdKF = null;
	private JPanel jPanelKF = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField jTxtKeyPath = null;
	private JButton jBtKeyPath = null;
	private JPasswordField jPwd = null;

	CAT admin;
	Tools 		tools = new Tools();
	/**
	 * Static, so every instance of this dialog shares one ToolsThread.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	IniSettings      ini = new IniSettings();
	/**
	 * Set by the Import handler to the result of tools.GetKeySCToken for the smartcard option, or
	 * to the key path text for the key file option; read by CSLoadFwDecKey.
	 */
	String 		strKeyToken;
	/**
	 * Empty for the smartcard option; for the key file option it holds the typed password only
	 * until CSLoadFwDecKey has used it.
	 */
	String 	   strPassword;
	
	public ImpFwDecKey(CAT admin) {
		super(admin);
		// Starts empty so the field never holds null before the first import.
		strPassword ="";
		this.admin = admin;
		// Builds the full component tree now, so every field used by the listeners exists before
		// the dialog can be shown.
		initialize();
	}
	private void initialize() {
	   	this.setSize(490, 549);
	   	this.setPreferredSize( new java.awt.Dimension(490,530));
		this.setTitle("Import Firmware Decryption Key");
		this.setContentPane(getJContentPane());
	}
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new java.awt.Dimension(490,530));
			jContentPane.add(getJPanelNorth(), java.awt.BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), java.awt.BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), java.awt.BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), java.awt.BorderLayout.CENTER);
	    	// Bound with WHEN_IN_FOCUSED_WINDOW, Escape closes the dialog whichever child has the
	    	// focus.
	    	ActionListener al = new ActionListener() { 
				public void actionPerformed(ActionEvent l_evt) {
					dispose();
				}
	      };
	      KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	      jContentPane.registerKeyboardAction(al, ks, JComponent.WHEN_IN_FOCUSED_WINDOW); 
	      // Disposing on windowClosing releases the dialog rather than only hiding it.
	      this.addWindowListener(new java.awt.event.WindowAdapter() {
		         public void windowClosing(java.awt.event.WindowEvent e) {
		        	 	dispose();
		            }
		         });
		}
		return jContentPane;
	}
	private JPanel getJPanelNorth() {
		if (jPanelNorth == null) {
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			// The 10x10 north, west and east panels are empty and act as fixed margins around the
			// center panel.
			jPanelNorth.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelNorth;
	}

	private JPanel getJPanelWest() {
		if(jPanelWest == null) {
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelWest;
	}

	private JPanel getJPanelEast() {
		if(jPanelEast == null) {
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelEast;
	}

	private JPanel getJPanelSouth() {
		if(jPanelSouth == null) {
			// Right-aligned flow layout puts Import before Cancel at the right edge of a
			// 43-pixel-high strip.
			FlowLayout layout = new FlowLayout();
		 	layout.setAlignment( FlowLayout.RIGHT);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(layout);
			jPanelSouth.setPreferredSize(new java.awt.Dimension(10,43));
			jPanelSouth.add(getJBtImport(), null);
			jPanelSouth.add(getJBtCancel(), null);
		}
		return jPanelSouth;
	}

	private JPanel getJPanelCenter() {
		if(jPanelCenter == null) {
			// Center grid: row 0 holds the description and spans 3 columns from column 0; rows 1
			// to 4 sit in column 1 and hold the smartcard radio, the smartcard info, the key file
			// radio and the key file panel. The info and key file panels get an extra 30-pixel
			// left inset so they sit indented under their radios.
			GridBagConstraints consPaneKF = new GridBagConstraints();
			consPaneKF.gridx = 1;
			consPaneKF.fill = GridBagConstraints.HORIZONTAL;
			consPaneKF.insets = new Insets(5, 30, 10, 12);
			consPaneKF.weightx = 1.0D;
			consPaneKF.gridy = 4;
			GridBagConstraints consRdKF = new GridBagConstraints();
			consRdKF.gridx = 1;
			consRdKF.anchor = GridBagConstraints.WEST;
			consRdKF.insets = new Insets(15, 8, 0, 0);
			consRdKF.gridy = 3;
			GridBagConstraints consPaneInfo = new GridBagConstraints();
			consPaneInfo.gridx = 1;
			consPaneInfo.insets = new Insets(5, 30, 0, 12);
			consPaneInfo.fill = GridBagConstraints.HORIZONTAL;
			consPaneInfo.weightx = 1.0D;
			consPaneInfo.gridy = 2;
			GridBagConstraints consRdSC = new GridBagConstraints();
			consRdSC.gridx = 1;
			consRdSC.anchor = GridBagConstraints.WEST;
			consRdSC.insets = new Insets(10, 8, 0, 0);
			consRdSC.gridy = 1;
			GridBagConstraints consPaneMsg = new GridBagConstraints();
			consPaneMsg.gridx = 0;
			consPaneMsg.insets = new Insets(8, 8, 15, 8);
			consPaneMsg.fill = GridBagConstraints.BOTH;
			consPaneMsg.gridwidth = 3;
			consPaneMsg.weightx = 1.0D;
			consPaneMsg.anchor = GridBagConstraints.CENTER;
			consPaneMsg.gridheight = 1;
			consPaneMsg.gridy = 0;
			jPanelCenter = new JPanel();
			jPanelCenter.setPreferredSize(new java.awt.Dimension(490,530));
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Minimum row heights: row 2, the smartcard info panel, is kept at least 188 pixels
			// tall, and the other rows take their content's height.
			int rh[] = {0,0,188,0,0};
			gridBagLayout.rowHeights = rh;
			jPanelCenter.setLayout(gridBagLayout);
			jPanelCenter.add(getJPanelMsg(), consPaneMsg);
			jPanelCenter.add(getJRdSC(),consRdSC);
			jPanelCenter.add(getJPanelSCInfo(),consPaneInfo);
			jPanelCenter.add(getJRdKF(),consRdKF);
			jPanelCenter.add(getJPanelKF(),consPaneKF);
			// Grouping makes the two radios mutually exclusive. group.add reads the fields
			// directly, so it must stay after getJRdSC and getJRdKF have created them above.
			ButtonGroup group = new ButtonGroup();
			group.add(jRdSC);
			group.add(jRdKF);
		}
		return jPanelCenter;
	}
	private JButton getJBtImport() {
		if(jBtImport == null) {
			jBtImport = new JButton();
			jBtImport.setText("Import");
			jBtImport.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
 					// The smartcard option clears any password left in the field, so only the
 					// token from GetKeySCToken is passed on.
 					if (jRdSC.isSelected()) {
						strPassword="";
						strKeyToken = tools.GetKeySCToken(ImpFwDecKey.this);
					} else {
						strKeyToken = jTxtKeyPath.getText();
						strPassword =new String(jPwd.getPassword());
					}
					// Passes this dialog and the string "CSLoadFwDecKey", the name of the public
					// method below, so that string and the method name are tied together.
					tools_thread.SetMethodForThread(ImpFwDecKey.this,"CSLoadFwDecKey");						
				}
			});
		}
		return jBtImport;
	}

	/**
	 * Runs the import with the values the Import handler stored. waitStart and waitEnd bracket the
	 * blocking CSJApi call, and the info field is set before the call so the wait display shows
	 * what is running.
	 */
	public void CSLoadFwDecKey() {
		tools_thread.waitStart();
        tools_thread.setInfoField(tools.PrepareText("",
        		                  "Import of Firmware Decryption Key"));
		String result = CSJApi.CSLoadFwDecKey(strKeyToken,strPassword);		
		// The password is dropped as soon as the call returns, so it is not kept in the dialog for
		// a later import.
		strPassword ="";
		tools_thread.waitEnd();
		// The success message depends on a case-sensitive search for "Error". For example, a
		// result containing "Error" skips the message, while any other result shows it. DefaultEnd
		// then receives the result in either case.
		if (result.indexOf("Error") == -1)
		     tools.DisplayInfoMsg(this,"Firmware Encryption Key successfully imported");
		tools_thread.DefaultEnd(result,"Import successful",this);
	}

	/**
	 * This method initializes jBtCancel
	 * 
	 * @return JButton
	 */
	private JButton getJBtCancel() {
		if(jBtCancel == null) {
			jBtCancel = new JButton();
			jBtCancel.setText("Cancel");
			jBtCancel.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return jBtCancel;
	}
	/**
	 * This method initializes jPanelMsg
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelMsg() {
		if(jPanelMsg == null) {
			GridBagConstraints consTextArea = new GridBagConstraints();
			consTextArea.fill = GridBagConstraints.HORIZONTAL;
			consTextArea.weighty = 1.0D;
			consTextArea.insets = new Insets(4, 4, 4, 4);
			consTextArea.gridwidth = 3;
			consTextArea.anchor = GridBagConstraints.CENTER;
			// The text area spans 3 columns and 2 rows inside its own grid and only fills
			// horizontally, so its height stays at what the wrapped text needs.
			consTextArea.gridheight = 2;
			consTextArea.weightx = 1.0D;
			jPanelMsg = new JPanel();
			jPanelMsg.setLayout(new GridBagLayout());
			jPanelMsg.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelMsg.add(getJTextArea(), consTextArea);
		}
		return jPanelMsg;
	}
	/**
	 * This method initializes jTextArea
	 * 
	 * @return JTextArea
	 */
	private JTextArea getJTextArea() {
		if(jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
			// Read-only, transparent and word-wrapped, so the text reads as a label that wraps to
			// the dialog width.
			jTextArea.setText("This command loads a private RSA key into the CryptoServer that is used to decrypt encrypted firmware modules.\r\nThe firmware encryption key can be stored on 2 XOR smartcards or in a keyfile.");
			jTextArea.setEditable(false);
			jTextArea.setEnabled(true);
			jTextArea.setOpaque(false);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setLineWrap(true);
		}
		return jTextArea;
	}
	/**
	 * This method initializes jRdSC
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRdSC() {
		if(jRdSC == null) {
			jRdSC = new JRadioButton();
			jRdSC.setText("Smartcard");
			// Smartcard is the default choice when the dialog opens.
			jRdSC.setSelected(true);
		}
		return jRdSC;
	}
	/**
	 * This method initializes jPanelSCInfo
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelSCInfo() {
		if(jPanelSCInfo == null) {
			GridBagConstraints consTextAreaInfo = new GridBagConstraints();
			consTextAreaInfo.gridy = 0;
			consTextAreaInfo.fill = GridBagConstraints.BOTH;
			consTextAreaInfo.weighty = 1.0D;
			consTextAreaInfo.gridwidth = 1;
			consTextAreaInfo.gridheight = 2;
			consTextAreaInfo.weightx = 1.0D;
			jPanelSCInfo = new JPanel();
			GridBagLayout gridBagLayout1 = new GridBagLayout();
			double rw[] = {0,0};
			// Rows of at least 155 and 14 pixels; with the 341x160 minimum size this keeps room
			// for all the PIN pad steps.
			int rh[] = {155,14};
			gridBagLayout1.rowWeights = rw;
			gridBagLayout1.rowHeights = rh;
			jPanelSCInfo.setLayout(gridBagLayout1);
			jPanelSCInfo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelSCInfo.setPreferredSize(new java.awt.Dimension(400,200));
			jPanelSCInfo.setMinimumSize(new java.awt.Dimension(341,160));
			jPanelSCInfo.add(getJTextAreaSC(), consTextAreaInfo);
		}
		return jPanelSCInfo;
	}
	/**
	 * This method initializes jTextAreaSC
	 * 
	 * @return JTextArea
	 */
	private JTextArea getJTextAreaSC() {
		if(jTextAreaSC == null) {
			jTextAreaSC = new JTextArea();
			// Static help text describing the PIN pad sequence for the two smartcards.
			jTextAreaSC.setText("Information about PIN pad dialogs\r\n   1. insert smartcard to import 1st half of encryption key  \r\n   2. type in PIN of smartcard\r\n   3. insert smartcard to import 2nd half of encryption key  \r\n   4. type in PIN of smartcard\r\n   --- Ready ---\r\n\r\n   To cancel operation press abort key at PIN pad");
			jTextAreaSC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
			jTextAreaSC.setEditable(false);
		}
		return jTextAreaSC;
	}
	/**
	 * This method initializes jRdKF
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRdKF() {
		if(jRdKF == null) {
			jRdKF = new JRadioButton();
			jRdKF.setText("Keyfile");
		}
		return jRdKF;
	}
	/**
	 * This method initializes jPanelKF
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelKF() {
		if(jPanelKF == null) {
			// Key file grid: row 0 holds the "Key Path" label, the path field and the browse
			// button, and row 1 holds the "Password" label and the password field. Only the field
			// columns carry weightx, so they absorb any extra width.
			GridBagConstraints consPwd = new GridBagConstraints();
			consPwd.fill = GridBagConstraints.BOTH;
			consPwd.gridy = 1;
			consPwd.weightx = 1.0D;
			consPwd.insets = new Insets(10, 5, 10, 0);
			consPwd.gridx = 1;
			GridBagConstraints consBtKeyPath = new GridBagConstraints();
			consBtKeyPath.gridx = 2;
			consBtKeyPath.insets = new Insets(10, 5, 0, 8);
			consBtKeyPath.gridy = 0;
			GridBagConstraints consTxtKF = new GridBagConstraints();
			consTxtKF.fill = GridBagConstraints.HORIZONTAL;
			consTxtKF.gridy = 0;
			consTxtKF.weightx = 1.0D;
			consTxtKF.gridwidth = 1;
			consTxtKF.insets = new Insets(10, 5, 0, 0);
			consTxtKF.gridx = 1;
			// gridx and gridy stay RELATIVE here; because this label is added first, it lands in
			// the top-left cell.
			GridBagConstraints consLbFile = new GridBagConstraints();
			consLbFile.anchor = GridBagConstraints.WEST;
			consLbFile.insets = new Insets(10, 8, 0, 0);
			GridBagConstraints consLbPwd = new GridBagConstraints();
			consLbPwd.gridx = 0;
			consLbPwd.anchor = GridBagConstraints.WEST;
			consLbPwd.insets = new Insets(10, 8, 10, 0);
			consLbPwd.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("Password");
			jLabel = new JLabel();
			jLabel.setText("Key Path");
			jPanelKF = new JPanel();
			jPanelKF.setLayout(new GridBagLayout());
			jPanelKF.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelKF.add(jLabel, consLbFile);
			jPanelKF.add(jLabel1, consLbPwd);
			jPanelKF.add(getJTxtKeyPath(), consTxtKF);
			jPanelKF.add(getJBtKeyPath(), consBtKeyPath);
			jPanelKF.add(getJPwd(), consPwd);
		}
		return jPanelKF;
	}
	/**
	 * This method initializes jTxtKeyPath
	 * 
	 * @return JTextField
	 */
	private JTextField getJTxtKeyPath() {
		if(jTxtKeyPath == null) {
			jTxtKeyPath = new JTextField();
			jTxtKeyPath.addKeyListener(new java.awt.event.KeyAdapter() { 
				public void keyTyped(java.awt.event.KeyEvent e) {
					// Typing a path switches the choice to the key file, so Import uses the typed
					// values without a separate click.
					jRdKF.setSelected(true);
				}
			});
		}
		return jTxtKeyPath;
	}
	/**
	 * This method initializes jBtKeyPath
	 * 
	 * @return JButton
	 */
	private JButton getJBtKeyPath() {
		if(jBtKeyPath == null) {
			jBtKeyPath = new JButton();
			jBtKeyPath.setText("...");
			jBtKeyPath.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
		     		// Starts the file dialog at the last stored key file location, which defaults
		     		// to the working directory.
		     		String path = ini.GetFwDecKeyFile();
		    		String nameEnc = tools.ShowSaveDlg(ImpFwDecKey.this,"Set Name and Path Firmware Encryption Key ", path, ".key",
		    				                           "Firmware Encryption Key (*.key)");
		    		if (nameEnc == "")
		    			return;
		    		// Stores the chosen name, so the next browse starts there, then shows it in
		    		// the field and selects the key file option.
		    		ini.SetFwDecKeyFile(nameEnc);
		   			jTxtKeyPath.setText(nameEnc);
		   			jRdKF.setSelected(true);					
				}
			});
		}
		return jBtKeyPath;
	}

	private JPasswordField getJPwd() {
		if(jPwd == null) {
			jPwd = new JPasswordField();
            jPwd.addKeyListener(new java.awt.event.KeyAdapter() { 
             public void keyTyped(java.awt.event.KeyEvent e) {
				// Typing a password also selects the key file option, as typing in the path field
				// does.
				jRdKF.setSelected(true);
             }
          });
		}
		return jPwd;
	}
}
