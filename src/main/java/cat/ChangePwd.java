/*
 * A dialog that asks for a new password twice and, when verification is on, for the current one as
 * well, then passes the new password to the user management object. The constructor clears
 * cls_mgmt.b_login_dlg_ok. Only a successful change_pwd sets that flag to true and stores the
 * password in cls_mgmt.strNewUserTokenPwd, so the caller reads those two fields after the dialog
 * closes. change_pwd runs from the OK button or from Enter in either new-password field. Cancel,
 * Escape and the close box leave the flag false. Each password field stops accepting typed
 * characters once it holds max_pwd_len of them.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

public class ChangePwd extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;  
	private JPanel jPanelCenter = null;

	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;

	private JPasswordField jPwd1 = null;
	private JPasswordField jPwd2 = null;
	private JPasswordField oldPwd = null;
	
	private JButton jBtOK = null;
	private JButton jBtCancel = null;
	
	CAT admin;
	Tools tools = new Tools();
	UserMgmt cls_mgmt;

	String strPwd1;
	String strPwd2;
	
	int max_pwd_len;
	/**
	 * The constructor sets this before calling initialize, which reads it to choose the window
	 * height and to decide whether to add the old-password row.
	 */
	boolean verificationRequired = true;		// for change current user password
	int windowWidth = 430;
	int windowHeight = 160;
	String username;
	
	//----------------------------------------------------------------------
	/** Constructs the object */
	public ChangePwd (CAT admin, UserMgmt cls_mgmt, int pwd_type, boolean verification, String username)
	{

		super(admin);
		this.admin = admin;
		this.cls_mgmt = cls_mgmt;
		// Must be assigned before initialize, because the layout code branches on it.
		this.verificationRequired = verification;

		// Reset first, so a dialog closed without a successful change reports false.
		cls_mgmt.b_login_dlg_ok = false;		// reset dialog result

	        initialize();
		// These are assigned after the layout is built. The key listeners and change_pwd read
		// max_pwd_len and username only when the user acts, so by then they hold these values.
		max_pwd_len = Global.max_std_password_len;
		this.username = username;
	}

	//-------------------------------------------------------------------
	/**
	 * This method initialises this dialog box
	 * @return void
	 */
	private void initialize() {
		if (verificationRequired) {
			// Adds 40 pixels for the old-password row, giving 430 x 200 instead of 430 x 160.
			windowHeight += 40;	
		}
		setSize (windowWidth, windowHeight);
		setTitle("Change User Password");
		setContentPane(getJContentPane());
	}
	
	//----------------------------------------------------------------------
	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once; later calls return the same panel.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(windowWidth, windowHeight));

			jContentPane.add(getJPanelBorder(10,10, false), BorderLayout.NORTH);
			jContentPane.add(getJPanelBorder(10,10, false), BorderLayout.WEST);
			jContentPane.add(getJPanelBorder(10,10, false), BorderLayout.EAST);
			// The south strip is 33 pixels high because it holds the OK and Cancel buttons; the
			// other three strips only pad the edges by 10 pixels.
			jContentPane.add(getJPanelBorder(10,33, true ), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
	
			//--------------------------------------------------------------
			// Close window with ESC
			//--------------------------------------------------------------
			ActionListener actionListener = new ActionListener() {
	    			public void actionPerformed(ActionEvent actionEvent) {
	    				// Escape only hides the dialog, so b_login_dlg_ok keeps the false value
	    				// set in the constructor.
	    				setVisible(false);
				}
			};
			KeyStroke key_escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			jContentPane.registerKeyboardAction(actionListener, key_escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
	
			//--------------------------------------------------------------
			// Window Listener
			//--------------------------------------------------------------
			addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					dispose();
				}
			});
		}
		return jContentPane;
	}

	//-----------------------------------------------------------------------
	/**
	 * This method initialises borders
	 */
	private JPanel getJPanelBorder(int width, int height, boolean bIsSouth) {
		// Creates a new panel on each call. Only the south panel gets content: the two buttons,
		// right-aligned in a FlowLayout that replaces the GridBagLayout.
		JPanel thisPanel = new JPanel();

		thisPanel.setLayout(new GridBagLayout());
		thisPanel.setPreferredSize(new Dimension(width,height));

		if (bIsSouth == true) {
			FlowLayout fl = new FlowLayout ();
			fl.setAlignment(FlowLayout.RIGHT);
			thisPanel.setLayout(fl);
			
			thisPanel.add(getJBtOK(), null);
			thisPanel.add(getJBtCancel(), null);
		}
		
		return thisPanel;
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method initialises jPanelCenter
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCenter() {

	    if (jPanelCenter == null) {
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(400, 140));
			jPanelCenter.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			
			GridBagConstraints c = new GridBagConstraints();
			
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.insets = new Insets(10,0,0,8);
			c.gridx = 1;
		
			//----------------------------------------------------------
			// Text fields
			//----------------------------------------------------------
			if (verificationRequired) {
				// Row 0 is used only with verification. Without it, rows 1 and 2 still start at
				// the top, because GridBagLayout gives empty rows no height.
				c.gridy = 0;
				jPanelCenter.add(getJOldPwd(), c);
			}
			c.gridy = 1;
			jPanelCenter.add(getJPwd1(), c);
			c.gridy = 2;
			jPanelCenter.add(getJPwd2(), c);
			
			//----------------------------------------------------------
			// Text labels
			//----------------------------------------------------------
			c.gridx = 0;
			// Labels go in column 0, right-aligned against the fields. With weightx 0 they take no
			// extra width, so the fields in column 1 absorb any resizing.
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10,8,0,8);
			c.weightx = 0;
			if (verificationRequired) {
				c.gridy = 0;
				jLabel2 = new JLabel();
				jLabel2.setText("Confirm Old Password"); 		
				jPanelCenter.add(jLabel2, c);
			}
			c.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("New Password"); 		
			jPanelCenter.add(jLabel, c);
			
			c.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText("Confirm New Password"); 		
			jPanelCenter.add(jLabel1, c);
		}
		return jPanelCenter;
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method initialises jPwd1 and limits the password length
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwd1() {
	    if(jPwd1 == null){
			jPwd1 = new JPasswordField();
			jPwd1.addKeyListener(new KeyAdapter(){
				public void keyTyped(KeyEvent e) {
					// Backspace always passes through, so a full field can still be shortened.
					if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) 
						return;
					
					// limit password
					if (jPwd1.getPassword().length > (max_pwd_len -1) ) {
						e.consume();
					}
				}
			
				public void keyReleased (KeyEvent key_evt) {
					if (key_evt.getKeyCode() == key_evt.VK_ENTER) {

						// Enter triggers the change only when both new-password fields are
						// non-empty. The old-password field is not checked here.
						if ( (jPwd1.getPassword().length > 0) && (jPwd2.getPassword().length > 0) ) {
							change_pwd();
						}
					}
				}
			});
		}
		return jPwd1;
	}
	

	//-----------------------------------------------------------------------
	/**
	 * This method initialises jPwd2 and limits the password length
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPwd2() {
	    if(jPwd2 == null){
			jPwd2 = new JPasswordField();
			jPwd2.addKeyListener(new KeyAdapter(){
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) 
						return;
					
					// limit password
					if (jPwd2.getPassword().length > (max_pwd_len -1) ) {
						e.consume();
					}
				}
			
				public void keyReleased (KeyEvent key_evt) {
					if (key_evt.getKeyCode() == key_evt.VK_ENTER) {

						if ( (jPwd1.getPassword().length > 0) && (jPwd2.getPassword().length > 0) ) {
							change_pwd();
						}
					}
				}
			});
		}
		return jPwd2;
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method initialises oldPwd and limits the password length
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJOldPwd() {
	    if(oldPwd == null){
	    	oldPwd = new JPasswordField();
			oldPwd.addKeyListener(new KeyAdapter(){
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) 
						return;
					
					// limit password
					if (oldPwd.getPassword().length > (max_pwd_len -1) ) {
						e.consume();
					}
				}
			});
		}
		return oldPwd;
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method initialises jBtOK
	 * @return javax.swing.JButton
	 */
	private JButton getJBtOK() {
		if (jBtOK == null) {
			jBtOK = new JButton();
			jBtOK.setText("OK");
			jBtOK.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e) {
					change_pwd();
				}         
			});
		}
		return jBtOK;
	}

	//----------------------------------------------------------------------
	private void change_pwd() {
		// check old password first
		if (verificationRequired) {
			// Checks the old password with a login call for this user. An empty answer means
			// success; any other text is shown as the error, and the dialog stays open.
			String strOldPwd = new String(oldPwd.getPassword());
			String returnString = CSJApi.CSSMLoginHMACPwd(username, strOldPwd, 0);
			if (!returnString.equals("")) {
				tools.DisplayErrorMsg(this, returnString);
				return;
			}
		}
		
		// Password 1
		strPwd1 = new String (jPwd1.getPassword());

		// Password 2
		strPwd2 = new String (jPwd2.getPassword());
		

		// both entries must match
		if (strPwd1.compareTo(strPwd2) != 0 ) {
			// compareTo returns 0 only for identical strings. On a mismatch both new fields are
			// cleared and focus returns to the first one, so the user types both again while the
			// dialog stays open.
			tools.DisplayErrorMsg(this, "ChangeUser failed: The two entries of the new password did not match");
			jPwd1.setText("");
			jPwd2.setText("");
			jPwd1.requestFocusInWindow();
		}
		else {
			// hand the new password over to the user management
			cls_mgmt.strNewUserTokenPwd = strPwd1;
			
			//clean up things and exit
			strPwd2 = "";
			strPwd1 = "";
			// The flag is set only after the password is stored, so a caller that sees true also
			// finds strNewUserTokenPwd filled.
			cls_mgmt.b_login_dlg_ok = true;
			dispose();
			
		}
	}
	
	//-----------------------------------------------------------------------
	/**
	 * This method initialises jBtCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtCancel() {
		if (jBtCancel == null) {
			jBtCancel = new JButton();
			jBtCancel.setText("Cancel");
			jBtCancel.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Sets the flag to false again before closing, whatever happened earlier in
					// the dialog.
					cls_mgmt.b_login_dlg_ok = false;
					dispose();
				}
			});
		}
		return jBtCancel;
	}
}
