/*
 * Dialog that installs a firmware package, with an optional license file, through
 * CSJApi.CSLoadPkg. On open it loads the last paths from IniSettings and starts a background check
 * of whether LAN access needs a password. Pressing Setup runs setupPreparations, which confirms
 * with the user and fills the shared fields (paths, package_flag, strPassword). makeSetup's worker
 * then reads those fields while showLoadPkgInfo polls device messages into the info field. The
 * dialog disposes itself as soon as the install worker is started, and the result is reported from
 * that worker's done().
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SetupCS extends JDialog{
	
	Tools tools = new Tools();
	IniSettings ini = new IniSettings();
	CAT admin;
	/**
	 * strKeyTokenSC is compared with ini.GetKindOfToken to decide whether PIN pad instructions are
	 * prepared.
	 */
	String strPPInfoText, strAdminTokenType, strKeyTokenSC = "Smartcard", strKeyTokenFile = "Keyfile";	
	String strSetupCS = "Setup CryptoServer", strPassword, strPackagePath, strLicensePath;
	/**
	 * b_needLANPwd stays false until the background query in checkLANBoxPwd sets it, and
	 * setupPreparations reads whatever value it holds at that moment.
	 */
	boolean b_new_install, b_needLANPwd = false;
	/**
	 * setupPreparations builds package_flag from these values. A new install gives 1 | 0x30000000
	 * = 0x30000001, and an update gives 0x30000000.
	 */
	int package_flag = 0, ForceClear = 1, PKG_SWAPCOM_DETECT = 0x30000000 ; 
	
	/**
	 * Copied into strPPInfoText only when the token kind is the smartcard value. Otherwise
	 * strPPInfoText is empty.
	 */
	String strPPInfoAdmin = "Information about PIN pad dialogs\r\n" +
			   "   1. insert administrator smartcard for authorization and press confirmation key\r\n" +
			   "   2. type in PIN  for administrator smartcard and press confirmation key\r\n" +
			   "   --- Ready ---\r\n\r\n" +
			   "   To cancel operation press abort key at PIN pad";	
	
	/**
	 * Static, so every dialog instance shares it. It drives the shared progress bar and status
	 * bar.
	 */
	static ToolsThread tools_thread = new ToolsThread();

	private static final long serialVersionUID = -7032795112119552109L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JLabel jLabel = null;
	private JTextField jTextPath = null;
	private JButton jButtonPath = null;
	private JRadioButton jRadioUpdate = null;
	private JRadioButton jRadioNewInstall = null;
	private final ButtonGroup btnGrpInstall = new ButtonGroup();
	private JButton jButtonSetup = null;
	private JButton jButtonCancel = null;
	private JLabel jLabel1 = null;
	private JTextField jTxtLicPath = null;
	private JButton jBtLicPath = null;
	private JButton jButtonInfo = null;
	private JLabel lblCsModel;
	private JTextField jtxtCSModel;

	/**
	 * Creates the setup dialog
	 */
	public SetupCS(CAT admin) {
		// Makes the CAT window the dialog's owner.
		super(admin);
		this.setPreferredSize(new Dimension(720, 300));
		this.admin = admin;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(720, 300);
		this.setResizable(true);
		this.setTitle("Setup CryptoServer");
		// Must run before the radio buttons and text fields are used below, because
		// getJContentPane is what creates them lazily.
		this.setContentPane(getJContentPane());
		
		// Puts keyboard focus on the Setup button once the window first appears.
		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				jButtonSetup.requestFocusInWindow();
			}							
		});	
		
		// Both buttons are in btnGrpInstall, so only one can be selected; Update is the default.
		this.jRadioUpdate.setSelected(true);
		this.jRadioNewInstall.setSelected(false);
		

		// get paths from ini-file
		if(ini.GetLicenceFilePath().endsWith(".slf")){
			this.jTxtLicPath.setText(ini.GetLicenceFilePath());
		}else{
			this.jTxtLicPath.setText("");
		}

		this.jTextPath.setText(ini.GetPackageFilePath());
		

		
		// checkLANBoxPwd only starts a worker and returns at once.
		this.setCSModel();
        this.checkLANBoxPwd();
	}
	
     private void setCSModel() {

           // Global.cs_model values 1 to 5 map to display names. Any other value shows "unknown".
           switch (Global.cs_model) {
                case 1:
                     this.jtxtCSModel.setText("C/S-Series (Classic)");
                     break;
                case 2:
                     this.jtxtCSModel.setText("Se-Series");
                     break;
                case 3:
                     this.jtxtCSModel.setText("C/S-Series (NQ3)");
                     break;
                case 4:
                     this.jtxtCSModel.setText("CSe-Series");
                     break;
			    case 5:
					 this.jtxtCSModel.setText("Se-Series Gen2");
					 break;
                default:
                     this.jtxtCSModel.setText("unknown");
                     break;
           }
           
     }
     
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The first call builds the whole component tree, including every child control. Later
		// calls return the same panel.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(720, 300));
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
						
			// for closing a dialog by "ESC"-key !!!
		   	ActionListener al = new ActionListener() {
		       public void actionPerformed(ActionEvent e) {
		       	setVisible(false);  
		       }
		     };
			
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);		     
		    jContentPane.registerKeyboardAction(al, ks,
		    		JComponent.WHEN_IN_FOCUSED_WINDOW);
		    
		    addWindowListener(new WindowAdapter() {
		      public void windowClosing(WindowEvent e) {
		    	  dispose();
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
	private JPanel getJPanelNorth() {
		if (jPanelNorth == null) {
			jPanelNorth = new JPanel();
		}
		return jPanelNorth;
	}

	/**
	 * This method initializes jPanelWest	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelWest() {
		if (jPanelWest == null) {
			jPanelWest = new JPanel();
		}
		return jPanelWest;
	}

	/**
	 * This method initializes jPanelEast	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelEast() {
		if (jPanelEast == null) {
			jPanelEast = new JPanel();
		}
		return jPanelEast;
	}

	/**
	 * This method initializes jPanelSouth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSouth() {
		// The buttons are right-aligned in the order Setup, Info, Close.
		if (jPanelSouth == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.add(getJButtonSetup(), null);
			jPanelSouth.add(getJButtonInfo(), null);
			jPanelSouth.add(getJButtonCancel(), null);
		}
		return jPanelSouth;
	}
	
	/**
	 * This method initializes jPanelCenter	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCenter() {
		// Grid rows: 0 is the model, 1 the license file, 2 the package file, 3 and 4 the two
		// install radios. Column 1 carries the weight, so the text fields stretch while labels and
		// "..." buttons keep their size.
		if (jPanelCenter == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints8.gridy = 1;
			GridBagConstraints gridBagConstraints70 = new GridBagConstraints();
			gridBagConstraints70.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints70.gridy = 1;
			gridBagConstraints70.weightx = 1.0;
			gridBagConstraints70.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints70.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("License File");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 0, 10, 5);
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints2.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(5, 5, 5, 10);
			gridBagConstraints.gridy = 2;
			jLabel = new JLabel();
			jLabel.setText("Package File");
			jPanelCenter = new JPanel();

			GridBagLayout gbl_jPanelCenter = new GridBagLayout();
			gbl_jPanelCenter.columnWeights = new double[]{0.0, 1.0, 0.0};
			jPanelCenter.setLayout(gbl_jPanelCenter);
			jPanelCenter.setPreferredSize(new Dimension(720, 300));
			jPanelCenter.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
					"Setup", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			GridBagConstraints gbc_lblCSModel = new GridBagConstraints();
			gbc_lblCSModel.anchor = GridBagConstraints.WEST;
			gbc_lblCSModel.insets = new Insets(0, 5, 5, 5);
			gbc_lblCSModel.gridx = 0;
			gbc_lblCSModel.gridy = 0;
			jPanelCenter.add(getLblCsModel(), gbc_lblCSModel);
			GridBagConstraints gbc_jtxtCSModel = new GridBagConstraints();
			gbc_jtxtCSModel.fill = GridBagConstraints.HORIZONTAL;
			gbc_jtxtCSModel.insets = new Insets(0, 0, 5, 5);
			gbc_jtxtCSModel.gridx = 1;
			gbc_jtxtCSModel.gridy = 0;
			jPanelCenter.add(getJtxtCSModel(), gbc_jtxtCSModel);
			jPanelCenter.add(jLabel, gridBagConstraints);
			jPanelCenter.add(getJTextPath(), gridBagConstraints1);
			jPanelCenter.add(getJButtonPath(), gridBagConstraints2);
			jPanelCenter.add(getJRadioUpdate(), gridBagConstraints4);
			jPanelCenter.add(getJRadioNewInstall(), gridBagConstraints5);
			jPanelCenter.add(jLabel1, gridBagConstraints6);
			jPanelCenter.add(getJTxtLicPath(), gridBagConstraints70);
			jPanelCenter.add(getJBtLicPath(), gridBagConstraints8);
			
		}
		return jPanelCenter;
	}

	/**
	 * This method initializes jTextPath	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextPath() {
		if (jTextPath == null) {
			jTextPath = new JTextField();
		}
		return jTextPath;
	}

	/**
	 * This method initializes jTxtLicPath	
	 * 	
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtLicPath() {
		if (jTxtLicPath == null) {
			jTxtLicPath = new JTextField();
		}
		return jTxtLicPath;
	}
	
	/**
	 * This method initializes jRadioUpdate	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioUpdate() {
		if (jRadioUpdate == null) {
			jRadioUpdate = new JRadioButton();
			jRadioUpdate.setText("Update (installs only new firmware)");
			btnGrpInstall.add(jRadioUpdate);
		}
		return jRadioUpdate;
	}

	/**
	 * This method initializes jRadioNewInstall	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioNewInstall() {
		if (jRadioNewInstall == null) {
			jRadioNewInstall = new JRadioButton();
			jRadioNewInstall.setText("New Installation (deletes all files; installs new firmware package)");
			btnGrpInstall.add(jRadioNewInstall);
		}
		return jRadioNewInstall;
	}

	private JLabel getLblCsModel() {
		if (lblCsModel == null) {
			lblCsModel = new JLabel("Model");
		}
		return lblCsModel;
	}
	private JTextField getJtxtCSModel() {
		if (jtxtCSModel == null) {
			jtxtCSModel = new JTextField();
			// Read-only; it is filled only by setCSModel.
			jtxtCSModel.setEditable(false);
			jtxtCSModel.setColumns(10);
		}
		return jtxtCSModel;
	}

	/**
	 * This method initializes jButtonSetup	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonSetup() {
		if (jButtonSetup == null) {
			jButtonSetup = new JButton();
			jButtonSetup.setText("Setup...");
			jButtonSetup.addActionListener(new java.awt.event.ActionListener() {			
				public void actionPerformed(java.awt.event.ActionEvent e) {			
					// Make Setup
					makeSetup();					
				}
			});	
		}
		return jButtonSetup;
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Close");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {			
				public void actionPerformed(java.awt.event.ActionEvent e) {			
					// Unlock RTFArea
					CAT.jTextArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					// Close Setup
					dispose();					
				}
			});	
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jButtonPath	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPath() {
		if (jButtonPath == null) {
			jButtonPath = new JButton();
			jButtonPath.setText("...");
			jButtonPath.addActionListener(new java.awt.event.ActionListener() {			
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The file dialog starts at the stored package path. An empty result or a file
					// without ".mpkg" leaves the field and the ini unchanged.
					String strPath = tools.ShowOpenDlg(SetupCS.this, "Open CryptoServer Firmware Package", ini.GetPackageFilePath(), ".mpkg", "Package (*.mpkg)");	
					if(strPath.isEmpty() || !strPath.endsWith(".mpkg"))return;					
					jTextPath.setText(strPath);	
					// Set path for package file to IniSettings
					setPathForPackage();
				}
			});
		}
		return jButtonPath;
	}

	/**
	 * This method initializes jBtLicPath	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtLicPath() {
		if (jBtLicPath == null) {
			jBtLicPath = new JButton();
			jBtLicPath.setText("...");
			jBtLicPath.addActionListener(new java.awt.event.ActionListener() {			
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same pattern as the package chooser, but for ".slf" license files.
					String strPath = tools.ShowOpenDlg(SetupCS.this, "Open CryptoServer License File", ini.GetLicenceFilePath(), ".slf", "License File (*.slf)");
					if(strPath.isEmpty() || !strPath.endsWith(".slf"))return;
					jTxtLicPath.setText(strPath);	
					// Set path for license file to IniSettings
					setPathForLicense();
				}
			});	
		}
		return jBtLicPath;
	}
	
	/**
	 * Reads the license field and saves it to the ini only if it ends in ".slf". Any other text,
	 * for example "lic.txt", becomes "" and then null, so CSLoadPkg receives null when no valid
	 * license is given.
	 */
	private void setPathForLicense(){
		// Set path for license file to IniSettings	
		strLicensePath = jTxtLicPath.getText();
		
		if(strLicensePath.endsWith(".slf")){				 		
			ini.SetLicenceFilePath(strLicensePath);
		}else{
			strLicensePath = "";
		}
		if(strLicensePath.isEmpty())strLicensePath = null;
	}
	
	/**
	 * Persists the package field only when it is non-empty and ends in ".mpkg". It does not touch
	 * strPackagePath, which setupPreparations sets.
	 */
	private void setPathForPackage(){
		
		if (!jTextPath.getText().isEmpty() && jTextPath.getText().endsWith(".mpkg")){
			ini.SetPackageFilePath(jTextPath.getText());
		}else
			return;
	}

	/**
	 * This method initializes jButtonInfo	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonInfo() {
		if (jButtonInfo == null) {
			jButtonInfo = new JButton();
			jButtonInfo.setText("Info...");
			jButtonInfo.addActionListener(new java.awt.event.ActionListener() {			
				public void actionPerformed(java.awt.event.ActionEvent e) {			
					String strInfoText = "\r\n--- License File ---\r\n" +
							"The CryptoServer uses a Signed Licence File concept to regulate\r\n" +
							"the availablity of certain features and performances\r\n" +
							"(for instance the speed of certain cryptographic algorithms) in a customer-specific way.\r\n" +
							"These regulations do in no case produce security-relevant changes to the software.\r\n\r\n" +
							"--- Package File ---\r\n" +
							"A package file \"*.mpkg\" (e. g. MTCs) as well as\r\n"+
							"other files in a packed form. Package files are intended to give the user a facile\r\n" +
							"possibility to download or update a set of several firmware modules and/or files into\r\n" +
							"the CryptoServer in only one step.";			
					tools.DisplayInfoMsg(admin, strInfoText);			
				}
			});			
		}
		return jButtonInfo;
	}

	/**
	 * Returns false when the user declines, the package field is empty, or the password dialog is
	 * cancelled. A true result means every field makeSetup's worker reads has been set.
	 */
	private boolean setupPreparations(){
		
		String msg;
		// What type of installation?
		if(jRadioUpdate.isSelected()){
			// Update
			msg = "Do you really want to update the CryptoServer Firmware?";
			b_new_install = false;
		}else{
			// New installation
			msg = "Do you really want a new installation of CryptoServer?\r\n" +
					"All data stored so far will be deleted!";
			b_new_install = true;
		}
		// Are you sure to set up?
		if(tools.DisplayYesNoMsg(this, msg) != JOptionPane.YES_OPTION)return false;
		
		// Get path for CS Firmware package
		strPackagePath = jTextPath.getText();
		// The package path is checked here only for being empty, not for its extension.
		if(strPackagePath.compareTo("")==0)return false;
		// Get path for license file
		setPathForLicense();

		// Is there any need for a PIN pad info?
		strAdminTokenType = ini.GetKindOfToken(this);
		// If the token kind is the smartcard value, the PIN pad instructions are selected.
		if (strAdminTokenType.compareTo(strKeyTokenSC)==0){
			strPPInfoText = strPPInfoAdmin;			
		}else{
			strPPInfoText = "";
		}

		// Example: New Installation selected gives ForceClear, which is 1; after OR-ing the detect
		// bit this becomes 0x30000001.
		if(b_new_install)package_flag = ForceClear; else package_flag = 0;
		package_flag |= PKG_SWAPCOM_DETECT;

		tools.SetInfoField(tools.PrepareText("", "CryptoServer Setup"));
		// Is there a need for a LAN password?
		if(b_needLANPwd){
			// A null result means the dialog was cancelled, and setup is aborted. An empty entry
			// is turned into null below, so no password is passed to CSLoadPkg.
			strPassword = tools.ShowPwdInputDlg(this, "Password Input for CryptoServer LAN Access");
			if(strPassword == null){
				tools.SetInfoField(tools.PrepareText("", "Setup of CS LAN canceled"));
				return false;
			}
			if(strPassword.length() == 0)strPassword = null;
		}				

		return true;		
	}

	/**
	 * The LAN password check runs off the event thread. Published strings go to process() on the
	 * event thread, where only the two progress-bar markers have an effect; other strings, such as
	 * the password prompt text, are ignored there.
	 */
	private void checkLANBoxPwd(){

		new SwingWorker<Boolean, String>(){

			@Override
			protected Boolean doInBackground() throws Exception {

				publish("start progress bar");

				if(CSJApi.CSLANNeedsPassword()){
					b_needLANPwd = true;

					// Start progress bar
					publish("start progress bar");

					publish("Password Input for CryptoServer LAN Access");
				} else {
					b_needLANPwd = false;
				}
				tools_thread.setStatusBar();
				publish("end progress bar");

				return true;
			}

			protected void process(List<String> progresses) {

				for(String progress : progresses){
				if(progress.compareTo("start progress bar")==0) tools_thread.start_stop_ProgBar(1);
				if(progress.compareTo("end progress bar")==0) tools_thread.start_stop_ProgBar(0);
				}
			}

			protected void done() {	
			}
		}.execute();
	}

	/**
	 * Polls CSJApi.CSGetMsg and shows each result in the info field. Each pass waits 50, publishes
	 * the message, then waits 250. A non-empty message resets i to count_down, so polling goes on
	 * while messages keep arriving. After a message, ten more empty polls (i from 10 down to 1)
	 * are needed before the progress bar is stopped and the worker returns.
	 */
	private void showLoadPkgInfo(){
		
		new SwingWorker<Boolean, String>(){
			String new_buffer = "";
			String strMsgBuffer = "";
			int count_down = 10;
			@Override
			protected Boolean doInBackground() throws Exception {

				publish("start progress bar");
				for(int i=count_down; i>0; i--){
					new_buffer = CSJApi.CSGetMsg();
					tools.Sleep(50);

					if(new_buffer.length() == 0 && i == 1){
						publish("end progress bar");
						return true;
					}

					if(new_buffer.length() >= 0){
						strMsgBuffer = new_buffer;
					}else{
						strMsgBuffer = "";
					}
					publish(strMsgBuffer);
					tools.Sleep(250);
					// The loop's i-- runs right after this reset, so the next pass uses i = 9.
					if(new_buffer.length() > 0) i = count_down;
				}				
				return true;
			}

			// The two marker strings start and stop the progress bar. Every other string,
			// including empty ones from quiet polls, is written to the info field.
			protected void process(List<String> progresses) {
				for(String progress : progresses){
				if(progress.compareTo("start progress bar")==0) tools_thread.start_stop_ProgBar(1);
				else
					if(progress.compareTo("end progress bar")==0) tools_thread.start_stop_ProgBar(0);
					else 
						tools.SetInfoField(progress);
				}
			}

			protected void done() {	
			}
		}.execute();
	}
	


	/**
	 * setupPreparations must succeed first, because the worker reads the fields it fills.
	 */
	private void makeSetup(){
		
		if (!this.setupPreparations()) return;
		
		new SwingWorker<Boolean, Integer>(){
			String strCSReply;
			
			@Override
			protected Boolean doInBackground() throws Exception {				
				// 1 starts the progress bar and 0 (published below) stops it.
				publish(1);				
				// Starts the message poller as its own worker, so it runs alongside the blocking
				// CSLoadPkg call below.
				showLoadPkgInfo();
				// Install package
				strCSReply = CSJApi.CSLoadPkg(strPackagePath, strLicensePath, package_flag, strPassword);
				tools_thread.Sleep(1000);
				// Reopens the connection at the current address before the status bar is
				// refreshed.
				CSJApi.CSOpen(Global.strCurrentCSAddr);
				tools_thread.setStatusBar();
				publish(0);
				// Clears the password once the install call has used it.
				strPassword = "";
				return true;
			}

			protected void process(List<Integer> progresses) {
			      // Only the latest value matters, because several publish calls may reach
			      // process() in a single batch.
			      Integer progress = progresses.get(progresses.size() - 1);				
			      tools_thread.start_stop_ProgBar(progress.intValue());				
			}
			
			protected void done() {
				
				tools.SetInfoField(strCSReply);
				// A reply containing "Error" is shown as an error, and both paths are saved again
				// from the fields. Any other reply is shown as information.
				if(strCSReply.indexOf("Error") != -1) {
					tools.DisplayErrorMsg(SetupCS.this, strCSReply);
					setPathForLicense();
					setPathForPackage();
				}else{
					tools.DisplayInfoMsg(SetupCS.this, strCSReply);
				}
			}
		}.execute();
		// Runs right after the worker is started, not after it finishes. The worker keeps running,
		// and done() still uses this dialog as the parent of its message boxes.
		dispose();		
	}	

}
