/*
 * Shows the users returned by CSJApi.CSListUser in a table, and lets the operator log one of them
 * in or log all users off. Each query runs in a SwingWorker: doInBackground calls CSJApi, publish
 * starts and stops a shared progress bar, and done passes the replies to finalInit. finalInit
 * rebuilds the table from a ';;'-delimited user list and marks the users that appear in the
 * authentication state. prepareLogin reads the selected row, including its hidden Mechanism and
 * Attributes columns. It then opens either a token-choosing dialog followed by a background login,
 * or a modal password dialog. The replies sit in shared fields that the worker thread writes and
 * done reads.
 */
package cat;

import java.awt.BorderLayout;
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
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class UserLogin extends JDialog {
	
	Tools tools = new Tools();
	/**
	 * One static instance shared by every dialog. It drives the progress bar and the status bar
	 * from each worker's process and done.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	
	static String strCSListUserReply = null;
	static String strCSLoginReply = null;
	/**
	 * Counts the rows marked as logged in during the last finalInit pass. It is reset to 0 at the
	 * start of each parse.
	 */
	int LoginStatus=0;
	
	/**
	 * One buffer reused for every table row: finalInit fills slots 0–4 for each record and then
	 * calls addRow.
	 */
	Object[] rowData = new Object[5];
	
	/**
	 * Columns are added to the model only on the first finalInit call, so later refreshes do not
	 * duplicate them.
	 */
	boolean b_first          = true;
	boolean b_login_dlg_ok   = true;
	/**
	 * When true, finalInit collapses the status and permission columns so that only user names are
	 * visible.
	 */
	boolean b_changeToken    = false;
	
	CAT admin;
	String[] columnNames = {"Login Status", "User Name", "Permission", "Mechanism", "Attributes"};
	
	String strListLoginUser = "ListLoginUser";
    String strUserLogoff = "UserLogoff";
    String strIsDlgAlive = "IsDlgAlive";
    String str_user_name;
    String str_login_mech;
    String strHashAlgo;
    /**
     * Numeric code from getLoginMechanism, passed to CSSMUserLoginEx; -1 until a login is
     * prepared.
     */
    int    log_mechanism              = -1;
    String strLoggedIn                = "LOGGED IN";
    String strNotLoggedIn             = "-----";
    String strDlgTitleChangeUser      = "Choose New User Token";
    String strNewUserTokenPwd         = "";
    CloneWizard wiz                   = null;
    String strCSReply;
    String strCSReply2;
  	String strCSReply3;
  	String strUserToken;
    String strUserKeyfilePwd;
    
    /**
     * Read by both step1 methods after their modal dialog returns: the login continues only when
     * this flag is false.
     */
    boolean b_ChooseTokenCore_Cancel  = true;
	
    /**
     * Text handed to the token dialog for sign-based logins; strPPInfoRSASC adds a connection note
     * for smartcard logins.
     */
    String strPPInfo = "Information about PIN pad dialogs\r\n" + 
    		           "   1. insert user smartcard for authorization and press confirmation key\r\n" +
                       "   2. type in PIN  for user smartcard and press confirmation key\r\n" +
                       "   --- Ready ---\r\n" +
                       "\r\n" + 
                       "   To cancel operation press abort key at PIN pad";
    
    String strPPInfoRSASC = "Information about PIN pad dialogs\r\n" + 
		                    "   Please connect the PIN pad direct to the CryptoServer port\r\n" +
    		                "\r\n" +
		                    "   1. insert user smartcard for authorization and press confirmation key\r\n" +
                            "   2. type in PIN  for user smartcard and press confirmation key\r\n" +
                            "   --- Ready ---\r\n" +
                            "\r\n" + 
                            "   To cancel operation press abort key at PIN pad"; 
    
    /**
     * Mechanism names. prepareLogin compares them as prefixes of the Mechanism column, and
     * getLoginMechanism compares them as exact matches.
     */
    String strRSASign  = "RSA Sign";
    String strClearPwd = "Clear Password";
    String strSHA1Pwd  = "SHA-1 Password";
    String strRSASC    = "RSA Smartcard";
    String strHMAC     = "HMAC Password";
    String strECDSA    = "ECDSA Sign";
	   
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelCenter = null;
	private JButton jBtClose = null;
	private JButton jBtLogoff = null;
	private JButton jBtLogin = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;

	/**
	 * Every cell is read-only, so a double-click starts a login instead of editing the cell.
	 */
	DefaultTableModel model = new DefaultTableModel() {
	    
		private static final long serialVersionUID = 1L;
		
		public boolean isCellEditable(int row, int col)
	    {
	        return false;
	    }
	};
	/**
	 * Draws the ImageIcon in the status column as an icon with no text, and draws all other values
	 * as plain text.
	 */
	DefaultTableCellRenderer cellren = new DefaultTableCellRenderer() {
	    private static final long serialVersionUID = 1L;

	        public void setValue(Object value) {
	            if(value instanceof Icon) {
	                setIcon((Icon) value);
	                setText("");
	            } else {
	                setIcon(null);
	                super.setValue(value);
	            }
	        }
	};

	/**
	 * Builds the UI, then starts an asynchronous listUser, so the table fills after the
	 * constructor returns.
	 */
	public UserLogin(CAT owner)
	{
		super(owner);
		setPreferredSize(new Dimension(430, 245));
		this.admin = owner;
		initialize();
		listUser();		
	}
	
	/**
	 * Used from the clone wizard. The title is set after initialize so that it replaces the
	 * default title.
	 */
	public UserLogin(CAT owner, String title, CloneWizard cwiz)
	{
		super(owner);
		admin = owner;
		wiz = cwiz;
		initialize();
		listUser();		
		setTitle(title);
	}
	
	private void initialize()
	{
		setSize(430, 250);
		setTitle("Login/Logoff User");
		setResizable(true);
		setContentPane(getJContentPane());
		jBtLogin.setVisible(true);
        jBtLogoff.setVisible(true);     
	}
  
	private JPanel getJContentPane()
	{
		if(jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(430, 245));
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
			// create ESC-Key
			ActionListener actionListener = new ActionListener() {
				// Escape only hides the dialog, whereas Close and the window's close box dispose
				// it.
				public void actionPerformed(ActionEvent actionEvent) {
					setVisible(false);
				}
        	};
        	KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        	jContentPane.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        	// close window
    		addWindowListener(new WindowAdapter() {
    		      // Disposes the dialog instead of only hiding it when the window is closed.
    		      public void windowClosing(WindowEvent e) {
    		        dispose();
    		      }
    		});	
		}
		return jContentPane;
	}
	
	private JPanel getJPanelNorth()
	{
		if(jPanelNorth == null) {
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new FlowLayout());
			jPanelNorth.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelNorth;
	}
	
	private JPanel getJPanelSouth()
	{
	   if (jPanelSouth == null)  {
	       FlowLayout flowLayout = new FlowLayout();
           flowLayout.setAlignment(FlowLayout.RIGHT);
           jPanelSouth = new JPanel();
           jPanelSouth.setLayout(flowLayout);
           jPanelSouth.add(getJBtLogin(), null);
           jPanelSouth.add(getJBtLogoff(), null);
           jPanelSouth.add(getJBtClose(), null);
       }
	   return jPanelSouth;
	}
	
	private JPanel getJPanelWest()
	{
		if (jPanelWest == null) {
			jPanelWest = new JPanel();
            jPanelWest.setLayout(new FlowLayout());
            jPanelWest.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelWest;
	}

	private JPanel getJPanelEast()
	{
		if (jPanelEast == null) {
			jPanelEast = new JPanel();
            jPanelEast.setLayout(new FlowLayout());
            jPanelEast.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelEast;
	}
	
	/**
	 * The scroll pane fills the single GridBag cell, and both weights are 1.0, so the table grows
	 * when the dialog is resized.
	 */
	private JPanel getJPanelCenter()
	{
		if (jPanelCenter == null) {
			GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.insets = new Insets(5, 0, 0, 0);
			jPanelCenter = new JPanel();
            jPanelCenter.setLayout(new GridBagLayout());
            jPanelCenter.setPreferredSize(new Dimension(450, 165));
            jPanelCenter.setFont(new Font("Dialog", Font.PLAIN, 11));
            jPanelCenter.add(getJScrollPane(), c);
		}
		return jPanelCenter;
	}

	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(720, 165));
			jScrollPane.setFont(new Font("Dialog", Font.PLAIN, 11));
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	private JButton getJBtClose()
	{
		if (jBtClose == null) {
            jBtClose = new JButton();
            jBtClose.setText("Close");
            jBtClose.setToolTipText(null);
            jBtClose.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {        
					dispose();
				}
			});
        }
		return jBtClose;
	}

	private JButton getJBtLogoff()
	{
		if (jBtLogoff == null) {
            jBtLogoff = new JButton();
            jBtLogoff.setText("Logoff All...");
            jBtLogoff.setToolTipText(null);
            jBtLogoff.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					// Logoff runs only after an explicit Yes; any other answer, including closing
					// the prompt, returns without change.
					if (tools.DisplayYesNoMsg(UserLogin.this, "Do you want to logoff all user and end the session?") != JOptionPane.YES_OPTION) {
						return;
				    } else {
				    	logoffUser();
				    }
				}
			});
        }
		return jBtLogoff;
	}
	
	private JButton getJBtLogin()
	{
		if (jBtLogin == null) {
            jBtLogin = new JButton();
            jBtLogin.setText("Login...");
            jBtLogin.setToolTipText(null);
            // Login runs on the selected row; the 'l' key and double-click in the table take the
            // same path.
            jBtLogin.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					prepareLogin();
				}
			});
        }
		return jBtLogin;
	}
	
	private JTable getJTable()
	{
		if (jTable == null) {
            jTable = new JTable(model);
            // Registered for Object.class, so every column goes through cellren, including the
            // icon column.
            jTable.setDefaultRenderer(Object.class, cellren);
            jTable.setRowHeight(19);
            jTable.setSize(new Dimension(720, 165));
            jTable.setFont(new Font("Dialog", Font.PLAIN, 11));
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jTable.addKeyListener(new java.awt.event.KeyAdapter() { 
				public void keyPressed(java.awt.event.KeyEvent e) {
					// Compares the typed character, so only a lowercase l triggers a login.
					if (e.getKeyChar() == 'l') {
						prepareLogin();
					}
				}
			});
            jTable.addMouseListener(new java.awt.event.MouseAdapter() { 
			    public void mouseClicked(java.awt.event.MouseEvent e) {
			    	if (e.getClickCount() > 1) {
			    		prepareLogin();
			    	}	
			    }
		    });
            // let the ESC-Key pass through the table
        	KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        	// Maps Escape to "none" in the table, so the table does not consume it and the
        	// window-level Escape action hides the dialog.
        	jTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "none");
            // Column order must stay fixed, because prepareLogin reads cells by column index (1,
            // 3, 4, 0).
            jTable.getTableHeader().setReorderingAllowed(false);
        }
		return jTable;
	}

	/**
	 * Logs off, then re-reads the auth state and the user list in the same background call, so the
	 * table shows the state after logoff. The logoff reply is passed to finalInit as its third
	 * argument.
	 */
	public void logoffUser ()
	{	
		SwingWorker<Boolean, Integer> worker_1 = new SwingWorker<Boolean, Integer> () {
		    
			byte[] cs_reply;
			
			protected Boolean doInBackground() throws Exception  {				
				// Only the last published value is used in process, because publish can merge
				// several values into one call.
				publish(1); // start progbar
				strCSReply3 = CSJApi.CSSMLogoff();
				strCSReply2 = CSJApi.CSShowAuthState();
				cs_reply = CSJApi.CSListUser();
				strCSReply = tools.convertByteToString(cs_reply);
				publish(0); // stop progbar
				return true;
			}
			
			protected void process(List<Integer> l) {
				Integer no = l.get(l.size()-1);
				tools_thread.start_stop_ProgBar(no);
			}
		    
		    protected void done() {
		    	// Unlike listUser, this path does no error check before finalInit, so finalInit
		    	// handles any error replies.
		    	finalInit(strCSReply, strCSReply2, strCSReply3);
		    	tools_thread.setStatusBar();
		    }
		};
		worker_1.execute();	
	}
	
	/**
	 * Fetches the authentication state and the user list in the background, then fills the table
	 * once both replies are back.
	 */
	public void listUser () 
	{
		
		SwingWorker<Boolean, Integer> worker_1 = new SwingWorker<Boolean, Integer> () {
		    
			byte[] cs_reply;
			
			protected Boolean doInBackground() throws Exception  {				
				publish(1); // start progbar
				strCSReply2 = CSJApi.CSShowAuthState();
				cs_reply = CSJApi.CSListUser();
				strCSReply = tools.convertByteToString(cs_reply);
				publish(0); // stop progbar
				return true;
			}
			
			protected void process(List<Integer> l) {
				Integer no = l.get(l.size()-1);
				tools_thread.start_stop_ProgBar(no);
			}
		    
		    protected void done() {
		    	
		    	// A reply counts as an error only when it begins with "Error".
		    	if (strCSReply.indexOf("Error") == 0) {
		    		// For this one error code, the connection is closed and reopened at
		    		// Global.strCurrentCSAddr. The error reply still goes on to finalInit.
		    		if (strCSReply.contains("B90C0008")) {
		    			CSJApi.CSClose();
		    			CSJApi.CSOpen(Global.strCurrentCSAddr);
		    		} else {
		    		  tools.DisplayErrorMsg(UserLogin.this, strCSReply);
		    		  return;
		    		}
				}
		    	// An auth-state error stops the refresh here, because finalInit takes a substring
		    	// of this reply.
		    	if (strCSReply2.indexOf("Error") == 0) {
		    		tools.DisplayErrorMsg(UserLogin.this, strCSReply2);
		    		return;
				}
		    	finalInit(strCSReply, strCSReply2, "");
		    	tools_thread.setStatusBar();
		    }
		};
		worker_1.execute();	
	}
	
	/**
	 * Same as listUser, but waits 200 ms first and only checks the list reply. The login workers
	 * call it to refresh the table after a login attempt.
	 */
	public void showUser () {
		SwingWorker<Boolean, Integer> worker_1 = new SwingWorker<Boolean, Integer> () {
		    
			byte[] cs_reply;
			
			protected Boolean doInBackground() throws Exception  {	
				publish(1); // start progbar
				tools_thread.Sleep(200);
				strCSReply2 = CSJApi.CSShowAuthState();
				cs_reply = CSJApi.CSListUser();
				strCSReply = tools.convertByteToString(cs_reply);
				publish(0); // stop progbar
				return true;
			}
			
			protected void process(List<Integer> l) {
				Integer no = l.get(l.size()-1);
				tools_thread.start_stop_ProgBar(no);
			}
		    
		    protected void done() {
		    	
		    	if (strCSReply.indexOf("Error") == 0) {
		    		tools.DisplayErrorMsg(UserLogin.this, strCSReply);
		    	} else {
		    		finalInit(strCSReply, strCSReply2, "");
		    		tools_thread.setStatusBar();
		    	}
		    }
		};
		worker_1.execute();	
	}
	
	public void finalInit (String strCSReply, String strCSReply2, String str_logoff_ret_msg)
	{		
		// Closes the dialog when tools.fipsErrorState reports a problem with the list reply.
		if (tools.fipsErrorState(UserLogin.this, strCSReply, "User Login")) {
			dispose();
			return;
		}
		// Drops the first 8 characters of the auth-state reply. The rest is the ';;'-separated
		// list that checkLogin searches.
		String authUser = strCSReply2.substring(8);

		// Removes every row before re-parsing, so each refresh fully replaces the table.
		cleanTable();
		
		if (b_first) {
			model.addColumn(columnNames[0]);
		    model.addColumn(columnNames[1]);
		    model.addColumn(columnNames[2]);
		    model.addColumn(columnNames[3]);
		    model.addColumn(columnNames[4]);
			b_first = false;
		}
		
	    // A maximum width of 0 hides Mechanism and Attributes while keeping their values in the
	    // model for prepareLogin and getHashAlgo.
	    jTable.getColumn("Mechanism").setMinWidth(0); 
		jTable.getColumn("Mechanism").setMaxWidth(0); 	
		jTable.getColumn("Attributes").setMinWidth(0); 
		jTable.getColumn("Attributes").setMaxWidth(0); 
         
		if (b_changeToken) {
		   jTable.getColumn("Login Status").setMinWidth(0); 
		   jTable.getColumn("Login Status").setMaxWidth(0); 	
		   jTable.getColumn("Permission").setMinWidth(0); 
		   jTable.getColumn("Permission").setMaxWidth(0);
		   jTable.getColumn("User Name").setMinWidth(450);
		} else {
		   jTable.getColumn("Login Status").setMinWidth(100); 
		   jTable.getColumn("Login Status").setMaxWidth(150); 	
		   jTable.getColumn("User Name").setMinWidth(150); 
		   jTable.getColumn("Permission").setMinWidth(100); 
		   jTable.getColumn("Permission").setMaxWidth(150); 
		}
        
		if (strCSReply == null) {
			dispose();
			return;
		}
		
		// print logoff all user message
		if (str_logoff_ret_msg.indexOf("Error") == 0) {
			// Only a logoff reply that starts with "Error" is shown; listUser and showUser pass
			// "", which never matches.
			tools.DisplayErrorMsg(UserLogin.this, str_logoff_ret_msg);
		}
		if (strCSReply.indexOf("Error") == 0) {
			dispose();
			return;
		}
		
		int start;
		int ind = 0;
		// laenge holds the characters not yet parsed. Each field subtracts its length plus 2 for
		// its ';;', and the loop ends when this reaches 0.
		int laenge = strCSReply.length();
		int laenge2 = 0;
		LoginStatus = 0;
	    while (laenge != 0) {
	    	// A record has five fields, each ended by ';;'. If any ';;' is missing, the method
	    	// returns early, keeps the rows already added and skips the row selection below.
	    	ind = strCSReply.indexOf(";;", start = ind);
	    	if (ind == -1) {
	    		return;
	    	}
	    	rowData[1] = strCSReply.substring(start, ind);
	    	// Example: for "bob;;..." the name is 3 long, so 5 characters are subtracted.
	    	laenge2 = laenge - (rowData[1].toString().length() + 2);
	    	ind += 2;
	    	ind = strCSReply.indexOf(";;", start = ind);
	    	if (ind == -1) {
	    		return;
	    	}
	    	// The permission field is upper-cased before it is shown.
	    	rowData[2] = strCSReply.substring(start, ind).toUpperCase();
	    	laenge2 = laenge2 - (rowData[2].toString().length() + 2);
	    	ind += 2;
	    	ind = strCSReply.indexOf(";;", start = ind);
	    	if (ind == -1) {
	    		return;
	    	}
	    	// The icon marks whether this name appears in the auth-state list. prepareLogin later
	    	// finds "ok.png" in the icon's text to reject a second login.
	    	if (checkLogin(authUser,rowData[1].toString())) {
	    		rowData[0] = new ImageIcon(getClass().getResource("/ok.png"));
	    		LoginStatus++;
	    	} else {
	   		     rowData[0] = new ImageIcon(getClass().getResource("/cancel.png"));
	   	    }
	    	String tmpstr = strCSReply.substring(start, ind);
	    	rowData[3] = tmpstr;
	    	laenge2 = laenge2 - (tmpstr.toString().length() + 2);
	    	ind += 2;
	    	ind = strCSReply.indexOf(";;", start = ind);
	    	if (ind == -1) {
	    		return;
	    	}
	    	// The fourth field goes into no column; it only moves the cursor and reduces the
	    	// remaining length.
	    	String tmpstr1 = strCSReply.substring(start, ind);
	    	laenge2 = laenge2 - (tmpstr1.length() + 2);
	    	ind += 2;
	    	ind = strCSReply.indexOf(";;", start = ind);
	    	if (ind == -1) {
	    		return;
	    	}
	    	rowData[4] = strCSReply.substring(start, ind);
	    	String tmpstr2 = strCSReply.substring(start, ind);
	    	laenge2 = laenge2 - (tmpstr2.length() + 2);
	    	ind += 2;
	    	// If the lengths match the reply exactly, this reaches 0 after the last record and
	    	// ends the loop.
	    	laenge = laenge2;
	    	model.addRow(rowData);
	    }
	    // row selection
	    jTable.setRowSelectionInterval(0,0);
	}

	/**
	 * Shows a modal token dialog configured for a smartcard login with the smartcard PIN pad text.
	 * It returns true only if the dialog leaves b_ChooseTokenCore_Cancel false.
	 */
	boolean loginRSASmartCard_step1 (String user, int mech)
	{
		ChooseTokenCore dlg_token = new ChooseTokenCore(admin, UserLogin.this, 
				                                        "Choose User Token for Login", strPPInfoRSASC,
				                                        user, false);
		dlg_token.setLocationRelativeTo(UserLogin.this);
		dlg_token.setModal(true);
		dlg_token.pack();
		dlg_token.setVisible(true);
		if (b_ChooseTokenCore_Cancel) { // cancel
		    return false;
		}
		return true;
	}
	
	/**
	 * Runs the smartcard login for str_user_name in the background, reports any non-empty reply as
	 * an error, then refreshes the table.
	 */
	public void loginRSASmartCard_step2 ()
	{	
		SwingWorker<Boolean, Integer> worker_1 = new SwingWorker<Boolean, Integer> () {
		    
			String strCSReply;
			
			protected Boolean doInBackground() throws Exception  {	
				publish(1); // start progbar
				// PIN pad login
				strCSReply = CSJApi.CSSMLoginRSASC (str_user_name, 0);
				tools_thread.Sleep(200);
				publish(0); // stop progbar
				return true;
			}
			
			protected void process(List<Integer> l) {
				Integer no = l.get(l.size()-1);
				tools_thread.start_stop_ProgBar(no);
			}
		    
		    protected void done() {
		    	// An empty reply means success; any other text is shown as an error.
		    	if (strCSReply.compareTo("") != 0) {
		    		// For this error code, a hint is added to the message before it is shown.
		    		if (strCSReply.indexOf("B0860021") != -1) {
		    			strCSReply = strCSReply + "\r\nPlease use the command -Setup CryptoServer- !";
		    		}
			        tools.DisplayErrorMsg(UserLogin.this, strCSReply);
		    	}
		        // The table is refreshed after both success and failure, so the status icons match
		        // the new login state.
		        showUser();
		    }
		};
		worker_1.execute();	
	}
	
	/**
	 * Like the smartcard step, but the dialog gets the plain PIN pad text and true as its last
	 * argument.
	 */
	boolean loginRSASignECDSA_step1 (String user, int mech)
	{
		ChooseTokenCore dlg_token = new ChooseTokenCore(admin, UserLogin.this, "Choose User Token for Login", 
				                                        strPPInfo, user, true);
		dlg_token.setLocationRelativeTo(UserLogin.this);
		dlg_token.setModal(true);
		dlg_token.pack();
		dlg_token.setVisible(true);
		if (b_ChooseTokenCore_Cancel) { // cancel
			return false;
		}
		return true;
	}
	
	/**
	 * Logs in with the token and key-file password held in strUserToken and strUserKeyfilePwd,
	 * using log_mechanism. Both fields must be set before this runs.
	 */
	public void loginRSASignECDSA_step2 ()
	{			
		SwingWorker<Boolean, Integer> worker_1 = new SwingWorker<Boolean, Integer> () {
		    
			String strCSReply;
			
			protected Boolean doInBackground() throws Exception  {	
				publish(1); // start progbar
				tools_thread.Sleep(100);
				// Login to Key File
				strCSReply = CSJApi.CSSMUserLoginEx (str_user_name, strUserToken, strUserKeyfilePwd, log_mechanism, 0);
				tools_thread.Sleep(200);
				publish(0); // stop progbar
				return true;
			}
			
			protected void process(List<Integer> l) {
				Integer no = l.get(l.size()-1);
				tools_thread.start_stop_ProgBar(no);
			}
		    
		    protected void done() {
		    	if (strCSReply.compareTo("") != 0) {
		    		if (strCSReply.indexOf("B0860021") != -1) {
		    			strCSReply = strCSReply + "\r\nPlease use the command -Setup CryptoServer- !";
		    		}
			        tools.DisplayErrorMsg(UserLogin.this, strCSReply);
		    	}
		        showUser();	        
		    }
		};
		worker_1.execute();	
	}
		
	/**
	 * Opens a modal password dialog for the selected user and mechanism. It returns only after
	 * that dialog closes.
	 */
	void loginPwd ()
	{
		UserLoginPwd dlg_pwd = new UserLoginPwd(UserLogin.this, admin, str_user_name, str_login_mech);
		dlg_pwd.setLocationRelativeTo(UserLogin.this);
		dlg_pwd.setModal(true);
		dlg_pwd.pack();
		dlg_pwd.setVisible(true);
	}

	private void prepareLogin ( )
	{
		// -1 means no row is selected; the user is told and nothing else happens.
		int row_index = jTable.getSelectionModel().getMinSelectionIndex();
		if (row_index == -1) {
			tools.DisplayInfoMsg(admin, "No user selected!");
			return;
		}
		
		str_user_name = jTable.getValueAt(row_index, 1).toString();
        str_login_mech = jTable.getValueAt(row_index, 3).toString(); 
        // The icon's text holds the URL of its resource, so "ok.png" marks a user who is already
        // logged in.
        if (jTable.getValueAt(row_index, 0).toString().indexOf("ok.png") != -1) {
	        tools.DisplayInfoMsg(UserLogin.this, "The user -" + str_user_name + "- is already logged in.");
	        return;
        }
        log_mechanism = getLoginMechanism(str_login_mech);
        strHashAlgo = getHashAlgo (row_index, 4);
        
        // Routing is by prefix of the Mechanism column: smartcard, sign-based, or one of the three
        // password kinds. A value matching none of them does nothing.
        if (str_login_mech.indexOf(strRSASC) == 0) {
			
			if (loginRSASmartCard_step1(str_user_name, log_mechanism)) {
	 		    loginRSASmartCard_step2 ();
			}
		}
        if (str_login_mech.indexOf(strRSASign) == 0 || str_login_mech.indexOf(strECDSA) == 0) {
			
			if (loginRSASignECDSA_step1(str_user_name, log_mechanism)) {
	 		   loginRSASignECDSA_step2 ();
			}
		} 
        if (str_login_mech.indexOf(strClearPwd) == 0 || 
        	str_login_mech.indexOf(strSHA1Pwd) == 0  ||
        	str_login_mech.indexOf(strHMAC) == 0) {

        	loginPwd();
        }
	}
	
	/**
	 * Splits the list on ';;' and compares each entry with user_name exactly. Example:
	 * "alice;;bob;;" with "bob": "alice" fails, the rest is "bob;;", and "bob" matches, so the
	 * result is true.
	 */
	private boolean checkLogin (String authTokenList, String user_name)
	{
		int ret;
	    
        // Line breaks are removed first, so an entry at the end of a line still matches.
        authTokenList = authTokenList.replaceAll("\r", "");
        authTokenList = authTokenList.replaceAll("\n", "");
        
        // A text of 2 characters or fewer cannot hold a name plus ';;', so the loop ends with
        // false.
        while (authTokenList.length() > 2) {
        	ret = authTokenList.indexOf(";;");
        	if ( ret == -1) {
        		return false;
        	}
        	if (authTokenList.substring(0,ret).compareTo(user_name) == 0) {
    		    return true;
        	}
        	authTokenList = authTokenList.substring(ret+2);
        }
        
        return false;
	}
	
	private void cleanTable ()
	{
		int rows = model.getRowCount();
		// Removes rows from the last to the first, so the remaining indexes stay valid while the
		// model shrinks.
		while(rows > 0) {
	        model.removeRow(rows - 1);
	        rows--;
	    }
	}
	
	/**
	 * Maps a mechanism name to a code from 0 to 5 by exact match against str_login_mech. An
	 * unknown name returns 0, the same code as RSA Sign.
	 */
	protected int getLoginMechanism (String mech)
	{   
	    if  (str_login_mech.compareTo(strRSASign) == 0) {
	    	 return 0;
	    } else if (str_login_mech.compareTo(strClearPwd) == 0) {
	    	       return 1;
	           } else if (str_login_mech.compareTo(strSHA1Pwd) == 0) {
	    	              return 2;
	    	          } else if (str_login_mech.compareTo(strRSASC) == 0) {
	    	        	        return 3;
	    	        	    } else if (str_login_mech.compareTo(strHMAC) == 0) {
	    	        	           return 4;
	    	        	       } else if (str_login_mech.compareTo(strECDSA) == 0) {
	    	        	      	          return 5;
	    	        	      	      }
	    	               
	    return 0;
	}
	
	/**
	 * Returns the text between "H[" and the next "]" in the given cell. For example, "H[SHA256]"
	 * gives "SHA256". It returns "" when the cell has no "H[".
	 */
	protected String getHashAlgo (int row, int col)
	{ 
		int ret2, ret3;
		
		String attr_table_str = jTable.getValueAt(row, col).toString();
	    ret2 = attr_table_str.indexOf("H[");
	    if (ret2 == -1) {
	    	return "";
	    }
	    // Skips the two characters of "H[" so that the search for "]" starts inside the brackets.
	    attr_table_str = attr_table_str.substring(ret2+2);
	    ret3 = attr_table_str.indexOf("]");
	    attr_table_str = attr_table_str.substring(0, ret3);
	    
	    return attr_table_str;
	}
	
}
