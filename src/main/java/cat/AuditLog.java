/*
 * Shows an audit log in a dialog. CSGetAuditLog asks CSJApi, on a SwingWorker thread, to write the
 * log to the file named in Global and to return the audit configuration. Then, on the event
 * thread, ShowAuditLog parses that file line by line into AuditEntry rows of the table model, and
 * ShowAuditLogConfig lists the event categories found in the configuration text. A single
 * AuditRowFilter, set from the user and command combo boxes, is handed to the TableRowSorter to
 * hide rows. Combo selections are ignored until the window is first activated.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

//extended JDialog 
public class AuditLog  extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane	= null;
	private JPanel jPanelNorth	= null;
	private JPanel jPanelWest	= null;
	private JPanel jPanelEast	= null;
	private JPanel jPanelSouth	= null;
	private JPanel jPanelCenter	= null;
	private JButton jBtClose	= null;
	private JButton jBtClear	= null;
	private JLabel jLabel		= null;
	private JComboBox jCbUserSel= null;
	private JLabel jLabel1		= null;
	private JComboBox jCbCmdState= null;
	private JPanel jPanelSel	= null;
    private JScrollPane jScrollPane = null;
    private JTable jTable = null;  
	private javax.swing.JButton jBtSave = null;
	private JPanel jPanelEvents;
	private JTextPane jtxtEvents;
	
	/**
	 * Holds every parsed entry; the sorter and filter only hide rows from view and do not remove
	 * them from here.
	 */
	private AuditTableModel model;
	private TableRowSorter<AuditTableModel> sorter;
	/**
	 * One filter instance is shared by both combo boxes; each listener changes its settings and
	 * hands it to the sorter again so that every row is re-evaluated.
	 */
	private AuditRowFilter auditRowFilter;

    CAT admin;
	String strCSReply;
	Tools tools = new Tools();
    /**
     * Static, so every AuditLog dialog drives the same progress bar and status fields.
     */
    static ToolsThread tools_thread = new ToolsThread();
	IniSettings ini = new IniSettings();
	Object[] rowData = new Object[4];
	boolean b_first = true;
	/**
	 * True until the window is first activated; the combo listeners ignore selections while it is
	 * set, such as the one fired when the first item is added to an empty combo box.
	 */
	boolean b_start = true;
	/**
	 * Counts the categories added by formatEvent since ShowAuditLogConfig last reset it, so that a
	 * line break follows every fifth one.
	 */
	int comma_counter = 0;
    /**
     * The command combo listener treats entries 1 and 2 as error-state filters, so their positions
     * must stay fixed; the other entries are matched as command text.
     */
    String strCommands[] = { "All", "Error", "No Error", "Set Time",
			"Reset Alarm", "Add User", "Delete User", "Load File", "Clear",
			"Alarm" };
	String strAuditLogPath;
	
	/**
	 * The CAT parent becomes the dialog owner; clearvis decides whether the Clear button is shown
	 * at all, while initialize separately decides whether it is enabled.
	 */
	public AuditLog(CAT admin, boolean clearvis) {
		super(admin);

		this.admin= admin;
		// The path is captured once here; ShowAuditLog reads this copy, while each fetch writes to
		// Global.strAuditLogFileName.
		strAuditLogPath = Global.strAuditLogFileName;
		
        jScrollPane = new JScrollPane();

        model = new AuditTableModel();

        //create the sorter 
        sorter = new TableRowSorter<AuditTableModel>(model);

		// give the RowSorter to the JTable and 
        //initialise it
		jTable = new AuditTable(model);
		// Column reordering stays off because FormatCol matches view column indexes against the
		// model's column constants.
		jTable.getTableHeader().setReorderingAllowed(false);
		jTable.setRowSorter(sorter);
		jScrollPane.setViewportView(jTable);

		//get the AuditLogRowFilter
		auditRowFilter = new AuditRowFilter(model);

		// Must run before the lines below, because it creates jBtClear and the text pane that the
		// fetch result is written into.
		initialize();
		// Returns at once; the table fills later when the background fetch completes, so FormatCol
		// below runs on the still-empty table.
		CSGetAuditLog();
		FormatCol();
		jBtClear.setVisible(clearvis);
	}

	/**
	 * initialise the Dialog
	 */
	private void initialize() {
		this.setSize(1000, 600);
		this.setPreferredSize(new java.awt.Dimension(800, 627));
		this.setTitle("CryptoServer Audit Log");
		this.setContentPane(getJContentPane());

		// Clearing is enabled only when one of these two Global flags is set; the constructor may
		// still hide the button entirely.
		if(Global.b_Group7_Level2 || Global.b_Group6_Level2 ){
			jBtClear.setEnabled(true);
		}
		else{
			jBtClear.setEnabled(false);
		}
	}
	
	/**
	 * Appends event plus a separator to events and returns the result. Every fifth call since the
	 * counter was reset ends with a comma and newline instead of a comma and space, so the fifth
	 * category listed is followed by a line break.
	 */
	private String formatEvent( String event, String events ){
		//Format  Audit Config
		
		String ret_value;
		ret_value = events + event;
		
		comma_counter++;
		
		if( comma_counter % 5 == 0){
			ret_value += (",\n" );	
		}
		else{
			ret_value += ", ";	
		}
		
		return ret_value;
		
	}
	
	/**
	 * Fills the Logged Events pane from the configuration text returned by the server. Each
	 * category name is searched as a substring, so the output lists the matched categories in the
	 * fixed order of the checks below, not in the order they appear in str_config.
	 */
	public void ShowAuditLogConfig(String str_config )
	{
		String str_event = "";
		// Reset so that line breaks are counted from the first category of this call.
		comma_counter = 0;
		String str_firmware_management = "Firmware Management";
		String str_user_management = "User Management";
		String str_date_time_management = "Date/Time Management";
		String str_startup_messages = "Startup Messages";
		String str_audit_log_management = "Audit Log Management";
		String str_mbk_management = "MBK Management";
		String str_key_management = "Key Management";
		String str_all_login_attempts = "All Login Attempts";
		String str_failed_login_attempts = "Failed Login Attempts";
		String str_backup_restore = "Backup/Restore";
		String str_os_events = "Operating system events";
		String str_action_needed = "Action Needed";
		int str_length;
		
		// Any occurrence of Error in the reply replaces the whole list with three dashes.
		if( str_config.indexOf("Error" ) != -1)
		{
			jtxtEvents.setText("---");
			return;
		}
		else{
			
			//Firmware Management
			if( str_config.indexOf( str_firmware_management ) != -1)
			{
				str_event = formatEvent( str_firmware_management, str_event);
			}
			
			//User Management
			if( str_config.indexOf( str_user_management ) != -1)
			{
				str_event = formatEvent( str_user_management, str_event);
			}
			
			//Date/Time Management
			if( str_config.indexOf( str_date_time_management ) != -1)
			{
				str_event = formatEvent( str_date_time_management, str_event);
			}
			
			//Startup Messages
			if( str_config.indexOf( str_startup_messages ) != -1)
			{
				str_event = formatEvent( str_startup_messages, str_event);
			}
			
			//Audit Log Management
			if( str_config.indexOf( str_audit_log_management ) != -1)
			{
				str_event = formatEvent( str_audit_log_management, str_event);
			}
			
			//MBK Management
			if( str_config.indexOf( str_mbk_management ) != -1)
			{
				str_event = formatEvent( str_mbk_management, str_event);
			}
			
			//Key Management
			if( str_config.indexOf( str_key_management ) != -1)
			{
				str_event = formatEvent( str_key_management, str_event);
			}
			
			//All Login Attempts
			if( str_config.indexOf( str_all_login_attempts ) != -1)
			{
				str_event = formatEvent( str_all_login_attempts, str_event);
			}
			
			//Failed Login Attempts
			if( str_config.indexOf( str_failed_login_attempts ) != -1)
			{
				str_event = formatEvent( str_failed_login_attempts, str_event);
			}
			
			//Backup/Restore
			if( str_config.indexOf( str_backup_restore ) != -1)
			{
				str_event = formatEvent( str_backup_restore, str_event);
			}
			
			//Operating system events
			if( str_config.indexOf( str_os_events ) != -1)
			{
				str_event = formatEvent( str_os_events, str_event);
			}
			
			//Action Needed
			if( str_config.indexOf( str_action_needed ) != -1)
			{
				str_event = formatEvent( str_action_needed, str_event);
			}		
			
			
			str_length = str_event.length();
			
			// Drops the trailing separator, since both the comma-space and comma-newline forms
			// have the comma second to last. For example, "User Management, Key Management, "
			// becomes "User Management, Key Management"; when nothing matched, the pane gets empty
			// text.
			if( str_length >= 2 && str_event.substring( str_length-2, str_length - 1 ).compareTo(",") == 0)
			{	
				str_event = str_event.substring( 0, str_event.length()-2 );
			}
			
			jtxtEvents.setText(str_event);			
		}		
	}
	
	/** This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {

		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The four edge panels are 10-pixel empty margins around the center panel.
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest (), BorderLayout.WEST );
			jContentPane.add(getJPanelEast (), BorderLayout.EAST );
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

			// escape button close function
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					setVisible(false);
				}
			};

			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			jContentPane.registerKeyboardAction(actionListener, stroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Outline close window
			this.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					dispose();
				}

				@Override
				public void windowActivated(WindowEvent evt) {
					// The first activation ends the startup phase; after it, combo selections
					// update the filter.
					b_start = false;
				}
			});
		}
		return jContentPane;
	}

	/** This method initializes jPanelNorth
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() {

		if (jPanelNorth == null) {
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelNorth;
	}

	/** This method initializes jPanelWest
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWest() {
		
		if (jPanelWest == null) {
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelWest;
	}

	/** This method initializes jPanelEast
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEast() {
		
		if (jPanelEast == null) {
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setPreferredSize(new java.awt.Dimension(10,10));
		}
		return jPanelEast;
	}

	/** This method initializes jPanelSouth
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		
		if (jPanelSouth == null) {
			// set FlowLayout to Right Align
			FlowLayout fl_alignRight = new FlowLayout();
			fl_alignRight.setAlignment(FlowLayout.RIGHT);
			
			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(fl_alignRight);
			jPanelSouth.setPreferredSize(new java.awt.Dimension(10,43));
			// The buttons appear right-aligned in this order: Save, Clear, Close.
			jPanelSouth.add(getJBtSave() , null);		
			jPanelSouth.add(getJBtClear() , null);			
			jPanelSouth.add(getJBtClose() , null);						

		}
		return jPanelSouth;
	}

	/**
	 * This method initialises jPanelCenter
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCenter() {

		GridBagConstraints c2 = null;
		
		if (jPanelCenter == null) {

			// Constraints for the table scroll pane in row 2; it is the only child with a weighty,
			// so extra height goes to the table.
			c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.BOTH;
			c2.gridx = 0;
			c2.gridy = 2;
			c2.weightx = 1.0;
			c2.weighty = 1.0;

			GridBagConstraints cs = new GridBagConstraints();
			cs.gridx = 0;
			cs.gridwidth = 1;
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.weightx = 1.0;
			cs.insets = new Insets(8, 8, 20, 8);
			cs.gridy = 1;

			jLabel1 = new JLabel();
			jLabel1.setText("Command/Return Value");

			jLabel = new JLabel();
			jLabel.setText("User");

			jPanelCenter = new JPanel();

			GridBagLayout gridBagLayout1 = new GridBagLayout();
			// Row 0, the events panel, gets a minimum height of 84 pixels; the other rows size to
			// their content.
			gridBagLayout1.rowHeights = new int[] { 84, 0, 0 };
			gridBagLayout1.rowWeights = new double[] { 0.0, 0.0, 0.0 };
			gridBagLayout1.columnWeights = new double[] { 1.0 };

			jPanelCenter.setLayout(gridBagLayout1);
			jPanelCenter.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					"", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					null, null));
			jPanelCenter.setPreferredSize(new java.awt.Dimension(780, 550));

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new java.awt.Insets(8, 8, 10, 8);
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jPanelCenter.add(getJPanelEvents(), gridBagConstraints);

			jPanelCenter.add(getJPanelSel(), cs);
			jPanelCenter.add(jScrollPane, c2);
		}
		return jPanelCenter;
	}

	/** This method initializes jBtClose
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtClose() {

		if (jBtClose == null) {
			jBtClose = new JButton();
			jBtClose.setText("Close");
			jBtClose.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return jBtClose;
	}
	/** This method initializes jBtClear
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtClear() {

		if (jBtClear == null) {
			jBtClear = new JButton();
			jBtClear.setText("Clear Log...");
			jBtClear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Asks for confirmation; any answer other than Yes leaves the log and the
					// table untouched.
					int nReturn = tools.DisplayYesNoMsg(AuditLog.this, "Do you really want to delete all audit log entries?");
					if (nReturn != JOptionPane.YES_OPTION)
						return;

					// The table is emptied first because the reload inside CSClearAuditLog appends
					// rows rather than replacing them.
					CleanTable();
                	CSClearAuditLog();				
				}
			});
		}
		return jBtClear;
	}
    /**
     * clear Audit-Log
     */
    public void CSClearAuditLog(){
		// Blocks the calling thread for the server call, bracketed by waitStart and waitEnd on the
		// shared ToolsThread. Afterwards the log is fetched again, which appends to the model, so
		// callers must empty the table first, as the Clear button does.
		tools_thread.setInfoField(tools.PrepareText("", "Clear Audit Log"));

		tools_thread.waitStart();
        String strCSReply = CSJApi.CSClearAuditLog();
        // An empty reply counts as success; any other text is shown as an error.
        if(strCSReply.length() != 0)
            tools.DisplayErrorMsg(this, strCSReply);
		tools_thread.waitEnd();
		tools_thread.setInfoField(strCSReply);
       	//redisplay Audit-Log
       	CSGetAuditLog();
    }
	/** This method initializes jCbUserSel
	 *
	 * @return javax.swing.JComboBox
	 */

	private JComboBox getJCbUserSel() {
		if (jCbUserSel == null) {
			jCbUserSel = new JComboBox();
			jCbUserSel.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Only the SELECTED half of a selection change is handled, so each choice
					// filters once.
					if( e.getStateChange() == ItemEvent.SELECTED){
							if( !b_start ){
						// The filter strips spaces and lowercases the name, so All Users becomes
						// allusers, which it treats as no restriction. Other names are matched as
						// substrings of the user column, so a short name also matches longer ones
						// that contain it.
						auditRowFilter.setUserFilter(jCbUserSel.getSelectedItem().toString());
						sorter.setRowFilter(auditRowFilter);
						
					}
				}
							
				}
			});

			// Added before the log is read, so it stays first and AddUserToCombo appends users
			// after it.
			jCbUserSel.addItem("All Users");

		}
		return jCbUserSel;
	}
	
	/**
	 * This method initialises jCbCmdState
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJCbCmdState() {
		if (jCbCmdState == null) {
			jCbCmdState = new JComboBox();
			// Editable, so typed text can also serve as a command filter once it becomes the
			// selected item.
			jCbCmdState.setEditable(true);
			jCbCmdState.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if( e.getStateChange() == ItemEvent.SELECTED){
								
									if ( !b_start ) {
											   
								// Error and No Error set flags that make the filter test each
								// entry's error flag instead of its command text; any other choice
								// clears both flags.
								if( jCbCmdState.getSelectedItem().toString().equals(strCommands[1])) //Error
									auditRowFilter.setErrorFilter(true);
								else
									auditRowFilter.setErrorFilter(false);
								
								if( jCbCmdState.getSelectedItem().toString().equals(strCommands[2])) //NoError
									auditRowFilter.setNoErrorFilter(true);
								else
									auditRowFilter.setNoErrorFilter(false);
								
								// The text is always passed as well. All, lowercased to all, lets
								// every row through, while Set Time becomes settime and is looked
								// for in the command column with its spaces removed.
								auditRowFilter.setCmdFilter( jCbCmdState.getSelectedItem().toString());
								sorter.setRowFilter(auditRowFilter);
							}
						
					}
				}
			});

			// write data to combo box
			for (int i = 0; i < strCommands.length; i++) {
				jCbCmdState.addItem(strCommands[i]);
			}
		}
		return jCbCmdState;
	}

	/**
	 * This method initialises jPanelSel, which contains:
	 * Labels		= User, Command/Return Value
     * Comboboxes   = User, Command/Return Value
	 *
	 * @return javax.swing.JPanel
	 */

	private JPanel getJPanelSel() {

		GridBagConstraints c1 = null;
		GridBagConstraints c2 = null;
		GridBagConstraints c3 = null;
		GridBagConstraints c4 = null;

		if (jPanelSel == null) {

			c4 = new GridBagConstraints();
			c4.fill = GridBagConstraints.BOTH;
			// A gridx and gridy of -1 mean RELATIVE, so the four children are laid out left to
			// right in the order they are added; both combo constraints have weightx 1.0 and share
			// the spare width.
			c4.gridx = -1;
			c4.gridy = -1;
			c4.weightx = 1.0;
			c4.insets = new java.awt.Insets(10, 0, 10, 8);

			c3 = new GridBagConstraints();
			// The 30-pixel left inset separates the command label from the user combo.
			c3.insets = new java.awt.Insets(10, 30, 10, 5);
			c3.gridy = -1;
			c3.gridx = -1;

			c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.BOTH;
			c2.gridx = -1;
			c2.gridy = -1;
			c2.weightx = 1.0;
			c2.insets = new java.awt.Insets(10, 0, 10, 0);
			
			c1 = new GridBagConstraints();
			c1.insets = new java.awt.Insets(10, 8, 10, 5);
			c1.gridy = -1;
			c1.gridx = -1;

			jPanelSel = new JPanel();
			jPanelSel.setLayout(new GridBagLayout());

			jPanelSel.setBorder(javax.swing.BorderFactory.createTitledBorder(
					javax.swing.BorderFactory
							.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED),
					"Audit Log Filters",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					null, null));
			jPanelSel.add(jLabel, c1);
			jPanelSel.add(getJCbUserSel(), c2);
			jPanelSel.add(jLabel1, c3);
			jPanelSel.add(getJCbCmdState(), c4);

		}
		return jPanelSel;
	}
	
	
	private void CleanTable(){
		// Deletes by index from the highest down, so removing a row never shifts the indexes still
		// to be deleted; for example, 3 rows remove indexes 2, 1, 0. An empty model is left as it
		// is.
		int i = model.getRowCount();
		
		while( i > 0){
			model.DelRow(i-1);
			i--;
		}
	}
	
    /**
     * Walks the view columns and sets preferred widths by matching each index with the model's
     * column constants; a column with no matching case keeps its default width. This holds only
     * while view order equals model order.
     */
    void FormatCol()
	{
    	for(int i = 0; i < jTable.getColumnCount(); i++)
		{
	          TableColumn column = jTable.getColumnModel().getColumn(i);
	          switch (i)
	          {
	          case AuditTableModel.COLUMN_DATE: column.setPreferredWidth(110);//time
	            break;
	          case AuditTableModel.COLUMN_USER: column.setPreferredWidth(170);//user
	            break;
	          case AuditTableModel.COLUMN_CMD: column.setPreferredWidth(400);//command
	            break;
	          case AuditTableModel.COLUMN_RETURNVALUE: column.setPreferredWidth(90);//return value
	          	break;
	        }
       }
	}

    /**
     * CSGetAuditLog
     */
     public void CSGetAuditLog(){
     	// Fetches on a worker thread so the interface stays responsive; both replies are kept in
     	// the worker's own fields for done to read on the event thread.
     	new SwingWorker<Boolean, Integer>() {

		        String strCSReply; 	
	        	String strCSReply2; 
    			@Override
    			protected Boolean doInBackground() throws Exception {
    				// Publishing 1 starts the shared progress bar through process, and publishing
    				// 0 later stops it.
    				publish(1);
    				strCSReply = CSJApi.CSGetAuditLog(Global.strAuditLogFileName);
    				strCSReply2 = CSJApi.CSGetAuditConfig();
    				publish(0);
            		return true;//Thread finished
    			}

    			@Override
    			protected void process(List<Integer> chunks) {
			        // Only the newest published value is used, since several published values may
			        // arrive in one call; if 1 and 0 arrive together, the bar is only stopped.
			        Integer prog = chunks.get(chunks.size() - 1);

			        //start/stop progressbar
                    tools_thread.start_stop_ProgBar(prog);
    			}

    			// Runs on the event thread after doInBackground; the log file is parsed into the
    			// table only when the log reply is empty, and the configuration is shown in every
    			// case.
    			@Override
    			protected void done() {     		
	    			//fill table with data
					if(strCSReply.length() == 0 )
						ShowAuditLog();
					
					ShowAuditLogConfig( strCSReply2 );
				
			        tools_thread.setStatusBar();
    			}
                
                
    		}.execute();		  
            
        }
    /**
     * Show Audit-Log(Table JTabel)
     */
     public void ShowAuditLog(){
		// Parses the local log file and appends one AuditEntry per non-empty line, without
		// clearing existing rows. A line is read as a 17-character dd.MM.yy HH:mm:ss timestamp, a
		// space, the user in brackets at index 18, the command, and optionally a bracketed return
		// value at the end.
		FileReader fread;
		BufferedReader in;
		String str_line = "";
		String str_user = "";
		String str_cmd = "";
		String str_return = "";
		AuditEntry entry;
		int i_DelCR;
		int i_openbrace = 0;
		int i_brace = 0;
		int i_openreturnbrace = 0;
		int i_closereturnbrace = 0;
		boolean b_userflag = true;

		// Without a file path there is nothing to read, so the dialog is closed.
		if(strAuditLogPath == null) {
			dispose();
			return;
		}

		try {
			fread = new FileReader(strAuditLogPath);
			in = new BufferedReader(fread);

			SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

			while ((str_line = in.readLine()) != null) {
				if (str_line.length() == 0)
					continue;

				entry = new AuditEntry();
				
				// Parsing with a ParsePosition returns null instead of throwing when the line does
				// not start with a timestamp, so such an entry gets a null date.
				entry.setDate(dateformat.parse(str_line, new ParsePosition(0) ));

				i_openbrace =  str_line.indexOf("[");
			    i_brace = str_line.indexOf("]");

				// user and return value are only present if the line contains brackets
				b_userflag = (i_openbrace != -1);

				// A user is taken only if the first [ sits at index 18, right after the timestamp
				// and a space. Otherwise the user becomes ---, and both indexes are reset so that
				// the command is located from the timestamp instead.
				if ((i_openbrace == -1) || (i_brace == -1) || !b_userflag
						|| (i_openbrace != 18)) {
					str_user = " ---";
					entry.setUser(str_user);
					i_openbrace = -1;
					i_brace = -1;
				} else {
					str_user = str_line.substring(i_openbrace + 1, i_brace);
					str_user = " " + str_user;
					entry.setUser(str_user);
				}

			    //add new User-Item to combo
				AddUserToCombo(entry.getUser().replaceAll(" ", "") );

				// i_DelCR marks the character before the command's leading separator: index 17,
				// after the timestamp, when there is no user, or one past the user's closing
				// bracket.
				if (i_brace == -1) {
					i_DelCR = 17;
					i_openbrace = 0;
					i_brace = 0;
				} else {
					i_DelCR = i_brace + 1;
				}

				//set return tags between close brace and the end off line
				i_openreturnbrace = str_line.substring(i_brace+2).lastIndexOf('[') + i_brace + 2;
				// If no [ follows the user, lastIndexOf gives -1 and i_openreturnbrace comes out
				// as i_brace + 1, which equals i_DelCR and is never -1. The command step relies on
				// that equality. The search for ] here gives an index relative to
				// i_openreturnbrace.
				i_closereturnbrace = str_line.substring(i_openreturnbrace).lastIndexOf(']');
				// return string is NOT in brackets 
				if((i_openreturnbrace == -1) || (i_closereturnbrace == -1) || (b_userflag != true) ){
                    // Having no closing bracket after that point, or no [ anywhere in the line,
                    // gives no return value and no error.
                    entry.setReturnvalue(" ---");
                    entry.setErrorFlag(false);
                }
                else{
					// Converts the relative index to an absolute index in the line.
					i_closereturnbrace += i_openreturnbrace;
					//empty return range
					if( i_openreturnbrace == i_closereturnbrace ){
						// Equal indexes mean there is no text between the brackets; the error flag
						// keeps the value the new entry was created with.
						str_return = " ---";
						entry.setReturnvalue(str_return);	
					}
					// return string is in brackets
					else{						
						// For example, a line holding the timestamp, a space, then "[ab] Set Time
						// [0]" has the user's ] at 21, so i_DelCR is 22, the return [ is at 32 and
						// its ] at 34. That gives the return value " 0" and the command " Set Time
						// " (indexes 23 to 31 with a leading space).
						str_return = " " + str_line.substring(i_openreturnbrace+1, i_closereturnbrace);
						entry.setReturnvalue(str_return);
						// The length includes the added leading space, so a return text of 7 or
						// more characters is flagged as an error and a shorter one is not; " 0"
						// has length 2 and is not flagged.
						if( entry.getReturnvalue().length() < 8) 
							entry.setErrorFlag(false);
						else
							entry.setErrorFlag(true);
					}
				}
				
				if (!b_userflag) {
					// With no [ in the line, the command runs from index 18 to the end of the
					// line.
					str_cmd = " " + str_line.substring(i_DelCR + 1);
					entry.setCmd(str_cmd);
				} else {
					// True when no return bracket was found, so the command runs to the end of the
					// line.
					if(i_openreturnbrace == i_DelCR){
						str_cmd = " " + str_line.substring(i_DelCR + 1);
						entry.setCmd(str_cmd);
					}
					else{
						// Otherwise the command stops just before the return value's [.
						str_cmd = " " + str_line.substring(i_DelCR + 1, i_openreturnbrace);
						entry.setCmd(str_cmd);						
					}

				}
				
			    //add table row to model
				model.addEntry(entry);

                // Notifies the table and its sorter of the single row just appended at the last
                // index, so the current filter applies to it as well.
                model.fireTableRowsInserted(model.getRowCount() - 1,
														model.getRowCount() - 1);
			}

			fread.close();

			// set table scroller on end of the table
			jTable.scrollRectToVisible(jTable.getCellRect(jTable
					.getRowCount() - 1, -1, true));


		} catch (IOException exIO) {
			// Read failures are reported in a message owned by the main window; rows added before
			// the failure stay in the table.
			tools.DisplayErrorMsg(admin, "Read error: \r"
					+ "\r" + exIO.getMessage());
		}
	}
     
     /**
      * add new User-Item to combo
      * @param strUser
      */
     private void AddUserToCombo(String strUser){
     	
     	// Searches every combo item, All Users included. i_User stays 1 only when no item equals
     	// strUser, so each distinct name is added once, in the order first seen; lines without a
     	// user add --- the same way.
     	int i_combo;
     	int i_User=1;
     	//check combobox if user.item exists
         for( int x = 0; x < (i_combo=jCbUserSel.getItemCount()); x++){
         	
         	Object strComboObj = jCbUserSel.getItemAt(x);
         	
         	String strCompCombo = strComboObj.toString();
 			
         	if(  strCompCombo.compareTo(strUser) == 0 ){
         		i_User = 0;
         		break;
         	}
         	i_User =1;
         }
      
         if( i_User == 1){
        	 jCbUserSel.addItem(strUser);
         }
     }
     
	/*
	 * This method initializes jBtSave
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJBtSave() {

		if (jBtSave == null) {
			jBtSave = new javax.swing.JButton();
			jBtSave.setText("Save Log...");
			jBtSave
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(
								java.awt.event.ActionEvent e) {

							String BkFilePath;
							// Starts the save dialog at the location kept in the ini settings.
							BkFilePath = tools
									.ShowSaveDlg(
											AuditLog.this,
											"CryptoServer Audit Log File",
											ini.GetAuditLogFilePath(),
											".log", "Log File (*.log)");
							if (BkFilePath == "") {
								return;
							}

							// Remembers the chosen path so the next save starts there.
							ini.SetAuditLogFilePath(BkFilePath);
							
							//read the audit log file fetched from the cryptoserver
							String strContent = tools.ReadStrFile(Global.strAuditLogFileName);
							
							// Copies the raw log file as last fetched, so the saved file also
							// contains rows hidden by the filters.
							tools.WriteBackupEntry(BkFilePath,strContent);
						
						}
					});

		}
		return jBtSave;

	}

	/**
	 * This method initializes jPanelEvents	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelEvents() {
		if (jPanelEvents == null) {
			jPanelEvents = new JPanel();
			jPanelEvents.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Logged Events", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_jPanelEvents = new GridBagLayout();
			// The text pane spans both columns; the first column has a minimum width of 477
			// pixels, and the second, with weight 1.0, takes the extra width.
			gbl_jPanelEvents.columnWidths = new int[]{477, 6, 0};
			gbl_jPanelEvents.rowHeights = new int[]{39, 0};
			gbl_jPanelEvents.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
			gbl_jPanelEvents.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			jPanelEvents.setLayout(gbl_jPanelEvents);
			
			GridBagConstraints gbc_jtxtEvents = new GridBagConstraints();
			gbc_jtxtEvents.insets = new Insets(5, 8, 5, 8);
			gbc_jtxtEvents.gridwidth = 2;
			gbc_jtxtEvents.weightx = 1.0;
			gbc_jtxtEvents.fill = GridBagConstraints.BOTH;
			gbc_jtxtEvents.gridx = 0;
			gbc_jtxtEvents.gridy = 0;
			jPanelEvents.add(getJtxtEvents(), gbc_jtxtEvents);
		}
		return jPanelEvents;
	}
	/**
	 * This method initializes jtxtEvents	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	private JTextPane getJtxtEvents() {
		if (jtxtEvents == null) {
			jtxtEvents = new JTextPane();
			// Read-only; its text is set only by ShowAuditLogConfig.
			jtxtEvents.setEditable(false);
		}
		return jtxtEvents;
	}
		
		
}  //  @jve:decl-index=0:visual-constraint="10,10"
