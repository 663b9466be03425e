/*
 * Asks for a user's password and logs that user in on a background thread, reporting the outcome
 * through the b_login_dlg_ok flag of the UserLogin or UserMgmt object that opened it. Pressing
 * Enter in the field or clicking OK calls prepareLogin. prepareLogin rejects an empty password,
 * disables the inputs and starts a SwingWorker that calls CSJApi.CSSMLoginHMACPwd while a progress
 * bar runs. When the worker finishes, an empty reply counts as success; any other reply is shown
 * as an error, and the dialog is disposed either way. Cancel, Escape and closing the window
 * dispose the dialog without logging in.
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class UserLoginPwd extends JDialog {

	Tools tools = new Tools();
	/**
	 * Static, so every instance drives the same progress bar object.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	
	/**
	 * Written by the background worker and read in done(); an empty string means the login
	 * succeeded.
	 */
	String 					strCSReply;
	
	String 					strUserName,strPwd;
	/**
	 * Passed straight to CSSMLoginHMACPwd: 0 when opened from UserLogin, 1 when opened from
	 * UserMgmt.
	 */
	int 					extra_session = 0;	
	/**
	 * Upper limit on typed characters, enforced in keyTyped.
	 */
	int 					max_pwd_len = Global.max_std_password_len;
	String					strHMAC = "HMAC Password";
	String					strLoginMech;
	CAT						admin;
	/**
	 * Exactly one of userlogin and usermgmt is set, depending on which constructor ran; the other
	 * stays null and every use checks which one is present.
	 */
	UserLogin				userlogin;
	UserMgmt				usermgmt;
	boolean					b_start=true;
		
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JLabel jLabel = null;
	private JPasswordField jPwdField = null;
	private JButton jBtCancel = null;
	private JButton jBtOK = null;

	/**
	 * Creates the password dialog for a login started from UserLogin.
	 */
	public UserLoginPwd(UserLogin obj,CAT admin,String userName,String loginMech) {
		super(admin);
		
		strUserName = userName;
		userlogin = obj;
		strLoginMech = loginMech;
		this.admin = admin;		
		
		initialize(userName);
		
		// Starts the caller's flag at false, so it only becomes true through a successful login.
		obj.b_login_dlg_ok = false;
		extra_session = 0;
		max_pwd_len = Global.max_std_password_len;
	}

	/**
	 * Creates the password dialog for an extra session started from UserMgmt.
	 */
	public UserLoginPwd(UserMgmt obj,CAT admin,String userName,String loginMech) {
		super(admin);
		
		strUserName = userName;
		usermgmt = obj;
		strLoginMech = loginMech;
		this.admin = admin;		
		
		initialize(userName);
		
		obj.b_login_dlg_ok = false;
		extra_session = 1;
		max_pwd_len = Global.max_std_password_len;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(String userName) 
	{
		setSize(369, 128);
		setTitle("User Password of " + userName);
		setResizable(true);
		setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getter builds its component once and returns the cached instance after that, so
		// repeated calls don't add duplicate listeners.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(369, 128));
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
			
			//press esc key to close dlg.
			ActionListener actionListener = new ActionListener(){      
				public void actionPerformed(ActionEvent actionEvent) {                    	
					dispose();
				}
			};                    
			
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);				  
			// WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog even while the password field
			// has focus.
			jContentPane.registerKeyboardAction(actionListener,stroke,JComponent.WHEN_IN_FOCUSED_WINDOW); 
			
			
			// Closing the window, like Escape, only disposes the dialog; the caller's flag keeps
			// the false value the constructor set.
			addWindowListener(new WindowAdapter(){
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
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.setPreferredSize(new Dimension(10, 10));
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
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new Dimension(10, 10));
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
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setPreferredSize(new Dimension(10, 10));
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
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(5);
			flowLayout.setHgap(5);
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.setPreferredSize(new Dimension(317, 35));
			jPanelSouth.add(getJBtOK(), null);
			jPanelSouth.add(getJBtCancel(), null);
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
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(5, 0, 5, 8);
			gridBagConstraints1.ipadx = 1;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(5, 8, 5, 10);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Password");
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(320, 75));
			jPanelCenter.add(jLabel, gridBagConstraints);
			jPanelCenter.add(getJPwdField(), gridBagConstraints1);
		}
		return jPanelCenter;
	}

	/**
	 * This method initializes jPwdField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getJPwdField() {
		if (jPwdField == null) {
			jPwdField = new JPasswordField();
			jPwdField.addKeyListener(new KeyAdapter(){
				public void keyReleased( KeyEvent e ){
					if (e.getKeyCode() == KeyEvent.VK_ENTER){
						// Enter on an empty field does nothing, while the OK button reaches
						// prepareLogin's own length check and shows an error.
						if (jPwdField.getPassword().length > 0){  							
							prepareLogin();
						}	        		
					}
				}
				
				public void keyTyped( KeyEvent e ){
					// Backspace is let through so the user can still delete characters when the
					// field is full.
					if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) return;
					// Once the field holds max_pwd_len characters, further typed characters are
					// consumed; with a limit of 16, the 17th key press is dropped.
					if (jPwdField.getPassword().length > max_pwd_len-1)  e.consume();
				}								  
			});      
		}
		return jPwdField;
	}

	/**
	 * This method initializes jBtCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtCancel() {
		if (jBtCancel == null) {
			jBtCancel = new JButton();
			jBtCancel.setText("Cancel");
			jBtCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {	
					// Only the UserLogin flag is cleared here; a UserMgmt flag still holds the
					// false value set in the constructor.
					if(userlogin!=null) userlogin.b_login_dlg_ok = false;
					dispose();				
				}
			});
		}
		return jBtCancel;
	}

	/**
	 * This method initializes jBtOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtOK() {
		if (jBtOK == null) {
			jBtOK = new JButton();
			jBtOK.setText("OK");			
			jBtOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {       					
					prepareLogin();
				}
			});
		}
		return jBtOK;
	}

  	
   	// login methods

	private void loginWithPwdMech(String loginMech)
	{
		//progress bar
		SwingWorker<Boolean,Integer> loginWorker = new SwingWorker<Boolean,Integer>(){
			@Override
			protected Boolean doInBackground() throws Exception {				
				// Publishing 1 starts the progress bar and 0 stops it.
				publish(1);
				// Blocking call, kept off the event thread so the dialog stays responsive during
				// the login.
				strCSReply = CSJApi.CSSMLoginHMACPwd(strUserName, strPwd, extra_session);
				// Only on the UserLogin route, the user list is refreshed after the login attempt,
				// still on the background thread.
				if(userlogin != null) userlogin.listUser();							
				publish(0);
				return true;
			}
			
			protected void process(List<Integer> chunks) {
				// Several published values may arrive together in one batch, so only the latest
				// one decides the progress bar state.
				Integer i = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(i);		
			}
			
			@Override
			protected void done() {
				// done() runs on the event thread, so the flags are updated and the error dialog
				// shown there.
				if (userlogin != null){
					if (strCSReply.compareTo("")== 0){				
						userlogin.b_login_dlg_ok = true;		
					}
					else{				
						userlogin.b_login_dlg_ok = false;
						tools.DisplayErrorMsg(UserLoginPwd.this,strCSReply);
					}	
				}
				
				if (usermgmt != null) {
					if (strCSReply.compareTo("")== 0){				
						usermgmt.b_login_dlg_ok = true;		
					}
					else {				
						usermgmt.b_login_dlg_ok = false;
						tools.DisplayErrorMsg(UserLoginPwd.this,strCSReply);
					}	
				}
				
				// The dialog closes after a failure as well, so retrying means opening a new
				// dialog.
				dispose();				
			}
		};		
		
		loginWorker.execute();
	}

	/**
	 * Shared entry point for the Enter key and the OK button.
	 */
	void prepareLogin()
	{
		 strPwd  = new String(jPwdField.getPassword());
		 if (strPwd.length() < 1){
			 tools.DisplayErrorMsg(this,"Invalid length of password"); 					   				  
			 return;
		 } 

		 // The flag is set to true before the login runs; done() later overwrites it with the real
		 // outcome.
		 if(userlogin != null) userlogin.b_login_dlg_ok = true;
		 else usermgmt.b_login_dlg_ok = true;
		 // Disabling OK and the field stops a second submission while the worker is still running.
		 jBtOK.setEnabled(false);
		 jPwdField.setEnabled(false);
		 loginWithPwdMech(strLoginMech);		 
	}	
	
}
