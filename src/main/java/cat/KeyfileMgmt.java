/*
 * Builds a three-tab Swing dialog for keyfile tokens: one tab generates a new RSA or
 * elliptic-curve keyfile, one changes a keyfile's password, and one copies a keyfile to a
 * smartcard token. All tabs share one Action button. Its listener reads the selected tab index,
 * checks that tab's inputs, copies them into instance fields, and hands the dialog plus the name
 * of a public CS* method to the static tools_thread. Those CS* methods read only the fields, call
 * the matching CSJApi routine between waitStart and waitEnd, and report success or the returned
 * text in a message box and the thread's info field. Widgets are created lazily by get* methods,
 * and the whole tree is built once from initialize through getJContentPane.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

/**
 * Dialog with Generate, Password and Copy to Smartcard tabs, owned by the CAT main window passed
 * to the constructor.
 */
public class KeyfileMgmt extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JButton jBtAction = null;
	private JButton jBtClose = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanelGen = null;
	private JPanel jPanelChangePwd = null;
	private JPanel jPanelBackup = null;
	private JScrollPane jScrollPaneMsgGen = null;
	private JTextArea jTextAreaGen = null;
	private JRadioButton jRdRSA = null;
	private JRadioButton jRdECC = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JCheckBox jCheckBox = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JTextField jTextKeyPath = null;
	private JButton jButtonPath = null;
	private JComboBox jCbRSASize = null;
	private JPasswordField jPwd1 = null;
	private JPasswordField jPwd2 = null;
	private JScrollPane jScrollPanePwd = null;
	private JTextArea jTextAreaPwd = null;
	private JLabel jLabel5 = null;
	private JTextField jTxtKeyfile = null;
	private JButton jButton = null;
	private JLabel jLabel6 = null;
	private JLabel jLabel7 = null;
	private JLabel jLabel8 = null;
	private JPasswordField jPwdOldPwd = null;
	private JPasswordField jPwdNewPwd = null;
	private JPasswordField jPwdConNewPwd = null;
	private JScrollPane jScrollPaneBck = null;
	private JTextArea jTextAreaBck = null;
	private JLabel jLabel9 = null;
	private JTextField jTextFieldBck = null;
	private JButton jBtChooseBck = null;
	private JLabel jLabel10 = null;
	private JPasswordField jPwdBck = null;
	/**
	 * Helper used here for message boxes, save dialogs, debug output, reading keyfile text and
	 * looking up the smartcard token.
	 */
	Tools tools = new Tools();
	/**
	 * Static, so every KeyfileMgmt instance hands its work to the same ToolsThread object.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	CAT admin;
	IniSettings ini = new IniSettings();
	/**
	 * Background colours for the two Generate password fields: grey when the encrypt box is
	 * cleared and the fields are disabled, white when it is ticked.
	 */
	Color grey = new Color(236, 233, 216);
	Color white = new Color(255, 255, 255);
	
	
	/**
	 * 1 for RSA, 2 for elliptic curve. It is set by the Action listener, either from the radio
	 * buttons or from GetKeyType, and read by all three CS* methods.
	 */
	int key_type;
	int key_size;
	/**
	 * Generate-tab inputs, filled by the Action listener just before CSGenKeyfile is named to
	 * tools_thread.
	 */
	String str_keypath;
	String str_pwd1;
	String str_pwd2;
	int keysize;
	/**
	 * Fixed owner string passed unchanged to CSJApi.CSGenKeyFile for every generated keyfile.
	 */
	String str_owner = "CryptoServer User";
	String strGenKeyfile = "GenKeyfile";
	String strChangePwd = "ChangePassword";
	String strKeyToSC = "KeyToSC";
	
	/**
	 * Password-tab inputs, captured by the Action listener and read by CSChangePwd.
	 */
	String strOldPwd;
	String strNewPwd1;
	String strNewPwd2;
	String strKeyFilePath;
	
	/**
	 * Copy-to-Smartcard inputs, captured by the Action listener and read by CSKeyToSC.
	 */
	String strKeyFileBckPath;
	String strPwdBck;
	
	/**
	 * Creates the keyfile management dialog for the given main window
	 */
	public KeyfileMgmt(CAT admin) {
		// Makes the main window the dialog's owner. The same window is kept in admin and used as
		// the parent of validation error boxes and as the target of debug output.
		super(admin);
		this.admin = admin;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The explicit size is slightly larger than the preferred size. The explicit size is what
		// the dialog opens with unless something later packs it.
		this.setSize(563, 512);
		this.setPreferredSize(new Dimension(550,490));
		this.setTitle("Keyfile Token Management");
		// Must run first, because the lines below touch jCheckBox, jPwd1, jPwd2 and jCbRSASize,
		// and these exist only after getJContentPane has run the get* chain.
		this.setContentPane(getJContentPane());
		// The box starts cleared, so selecting it here fires its item listener. That listener
		// enables both password fields and paints them white.
		jCheckBox.setSelected(true);
		jPwd1.setEnabled(true);
		jPwd2.setEnabled(true);
		// Picks the last of the nine sizes added in getJCbRSASize, which is 2048.
		jCbRSASize.setSelectedIndex(jCbRSASize.getItemCount()-1);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Every get* method follows this pattern: build on the first call, then return the same
		// instance, so repeated calls never add widgets twice.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(550,490));
			// North, west and east are empty GridBag panels that only pad the border layout. South
			// holds the buttons and center holds the tabs.
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

			// Escape only hides the dialog. The instance and its field contents stay alive, unlike
			// Close and the window close box, which dispose it.
			ActionListener escAction = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					KeyfileMgmt.this.setVisible(false);
				}
			};
			// The Escape key hides the dialog...
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
					0);
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component currently has
			// focus.
			jContentPane.registerKeyboardAction(escAction, keyStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Closing the window from its title bar disposes the dialog, the same as the Close
			// button.
			this.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					KeyfileMgmt.this.dispose();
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
		// Empty placeholder panel for the NORTH slot.
		if (jPanelNorth == null) {
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
		}
		return jPanelNorth;
	}

	/**
	 * This method initializes jPanelWest
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWest() {
		// Empty placeholder panel for the WEST slot.
		if (jPanelWest == null) {
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
		}
		return jPanelWest;
	}

	/**
	 * This method initializes jPanelEast
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEast() {
		// Empty placeholder panel for the EAST slot.
		if (jPanelEast == null) {
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
		}
		return jPanelEast;
	}

	/**
	 * This method initializes jPanelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (jPanelSouth == null) {
			FlowLayout flowLayout = new FlowLayout();
			// Right alignment puts Action and Close at the bottom right. BorderLayout stretches a
			// SOUTH panel to full width, so only the height of 43 in the preferred size matters.
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.setPreferredSize(new Dimension(10,43));
			jPanelSouth.add(getJBtAction(), null);
			jPanelSouth.add(getJBtClose(), null);
		}
		return jPanelSouth;
	}

	/**
	 * This method initializes jPanelCenter
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCenter() {
		if (jPanelCenter == null) {
			// Created here, before getJTabbedPane is called below, because getJPanelChangePwd adds
			// this label to the Password tab and it must already exist at that point.
			jLabel8 = new JLabel();
			jLabel8.setText("Confirm New Password");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// The tabbed pane fills the center panel in both directions, with both weights set to
			// 1.
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.weightx = 1.0;
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(550,490));	
			jPanelCenter.add(getJTabbedPane(), gridBagConstraints1);
		}
		return jPanelCenter;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setPreferredSize(new Dimension(550,490));
			// Insertion order fixes the tab indices 0, 1 and 2, which the Action listener tests.
			// Reordering tabs means changing those index checks too.
			jTabbedPane.addTab("Generate", null, getJPanelGen(), null);
			jTabbedPane.addTab("Password", null, getJPanelChangePwd(), null);
			jTabbedPane.addTab("Copy to Smartcard", null, getJPanelBackup(), null);
			
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jBtAction
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtAction() {
		if (jBtAction == null) {
			jBtAction = new JButton();
			jBtAction.setText("Action");
			// One listener serves all tabs. It branches on the selected tab index, and the button
			// label itself is only set by each tab's componentShown listener.
			jBtAction.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Generate
					if(jTabbedPane.getSelectedIndex() == 0)
					{
						
						// The radio buttons share a ButtonGroup, so exactly one is selected. RSA
						// maps to 1 and elliptic curve to 2, the same codes GetKeyType returns.
						if(jRdRSA.isSelected())
						{
							key_type = 0x01;
						}
						else
						{
							key_type = 0x02;
						}
						// Both fields are read even when encryption is off. In that case str_pwd1
						// carries whatever the disabled field holds into CSGenKeyfile.
						str_pwd1 = new String(jPwd1.getPassword());
						str_pwd2 = new String(jPwd2.getPassword());
						
						
						// Passwords are checked only when the encrypt box is ticked. For example,
						// "abc" against "abd" gives a non-zero compareTo and stops here, and two
						// empty fields pass the equality test but fail the length test below.
						if(jCheckBox.isSelected()==true)
						{
							if(str_pwd1.compareTo(str_pwd2) != 0)
							{
								tools.DisplayErrorMsg(admin, "The passwords are unequal.");
								return;
							}
							
							if(str_pwd1.length() < 1)
							{
								tools.DisplayErrorMsg(admin, "Invalid length of password");
								return;
							}
						}
						
						// ".key" is appended only when that text appears nowhere in the field. For
						// example, "user" becomes "user.key", while "user.key.bak" is kept as
						// typed.
						if(jTextKeyPath.getText().indexOf(".key") == -1)
						{
							str_keypath = jTextKeyPath.getText() + ".key";
						}
						else
						{
							str_keypath = jTextKeyPath.getText();
						}
						
						// Five is ".key" plus at least one character. An empty field has become
						// ".key", which is 4 characters long and is rejected.
						if(str_keypath.length() < 5)
						{
							tools.DisplayErrorMsg(admin, "Invalid key name");
							return;
						}
	
						// The selected item is a makeObj wrapper whose toString is the number
						// text, for example "2048" gives 2048. The value is read even when
						// elliptic curve is chosen and the combo is disabled.
						keysize = Integer.parseInt(jCbRSASize.getSelectedItem().toString());
	
						// The named method takes its inputs only from the fields, so every field
						// above must be assigned before this call.
						tools_thread.SetMethodForThread(KeyfileMgmt.this, "CSGenKeyfile");
	
					}
					// Change Pwd
					else if(jTabbedPane.getSelectedIndex() == 1)
					{
						// Passwords are copied out of the char arrays into Strings that stay in
						// the fields after the operation.
						strOldPwd = new String(jPwdOldPwd.getPassword());
						strNewPwd1 = new String(jPwdNewPwd.getPassword());
						strNewPwd2 = new String(jPwdConNewPwd.getPassword());
						strKeyFilePath = jTxtKeyfile.getText();
						
						// Only the new password and its confirmation are compared. There is no
						// minimum length check here, unlike Generate, and the old password is not
						// checked locally.
						if(strNewPwd1.compareTo(strNewPwd2) != 0)
						{
							tools.DisplayErrorMsg(KeyfileMgmt.this, "The passwords are unequal.");
							return;
						}
						
						// The key type is taken from the file contents, not from the Generate
						// tab's radio buttons.
						key_type = GetKeyType(strKeyFilePath);
						
						tools_thread.SetMethodForThread(KeyfileMgmt.this, "CSChangePwd");
					}
					// backup
					else if(jTabbedPane.getSelectedIndex() == 2)
					{
						// The password is passed on as typed, including when it is empty.
						strKeyFileBckPath = jTextFieldBck.getText();
						strPwdBck = new String(jPwdBck.getPassword());
						key_type = GetKeyType(strKeyFileBckPath);
						
						tools_thread.SetMethodForThread(KeyfileMgmt.this, "CSKeyToSC");
					}
				}
			});
		}
		return jBtAction;
	}
	
	public void CSKeyToSC()
	{
		// Shows the operation name in the thread's info field before any smartcard lookup.
		tools_thread.setInfoField(tools.PrepareText("", "Save Keyfile token to smartcard token"));
		
		// When no token information comes back, the method stops here, before waitStart, so no
		// waitStart/waitEnd pair is opened.
		String keyToken = tools.GetKeySCToken(admin);
		
		if(keyToken == null)
		{
			tools_thread.setInfoField("Cannot find information about smartcard token");
			return;
		}
		
		String ret;
		// waitStart and waitEnd bracket the blocking CSJApi call.
		tools_thread.waitStart();
		
		ret = CSJApi.CSKeyToSC(strKeyFileBckPath, strPwdBck, keyToken, key_type);
		
		tools_thread.waitEnd();
		
		String str;
		
		// The call counts as failed only when the returned text starts with "Error". For example,
		// "Error: wrong PIN" has indexOf 0 and fails, while "OK" or an empty string gives -1 and
		// counts as success.
		if(ret.indexOf("Error") != 0)
		{
			str = "Key  ==  " + strKeyFileBckPath + "  ==  successfully stored on smartcard";
			tools.DisplayInfoMsg(this, str);
			tools_thread.setInfoField("Keyfile successfully stored on smartcard");
		}
		else
		{
			// The returned text is shown both in an error box and in the info field.
			tools.DisplayErrorMsg(this, ret);
			tools_thread.setInfoField(ret);
		}
		
		
	}
	
	public void CSChangePwd()
	{
		// Same sequence as CSKeyToSC, without the smartcard token lookup.
		tools_thread.setInfoField(tools.PrepareText("", "Change Password of keyfile token"));
		
		String ret;
		tools_thread.waitStart();
		
		
		// Sends the first new password. Its match with the confirmation was already checked in the
		// Action listener.
		ret = CSJApi.CSChangePwd(strKeyFilePath, key_type, strOldPwd, strNewPwd1);
		
		tools_thread.waitEnd();
		
		String str;
		
		if(ret.indexOf("Error") != 0)
		{
			str = "Password of keyfile token successfully changed";
			tools.DisplayInfoMsg(this, str);
			tools_thread.setInfoField("Change Password of keyfile token successful");
		}
		else
		{
			tools.DisplayErrorMsg(this, ret);
			tools_thread.setInfoField(ret);
		}
	}

	/**
	 * Runs the generation with the fields the Action listener prepared: str_keypath, key_type,
	 * keysize and str_pwd1.
	 */
	public void CSGenKeyfile()
	{
		tools_thread.setInfoField(tools.PrepareText("", "Generate Keyfile"));

		tools_thread.waitStart();
		// keysize is passed for both key types. It holds the combo's value even when elliptic
		// curve is selected.
		String ret = CSJApi.CSGenKeyFile(str_keypath, key_type,	keysize, str_owner, str_pwd1);
		tools_thread.waitEnd();
		
		String str;

		// Uses the same rule as the other CS* methods: only a result starting with "Error" takes
		// the error branch.
		if (ret.indexOf("Error") != 0) {
			
			str = "Key  ==  " + str_keypath + "  ==  "
					+ "successfully generated";
			tools.DisplayInfoMsg(this, str);
			tools_thread.setInfoField("Generate Keyfile successful");
		} 
		else 
		{
			tools.DisplayErrorMsg(this, ret);
			tools_thread.setInfoField(ret);
		}

	}

	/**
	 * This method initializes jBtClose
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtClose() {
		if (jBtClose == null) {
			jBtClose = new JButton();
			jBtClose.setText("Close");
			jBtClose.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Disposes the dialog, unlike Escape, which only hides it.
					KeyfileMgmt.this.dispose();
				}
			});
		}
		return jBtClose;
	}
	
	/**
	 * Classifies a keyfile by substring tests on its text, which are case-sensitive. Text
	 * containing "CURVE", "PUB" and "PRV" gives 2. "CURVE" without "PRV", or no "CURVE" at all,
	 * falls through to 1.
	 */
	private int GetKeyType(String file)
	{
		String content = tools.ReadStrFile(file);
		
		if(content.indexOf("CURVE") != -1)
		{
			if(content.indexOf("PUB") != -1 && content.indexOf("PRV") != -1)
			return 2; // ECC
		}
		
		return 1; // RSA
	}
	
	/**
	 * Wraps a string in an anonymous Object whose toString returns it. The combo renders that
	 * text, and the Action listener parses the same text back into keysize.
	 */
	private Object makeObj(final String item) {
		return new Object() { public String toString() { return item; } };
	}
	

	/**
	 * This method initializes jPanelGen
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelGen() {
		// Grid rows: 0 is the help text spanning three columns, 1 the two radios, 2 keyfile label,
		// field and browse button, 3 RSA size, 4 an empty label, 5 the encrypt checkbox, 6
		// password and 7 confirmation.
		if (jPanelGen == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridy = 7;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.insets = new Insets(0, 0, 10, 8);
			gridBagConstraints13.gridx = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 6;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(0, 0, 5, 8);
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridy = 3;
			gridBagConstraints11.weightx = 1.0;
			// The right inset of 200 keeps the size combo narrow while it still fills its cell.
			gridBagConstraints11.insets = new Insets(0, 0, 10, 200);
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 2;
			gridBagConstraints10.insets = new Insets(0, 0, 10, 8);
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 2;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 0, 10, 8);
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 8, 10, 15);
			gridBagConstraints5.gridy = 7;
			jLabel4 = new JLabel();
			jLabel4.setText("Confirm Password");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 8, 5, 15);
			gridBagConstraints2.gridy = 6;
			jLabel3 = new JLabel();
			jLabel3.setText("Password");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(15, 0, 5, 15);
			gridBagConstraints.gridy = 5;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText("");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(0, 8, 10, 15);
			gridBagConstraints7.gridy = 3;
			jLabel1 = new JLabel();
			jLabel1.setText("RSA Key Length (bits)");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 8, 10, 15);
			gridBagConstraints6.gridy = 2;
			jLabel = new JLabel();
			jLabel.setText("Keyfile");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(15, 0, 25, 8);
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(15, 8, 25, 15);
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.gridx = 0;
			jPanelGen = new JPanel();
			jPanelGen.setLayout(new GridBagLayout());
			jPanelGen.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelGen.add(getJScrollPaneMsgGen(), gridBagConstraints1);
			jPanelGen.add(getJRdRSA(), gridBagConstraints3);
			jPanelGen.add(getJRdECC(), gridBagConstraints4);
			jPanelGen.add(jLabel, gridBagConstraints6);
			jPanelGen.add(jLabel1, gridBagConstraints7);
			jPanelGen.add(jLabel2, gridBagConstraints8);
			jPanelGen.add(getJCheckBox(), gridBagConstraints);
			jPanelGen.add(jLabel3, gridBagConstraints2);
			jPanelGen.add(jLabel4, gridBagConstraints5);
			jPanelGen.add(getJTextKeyPath(), gridBagConstraints9);
			jPanelGen.add(getJButtonPath(), gridBagConstraints10);
			jPanelGen.add(getJCbRSASize(), gridBagConstraints11);
			jPanelGen.add(getJPwd1(), gridBagConstraints12);
			jPanelGen.add(getJPwd2(), gridBagConstraints13);
			// JTabbedPane shows a tab's component each time that tab is selected, so this listener
			// relabels the shared Action button to fit the Generate tab.
			jPanelGen.addComponentListener(new java.awt.event.ComponentAdapter() {
				public void componentShown(java.awt.event.ComponentEvent e) {
					jBtAction.setText("Generate");
				}
			});
			// Grouping makes the radios mutually exclusive. RSA starts selected in getJRdRSA, so
			// the combo starts enabled.
			ButtonGroup btngrp = new ButtonGroup();
			btngrp.add(jRdRSA);
			btngrp.add(jRdECC);
			
		}
		return jPanelGen;
	}

	/**
	 * This method initializes jScrollPaneMsgGen
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneMsgGen() {
		if (jScrollPaneMsgGen == null) {
			jScrollPaneMsgGen = new JScrollPane();
			jScrollPaneMsgGen.setPreferredSize(new Dimension(257,200));
			// The vertical scroll bar is never shown, so any help text beyond the visible height
			// is cut off rather than scrolled.
			jScrollPaneMsgGen.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			jScrollPaneMsgGen.setViewportView(getJTextAreaGen());
		}
		return jScrollPaneMsgGen;
	}

	/**
	 * This method initializes jTextAreaGen
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaGen() {
		if (jTextAreaGen == null) {
			jTextAreaGen = new JTextArea();
			
			String msg = "This command allows to generate a keyfile token, which can be a RSA or Elliptic Curve key. \r\n" +
					"A password can optionally encrypt the keyfile token.\r\n" +
					"It is possible to store the generated keyfile in a later session on a smartcard.";
			
			jTextAreaGen.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaGen.setText(msg);
			jTextAreaGen.setEditable(false);
			jTextAreaGen.setLineWrap(true);
			jTextAreaGen.setWrapStyleWord(true);
			jTextAreaGen.setPreferredSize(new Dimension(253,200));
			jTextAreaGen.setSize(new Dimension(498, 120));
			jTextAreaGen.setMargin(new Insets(4, 4, 4, 4));
			jTextAreaGen.setOpaque(true);
		}
		return jTextAreaGen;
	}

	/**
	 * This method initializes jRdRSA
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRdRSA() {
		if (jRdRSA == null) {
			jRdRSA = new JRadioButton();
			jRdRSA.setText("RSA");
			jRdRSA.setSelected(true);
			// The combo is enabled only while RSA is selected, because the size applies to RSA
			// keys.
			jRdRSA.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if(jRdRSA.isSelected()){
						jCbRSASize.setEnabled(true);
					}
					else
					{
						jCbRSASize.setEnabled(false);
					}
				}
			});
		}
		return jRdRSA;
	}

	/**
	 * This method initializes jRdECC
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRdECC() {
		if (jRdECC == null) {
			jRdECC = new JRadioButton();
			jRdECC.setText("Elliptic Curve (DP: brainpoolP320t1)");
			// Uses the same test on jRdRSA as the RSA listener. Both radios change state together,
			// so either event leaves the combo in the same state.
			jRdECC.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if(jRdRSA.isSelected()){
						jCbRSASize.setEnabled(true);
					}
					else
					{
						jCbRSASize.setEnabled(false);
					}
				}
			});
		}
		return jRdECC;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox() {
		if (jCheckBox == null) {
			jCheckBox = new JCheckBox();
			jCheckBox.setText("encrypt keyfile");
			// Ticking the box enables both password fields on a white background. Clearing it
			// disables them on grey, and the Action listener then skips the password checks.
			jCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if(jCheckBox.isSelected())
					{
						jPwd1.setEnabled(true);
						jPwd1.setBackground(white);
						jPwd2.setEnabled(true);
						jPwd2.setBackground(white);
					}
					else
					{
						jPwd1.setEnabled(false);
						jPwd1.setBackground(grey);
						jPwd2.setEnabled(false);
						jPwd2.setBackground(grey);
					}	
				}
			});
		}
		return jCheckBox;
	}

	/**
	 * This method initializes jTextKeyPath
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextKeyPath() {
		if (jTextKeyPath == null) {
			jTextKeyPath = new JTextField();
		}
		return jTextKeyPath;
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
					// The save dialog starts from the last user keyfile path stored in
					// IniSettings. A chosen path is written back there and into the key path
					// field.
					String strPath = ini.GetUserKeyFile();
	
					strPath = tools.ShowSaveDlg(KeyfileMgmt.this,
							"Set Name and Path for new User Keyfile", strPath,
							".key", "Keyfile (*.key)");
	
					// Debug output of the path before and after storing, sent through the main
					// window.
					tools.PrintDbgLn("1. strPath = " + strPath, admin);
					if (strPath == "")
						return;
	
					ini.SetUserKeyFile(strPath);
					jTextKeyPath.setText(strPath);
	
					tools.PrintDbgLn("2. strPath = " + strPath, admin);
				}
			});
		}
		return jButtonPath;
	}

	/**
	 * This method initializes jCbRSASize
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJCbRSASize() {
	if (jCbRSASize == null) {
			jCbRSASize = new JComboBox<Object>();
			jCbRSASize.setMinimumSize(new Dimension(60,20));
			
			// Steps from 1024 to 2048 inclusive in 128s: 1024, 1152, 1280, 1408, 1536, 1664, 1792,
			// 1920 and 2048, which is nine entries.
			for(int i = 1024; i < 2048+1; i += 128)
			{
				jCbRSASize.addItem(makeObj(Integer.toString(i)));
			}
		}
		
		
		return jCbRSASize;
	}

	/**
	 * This method initializes jPanelChangePwd
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelChangePwd() {
		if (jPanelChangePwd == null) {
			// Grid rows: 0 is the help text, 1 keyfile label, field and browse button, then 2, 3
			// and 4 are old password, new password and confirmation.
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 4;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.insets = new Insets(0, 0, 10, 8);
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 3;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new Insets(0, 0, 5, 8);
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(5, 0, 15, 8);
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 8, 10, 15);
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(0, 8, 5, 15);
			gridBagConstraints4.gridy = 3;
			jLabel7 = new JLabel();
			jLabel7.setText("New Password");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(5, 8, 15, 15);
			gridBagConstraints3.gridy = 2;
			jLabel6 = new JLabel();
			jLabel6.setText("Old Password");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 3;
			gridBagConstraints2.insets = new Insets(10, 0, 15, 8);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(10, 0, 15, 8);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(10, 8, 10, 15);
			gridBagConstraints.gridy = 1;
			jLabel5 = new JLabel();
			jLabel5.setText("Keyfile");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.weighty = 1.0;
			// Spans four columns because row 1 puts the browse button at gridx 3.
			gridBagConstraints9.gridwidth = 4;
			gridBagConstraints9.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints9.gridx = 0;
			jPanelChangePwd = new JPanel();
			jPanelChangePwd.setLayout(new GridBagLayout());
			jPanelChangePwd.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelChangePwd.add(getJScrollPanePwd(), gridBagConstraints9);
			jPanelChangePwd.add(jLabel5, gridBagConstraints);
			jPanelChangePwd.add(getJTxtKeyfile(), gridBagConstraints1);
			jPanelChangePwd.add(getJButton(), gridBagConstraints2);
			jPanelChangePwd.add(jLabel6, gridBagConstraints3);
			jPanelChangePwd.add(jLabel7, gridBagConstraints4);
			jPanelChangePwd.add(jLabel8, gridBagConstraints5);
			jPanelChangePwd.add(getJPwdOldPwd(), gridBagConstraints6);
			jPanelChangePwd.add(getJPwdNewPwd(), gridBagConstraints7);
			jPanelChangePwd.add(getJPwdConNewPwd(), gridBagConstraints8);
			
			// Relabels the shared Action button when the Password tab is shown.
			jPanelChangePwd.addComponentListener(new java.awt.event.ComponentAdapter() {
				public void componentShown(java.awt.event.ComponentEvent e) {
					jBtAction.setText("Change");
				}
			});
			
		}
		return jPanelChangePwd;
	}

	/**
	 * This method initializes jPwd1
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwd1() {
		if (jPwd1 == null) {
			jPwd1 = new JPasswordField();
			jPwd1.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
					// Typed characters are dropped once the field holds more than 254. At 254 one
					// more key is still accepted, so the field reaches at most 255 typed
					// characters. Backspace (0x08) always passes through.
					int size = 256-2;
					
					if (e.getKeyChar() == 0x08 )
						return;
					
					if (jPwd1.getPassword().length > size) e.consume();
				}
				
			});
		}
		return jPwd1;
	}

	/**
	 * This method initializes jPwd2
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwd2() {
		if (jPwd2 == null) {
			jPwd2 = new JPasswordField();
			jPwd2.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
					// Same typed-length limit and backspace exception as jPwd1, so the
					// confirmation field can match any password allowed there.
					int size = 256-2;
					
					if (e.getKeyChar() == 0x08 )
						return;
					
					if (jPwd2.getPassword().length > size) e.consume();
				}
				
			});
		}
		return jPwd2;
	}

	/**
	 * This method initializes jScrollPanePwd
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPanePwd() {
		if (jScrollPanePwd == null) {
			jScrollPanePwd = new JScrollPane();
			jScrollPanePwd.setViewportView(getJTextAreaPwd());
		}
		return jScrollPanePwd;
	}

	/**
	 * This method initializes jTextAreaPwd
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaPwd() {
		if (jTextAreaPwd == null) {
			jTextAreaPwd = new JTextArea();
			String msg = "This command allows to change the password of an encrypted keyfile token.\r\n" +
			"\r\n" +
			"\r\n" +
			"Procedure:\r\n" +
			"\r\n" +
			"Select (... button.) an existing keytoken, type in the password of this file and enter twice the new password. " +
			"Press the Change Button to finalize the Change Password operation.";		
			
			jTextAreaPwd.setText(msg);
			jTextAreaPwd.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaPwd.setEditable(false);
			jTextAreaPwd.setLineWrap(true);
			jTextAreaPwd.setWrapStyleWord(true);
			jTextAreaPwd.setMargin(new Insets(4, 4, 4, 4));
			jTextAreaPwd.setOpaque(true);
		}
		return jTextAreaPwd;
	}

	/**
	 * This method initializes jTxtKeyfile
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtKeyfile() {
		if (jTxtKeyfile == null) {
			jTxtKeyfile = new JTextField();
		}
		return jTxtKeyfile;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("...");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Browse for the Password tab. It shares the IniSettings user keyfile entry
					// with the other two browse buttons, so a path chosen in one tab becomes the
					// start path in the others.
					String strPath = tools.ShowSaveDlg(KeyfileMgmt.this,
							"Set Name and Path for User Keyfile", ini
									.GetUserKeyFile(), ".key",
							"Keyfile (*.key)");
					
					if (strPath == "") return;
					
					ini.SetUserKeyFile(strPath);
					jTxtKeyfile.setText(strPath);
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jPwdOldPwd
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwdOldPwd() {
		if (jPwdOldPwd == null) {
			jPwdOldPwd = new JPasswordField();
		}
		return jPwdOldPwd;
	}

	/**
	 * This method initializes jPwdNewPwd
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwdNewPwd() {
		if (jPwdNewPwd == null) {
			jPwdNewPwd = new JPasswordField();
		}
		return jPwdNewPwd;
	}

	/**
	 * This method initializes jPwdConNewPwd
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwdConNewPwd() {
		if (jPwdConNewPwd == null) {
			jPwdConNewPwd = new JPasswordField();
		}
		return jPwdConNewPwd;
	}

	/**
	 * This method initializes jPanelBackup
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBackup() {
		if (jPanelBackup == null) {
			// Grid rows: 0 is the help text spanning three columns, 1 keyfile label, field and
			// browse button, and 2 the password label and field.
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.insets = new Insets(0, 0, 20, 8);
			gridBagConstraints5.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(0, 8, 20, 15);
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridy = 2;
			jLabel10 = new JLabel();
			jLabel10.setText("Password");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.insets = new Insets(10, 0, 20, 8);
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(10, 0, 20, 8);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(10, 8, 20, 15);
			gridBagConstraints1.gridy = 1;
			jLabel9 = new JLabel();
			jLabel9.setText("Keyfile");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints.gridx = 0;
			jPanelBackup = new JPanel();
			jPanelBackup.setLayout(new GridBagLayout());
			jPanelBackup.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelBackup.add(getJScrollPaneBck(), gridBagConstraints);
			jPanelBackup.add(jLabel9, gridBagConstraints1);
			jPanelBackup.add(getJTextFieldBck(), gridBagConstraints2);
			jPanelBackup.add(getJBtChooseBck(), gridBagConstraints3);
			jPanelBackup.add(jLabel10, gridBagConstraints4);
			jPanelBackup.add(getJPwdBck(), gridBagConstraints5);
			jPanelBackup.addComponentListener(new java.awt.event.ComponentAdapter() {
				public void componentShown(java.awt.event.ComponentEvent e) {
					// Relabels the shared Action button when the Copy to Smartcard tab is shown.
					jBtAction.setText("Backup");
				}
			});
		}
		return jPanelBackup;
	}

	/**
	 * This method initializes jScrollPaneBck
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneBck() {
		if (jScrollPaneBck == null) {
			jScrollPaneBck = new JScrollPane();
			jScrollPaneBck.setViewportView(getJTextAreaBck());
		}
		return jScrollPaneBck;
	}

	/**
	 * This method initializes jTextAreaBck
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaBck() {
		if (jTextAreaBck == null) {
			jTextAreaBck = new JTextArea();
			String msg = "The Backup command allows to save a keyfile token to a smartcard token.\r\n" +
			"If the keyfile is protected by a password, then the input of the password is necessary.\r\n" +
			"This function overwrites an existing key on smartcard!\r\n" +
			"\r\n" +
			"Information about PIN pad dialogs\r\n" +
			"   1. insert smartcard to store user key\r\n" +
			"   2. type in PIN of smartcard\r\n" +
			"\r\n" +
			"   --- Ready ---\r\n" +
			"\r\n" +
			"   To cancel operation press abort key at PIN pad";
			
			jTextAreaBck.setText(msg);
			jTextAreaBck.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaBck.setEditable(false);
			jTextAreaBck.setLineWrap(true);
			jTextAreaBck.setWrapStyleWord(true);
			jTextAreaBck.setMargin(new Insets(4, 4, 4, 4));
			jTextAreaBck.setOpaque(true);
		}
		return jTextAreaBck;
	}

	/**
	 * This method initializes jTextFieldBck
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldBck() {
		if (jTextFieldBck == null) {
			jTextFieldBck = new JTextField();
		}
		return jTextFieldBck;
	}

	/**
	 * This method initializes jBtChooseBck
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtChooseBck() {
		if (jBtChooseBck == null) {
			jBtChooseBck = new JButton();
			jBtChooseBck.setText("...");
			jBtChooseBck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Browse for the Copy to Smartcard tab. It uses the same IniSettings entry and
					// the same save dialog as the other tabs, and the chosen path goes into
					// jTextFieldBck.
					String strPath = tools.ShowSaveDlg(KeyfileMgmt.this,
							"Set Name and Path for User Keyfile", ini
									.GetUserKeyFile(), ".key",
							"Keyfile (*.key)");
					
					if (strPath == "") return;
					
					ini.SetUserKeyFile(strPath);
					jTextFieldBck.setText(strPath);
				}
			});
		}
		return jBtChooseBck;
	}

	/**
	 * This method initializes jPwdBck
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwdBck() {
		if (jPwdBck == null) {
			jPwdBck = new JPasswordField();
		}
		return jPwdBck;
	}
}
