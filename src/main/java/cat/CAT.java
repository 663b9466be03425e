/*
 * Builds and runs the main window of the administration tool: a frame whose menu bar, toolbar,
 * status bar, vertical progress bar and read-only log area are each created lazily by a getter and
 * wired to handlers that open modal dialogs, call SimpleNoDlgCSCmds, or hand a command name to a
 * CSThread. Most controls sit in static fields so that the static Set*Status methods can enable or
 * disable them once connection and login state are known. Those methods dereference the fields
 * directly, so they must only run after the constructor has built the window. EnableToolBars
 * shares state with the toolbar handlers through block_button, which makes them ignore clicks
 * while the menus are disabled. main sets look and feel, font and English locale before
 * constructing the frame.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.FontUIResource;

/**
 *
 * CryptoServer Administration Tool
 *
 */
public class CAT extends JFrame {
	
	/**
	 * Debug switch: when true the window opens at a fixed offset from the screen size, the title
	 * and About text are marked, OS properties are printed at start and initialize performs an
	 * automatic login.
	 */
	static boolean b_DEBUG = false;

	private static final long serialVersionUID = 8785173303638569831L;
	private JPanel jContentPane = null;
	private static JMenuBar jJMenuBar = null;
	private JPanel jPanelStatusBar = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	
	private JScrollPane jScrollPane = null;
	
	/**
	 * Public and static so code outside this frame can write to the log; the message callback
	 * registered in initialize appends here, and a second frame would reuse this same area because
	 * the getter only creates it while the field is null.
	 */
	public static JTextArea jTextArea = null;
	private static JToolBar jToolBar = null;

	private static JMenu jMenuFile = null;
	private JMenuItem jMenuItemExit = null;
	private JMenuItem jMenuItemClearLog = null;
	private JMenuItem jMenuItemSaveLog = null;
	private JMenuItem jMenuItemSettings = null;
	/**
	 * Menu items and buttons held in static fields are the ones the static Set*Status methods
	 * toggle; instance-only items such as Settings, Save Log or Exit are never changed by those
	 * methods.
	 */
	private static JMenu jMenuManage = null;
	private static JMenuItem jMenuItemLogin = null;
	private static JMenuItem jMenuItemReboot = null;
	private static JMenuItem jMenuItemUserMgmt = null;
	private static JMenuItem jMenuItemRemoteMBK = null;
	private static JMenuItem jMenuItemFirmware = null;
	private static JMenuItem jMenuItemDateTime = null;
	private static JMenuItem jMenuItemSetTimeNTP = null;
	public static JMenuItem jMenuManagAuditLog = null;
	public static JMenuItem jMenuItemAuditConfig = null;
	private static JMenuItem jMenuItemManageBackup = null;
	private static JMenuItem jMenuItemClearCS = null;
	public static JMenuItem jMenuItemResetAlarm = null;
	private static JMenuItem jMenuItemClearToFD = null;
	private static JMenuItem jMenuItemImpFwDecKey = null;
	private static JMenu jMenuStatus = null;
	private static JMenuItem jMenuItemStatus = null;
	private static JMenuItem jMenuItemListFirmware = null;
	private static JMenuItem jMenuItemListAllFiles = null;
	private static JMenuItem jMenuItemCryptoServerInfo = null;
	private static JMenuItem jMenuItemDiagnostics = null;
	public static JMenuItem jMenuItemAudit = null;
	public static JMenuItem jMenuItemClearAudit = null;
	private static JMenuItem jMenuItemBoot = null;
	private static JMenuItem jMenuItemBatt = null;
	private static JMenu jMenuTools = null;

	private JMenuItem jMenuItemSCMgmt = null;
	private JMenuItem jMenuItemKeyfileMgmt = null;

	private static JMenu jMenuInfo = null;
	private JMenuItem aboutMenuItem = null;
	/**
	 * Version text shown in the title bar and handed to the About dialog, with a DEBUG suffix
	 * there in debug builds.
	 */
	String strGUISerialNo = Version.versionString;

	private static JButton jBtDevice;
	private static JButton jBtGetState = null;
	private static JButton jBtListFiles = null;
	private static JButton jBtListFW = null;
	private static JButton jBtLogin = null;
	private static JButton jBtUserMgmt = null;
	private static JButton jBtCloneDB = null;
	
	/**
	 * Created in initialize before the content pane is built, because getJPanelEast adds it to its
	 * card layout and reads its name as the card key.
	 */
	public JProgressBar progBar;
	/**
	 * Editable device selector in the status bar; choosing or typing an entry fires its action
	 * listener, which starts the address-switch thread, and CmdCloneWizard writes the previous
	 * device back into it.
	 */
	JComboBox jCbStatCSAddr = null;

	/**
	 * Read-only status-bar fields; static and package-visible so they can be written without a
	 * reference to the frame.
	 */
	static JTextField jTxtStatCSMode = null;
	static JTextField jTxtAuthState = null;
	static JTextField jTxtStatCSTemp = null;
	static JTextField jTxtStatCSAlarm = null;
	static JTextField jTxtStatCSBatt = null;
	
	static JTextField jtxtSessionTime = null;
	String strPPInfoText;
	String strAdminTokenType;
	String strKeyTokenSC = "smartcard";

	CSJApi api = new CSJApi();
	/**
	 * One Tools helper shared by the whole process; main already uses it before any frame exists,
	 * and initialize gives it this frame as admin before connecting.
	 */
	static Tools tools = new Tools();
	/**
	 * Holds the last log-file path offered and remembered by the Save Log dialog.
	 */
	IniSettings ini = new IniSettings();
	
	static String strCSAddr;
	/**
	 * Reset to empty together with the console text in CmdClearLog.
	 */
	static String strInfoField = "";
	
	/**
	 * Assigned in the constructor only after initialize returns, so it is still null while the
	 * window is being built; the handlers that use it read it only when clicked.
	 */
	SimpleNoDlgCSCmds simple_cmd;
	private JMenuItem jMenuFileDevices;
	private JSeparator separator;
	private JSeparator separator_1;
	private JSeparator separator_2;
	private JSeparator separator_3;
	private static JButton jBtManageMbk;
	private static JButton jBtManageFirmware;

	/**
	 * This is the default constructor
	 */
	public CAT() {
		super();
		// initialize must run first because it builds every static control and connects;
		// Global.admin is assigned only after initialize, including its ConnectCS call, has
		// returned.
		initialize();
		simple_cmd = new SimpleNoDlgCSCmds();
		tools.admin = this;
		Global.admin = this;
	}
	
	/**
	 * Address parsed from the combo box: spaces removed, a leading Device: tag stripped and the
	 * rest trimmed.
	 */
	String strSelAddr;
	/**
	 * Set by EnableToolBars; the toolbar handlers for status, firmware, files, login, user, MBK,
	 * firmware setup and clone, plus the Backup/Restore menu item, return without acting while it
	 * is true. The Devices button does not check it.
	 */
	boolean block_button = false;
	boolean start_procedure = true;
	/**
	 * Set in SetMaintenanceStatus when Global.b_alarm is raised; nothing in this class clears it
	 * again.
	 */
	static boolean b_CS_alarm = false;

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		// Progress model with its default 0 to 100 range and zero extent; it replaces the bar's
		// own model below.
		DefaultBoundedRangeModel model=new DefaultBoundedRangeModel();
		model.setExtent(0);		

		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(CAT.class.getResource("/KeyMgmt.gif")));
		// The menu bar is built before the content pane; getJJMenuBar creates every static menu
		// item that the status methods later toggle.
		this.setJMenuBar(getJJMenuBar());

			// Example: on a 1920x1080 screen the normal build opens at 1536x864 (80 percent of
			// each side) and the debug build at 1020x680.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			if (b_DEBUG) {
				this.setSize(screenSize.width-900, screenSize.height-400);
			} else {
				this.setSize((int) (screenSize.width * 0.8), (int) (screenSize.height * 0.8));
			}
			
			// Vertical bar in the east strip; it must exist before getJContentPane runs, otherwise
			// adding it to the east card panel would fail on a null component.
			progBar=new JProgressBar();
			progBar.setOrientation(JProgressBar.VERTICAL);
			progBar.setVisible(true);
	        progBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	        progBar.setBackground(Color.lightGray);
	        progBar.setForeground(SystemColor.textHighlight);
	        progBar.setName("progBar");
			// Width capped at 22 pixels so the east strip stays narrow; the large height cap lets
			// it stretch with the window.
			progBar.setMaximumSize(new Dimension(22, 3276));
			progBar.setModel(model);
			progBar.setBorderPainted(true);
		// Builds status bar, toolbar, progress strip and log area; the log area must exist before
		// the message callback below is registered, since that callback appends to it.
		this.setContentPane(getJContentPane());
		if (b_DEBUG) this.setTitle("CryptoServer Administration Tool ( ---DEBUG--- Version " + strGUISerialNo + ")");
		else this.setTitle("CryptoServer Administration Tool (Version " + strGUISerialNo + ")");
		

		// Closing the window first closes an open CryptoServer connection, tracked by
		// Global.cs_opened, and then ends the process through CmdExit.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {

				// if CS is opened, close it
				if (Global.cs_opened) CSJApi.CSClose();
				CmdExit();
			}
		});
		
		// Redirect messages of the CryptoServer Java API to the text area of the main window
		CSJApi.CSRegisterMessageCallback(new CSJApi.MessageCallback() {
			// Appends each API message exactly as received; no line break is added here, so
			// messages carry their own.
			public void print( String strMsg ) {
				jTextArea.append( strMsg );
			}
		} );
		
		// Assigned here as well as in the constructor because ConnectCS below runs before the
		// constructor reaches its own assignment.
		tools.admin = this;
		
		// File paths are prepared before connecting; ConnectCS receives this frame, whose controls
		// are all built by now.
		tools.setIniAndTempFilePaths();
		tools.ConnectCS(this);
		
		// Debug builds only: after a 300 ms pause, log in a fixed user with a fixed key file and
		// print the API result to the log.
		if (b_DEBUG) {
			tools.Sleep(300);
			String dbgStr = CSJApi.CSSMUserLoginEx("ADMIN", "L:\\cs2\\keys\\init_dev_prv.key", "", 0, 0);
			tools.PrintDbgLn(dbgStr, this);
		}
	}

	/**
	 * Lazy separator getters: each returns the same instance on every call, which matters because
	 * a Swing component can belong to only one container at a time.
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
		}
		return separator;
	}
	private JSeparator getSeparator_1() {
		if (separator_1 == null) {
			separator_1 = new JSeparator();
		}
		return separator_1;
	}
	private JSeparator getSeparator_2() {
		if (separator_2 == null) {
			separator_2 = new JSeparator();
		}
		return separator_2;
	}
	/**
	 * Backup/Restore entry in the Manage menu; like the toolbar clone button it opens
	 * CmdCloneWizard and does nothing while block_button is set.
	 */
	private JMenuItem getJMenuItemManagBackup() {
		if (jMenuItemManageBackup == null) {
			jMenuItemManageBackup = new JMenuItem();
			jMenuItemManageBackup.setText("Backup/Restore...");
		}
		jMenuItemManageBackup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (!block_button) CmdCloneWizard(CAT.this);
			}
		});
		return jMenuItemManageBackup;
	}
	private JSeparator getSeparator_3() {
		if (separator_3 == null) {
			separator_3 = new JSeparator();
		}
		return separator_3;
	}
	/**
	 * Toolbar button opening the SetupCS dialog; SetLoginStatus enables it only while user group 6
	 * is at level 2 or higher.
	 */
	private JButton getJBtManageFirmware() {
		if (jBtManageFirmware == null) {
			jBtManageFirmware = new JButton();
			jBtManageFirmware.setText("Manage Firmware");
			jBtManageFirmware.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!block_button) CmdSetupCS(CAT.this);
				}
			});
			jBtManageFirmware.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtManageFirmware.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtManageFirmware.setIcon(new ImageIcon(CAT.class.getResource("/kdf.png")));
		}
		return jBtManageFirmware;
	}
	/**
	 * Read-only session-time cell of the status bar, with its initial text taken from the Messages
	 * resource.
	 */
	private JTextField getJtxtSessionTime() {
		if (jtxtSessionTime == null) {
			jtxtSessionTime = new JTextField();
			jtxtSessionTime.setBackground(SystemColor.control);
			jtxtSessionTime.setEditable(false);
			jtxtSessionTime.setText(Messages.getString("CAT.jtxtSessionTime.text")); //$NON-NLS-1$
			jtxtSessionTime.setColumns(10);
		}
		return jtxtSessionTime;
	}
	/**
	 * Decodes a login-state string of hex digits: the first character is the level of user group
	 * 7, the second of group 6, the third gates NTP settings. Level 2 or higher counts as
	 * authorized. Apart from the Error prefix, the string must be at least eight characters long,
	 * because the all-zero check below takes the first eight and would otherwise throw
	 * StringIndexOutOfBoundsException; a non-hex digit makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static void SetLoginStatus(String logstate) {
		
	    // Indicate login groups already logged in

		if (logstate.indexOf("Error")==0) {
			// An Error result disables the group-6 controls and user management and returns before
			// any Global login flag is written, so those flags keep their previous values.
			jMenuItemUserMgmt.setEnabled(false);		
			jBtUserMgmt.setEnabled(false);	
			jMenuItemFirmware.setEnabled(false);
			jBtManageFirmware.setEnabled(false);
			jMenuItemClearCS.setEnabled(false);
			jMenuItemResetAlarm.setEnabled(false);
			return;
		}
		
		int group;
		
		// Login level of user group 7
		group = Integer.valueOf(logstate.substring(0, 1),16);
		// Example: a leading 2 parses to 2 and sets the flag, a leading 1 clears it; with radix 16
		// a digit such as A parses to 10 and also counts as level 2 or higher.
		if (group >= 2) {
			Global.b_Group7_Level2 = true; 
		} else { 
			Global.b_Group7_Level2 = false;
		}		
		
		// Login level of user group 6
		group = Integer.valueOf(logstate.substring(1, 2),16);
		// Group 6 at level 2 or higher unlocks firmware setup, firmware decryption key import and
		// the clear command; below that they are all disabled.
		if (group >= 2) {
			jMenuItemImpFwDecKey.setEnabled(true);
			jMenuItemFirmware.setEnabled(true);
			jBtManageFirmware.setEnabled(true);
			jMenuItemClearCS.setEnabled(true);
			jMenuItemResetAlarm.setEnabled(true);
			Global.b_Group6_Level2 = true; 
		} else { 
			jMenuItemImpFwDecKey.setEnabled(false);
			jMenuItemFirmware.setEnabled(false);
			jBtManageFirmware.setEnabled(false);
			jMenuItemClearCS.setEnabled(false);
			jMenuItemResetAlarm.setEnabled(false);
			Global.b_Group6_Level2 = false;
			}		

		// Combined flags derived from the same two digits. Example: 22000000 sets all three to
		// true; 20000000 gives b_22000000_login false, b_20000000_login true and b_02000000_login
		// false.
		if (Integer.valueOf(logstate.substring(0,1),16) >= 2 && Integer.valueOf(logstate.substring(1,2),16) >= 2)
			Global.b_22000000_login = true;
		else
			Global.b_22000000_login = false;
		
		if (Integer.valueOf(logstate.substring(0,1),16) >= 2)
			Global.b_20000000_login = true;
		else
			Global.b_20000000_login = false;
		
		if (Integer.valueOf(logstate.substring(1,2),16) >= 2)
			Global.b_02000000_login = true;
		else
			Global.b_02000000_login = false;

		// Overrides the reset-alarm state chosen above: either group at level 2 enables it.
		// Example: for 20000000 the group-6 branch disabled it, but the first digit is 2, so it
		// ends enabled.
		if (Integer.valueOf(logstate.substring(0,1),16) < 2 && Integer.valueOf(logstate.substring(1,2),16) < 2)
			jMenuItemResetAlarm.setEnabled(false);
		else
			jMenuItemResetAlarm.setEnabled(true);
		
		// All eight positions zero clears b_SM_Activated; any non-zero digit among them sets it.
		// Characters after the eighth are ignored.
		if (logstate.substring(0,8).compareTo("00000000") == 0) {
			Global.b_SM_Activated = false;
		} else {
			Global.b_SM_Activated = true;
		}
		
		// NTP settings need the third digit at level 2 or higher and Global.b_NTP_Present; example
		// 00200000 with NTP present enables the item, the same string without NTP disables it.
		if (Integer.valueOf(logstate.substring(2,3),16) >= 2 && Global.b_NTP_Present  == true)
			jMenuItemSetTimeNTP.setEnabled(true);
		else
			jMenuItemSetTimeNTP.setEnabled(false);	
	}
	
	/**
	 * Switches every device-dependent toolbar button and Manage or Show menu item to the same
	 * state at once; the Devices button and the File, Authentication Token and Info menu items are
	 * not touched, so device selection stays reachable.
	 */
	public static void SetHandleStatus(boolean status) {
		
		jBtGetState.setEnabled(status);
		jBtListFW.setEnabled(status);
		jBtListFiles.setEnabled(status);
		jBtLogin.setEnabled(status);
		jBtUserMgmt.setEnabled(status);
		jBtManageMbk.setEnabled(status);
		jBtManageFirmware.setEnabled(status);
		jBtCloneDB.setEnabled(status);
		

		jMenuItemLogin.setEnabled(status);
		jMenuItemReboot.setEnabled(status);
		jMenuItemUserMgmt.setEnabled(status);
		jMenuItemRemoteMBK.setEnabled(status);
		jMenuItemFirmware.setEnabled(status);
		jMenuItemDateTime.setEnabled(status);
		jMenuItemSetTimeNTP.setEnabled(status);
		jMenuManagAuditLog.setEnabled(status);			
		jMenuItemAuditConfig.setEnabled(status);
		jMenuItemManageBackup.setEnabled(status);
		jMenuItemClearCS.setEnabled(status);

		jMenuItemResetAlarm.setEnabled(status);
		jMenuItemClearToFD.setEnabled(status);
		jMenuItemImpFwDecKey.setEnabled(status);
		
		jMenuItemStatus.setEnabled(status);
		jMenuItemBatt.setEnabled(status);
		jMenuItemCryptoServerInfo.setEnabled(status);
		jMenuItemDiagnostics.setEnabled(status);		
		jMenuItemListFirmware.setEnabled(status);
		jMenuItemListAllFiles.setEnabled(status);		
		jMenuItemBoot.setEnabled(status);		
		jMenuItemAudit.setEnabled(status);
	
	}
	
	/**
	 * Restricts controls for bootloader mode and enables reboot; clear to factory settings is
	 * enabled only when Global.b_alarm is set. Every other control keeps whatever state it already
	 * had, so the result depends on what ran before.
	 */
	public static void SetBootloaderStatus() {
		
		jBtListFW.setEnabled(false);
		jMenuItemResetAlarm.setEnabled(false);
		jBtLogin.setEnabled(false);
		jBtCloneDB.setEnabled(false);
		jMenuItemReboot.setEnabled(true);
		if (Global.b_alarm) {
			jMenuItemClearToFD.setEnabled(true);
		}
	}
	
	/**
	 * Adjusts controls for maintenance mode: the user-management button is enabled while its menu
	 * item is disabled. With Global.b_alarm set, status, boot log and reboot stay usable, firmware
	 * setup and the status menu item are disabled, and clear to factory settings is enabled.
	 */
	public static void SetMaintenanceStatus() {
		
		jBtUserMgmt.setEnabled(true);
		jMenuItemUserMgmt.setEnabled(false);
		jMenuItemBoot.setEnabled(true);
		jMenuItemClearToFD.setEnabled(false);
		
		if (Global.b_alarm) {
			b_CS_alarm = true;
	        jBtGetState.setEnabled(true);  
	        jMenuItemBoot.setEnabled(true);
			jMenuItemReboot.setEnabled(true);
			jMenuItemFirmware.setEnabled(false);
			jBtManageFirmware.setEnabled(false);
			jMenuItemStatus.setEnabled(false);
			jMenuItemClearToFD.setEnabled(true);
		}	
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// BorderLayout with 10-pixel horizontal and 20-pixel vertical gaps between regions: status
		// bar south, toolbar north, empty west spacer, progress strip east and the log in the
		// centre.
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(20);
			borderLayout.setHgap(10);

			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.add(getJPanelStatusBar(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getJPanelTop(), java.awt.BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), java.awt.BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), java.awt.BorderLayout.EAST);
			jContentPane.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}
	
	private JPanel getJPanelStatusBar() {
		if (jPanelStatusBar == null) {
			// One row of seven equal cells, matching the seven fields added below in left-to-right
			// order: device, mode, login state, session time, temperature, alarm, battery.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setVgap(4);
			gridLayout.setHgap(3);
			gridLayout.setColumns(7);
			jPanelStatusBar = new JPanel();
			jPanelStatusBar.setBorder(BorderFactory.createLineBorder(Color.gray,1));
			jPanelStatusBar.setLayout(gridLayout);
			jPanelStatusBar.add(getJCbStatCSAddr(), null);
			jPanelStatusBar.add(getJTxtStatCSMode(), null);
			jPanelStatusBar.add(getJTxtAuthState(), null);
			jPanelStatusBar.add(getJtxtSessionTime());
			jPanelStatusBar.add(getJTxtStatCSTemp(), null);
			jPanelStatusBar.add(getJTxtStatCSAlarm(), null);
			jPanelStatusBar.add(getJTxtStatCSBatt(), null);
		}
		return jPanelStatusBar;
	}

	/**
	 * This method initializes jPanelTop
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BorderLayout());
			// Preferred height of 59 pixels matches the toolbar it holds.
			jPanelTop.setPreferredSize(new java.awt.Dimension(787, 59));
			jPanelTop.add(getJToolBar(), java.awt.BorderLayout.CENTER);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelWest
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWest() {
		// Empty panel that only occupies the west region.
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
			// Card layout with a single card, the progress bar keyed by its name progBar; the
			// 5-pixel horizontal gap pads it from the frame edge.
			CardLayout cardLayout = new CardLayout();
			cardLayout.setHgap(5);
			jPanelEast = new JPanel();
			jPanelEast.setLayout(cardLayout);
			jPanelEast.add(progBar,progBar.getName());
			// Starts the bar empty and in determinate mode.
			progBar.setIndeterminate(false);
			progBar.setValue(0);
		}
		return jPanelEast;
	}

	/**
	 * This method initializes jToolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJToolBar() {
		// Button order from left to right: Devices, Status, then Firmware and Files, then Login
		// and User, then MBK, firmware setup and clone, with separators between groups.
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setPreferredSize(new java.awt.Dimension(787, 59));
			jToolBar.add(getJBtDevice());
			jToolBar.add(getJBtGetState());
			jToolBar.addSeparator();
			jToolBar.add(getJBtListFW());
			jToolBar.add(getJBtListFiles());
			jToolBar.addSeparator();
			jToolBar.add(getJBtLogin());
			jToolBar.add(getJBtUserMgmt());
			jToolBar.addSeparator();
			jToolBar.add(getBtnManageMbk());
			jToolBar.addSeparator();
			jToolBar.add(getJBtManageFirmware());
			jToolBar.addSeparator();
			jToolBar.add(getJBtCloneCS());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// The log area scrolls inside this pane, which fills the centre region.
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
			// Not editable, so the log changes only through code such as the message callback and
			// CmdClearLog.
			jTextArea.setEditable(false);
			jTextArea.setBackground(Color.white);
			jTextArea.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return jTextArea;
	}

	/**
	 * Opens the device Settings dialog; unlike the other toolbar buttons its handler does not
	 * check block_button.
	 */
	private JButton getJBtDevice() {
		if (jBtDevice == null) {
			jBtDevice = new JButton();
			jBtDevice.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Settings is opened with false here, from the File Devices item and from
					// CmdSettingsAddr, and with true from the Settings menu item.
					Settings infoDlg = new Settings(CAT.this, false);
					infoDlg.setLocationRelativeTo(CAT.this);
					// Making the dialog modal before setVisible(true) causes that call to block
					// until the dialog closes; the same pattern is used by every dialog in this
					// class.
					infoDlg.setModal(true);
					infoDlg.pack();
					infoDlg.setVisible(true);
				}
			});
			jBtDevice.setText("Devices");
			jBtDevice.setIcon(new ImageIcon(CAT.class.getResource("/kcmpci.png")));
			jBtDevice.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			jBtDevice.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtDevice.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtDevice.setOpaque(true);
		}
		return jBtDevice;
	}
	private JMenuItem getJMenuFileDevices() {
		if (jMenuFileDevices == null) {
			jMenuFileDevices = new JMenuItem();
			jMenuFileDevices.setText("Devices...");
			jMenuFileDevices.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Settings infoDlg = new Settings(CAT.this, false);
					infoDlg.setLocationRelativeTo(CAT.this);
					infoDlg.setModal(true);
					infoDlg.pack();
					infoDlg.setVisible(true);
				}
			});
		}
		return jMenuFileDevices;
	}
	/**
	 * Status button; runs simple_cmd.CmdGetState unless block_button is set.
	 */
	private JButton getJBtGetState() {
		if (jBtGetState == null) {
			jBtGetState = new JButton();
			jBtGetState.setText("Show Status");
			jBtGetState.setIcon(new ImageIcon(getClass().getResource(
					"/hwinfo.png")));
			jBtGetState
					.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			jBtGetState.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtGetState.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtGetState.setMinimumSize(new java.awt.Dimension(69, 57));
			jBtGetState.setMnemonic(KeyEvent.VK_UNDEFINED);
			jBtGetState.setToolTipText(null);
			jBtGetState.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!block_button) {
						simple_cmd.CmdGetState();
					}
				}
			});
		}
		return jBtGetState;
	}
	/**
	 * Opens the user-management dialog unless block_button is set; SetMaintenanceStatus can enable
	 * this button while its menu item stays disabled.
	 */
	private JButton getJBtUserMgmt() {
		if (jBtUserMgmt == null) {
			jBtUserMgmt = new JButton();
			jBtUserMgmt.setText("Manage User");
			jBtUserMgmt.setIcon(new ImageIcon(getClass().getResource("/kdmconfig.png")));
			jBtUserMgmt.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtUserMgmt.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtUserMgmt.setOpaque(true);
			jBtUserMgmt.setToolTipText(null);
			jBtUserMgmt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!block_button) CmdUserMgmt(CAT.this);
				}
			});
		}
		return jBtUserMgmt;
	}
	/**
	 * Opens the master backup key dialog through CmdRemoteMBK unless block_button is set.
	 */
	private JButton getBtnManageMbk() {
		if (jBtManageMbk == null) {
			jBtManageMbk = new JButton();
			jBtManageMbk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!block_button) CmdRemoteMBK(CAT.this);
				}
			});
			jBtManageMbk.setText("Manage MBK");
			jBtManageMbk.setIcon(new ImageIcon(CAT.class.getResource("/password.png")));
			jBtManageMbk.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtManageMbk.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtManageMbk.setOpaque(true);
			jBtManageMbk.setToolTipText(null);
		}
		return jBtManageMbk;
	}
	/**
	 * Clone button, labelled from the Messages resource, opening CmdCloneWizard unless
	 * block_button is set.
	 */
	private JButton getJBtCloneCS() {
		if (jBtCloneDB == null) {
			jBtCloneDB = new JButton();
			jBtCloneDB
					.setText(Messages.getString("CAT.jBtCloneDB.text")); //$NON-NLS-1$
			jBtCloneDB.setIcon(new ImageIcon(getClass().getResource("/proxy.png")));
			jBtCloneDB.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtCloneDB.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtCloneDB.setOpaque(true);
			jBtCloneDB.setToolTipText(null);
			jBtCloneDB
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							if (!block_button)
								CmdCloneWizard(CAT.this);
						}
					});
		}
		return jBtCloneDB;
	}
	/**
	 * Files button; runs simple_cmd.CmdListFiles unless block_button is set.
	 */
	private JButton getJBtListFiles() {
		if (jBtListFiles == null) {
			jBtListFiles = new JButton();
			jBtListFiles.setText("Show Files");
			jBtListFiles.setIcon(new ImageIcon(getClass().getResource(
					"/folder_open.png")));
			jBtListFiles.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtListFiles.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtListFiles.setToolTipText(null);
			jBtListFiles
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							if (!block_button) {
								simple_cmd.CmdListFiles();
							}
						}
					});
		}
		return jBtListFiles;
	}
	/**
	 * Firmware list button; runs simple_cmd.CmdListModules unless block_button is set.
	 */
	private JButton getJBtListFW() {
		if (jBtListFW == null) {
			jBtListFW = new JButton();
			jBtListFW.setText("Show Firmware");
			jBtListFW.setIcon(new ImageIcon(getClass().getResource(
					"/folder_red_open.png")));
			jBtListFW.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtListFW.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtListFW.setToolTipText(null);
			jBtListFW.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (!block_button) {
						simple_cmd.CmdListModules();
					}
				}
			});
		}
		return jBtListFW;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		// Menus appear as File, Show, Manage, Authentication Token, Info; EnableToolBars walks
		// them by index, so every menu added here is disabled and re-enabled together.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.setEnabled(true);
			jJMenuBar.add(getJMenuFile());
			jJMenuBar.add(getMenuStatus());
			jJMenuBar.add(getMenuManage());
			jJMenuBar.add(getMenuTools());
			jJMenuBar.add(getMenuInfo());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenuFile
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJMenuFile() {
		// File menu: device selection, settings, save and clear of the log, and exit.
		if (jMenuFile == null) {
			jMenuFile = new JMenu();
			jMenuFile.setText("File");
			jMenuFile.setEnabled(true);
			jMenuFile.add(getJMenuFileDevices());
			jMenuFile.add(getJMenuItemSettings());
			jMenuFile.addSeparator();
			jMenuFile.add(getJMenuItemSaveLog());
			jMenuFile.add(getJMenuItemClearLog());
			jMenuFile.addSeparator();
			jMenuFile.add(getJMenuItemExit());
		}
		return jMenuFile;
	}

	/**
	 * This method initializes jMenuItemClearLog
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemClearLog() {
		// Clears the console after confirmation through CmdClearLog; label from the Messages
		// resource.
		if (jMenuItemClearLog == null) {
			jMenuItemClearLog = new JMenuItem();
			jMenuItemClearLog
					.setText(Messages.getString("CAT.jMenuItemClearLog.text")); //$NON-NLS-1$
			jMenuItemClearLog
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdClearLog();
						}
					});
		}
		return jMenuItemClearLog;
	}
	
	/**
	 * Saves the whole console text to a file chosen in a save dialog that starts at the last
	 * remembered log path.
	 */
	private JMenuItem getJMenuItemSaveLog() {
		if (jMenuItemSaveLog == null) {
			jMenuItemSaveLog = new JMenuItem();
			jMenuItemSaveLog.setText(Messages.getString("CAT.jMenuItemSaveLog.text")); //$NON-NLS-1$
			jMenuItemSaveLog.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String strBuf;
					String strSaveFile;
					strBuf = jTextArea.getText();
					strSaveFile = tools.ShowSaveDlg(CAT.this, "CryptoServer Console Output", ini.GetLogFilePath(),".log", "Console Ouput File (*.log)");
					// An empty path from the save dialog means it was cancelled, so nothing is
					// written.
					if ("".equals(strSaveFile)) return;
					// Declining the overwrite prompt for an existing file aborts before the path
					// is remembered.
					if (!tools.askOverwriteFile(CAT.this, strSaveFile)) return;
					// The chosen path is remembered before writing, so the next save dialog starts
					// there.
					ini.SetLogFilePath(strSaveFile);
					tools.WriteBackupEntry(strSaveFile, strBuf);
				}
			});
		}
		return jMenuItemSaveLog;
	}

	/**
	 * Exit item; ends the process through CmdExit.
	 */
	private JMenuItem getJMenuItemExit() {
		if (jMenuItemExit == null) {
			jMenuItemExit = new JMenuItem();
			jMenuItemExit.setText(Messages.getString("CAT.jMenuItemExit.text")); //$NON-NLS-1$
			jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					CmdExit();
				}
			});
		}
		return jMenuItemExit;
	}

	/**
	 * Same Settings dialog as the Devices entries but created with true.
	 */
	private JMenuItem getJMenuItemSettings() {
		if (jMenuItemSettings == null) {
			jMenuItemSettings = new JMenuItem();
			jMenuItemSettings.setText(Messages.getString("CAT.jMenuItemSettings.text")); //$NON-NLS-1$
			jMenuItemSettings
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							Settings infoDlg = new Settings(CAT.this, true);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
						}
					});
		}
		return jMenuItemSettings;
	}

	/**
	 * This method initializes jMenuManage
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMenuManage() {
		// Manage menu order: login and reboot, then administration dialogs, then the clear, reset
		// alarm, factory clear and firmware decryption key items.
		if (jMenuManage == null) {
			jMenuManage = new JMenu();
			jMenuManage.setText("Manage");
			jMenuManage.add(getJMenuItemLogin());
			jMenuManage.add(getJMenuItemReboot());
			jMenuManage.add(getSeparator_2());
			jMenuManage.add(getJMenuItemUserMgmt());
			jMenuManage.add(getJMenuItemRemoteMBK());
			jMenuManage.add(getJMenuItemSetupCS());
			jMenuManage.add(getJMenuItemSetTime());
			jMenuManage.add(getJMenuItemSetTimeNTP());
			jMenuManage.add(getJMenuManagAuditLog());
			jMenuManage.add(getJMenuItemAuditConfig());
			jMenuManage.add(getJMenuItemManagBackup());
			jMenuManage.add(getSeparator_3());
			jMenuManage.add(getJMenuItemClearCS());
			jMenuManage.add(getJMenuItemResetAlarm());
			jMenuManage.add(getJMenuItemClearToFD());
			jMenuManage.add(getJMenuItemImpFwDecKey());
		}
		return jMenuManage;
	}
	
		/**
		 * Firmware setup entry; SetLoginStatus enables it only for user group 6 at level 2 or
		 * higher.
		 */
		private JMenuItem getJMenuItemSetupCS() {
		if (jMenuItemFirmware == null) {
			jMenuItemFirmware = new JMenuItem();
			jMenuItemFirmware.setText("Firmware...");
			jMenuItemFirmware
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdSetupCS(CAT.this);
						}
					});
		}
		return jMenuItemFirmware;
	}
	
	private JMenuItem getJMenuItemSetTime() {
		if (jMenuItemDateTime == null) {
			jMenuItemDateTime = new JMenuItem();
			jMenuItemDateTime.setText("Date/Time...");
			jMenuItemDateTime
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// b_ClockActive is held true only while the modal dialog is open,
							// because setVisible(true) blocks until it closes; the flag is cleared
							// before hiding and repainting.
							Global.b_ClockActive = true;
							DateTime infoDlg = new DateTime(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.setVisible(true);
							Global.b_ClockActive = false;
							infoDlg.setVisible(false);
							repaint();
						}
					});
		}
		return jMenuItemDateTime;
	}
	
	private JMenuItem getJMenuItemSetTimeNTP() {
		if (jMenuItemSetTimeNTP == null) {
			jMenuItemSetTimeNTP = new JMenuItem();
			jMenuItemSetTimeNTP.setText("NTP Settings...");
			jMenuItemSetTimeNTP
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Same clock flag handling as Date/Time; SetLoginStatus enables this
							// item only when the third login digit is 2 or higher and NTP is
							// present.
							Global.b_ClockActive = true;
							NTP infoDlg = new NTP(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.setVisible(true);
							Global.b_ClockActive = false;
							infoDlg.setVisible(false);
							repaint();
						}
					});
		}
		return jMenuItemSetTimeNTP;
	}
	
	/**
	 * Opens the firmware decryption key import dialog; enabled only for user group 6 at level 2 or
	 * higher.
	 */
	private JMenuItem getJMenuItemImpFwDecKey() {
		if (jMenuItemImpFwDecKey == null) {
			jMenuItemImpFwDecKey = new JMenuItem();
			jMenuItemImpFwDecKey.setText("Firmware Decryption Key...");
			jMenuItemImpFwDecKey
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							ImpFwDecKey infoDlg = new ImpFwDecKey(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.setVisible(true);
						}
					});
		}
		return jMenuItemImpFwDecKey;
	}	
	
	/**
	 * Reboot entry; SetBootloaderStatus and the alarm case of SetMaintenanceStatus enable it
	 * explicitly.
	 */
	private JMenuItem getJMenuItemReboot() {
		if (jMenuItemReboot == null) {
			jMenuItemReboot = new JMenuItem();
			jMenuItemReboot.setText("Reboot CryptoServer");
			jMenuItemReboot
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
                        	simple_cmd.CmdReboot();
						}
				});
		}
		return jMenuItemReboot;
	}
	
	/**
	 * Starts the BLResetAlarm command by passing its name to a new CSThread; enabled when either
	 * group 6 or group 7 is at level 2 or higher.
	 */
	private JMenuItem getJMenuItemResetAlarm() {
		if (jMenuItemResetAlarm == null) {
			jMenuItemResetAlarm = new JMenuItem();
			jMenuItemResetAlarm.setText("Reset Alarm...");
			jMenuItemResetAlarm.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
                      	new CSThread(CAT.this, CAT.this, strBLResetAlarm).start();
						}
                    });
		}
		return jMenuItemResetAlarm;
	}	
	
	private JMenuItem getJMenuItemClearCS() {
		if (jMenuItemClearCS == null) {
			jMenuItemClearCS = new JMenuItem();
			jMenuItemClearCS.setText("Clear...");
			jMenuItemClearCS
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Marks this as the plain Clear before the confirmation prompt;
							// declining returns without starting the command.
							clear_state = 1;
							if (tools.DisplayYesNoMsg(CAT.this,"Do you really want to delete CryptoServer Firmware and Data?") != JOptionPane.OK_OPTION) return;
		                	
		                	new CSThread(CAT.this, CAT.this, strBLClear).start();
						}
                    });
		}
		return jMenuItemClearCS;
	}
	/**
	 * 1 for Clear, 2 for Clear to Factory Settings; both items start the same BLClear command, so
	 * this value is the only thing that differs between the two starts.
	 */
	static int clear_state = 0;
	
	private JMenuItem getJMenuItemClearToFD() {
		if (jMenuItemClearToFD == null) {
			jMenuItemClearToFD = new JMenuItem();
			jMenuItemClearToFD.setText("Clear to Factory Settings...");
			// Disabled from the start; SetBootloaderStatus and SetMaintenanceStatus enable it only
			// while Global.b_alarm is set.
			jMenuItemClearToFD.setEnabled(false);
			jMenuItemClearToFD.addActionListener(new java.awt.event.ActionListener() {
						  public void actionPerformed(java.awt.event.ActionEvent e) {
								clear_state = 2;
		                        // Without an active alarm the command is refused with an info
		                        // message, even if the item is somehow enabled.
		                        if (!Global.b_alarm) {
		                        	tools.DisplayInfoMsg(CAT.this,"An external erase has to be executed before this Clear command.");
		                        	return;
		                        }
		                        String message = "Do you really want to delete all data stored in CryptoServer\r\nand to restore the factory defaults?";
								if (tools.DisplayYesNoMsg(CAT.this,message) != JOptionPane.OK_OPTION) return;
		                    	new CSThread(CAT.this, CAT.this, strBLClear).start();
		            }
            });
		}
		return jMenuItemClearToFD;
	}	

	/**
	 * This method initializes jMenuStatus
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMenuStatus() {
		// Show menu: status, battery, info and diagnostics, then firmware and file lists, then
		// boot log and audit log.
		if (jMenuStatus == null) {
			jMenuStatus = new JMenu();
			jMenuStatus.setText("Show");
			jMenuStatus.add(getJMenuItemStatus());
			jMenuStatus.add(getJMenuItemBatt());
			jMenuStatus.add(getJMenuItemCryptoServerInfo());
			jMenuStatus.add(getJMenuItemDiagnostics());
			jMenuStatus.add(getSeparator());
			jMenuStatus.add(getJMenuItemListFirmware());
			jMenuStatus.add(getJMenuItemListAllFiles());
			jMenuStatus.add(getSeparator_1());
			jMenuStatus.add(getJMenuItemBoot());
			jMenuStatus.add(getJMenuItemAudit());
		}
		return jMenuStatus;
	}

	/**
	 * Status entry; same command as the Status toolbar button but with no block_button check.
	 */
	private JMenuItem getJMenuItemStatus() {
		if (jMenuItemStatus == null) {
			jMenuItemStatus = new JMenuItem();
			jMenuItemStatus
					.setText("Status");
			jMenuItemStatus
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							simple_cmd.CmdGetState();
						}
					});
		}
		return jMenuItemStatus;
	}

	/**
	 * This method initializes jMenuItemListFirmware
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemListFirmware() {
		// Firmware list entry; runs simple_cmd.CmdListModules.
		if (jMenuItemListFirmware == null) {
			jMenuItemListFirmware = new JMenuItem();
			jMenuItemListFirmware.setText("Firmware");
			jMenuItemListFirmware
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							simple_cmd.CmdListModules();
						}
					});
		}
		return jMenuItemListFirmware;
	}

	/**
	 * This method initializes jMenuItemListAllFiles
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemListAllFiles() {
		// File list entry; runs simple_cmd.CmdListFiles.
		if (jMenuItemListAllFiles == null) {
			jMenuItemListAllFiles = new JMenuItem();
			jMenuItemListAllFiles.setText("Files");
			jMenuItemListAllFiles
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							simple_cmd.CmdListFiles();
						}
					});
		}
		return jMenuItemListAllFiles;
	}

	/**
	 * Opens the Diagnostics dialog modally.
	 */
	private JMenuItem getJMenuItemDiagnostics() {
		if (jMenuItemDiagnostics == null) {
			jMenuItemDiagnostics = new JMenuItem("Diagnostics");
			jMenuItemDiagnostics
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							Diagnostics infoDlg = new Diagnostics(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
						}
					});
		}
		return jMenuItemDiagnostics;
	}

	/**
	 * Runs simple_cmd.CmdGetInfo; label from the Messages resource.
	 */
	private JMenuItem getJMenuItemCryptoServerInfo() {
		if (jMenuItemCryptoServerInfo == null) {
			jMenuItemCryptoServerInfo = new JMenuItem();
			jMenuItemCryptoServerInfo.setText(Messages.getString("CAT.jMenuItemCryptoServerInfo.text")); //$NON-NLS-1$
			jMenuItemCryptoServerInfo
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							simple_cmd.CmdGetInfo();
						}
					});
		}
		return jMenuItemCryptoServerInfo;
	}

	/**
	 * Opens the audit log configuration dialog modally.
	 */
	private JMenuItem getJMenuItemAuditConfig() {
		if (jMenuItemAuditConfig == null) {
			jMenuItemAuditConfig = new JMenuItem();
			jMenuItemAuditConfig.setText("Audit Log Settings...");
			jMenuItemAuditConfig
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							AuditLogConfig infoDlg = new AuditLogConfig(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
						}
					});
		}
		return jMenuItemAuditConfig;
	}	
	
	
	private JMenuItem getJMenuItemAudit() {
		if (jMenuItemAudit == null) {
			jMenuItemAudit = new JMenuItem();
			jMenuItemAudit.setText("Audit Log");
			jMenuItemAudit
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Read-only audit log view, created with false; the Manage menu opens
							// the same dialog with true.
							AuditLog infoDlg = new AuditLog(CAT.this, false);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
							// Runs after the modal dialog closes, removing the file named by
							// Global.strAuditLogFileName.
							tools.DeleteFile(Global.strAuditLogFileName);
						}
					});
		}
		return jMenuItemAudit;
	}
	
	private JMenuItem getJMenuManagAuditLog() {
		if (jMenuManagAuditLog == null) {
			jMenuManagAuditLog = new JMenuItem("Audit Log...");
			jMenuManagAuditLog
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Manage variant of the audit log dialog, created with true; the same
							// file is removed after it closes.
							AuditLog infoDlg = new AuditLog(CAT.this, true);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
							tools.DeleteFile(Global.strAuditLogFileName);
						}
					});
		}
		return jMenuManagAuditLog;
	}	
	
	/**
	 * Boot log entry; runs simple_cmd.CmdBootLog.
	 */
	private JMenuItem getJMenuItemBoot() {
		if (jMenuItemBoot == null) {
			jMenuItemBoot = new JMenuItem();
			jMenuItemBoot.setText("Boot Log");
			jMenuItemBoot
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							simple_cmd.CmdBootLog();
						}
					});
		}
		return jMenuItemBoot;
	}

	/**
	 * This method initializes jMenuTools
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMenuTools() {
		// Token menu with the smartcard and key file management entries.
		if (jMenuTools == null) {
			jMenuTools = new JMenu();
			jMenuTools.setText("Authentication Token");
			jMenuTools.add(getJMenuItemSCMgmt());
			jMenuTools.add(getJMenuItemKeyfileMgmt());
		}
		return jMenuTools;
	}

	/**
	 * This method initializes jMenuItemLogin
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemLogin() {
		// Login/Logoff entry; shares CmdLogin with the toolbar button.
		if (jMenuItemLogin == null) {
			jMenuItemLogin = new JMenuItem();
			jMenuItemLogin.setText("Login/Logoff...");
			jMenuItemLogin
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdLogin(CAT.this);
						}
					});
		}
		return jMenuItemLogin;
	}

	/**
	 * This method initializes jMenuItemUserMgmt
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemUserMgmt() {
		// User entry; shares CmdUserMgmt with the toolbar button.
		if (jMenuItemUserMgmt == null) {
			jMenuItemUserMgmt = new JMenuItem();
			jMenuItemUserMgmt.setText("User...");
			jMenuItemUserMgmt
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdUserMgmt(CAT.this);
						}
					});
		}
		return jMenuItemUserMgmt;
	}

	/**
	 * This method initializes jMenuInfo
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getMenuInfo() {
		// Info menu holding only About; its label comes from the Messages resource.
		if (jMenuInfo == null) {
			jMenuInfo = new JMenu();
			jMenuInfo.setText(Messages.getString("CAT.jMenuInfo.text")); //$NON-NLS-1$
			jMenuInfo.add(getAboutMenuItem());
		}
		return jMenuInfo;
	}
	
	/**
	 * This method initializes jMenuItemRemoteMBK
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemRemoteMBK() {
		// Master backup key entry; shares CmdRemoteMBK with the toolbar button.
		if (jMenuItemRemoteMBK == null) {
			jMenuItemRemoteMBK = new JMenuItem();
			jMenuItemRemoteMBK.setText("Master Backup Key...");
			jMenuItemRemoteMBK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					CmdRemoteMBK(CAT.this);
				}
			});
		}
		return jMenuItemRemoteMBK;
	}	

	/**
	 * This method initializes aboutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutMenuItem() {
		// About entry; opens CmdAbout.
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdAbout(CAT.this);
						}
					});
		}
		return aboutMenuItem;
	}

	/**
	 * Key file entry; opens CmdKeyfileMgmt.
	 */
	private JMenuItem getJMenuItemKeyfileMgmt() {
		if (jMenuItemKeyfileMgmt == null) {
			jMenuItemKeyfileMgmt = new JMenuItem();
			jMenuItemKeyfileMgmt.setText("Keyfile...");
			jMenuItemKeyfileMgmt
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdKeyfileMgmt(CAT.this);
						}
					});
		}
		return jMenuItemKeyfileMgmt;
	}
	/**
	 * This method initializes jMenuItemSCMgmt
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemSCMgmt() {
		// Smartcard entry; opens the smartcard management dialog modally.
		if (jMenuItemSCMgmt == null) {
			jMenuItemSCMgmt = new JMenuItem();
			jMenuItemSCMgmt.setText("Smartcard...");
			jMenuItemSCMgmt
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							SmartCardMgmt infoDlg = new SmartCardMgmt(CAT.this);
							infoDlg.setLocationRelativeTo(CAT.this);
							infoDlg.setModal(true);
							infoDlg.pack();
							infoDlg.setVisible(true);
						}
					});
		}
		return jMenuItemSCMgmt;
	}

	private void CmdExit() {
		// Ends the JVM at once with status 0; the window listener closes the connection before
		// calling this, the Exit menu item calls it directly.
		System.exit(0);
	}

	private void CmdBattState() {
		// Battery state is queried through simple_cmd rather than a dialog.
		simple_cmd.CmdGetbatteryState();
	}

	private void CmdClearLog() {

		// An empty console returns at once, so no confirmation is asked for nothing.
		if (jTextArea.getText().compareTo("")==0) return;
		
		if (tools.DisplayYesNoMsg(this, "Do you really want to delete the console output?") != JOptionPane.OK_OPTION) return;
		
		// After confirmation the console text and strInfoField are cleared together.
		jTextArea.setText("");
		strInfoField="";
	}

	/**
	 * PIN pad instruction text with CRLF line breaks and indented steps.
	 */
	String strPPInfoAdmin = "Information about PIN pad dialogs\r\n"
							+ "   1. Insert administrator smartcard for authorization and press confirmation key\r\n"
							+ "   2. Type in PIN  for administrator smartcard and press confirmation key\r\n"
							+ "   --- Ready ---\r\n\r\n   To cancel operation press abort key at PIN pad"; 
	
	/**
	 * The dialog is owned by mainFrame but centred on this frame; the menu item and the toolbar
	 * button both pass this frame.
	 */
	public void CmdLogin(CAT mainFrame) {
		UserLogin infoDlg = new UserLogin(mainFrame);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	private void CmdUserMgmt(CAT mainFrame) {
		UserMgmt infoDlg = new UserMgmt(mainFrame);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * Remembers the current device before the wizard runs so it can be restored afterwards.
	 */
	@SuppressWarnings("unchecked")
	private void CmdCloneWizard(CAT mainFrame) {
		String strCurrentCSAddr = Global.strCurrentCSAddr;
		CloneWizard infoDlg = new CloneWizard(mainFrame);

		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);

		// Restore the device selection if the wizard switched to another device
		String dev = mainFrame.jCbStatCSAddr.getSelectedItem()
				.toString().replace(" ", "");
		// The selection text is normalised like the combo box listener does; example Device: abc
		// becomes Device:abc and then abc, since Device: is seven characters.
		if (dev.indexOf("Device:") == 0) dev = dev.substring(7);

		// When the wizard left a different device selected, the old one is selected again as a
		// Device: entry; in the editable combo box this fires its listener, which switches back to
		// that address.
		if (dev.compareTo(strCurrentCSAddr) != 0)
			mainFrame.jCbStatCSAddr.setSelectedItem(makeObj("Device: " + strCurrentCSAddr));
	}

	/**
	 * Opens the key file management dialog modally.
	 */
	public void CmdKeyfileMgmt(CAT mainFrame) {
		// Keyfile settings
		KeyfileMgmt infoDlg = new KeyfileMgmt(mainFrame);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * The About dialog receives the version text, with a DEBUG suffix in debug builds.
	 */
	private void CmdAbout(CAT mainFrame) {
		About infoDlg;
        if (b_DEBUG) {
        	infoDlg = new About(mainFrame,strGUISerialNo + "  DEBUG");
        } else infoDlg = new About(mainFrame,strGUISerialNo);
        
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * Opens the master backup key dialog modally.
	 */
	public void CmdRemoteMBK(CAT mainFrame) {
		// Master Backup Key settings
		MBKRemoteMgmt infoDlg = new MBKRemoteMgmt(mainFrame);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * Same Settings form as the Devices button, created with false.
	 */
	public void CmdSettingsAddr(CAT mainFrame) {
		// Settings Addr
		Settings infoDlg = new Settings(mainFrame, false);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * Opens the firmware setup dialog modally.
	 */
	public void CmdSetupCS(CAT mainFrame) {
		// SetupCS
		SetupCS infoDlg = new SetupCS(mainFrame);
		infoDlg.setLocationRelativeTo(this);
		infoDlg.setModal(true);
		infoDlg.pack();
		infoDlg.setVisible(true);
	}

	/**
	 * This method initializes jTxtStatCSMode
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtStatCSMode() {
		// Mode field is read-only but left enabled, so its text is drawn in the normal colour.
		if (jTxtStatCSMode == null) {
			jTxtStatCSMode = new JTextField();
			jTxtStatCSMode.setEditable(false);
			jTxtStatCSMode.setBackground(SystemColor.control);
			jTxtStatCSMode.setEnabled(true);
		}
		return jTxtStatCSMode;
	}

	/**
	 * This method initializes jTxtStatCSTemp
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtStatCSTemp() {
		// Read-only temperature cell of the status bar.
		if (jTxtStatCSTemp == null) {
			jTxtStatCSTemp = new JTextField();
			jTxtStatCSTemp.setBackground(SystemColor.control);
			jTxtStatCSTemp.setEditable(false);
		}
		return jTxtStatCSTemp;
	}

	/**
	 * This method initializes jTxtStatCSAlarm
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtStatCSAlarm() {
		// Read-only alarm cell of the status bar.
		if (jTxtStatCSAlarm == null) {
			jTxtStatCSAlarm = new JTextField();
			jTxtStatCSAlarm.setBackground(SystemColor.control);
			jTxtStatCSAlarm.setEditable(false);
		}
		return jTxtStatCSAlarm;
	}

	// enable = false -> block menus and toolbar buttons
	// enable = true -> activate menus and toolbar buttons
	public void EnableToolBars(boolean enable) {
		// Only whole menus are toggled, so each menu item keeps its own enabled state and shows it
		// again after re-enabling; toolbar buttons stay enabled and are blocked through
		// block_button instead.
		int count = jJMenuBar.getMenuCount();

		for (int i = 0; i < count; i++) {
			if (enable == false) {
				jJMenuBar.getMenu(i).setEnabled(false);
			} else {
				jJMenuBar.getMenu(i).setEnabled(true);
			}
		}

		if (enable == false) {
			block_button = true;
		} else {
			block_button = false;
		}
	}

	/**
	 * This method initializes jTxtStatCSBatt
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtStatCSBatt() {
		// Read-only battery cell of the status bar.
		if (jTxtStatCSBatt == null) {
			jTxtStatCSBatt = new JTextField();
			jTxtStatCSBatt.setBackground(SystemColor.control);
			jTxtStatCSBatt.setEditable(false);
		}
		return jTxtStatCSBatt;
	}
	
	/**
	 * Login/Logoff button; runs CmdLogin unless block_button is set.
	 */
	private JButton getJBtLogin() {
		if (jBtLogin == null) {
			jBtLogin = new JButton();
			jBtLogin.setVerticalTextPosition(SwingConstants.BOTTOM);
			jBtLogin.setToolTipText(null);
			jBtLogin.setIcon(new ImageIcon(getClass().getResource(
					"/kontact_contacts.png")));
			jBtLogin.setHorizontalTextPosition(SwingConstants.CENTER);
			jBtLogin.setText("Login/Logoff");
			jBtLogin
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							if (!block_button)
							CmdLogin(CAT.this);
						}
					});
		}
		return jBtLogin;
	}

	/**
	 * This method initializes jTxtAuthState
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTxtAuthState() {
		// Read-only login state cell of the status bar.
		if (jTxtAuthState == null) {
			jTxtAuthState = new JTextField();
			jTxtAuthState.setBackground(SystemColor.control);
			jTxtAuthState.setEditable(false);
		}
		return jTxtAuthState;
	}
	
	/**
	 * This method initializes jCbStatCSAddr
	 * 
	 * @return javax.swing.JComboBox
	 */
	@SuppressWarnings("unchecked")
	private JComboBox getJCbStatCSAddr() {
		if (jCbStatCSAddr == null) {
			jCbStatCSAddr = new JComboBox();
			jCbStatCSAddr.setBackground(SystemColor.control);
			jCbStatCSAddr.setEditable(true);
			jCbStatCSAddr.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {

							// Global.b_UpdateCBCSAddr suppresses this handler while the list is
							// being changed in code, so filling the list does not start address
							// switches.
							if (Global.b_UpdateCBCSAddr) return;
							
							if (jCbStatCSAddr.getSelectedItem() != null) {
								
								strSelAddr = jCbStatCSAddr.getSelectedItem().toString();
								// Spaces are removed before the tag check; example Device: abc
								// becomes Device:abc, then abc after dropping the first seven
								// characters.
								strSelAddr = strSelAddr.replace(" ", "");
								if (strSelAddr.indexOf("Device:") == 0) strSelAddr = strSelAddr.substring(7);
								strSelAddr = strSelAddr.trim();
								
								String settingsAddr = "SettingsAddr";
								// A selection that is empty after stripping shows an info message
								// and starts nothing.
								if (strSelAddr.length() == 0) {
									tools.DisplayInfoMsg(CAT.this,"No CryptoServer device selected");
									return;
								}
                       	    // The address switch runs as a SettingsAddr command handed to a new
                       	    // CSThread.
                       	    new CSThread(CAT.this, CAT.this, settingsAddr).start();
							}
						}
					});
		}
		return jCbStatCSAddr;
	}
	
	/**
	 * Wraps a string in an object whose toString returns it, so the combo box displays exactly
	 * that text.
	 */
	private Object makeObj(final String item) {
		  return new Object() { public String toString() { return item; } };
		}
	
	/**
	 * Battery State entry; runs CmdBattState.
	 */
	private JMenuItem getJMenuItemBatt() {
		if (jMenuItemBatt == null) {
			jMenuItemBatt = new JMenuItem();
			jMenuItemBatt.setText("Battery State");
			jMenuItemBatt
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							CmdBattState();
						}
					});
		}
		return jMenuItemBatt;
	}
	
	///////////////////////////////////////////////////////////////////////
	//
	//           M A I N
	//
	///////////////////////////////////////////////////////////////////////

	public static void main(String[] args) {
		// Look and feel and global font are set before any component is created, so every window
		// uses them.
		try {

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			tools.SetFontGlobal(new FontUIResource("Dialog", FontUIResource.PLAIN, 11));

            // With the argument info, prints the OS name, architecture and data model followed by
            // all system properties, one per line by turning each comma into CRLF.
            if ((args.length>0) && (args[0].equals("info"))) {
               if (args[0].compareTo("info")==0) {
                     
                   Properties prop = System.getProperties();
                   String strOS = System.getProperty("os.name");
                   String strOSarch = System.getProperty("os.arch");
                   String strOSdata = System.getProperty("sun.arch.data.model");
                   System.out.println("os.name: " + strOS);
                   System.out.println("os.arch: " + strOSarch);
                   System.out.println("sun.arch.data.model: " + strOSdata);
                   String str = prop.toString();
                   str = str.replaceAll(",", "\r\n");
                   System.out.print(str);
               }
            }
            
            if (b_DEBUG) {
            	System.out.println("os.name: " + System.getProperty("os.name"));
            	System.out.println("os.arch: " + System.getProperty("os.arch"));
            	System.out.println("sun.arch.data.model: " + System.getProperty("sun.arch.data.model"));
            }

		} catch (Exception exception) {
			// Any failure in setup is printed and start-up continues with the defaults.
			System.out.println(exception);
		}

		// Called with null because no frame exists yet.
		tools.CheckJREunderSolaris(null);
		
		// Set locale to English
		Locale l = Locale.ENGLISH;
		// English is set as the default locale before the frame is created, so its components pick
		// it up.
		JComponent.setDefaultLocale(l);
		Locale.setDefault(l);
			
		// Constructing the frame builds all controls and connects; setVisible then shows it.
		new CAT().setVisible(true);
		// Dynamic layout makes the window relayout while it is being resized.
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
	}

	// Command Strings
	String strBLClear = "BLClear";
	/**
	 * Command names handed to CSThread; the Reset Alarm item passes this one, and both clear items
	 * pass strBLClear.
	 */
	String strBLResetAlarm = "BLResetAlarm";
	String strBattState = "BattState";
	String strGetInfo = "GetInfo";
	String strGetAuditLog = "GetAuditLog";
	String strClearAuditLog = "ClearAuditLog";

}
