/*
 * A Swing dialog owned by the main window that lets the user pick databases and then either export
 * them from a source device to a backup directory, import them from that directory to a target
 * device, or copy them from source to target through temporary files in the user's home directory.
 * The three radio buttons choose the mode; each one toggles the address and directory controls,
 * refills the left table, clears the right table and relabels the step list. Device work runs in
 * public methods whose names are handed as strings to the shared tools_thread: CSCheckModules,
 * CSImportDBs, CSExportDBs and CSDBCloning. These methods bracket their work with waitStart and
 * waitEnd, reach the device through static CSJApi calls, and record the open connection in
 * Global.strCurrentCSAddr. The Execute button must call ReadTargetTable to fill strSelDBs before
 * any transfer method runs. RefreshStatusBar turns a device status answer into the texts and
 * colours shown in the main window's status fields.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class CloneWizard extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Main window that owns this dialog; its device combo box is updated whenever the source or
	 * target address changes, and it is passed to the login, time and key dialogs.
	 */
	CAT admin;
	Tools tools = new Tools();
	/**
	 * Static, so every wizard instance hands its device work to the same thread object.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	IniSettings ini = new IniSettings();
	
	/**
	 * The source and target addresses are read from the combo boxes when a listing or transfer
	 * starts; strCSAddress keeps the last address passed to SetNewDevice.
	 */
	String strSourceAddr, strTargetAddr, strCSAddress;
	/**
	 * strSourceFW holds either a device file listing, an active-module listing or a newline list
	 * of local file names from ShowDBFiles, and ShowLeftListResult parses it; strTargetFW holds
	 * the target's module listing for CompareModules.
	 */
	String strSourceFW, strTargetFW, strCheckModules = "CheckModules";		
	String strDBCloning = "DBCloning";
    /**
     * Header texts for the single column of each table; they are applied only once, by the
     * constructor's FillSourceTable and FillTargetTable calls.
     */
    String strSourceDBName = "Available Databases";
    String strTargetDBName = "Selected Databases ";
    /**
     * Headings for the left and right tables: the ...1 texts name a device and the ...2 texts name
     * the backup directory, and the radio listeners pick the pair that fits each mode.
     */
    String strInfoSource1 = "Source CryptoServer ";
    String strInfoSource2 = "Backup Directory      ";
    String strInfoTarget1 = "Target CryptoServer ";
    String strInfoTarget2 = "Backup Directory      ";
    /**
     * b_first lets FillSourceTable add the source column only once; b_start keeps the source combo
     * listener idle while the constructor fills the boxes; b_ShowModulesActive switches
     * CSCheckModules between comparing modules and listing files.
     */
    boolean b_error = false, b_ShowModulesActive = false, b_first = true, b_start = false, b_back_thr_ended=false;
	/**
	 * Single-cell row buffer that is refilled before each addRow call in ShowLeftListResult and
	 * Add All.
	 */
	Object [] rowData= new Object[1];
	/**
	 * strSelDBs is the snapshot of the right table taken by ReadTargetTable. strBackupDir is the
	 * directory prefix used by the transfer methods; export adds "/" to it and cloning sets it to
	 * the home directory plus "//".
	 */
	String strSelDBs[], strBackupDir = "";
	//data for Setting state (CS Status)
	boolean open_failed, b_bootloader, b_maintenance;  //CS states
	/**
	 * Texts computed by RefreshStatusBar and then written to the main window's status fields.
	 */
	String strCSStat, strCSTemp, strCSAlarm, strCSBatt, strAuthStatePlain, strAuthState; //CS status
	/**
	 * Temperature value parsed from the status answer; -1 means none was found and leaves the
	 * field's colour as it was.
	 */
	int temp; //CS status

	private JPanel jContentPane = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	private JLabel jLabHeadline = null;
	private JPanel jPanelSettings = null;
	private JLabel jLabTargetCS = null;
	private JComboBox jCbTargetAddr = null;
	private JLabel jLabSourceCS = null;
	private JComboBox jCbSourceAddr = null;
	private JLabel jLabBackupDir = null;
	private JTextField jTxtBackupDir = null;
	private JLabel jLabSteps = null;
	private JLabel jLabStep1 = null;
	private JLabel jLabStep2 = null;
	private JLabel jLabStep3 = null;
	private JLabel jLabStep4 = null;
	private JLabel jLabStep5 = null;
	private JButton jBtCancel = null;
	private JButton jBtNext = null;
	private JLabel jLabDummy1 = null;
	private JPanel jPanelCommand = null;
	private JRadioButton jRdSource2Backup = null;
	private JRadioButton jRdSource2Target = null;
	private JRadioButton jRdBackup2Target = null;
	private JButton jBtDirPath = null;
	private JPanel jPanelTables = null;
	private JPanel jPanelLeftTab = null;
	private JLabel jLabAvailFiles = null;
	private JScrollPane jSPSource = null;
	private JTable jTabSource = null;
	private JPanel jPanelMid = null;
	private JButton jBtAddAll = null;
	private JButton jBtAdd = null;
	private JButton jBtRemove = null;
	private JButton jBtRemoveAll = null;
	private JPanel jPanelRightTab = null;
	private JLabel jLabTargetFiles = null;
	private JScrollPane jSpTarget = null;
	private JTable jTabTarget = null;
	
	CSThread fw_thread = null;
	CSThread exp_thread = null;

	/**
	 * Source table model with read-only cells; FillSourceTable gives it its only column.
	 */
	DefaultTableModel model_source = new DefaultTableModel() {
        private static final long serialVersionUID = 1L;
        @Override
         public boolean isCellEditable(int row, int column) {return false; }
	};
	
	/**
	 * Target table model with read-only cells; it holds the names the user picked and is read by
	 * ReadTargetTable.
	 */
	DefaultTableModel model_target = new DefaultTableModel() {
        private static final long serialVersionUID = 1L;
        @Override
        public boolean isCellEditable(int row, int column) { return false;}
	};
	
	/**
     * filename filter to limit displayed files to selected extension
     */
    static final class FileNameFilter implements FilenameFilter {
      /**
       * Text that must appear somewhere in a file name for accept to list the file.
       */
      private String filter;

      public FileNameFilter(String filter) {
        this.filter = filter;
      }

      /**
       * A plain substring test, not a suffix test: with ".db", both "keys.db" and "keys.db.old"
       * are accepted, but "keys.DB" is not.
       */
      public boolean accept(File file, String name) {
        if (name.contains(filter)) return true;
        return false;
      }
    }	
	
	/**
	 * Creates the wizard for the given main window.
	 */
	public 	CloneWizard(CAT admin) {
		// Builds the dialog over the main window; the admin reference is kept because
		// FillSourceTable and SetNewDevice reach admin.jCbStatCSAddr.
		super(admin);
		this.admin=admin;
		// Filling the address boxes with addItem can select an item and fire the source combo
		// listener; with b_start false that listener returns before it touches the tables.
		b_start = false;
		initialize();
		init_addr_cb();
		// From here on, source-combo changes reload the listing, and the first listing is started
		// explicitly.
		b_start = true;
		// Adds the source column on this first call and hands the file listing of the current
		// source device to tools_thread.
		FillSourceTable(strSourceDBName);
		FillTargetTable(strTargetDBName);
		// The backup directory starts at the path saved in the settings, which the "..." button
		// updates.
		this.jTxtBackupDir.setText(ini.GetDBBackupFilePath());
		// Step labels match the default source-to-backup mode, in which only the first two steps
		// apply.
		this.jLabStep1.setEnabled(true);
		this.jLabStep2.setText("2. ADMIN Login (Source)");
		this.jLabStep2.setEnabled(true);
		this.jLabStep3.setEnabled(false);
		this.jLabStep4.setEnabled(false);
		this.jLabStep5.setEnabled(false);
		
	}	

	/**
	 * Builds only the components: admin stays null, the address boxes stay empty and neither table
	 * gets a column, so any method that uses admin needs the other constructor.
	 */
	public 	CloneWizard(Frame frame) {
		super(frame);
		initialize();
	}
	
	/**
	 * This method initializes this
	 *  
	 */
	private void initialize() {
        // The starting width of 830 is above the 800 minimum; the height is fixed at 700 by all
        // three sizes.
        setSize(830, 700);
        setTitle("CryptoServer Database Backup/Restore Wizard");
        setPreferredSize(new Dimension(800, 700));
        setMinimumSize(new Dimension(800, 700));
        // Builds the whole component tree through the lazy getters; each getter creates its part
        // on the first call and returns the same instance on later calls.
        setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(820, 700));
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
			
	        // Escape only hides the dialog (setVisible(false)), while the Close button and the
	        // window's close box dispose it.
	        ActionListener actionListener = new ActionListener()
	        {
	            public void actionPerformed(ActionEvent actionEvent) { setVisible(false);}
	        };

	        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has the focus.
	        jContentPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	        
	        this.addWindowListener(new WindowAdapter()
	        {    // dispose the dialog on window closing
	            public void windowClosing(WindowEvent e) { dispose(); }
	        });
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelWest	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelWest() {
		// Step labels sit in one column at rows 1, 2, 4, 5 and 6, under the "User Steps" heading
		// in row 0.
		if (jPanelWest == null) {
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 0;
			gridBagConstraints23.anchor = GridBagConstraints.WEST;
			gridBagConstraints23.weighty = 1.0D;
			gridBagConstraints23.gridy = 7;
			jLabDummy1 = new JLabel();
			// The blank text gives the spacer label a width, and its weighty of 1 takes all spare
			// height, so the step list stays at the top.
			jLabDummy1.setText("                                              ");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints5.weighty = 0.0D;
			gridBagConstraints5.gridy = 6;
			jLabStep5 = new JLabel();
			jLabStep5.setText("5. Import MBK");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints4.gridy = 5;
			jLabStep4 = new JLabel();
			jLabStep4.setText("4. Set Time");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints3.gridy = 4;
			jLabStep3 = new JLabel();
			jLabStep3.setText("3. ADMIN Login (Target)");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints2.gridy = 2;
			jLabStep2 = new JLabel();
			jLabStep2.setText("2. ADMIN Login (Source)");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints1.weighty = 0.0D;
			gridBagConstraints1.gridy = 1;
			jLabStep1 = new JLabel();
			jLabStep1.setText("1. Select Databases");
			jLabStep1.setFont(new Font("Dialog", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.insets = new Insets(10, 0, 5, 0);
			gridBagConstraints11.weighty = 0.0D;
			gridBagConstraints11.gridy = 0;
			jLabSteps = new JLabel();
			jLabSteps.setText("User Steps");
			jLabSteps.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jLabSteps.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.gridy = 0;
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new Dimension(190, 315));
			jPanelWest.setMinimumSize(new Dimension(150, 315));
			jPanelWest.setBorder(BorderFactory.createCompoundBorder(
					null, null));
			jPanelWest.setBackground(Color.white);
			jPanelWest.add(jLabSteps, gridBagConstraints11);
			jPanelWest.add(jLabStep1, gridBagConstraints1);
			jPanelWest.add(jLabStep2, gridBagConstraints2);
			jPanelWest.add(jLabStep3, gridBagConstraints3);
			jPanelWest.add(jLabStep4, gridBagConstraints4);
			jPanelWest.add(jLabStep5, gridBagConstraints5);
			jPanelWest.add(jLabDummy1, gridBagConstraints23);
		}
		return jPanelWest;
	}

	/**
	 * This method initializes jPanelEast	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelEast() {
		// Empty 10-pixel strip that keeps the centre panel off the right edge.
		if (jPanelEast == null) {
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setMinimumSize(new Dimension(10, 315));
			jPanelEast.setPreferredSize(new Dimension(10, 315));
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
		if(jPanelSouth==null)
		{
	        FlowLayout flow = new FlowLayout(); flow.setAlignment(FlowLayout.RIGHT);

	        jPanelSouth = new JPanel(); jPanelSouth.setLayout(flow);
	        
		    jPanelSouth.setPreferredSize(new Dimension(740, 45));
		    jPanelSouth.setMinimumSize(new Dimension(740, 45));
		    jPanelSouth.setBorder(BorderFactory.createLineBorder(SystemColor.textHighlight, 1));

		    // With right-aligned flow and right-to-left orientation, the first component added
		    // (Close) ends up rightmost, with Execute to its left.
		    jPanelSouth.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		    jPanelSouth.add(this.getJBtCancel(), null);		    
		 	jPanelSouth.add(this.getJBNext(), null);
		}
		return jPanelSouth;
	}			

	/**
	 * This method initializes jPanelCenter	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCenter() {
		// The centre panel stacks the headline (row 1), the command radios (row 2), the settings
		// (row 4) and the tables (row 6); only the tables row has weights, so it takes any extra
		// space.
		if (jPanelCenter == null) {			
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 1;
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints20.insets = new Insets(5, 10, 0, 10);
			gridBagConstraints20.gridwidth = 3;
			gridBagConstraints20.gridy = 4;		
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 1;
			gridBagConstraints17.insets = new Insets(10, 10, 0, 10);
			gridBagConstraints17.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridy = 2;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 1;
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridwidth = 3;
			gridBagConstraints16.insets = new Insets(20, 10, 10, 10);
			gridBagConstraints16.weighty = 1.0;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.gridy = 6;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridwidth = 4;
			gridBagConstraints15.insets = new Insets(10, 10, 0, 10);
			gridBagConstraints15.gridy = 1;
			jLabHeadline = new JLabel();
			jLabHeadline.setText("Select Databases for Backup/Restore");
			jLabHeadline.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jLabHeadline.setFont(new Font("Dialog", Font.BOLD, 14));
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(500, 600));
			jPanelCenter.setMinimumSize(new Dimension(540, 325));
			jPanelCenter.add(jLabHeadline, gridBagConstraints15);
			jPanelCenter.add(getJPanelTables(), gridBagConstraints16);
			jPanelCenter.add(getJPanelCommand(), gridBagConstraints17);
			jPanelCenter.add(getJPanelSettings(), gridBagConstraints20);		
			// Grouping makes the three modes exclusive. It must run after getJPanelCommand has
			// created the buttons, otherwise null would be added to the group.
			ButtonGroup bg1 = new ButtonGroup();
			bg1.add(jRdSource2Backup);
			bg1.add(jRdBackup2Target);
			bg1.add(jRdSource2Target);
		}
		return jPanelCenter;
	}

	/**
	 * This method initializes jPanelCommand	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCommand() {
		// The radios sit in rows 0 to 2 in the order export, restore, copy.
		if (jPanelCommand == null) {
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.insets = new Insets(5, 10, 0, 0);
			gridBagConstraints25.gridy = 1;
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.weightx = 1.0;
			gridBagConstraints25.gridx = 0;
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.gridx = 0;
			gridBagConstraints26.gridy = 2;
			gridBagConstraints26.weightx = 1.0;
			gridBagConstraints26.insets = new Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.gridx = 0;
			gridBagConstraints24.gridy = 0;
			gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24.gridwidth = 1;
			gridBagConstraints24.weightx = 1.0;
			gridBagConstraints24.insets = new Insets(5, 10, 0, 0);
			jPanelCommand = new JPanel();
			jPanelCommand.setLayout(new GridBagLayout());
			jPanelCommand.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), 
				"Command", TitledBorder.LEFT, 
				TitledBorder.TOP, null, 
				java.awt.Color.BLACK));
			jPanelCommand.add(getJRdSource(), gridBagConstraints24);
			jPanelCommand.add(getJRdTargetCS(), gridBagConstraints25);
			jPanelCommand.add(getJRdSource2Target(), gridBagConstraints26);
		}
		return jPanelCommand;
	}

	/**
	 * This method initializes jPanelSettings	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSettings() {
		// Rows: 0 holds the source label and combo, placed by default and relative constraints; 1
		// holds the target label and combo; 2 holds the backup directory label, text field and
		// "..." button.
		if (jPanelSettings == null) {			
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.insets = new Insets(10, 0, 10, 10);
			gridBagConstraints35.gridy = 2;
			gridBagConstraints35.gridx = 2;
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.fill = GridBagConstraints.BOTH;
			gridBagConstraints34.gridx = 1;
			gridBagConstraints34.gridy = 2;
			gridBagConstraints34.weightx = 1.0;
			gridBagConstraints34.insets = new Insets(10, 10, 10, 5);
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.fill = GridBagConstraints.BOTH;
			gridBagConstraints33.gridx = 1;
			gridBagConstraints33.gridy = 2;
			gridBagConstraints33.weightx = 1.0;
			gridBagConstraints33.insets = new Insets(10, 10, 0, 5);
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.anchor = GridBagConstraints.WEST;
			gridBagConstraints32.insets = new Insets(10, 10, 10, 0);
			gridBagConstraints32.gridy = 2;
			jLabBackupDir = new JLabel();
			jLabBackupDir.setText("Backup directory");
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.anchor = GridBagConstraints.CENTER;
			gridBagConstraints30.insets = new Insets(10, 10, 0, 5);
			gridBagConstraints30.gridx = 1;
			gridBagConstraints30.gridy = 1;
			gridBagConstraints30.weightx = 1.0;
			gridBagConstraints30.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.gridx = 0;
			gridBagConstraints28.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints28.gridy = 1;
			jLabTargetCS = new JLabel();
			jLabTargetCS.setText("Target CryptoServer");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.gridwidth = 1;
			gridBagConstraints31.gridx = -1;
			gridBagConstraints31.gridy = -1;
			gridBagConstraints31.weightx = 1.0;
			gridBagConstraints31.insets = new Insets(5, 10, 0, 5);
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.insets = new Insets(5, 10, 0, 0);
			gridBagConstraints29.fill = GridBagConstraints.NONE;
			jLabSourceCS = new JLabel();
			jLabSourceCS.setText("Source CryptoServer");
			jPanelSettings = new JPanel();
			jPanelSettings.setLayout(new GridBagLayout());
			jPanelSettings.setBorder(new TitledBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null), 
				"Settings", TitledBorder.LEADING, 
				TitledBorder.TOP, null, 
				java.awt.Color.BLACK));
			jPanelSettings.add(jLabSourceCS, gridBagConstraints29);
			jPanelSettings.add(getJCbSourceAddr(), gridBagConstraints31);
			jPanelSettings.add(jLabTargetCS, gridBagConstraints28);
			jPanelSettings.add(getJCbTargetAddr(), gridBagConstraints30);
			jPanelSettings.add(jLabBackupDir, gridBagConstraints32);
			jPanelSettings.add(getJTxtBackupDir(), gridBagConstraints34);
			jPanelSettings.add(getJBtDirPath(), gridBagConstraints35);
		}
		return jPanelSettings;
	}


	private JPanel getJPanelTables()
	{
	    if(jPanelTables==null)
	    {	
	        jPanelTables = new JPanel();
	        // The nested getJPanelTables() call returns the panel assigned on the line above,
	        // because the field is already non-null there.
	        jPanelTables.setLayout(new BoxLayout(getJPanelTables(),BoxLayout.X_AXIS));
	        jPanelTables.add(getJPanelLeftTab(),null);
	        jPanelTables.add(getJPanelMid(),null);
	        jPanelTables.add(getJPanelRightTab(),null);
	 	}
		return jPanelTables;
	}


	/**
	 * This method initializes jPanelLeftTab	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelLeftTab() {
		// Left column: a heading that the radio listeners relabel, over the scrolling source
		// table, which takes all spare space.
		if (jPanelLeftTab == null) {			
			GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.gridx = 0;
			gridBagConstraints38.anchor = GridBagConstraints.WEST;
			gridBagConstraints38.insets = new Insets(5, 10, 5, 0);
			gridBagConstraints38.fill = GridBagConstraints.NONE;
			gridBagConstraints38.gridwidth = 1;
			gridBagConstraints38.weightx = 0.0D;
			gridBagConstraints38.gridy = 0;
			jLabAvailFiles = new JLabel();
			jLabAvailFiles.setText("Source CryptoServer"); 
			jLabAvailFiles.setFont(new Font("Dialog", Font.BOLD, 11));
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.fill = GridBagConstraints.BOTH;
			gridBagConstraints37.weighty = 1.0D;
			gridBagConstraints37.gridy = 1;
			gridBagConstraints37.weightx = 2.0;
			jPanelLeftTab = new JPanel();
			jPanelLeftTab.setLayout(new GridBagLayout());
			jPanelLeftTab.setName("jPanelLeftTab");
			jPanelLeftTab.add(jLabAvailFiles, gridBagConstraints38);
			jPanelLeftTab.add(getJSPSource(), gridBagConstraints37);
		}
		return jPanelLeftTab;
	}

	/**
	 * This method initializes jPanelMid	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelMid() {
		// The Add All constraint keeps relative placement, so that button takes the first cell,
		// and the other three buttons follow in rows 1 to 3.
		if (jPanelMid == null) {			
			GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
			gridBagConstraints40.anchor = GridBagConstraints.WEST;
			gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints40.insets = new Insets(30, 20, 0, 20);
			GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
			gridBagConstraints44.gridx = 0;
			gridBagConstraints44.anchor = GridBagConstraints.WEST;
			gridBagConstraints44.insets = new Insets(10, 20, 0, 20);
			gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints44.gridy = 3;
			GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
			gridBagConstraints43.gridx = 0;
			gridBagConstraints43.anchor = GridBagConstraints.WEST;
			gridBagConstraints43.insets = new Insets(20, 20, 0, 20);
			gridBagConstraints43.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints43.gridy = 2;
			GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
			gridBagConstraints42.gridx = 0;
			gridBagConstraints42.anchor = GridBagConstraints.WEST;
			gridBagConstraints42.insets = new Insets(10, 20, 0, 20);
			gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints42.gridy = 1;
			jPanelMid = new JPanel();
			jPanelMid.setLayout(new GridBagLayout());
			jPanelMid.setName("jPanelMid");
			jPanelMid.add(getJBtAddAll(), gridBagConstraints40);
			jPanelMid.add(getJBtAdd(), gridBagConstraints42);
			jPanelMid.add(getJBtRemove(), gridBagConstraints43);
			jPanelMid.add(getJBtRemoveAll(), gridBagConstraints44);
		}
		return jPanelMid;
	}

	/**
	 * This method initializes jPanelRightTab	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelRightTab() {
		// Right column: a heading that the radio listeners relabel, over the scrolling target
		// table.
		if (jPanelRightTab == null) {			
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(5, 10, 5, 0);
			gridBagConstraints8.fill = GridBagConstraints.NONE;
			gridBagConstraints8.gridwidth = 1;
			gridBagConstraints8.weightx = 0.0D;
			gridBagConstraints8.gridy = 0;
			jLabTargetFiles = new JLabel();
			jLabTargetFiles.setText("Backup Directory   "); 
			jLabTargetFiles.setFont(new Font("Dialog", Font.BOLD, 11));
			jLabTargetFiles.setName("");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.weighty = 1.0D;
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints7.weightx = 2.0;
			jPanelRightTab = new JPanel();
			jPanelRightTab.setLayout(new GridBagLayout());
			jPanelRightTab.add(jLabTargetFiles, gridBagConstraints8);
			jPanelRightTab.add(getJSpTarget(), gridBagConstraints7);
		}
		return jPanelRightTab;
	}
	
	
	/**
	 * This method initializes jRdSource2Backup	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRdSource() {
		// Default mode. It is selected before the listener is attached, so no item event fires
		// while the dialog is built.
		if (jRdSource2Backup == null) {
			jRdSource2Backup = new JRadioButton();
			jRdSource2Backup.setText("Backup databases from source CryptoServer to backup directory");
			jRdSource2Backup.setSelected(true);
			jRdSource2Backup.addItemListener(new ItemListener()
        	{
        	    // Fires on both selection and deselection. Selecting disables the target box,
        	    // reloads the device listing and resets the steps; deselecting re-enables the
        	    // target box for the mode that takes over.
        	    public void itemStateChanged(ItemEvent event0) {
        	        if(jRdSource2Backup.isSelected())
        	        {
        	        	jCbTargetAddr.setEnabled(false);
        	        	FillSourceTable(strSourceDBName);
        	            jLabAvailFiles.setText(strInfoSource1);
        	            jLabTargetFiles.setText(strInfoTarget2);
        	            CleanTargetTable();
        	    		jLabStep1.setEnabled(true);
        	    		jLabStep2.setText("2. ADMIN Login (Source)");
        	    		jLabStep2.setEnabled(true);
        	    		jLabStep3.setEnabled(false);
        	    		jLabStep4.setEnabled(false);
        	    		jLabStep5.setEnabled(false);
        	        }
        	        else { jCbTargetAddr.setEnabled(true); }
        	    }
        	});
		}
		return jRdSource2Backup;
	}

	/**
	 * This method initializes jRdSource2Target	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRdSource2Target() {
		// Copy mode. It needs both addresses but no backup directory, so selecting it disables the
		// directory controls and enables all five steps; deselecting restores those controls.
		if (jRdSource2Target == null) {
			jRdSource2Target = new JRadioButton();
			jRdSource2Target.setText("Copy databases from source CryptoServer to target CryptoServer");
			jRdSource2Target.setSelected(false);
			jRdSource2Target.addItemListener(new ItemListener()
        	{
        	    public void itemStateChanged(ItemEvent event0) {
        	        if(jRdSource2Target.isSelected())
        	        { 
        	        	jTxtBackupDir.setEnabled(false);
        	        	jBtDirPath.setEnabled(false);
        	        	FillSourceTable(strSourceDBName);
        	            jLabAvailFiles.setText(strInfoSource1);
        	            jLabTargetFiles.setText(strInfoTarget1);
        	            CleanTargetTable();
        	    		jLabStep1.setEnabled(true);
        	    		jLabStep2.setText("2. ADMIN Login (Source)");
        	    		jLabStep2.setEnabled(true);
        	    		jLabStep3.setEnabled(true);
        	    		jLabStep4.setEnabled(true);
        	    		jLabStep5.setEnabled(true);
        	        }
        	        else
        	        {
        	        	jTxtBackupDir.setEnabled(true);
        	        	jBtDirPath.setEnabled(true);
        	        }
        	    }
        	});
		}
		return jRdSource2Target;
	}

	
	/**
	 * Restore mode. The left table lists .db files from the backup directory instead of a device,
	 * so the source box is disabled; step 2 becomes the target login.
	 */
	private JRadioButton getJRdTargetCS() {
		if (jRdBackup2Target == null) {
			jRdBackup2Target = new JRadioButton();
			jRdBackup2Target.setText("Restore databases from backup directory to target CryptoServer");
			jRdBackup2Target.addItemListener(new ItemListener()
        	{
        	    public void itemStateChanged(ItemEvent event0) {
        	        if(jRdBackup2Target.isSelected())
        	        {
        	        	jCbSourceAddr.setEnabled(false);
        	        	ShowDBFiles();
        	            jLabAvailFiles.setText(strInfoSource2);
        	            jLabTargetFiles.setText(strInfoTarget1);
        	            CleanTargetTable();
        	    		jLabStep1.setEnabled(true);
        	    		jLabStep2.setText("2. ADMIN Login (Target)");
        	    		jLabStep2.setEnabled(true);
        	    		jLabStep3.setEnabled(false);
        	    		jLabStep4.setEnabled(false);
        	    		jLabStep5.setEnabled(false);
        	        }
        	        else { jCbSourceAddr.setEnabled(true); }
        	    }
        	});
		}
		return jRdBackup2Target;
	}
	
	
	/**
	 * This method initializes jTxtBackupDir	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTxtBackupDir() {
		if (jTxtBackupDir == null) {
			jTxtBackupDir = new JTextField();
		}
		return jTxtBackupDir;
	}

	/**
	 * This method initializes jCbTargetAddr	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJCbTargetAddr() {
		// Starts disabled because the default mode has no target device; the radio listeners
		// enable and disable it.
		if (jCbTargetAddr == null) {
			jCbTargetAddr = new JComboBox(); 
			jCbTargetAddr.setEditable(true);
			jCbTargetAddr.setEnabled(false);
			jCbTargetAddr.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e) {
													// A blank or whitespace-only entry is ignored, so
													// clearing the editable field does not change the
													// stored target.
													if(jCbTargetAddr.getSelectedItem().toString().trim().length()==0) return;
													strTargetAddr = jCbTargetAddr.getSelectedItem().toString();
													// Only modes that write to a target switch the main
													// window to the chosen device; in export mode the
													// address is just stored.
													if(jRdBackup2Target.isSelected() || jRdSource2Target.isSelected())
														SetNewDevice(strTargetAddr);
												}
											});
		}
		return jCbTargetAddr;
	}

	/**
	 * This method initializes jCbSourceAddr	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJCbSourceAddr() {
		// Editable, so the user can type an address that the settings do not list.
		if (jCbSourceAddr == null) {
			jCbSourceAddr = new JComboBox();
			jCbSourceAddr.setEditable(true);
			jCbSourceAddr.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													if(jCbSourceAddr.getSelectedItem().toString().trim().length()==0) return;
													if(b_start == false) return;
													// A new source invalidates the picks made so far, so
													// the right table is cleared before the new listing
													// is started.
													CleanTargetTable();
													FillSourceTable(strSourceDBName);
												}
											});
		}
		return jCbSourceAddr;
	}
	
	/**
	 * Fills both address boxes with the same items: the current device first, then every other
	 * address from the settings. Example: current "A" and list "C;;A;;B" sort to [A, B, C], and
	 * the boxes get A, B, C.
	 */
	private void init_addr_cb()
	{
		String addresses="", saddr="";
		int i1=0;
			
		saddr = ini.GetCSCurrentDevice();
		jCbSourceAddr.removeAllItems(); jCbTargetAddr.removeAllItems();
		jCbSourceAddr.addItem(makeObj(saddr));
		jCbTargetAddr.addItem(makeObj(saddr));
		addresses = ini.GetCSDeviceList();

		// An empty list string splits into one empty entry, which is added as a blank item unless
		// the current device is blank too; the combo listeners ignore blank selections.
		String[] addr = addresses.split(";;");
		int len = addr.length;
		Arrays.sort(addr);
	
		for(i1=0; i1<len; i1++)
		{
			// Skips the current device, which is already the first item.
			if(saddr.compareTo(addr[i1])==0) continue;
			jCbSourceAddr.addItem(makeObj(addr[i1]));
			jCbTargetAddr.addItem(makeObj(addr[i1]));
		}		
	}
	/**
	 * This method initializes jBtDirPath	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtDirPath() {
		if (jBtDirPath == null) {
			jBtDirPath = new JButton();
			jBtDirPath.setText("...");
			jBtDirPath.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e)
												{
													// The path dialog starts at the saved backup path,
													// and its result becomes the new strBackupDir.
													strBackupDir = tools.ShowSelectPathDlg(CloneWizard.this,"CryptoServer Database Backup Directory",ini.GetDBBackupFilePath());

													if(strBackupDir == "") return;
													// Saving the path lets the next wizard start from
													// this directory, since the constructor reads it
													// back.
													ini.SetDBBackupFilePath(strBackupDir);
													jTxtBackupDir.setText(strBackupDir);
													// In restore mode the left table shows this
													// directory's files, so it is reloaded.
													if(jRdBackup2Target.isSelected())
														ShowDBFiles();
												}
											});
		}
		return jBtDirPath;
	}

	/**
	 * This method initializes jBtAddAll	
	 * 	
	 * @return javax.swing.JButton	
	 */  
	private JButton getJBtAddAll() {
		if (jBtAddAll == null) {
			jBtAddAll = new JButton();
			jBtAddAll.setText("Add All >>");
			jBtAddAll.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Replaces the right table with every source row, in order; clearing first
					// keeps names from being listed twice.
					int rowCount = model_source.getRowCount(); 
					CleanTargetTable();
					for(int i=0; i < rowCount; i++)
				    {
				    	rowData[0] = jTabSource.getValueAt(i,0).toString();
				    	model_target.addRow(rowData);
		            }
				}
			});
		}
		return jBtAddAll;
	}

	/**
	 * This method initializes jBtAdd	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtAdd() {
		if (jBtAdd == null) {
			jBtAdd = new JButton();
			jBtAdd.setText("Add >>");
			// Appends each selected source name that the right table does not already hold.
			// Example: source [a.db, b.db] both selected and target [b.db] give target [b.db,
			// a.db].
			jBtAdd.addActionListener(new ActionListener(){
													public void actionPerformed(ActionEvent e)
													{
												        boolean b_compare = false;

														ListSelectionModel lsm = jTabSource.getSelectionModel();
														//Source Table  
												        int rowCount = model_source.getRowCount();

												        for(int i=1 ; i<=rowCount ; i++)
												        {
												        	if(lsm.isSelectedIndex(i-1))
												        	{	
												        		// Target Table
														        int rowCount1 = model_target.getRowCount();
												        		Object [] srow= new Object[1];  
														        Object [] trow= new Object[1]; 
														        srow[0] = jTabSource.getValueAt(i-1,0).toString(); //source entry
														        // Linear scan of the current target rows; the match
														        // result decides whether the source name is
														        // appended.
														        for(int i1=1 ; i1<=rowCount1 ; i1++)		
														        {
														        	trow[0] = jTabTarget.getValueAt(i1-1,0).toString(); //target entry
														        	b_compare = srow[0].equals(trow[0]);
														        	if(b_compare)  
														        	{
														        		b_compare = true;
														        		break;
														        	}
														        	else b_compare = false;
														        }
														        if(!b_compare)  
														        {
														        	model_target.addRow(srow);
														        	
														        }
												        	} 
												        }											        
													}
											});
		}
		return jBtAdd;
	}

	/**
	 * This method initializes jBtRemove	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtRemove() {
		if (jBtRemove == null) {
			jBtRemove = new JButton();
			jBtRemove.setText("Remove");
			jBtRemove.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e)
												{
													// Target Table
													ListSelectionModel lsm = jTabTarget.getSelectionModel();
													int rowCount = model_target.getRowCount();  

													// Removes the selected target rows. After a removal
													// JTable shifts its selection with the rows, so the
													// counter steps back to test the row that moved into
													// the freed index.
													for(int i=1 ; i<=rowCount ; i++)
													{
														if(lsm.isSelectedIndex(i-1))
												        	{	
												        	model_target.removeRow(i-1);
												        	i = i - 1;
												        	}
												    }
												}
											});
		}
		return jBtRemove;
	}

	/**
	 * This method initializes jBtRemoveAll	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtRemoveAll() {
		if (jBtRemoveAll == null) {
			jBtRemoveAll = new JButton();
			jBtRemoveAll.setText("Remove All");
			jBtRemoveAll.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													// Clears every picked name.
													CleanTargetTable();
												}
											});
		}
		return jBtRemoveAll;
	}

	/**
	 * This method initializes jBtCancel 
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtCancel()
	{	
		if(jBtCancel==null)
		{
		    jBtCancel = new JButton();
		    jBtCancel.setText("Close");
		    jBtCancel.addActionListener(new ActionListener()
		    {
	            // Disposes the dialog; Escape only hides it.
	            public void actionPerformed(ActionEvent actionEvent0) { dispose(); }
		    });
		}
		return jBtCancel;
	}			

	/**
	 * This method initializes jBNext 
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBNext()
	{	
		if(jBtNext==null)
		{
		    jBtNext = new JButton();
		    jBtNext.setText("Execute");
		    jBtNext.setEnabled(true);
		    jBtNext.addActionListener(new ActionListener()
		    {
	            public void actionPerformed(ActionEvent actionEvent0)
	            {
	            	String msg="No entry for Target CryptoServer in Settings section";
	            	
	            	// Snapshots the right table into strSelDBs; the transfer methods read that
	            	// array, not the table.
	            	int selected_rows = ReadTargetTable();
	            	if(selected_rows>0)
	            	{	
	            		// Export needs the login flag. The login dialog is modal, so the flag is
	            		// checked again after it closes, because the user may close it without
	            		// logging in.
	            		if(jRdSource2Backup.isSelected())
	            		{ 
			            	strSourceAddr = jCbSourceAddr.getSelectedItem().toString();
			            	if(!Global.b_22000000_login) 
			            	   UserLogin("Login User for Source CryptoServer (" + strSourceAddr + ")");
			            	if(!Global.b_22000000_login)
			            	{
			            		tools.DisplayErrorMsg(CloneWizard.this,"Invalid login state (necessary: 22000000)");
			            		return;
			            	}			            	
			            	ExportDatabases();
	            		}
	            		else if(jRdBackup2Target.isSelected())
	            		{
	            			// Restore runs its own login inside ImportDatabases and here only
	            			// checks that a target address was entered.
	            			strTargetAddr = jCbTargetAddr.getSelectedItem().toString();
	            			if(strTargetAddr.length()<=0)
	            			{
	            				tools.DisplayInfOptMsg(CloneWizard.this,msg);
	            				return;
	            			}
	            			ImportDatabases();
	            		}
	            		else 
	            		{
		            		// Copy mode checks only the target address here; CloningProcess checks
		            		// both addresses.
		            		strTargetAddr = jCbTargetAddr.getSelectedItem().toString();
	            			if(strTargetAddr.length()<=0)
	            			{
	            				tools.DisplayInfOptMsg(CloneWizard.this,msg);
	            				return;
	            			}
							try {
								CloningProcess();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}	
	            		}	
	            		
	            	}	
	            	else tools.DisplayInfOptMsg(CloneWizard.this,"No database(s) selected");
	            }			
		    });
		    
		}
		return jBtNext;
	}			
	/**
	 * This method initializes jSpTarget	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJSpTarget() {
		if (jSpTarget == null) {
			jSpTarget = new JScrollPane();
			jSpTarget.setViewportView(getJTabTarget());
		}
		return jSpTarget;
	}

	/**
	 * This method initializes jTabTarget	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTabTarget() {
		if (jTabTarget == null) {

			jTabTarget = new JTable(model_target);
			jTabTarget.setRowHeight(20);
			jTabTarget.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {	
													if(evt.getClickCount() > 1 )
													{
														// Target Table
														ListSelectionModel lsm = jTabTarget.getSelectionModel();
														int rowCount1 = model_target.getRowCount();  
	            										// Double-click removes the selected rows, walking
	            										// from the last row down so that each removal leaves
	            										// the rows still to be checked at their indices.
	            										for(int i1=rowCount1 ; i1>=1 ; i1--)
														{
													        if(lsm.isSelectedIndex(i1-1))
													        	{	
													        		model_target.removeRow(i1-1);
										            			}
														}	
													}
												}	
											}); 
			// centered text
	        ((JLabel)jTabTarget.getDefaultRenderer(Object.class)).setHorizontalAlignment(JTextField.CENTER);
	        jTabTarget.getTableHeader().setReorderingAllowed(false);
		}
		return jTabTarget;
	}

	/**
	 * This method initializes jSPSource	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJSPSource() {
		if (jSPSource == null) {
			jSPSource = new JScrollPane();
			jSPSource.setViewportView(getJTabSource());
		}
		return jSPSource;
	}

	/**
	 * This method initializes jTabSource	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTabSource() {
		if (jTabSource == null) {
			jTabSource = new JTable(model_source);
			jTabSource.setRowHeight(20);
			jTabSource.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
												// Double-click does the same as the Add button: each
												// selected source name is appended unless the right
												// table already has it.
												if(evt.getClickCount() > 1 )
												{
											        boolean b_compare = false;

													ListSelectionModel lsm = jTabSource.getSelectionModel();
													//Source Table  
											        int rowCount = model_source.getRowCount();

											        for(int i=1 ; i<=rowCount ; i++)
											        {
											        	if(lsm.isSelectedIndex(i-1))
											        	{	
											        		// Target Table
													        int rowCount1 = model_target.getRowCount();
											        		Object [] srow= new Object[1];  
													        Object [] trow= new Object[1]; 
													        srow[0] = jTabSource.getValueAt(i-1,0).toString(); //source entry
													        for(int i1=1 ; i1<=rowCount1 ; i1++)		
													        {
													        	trow[0] = jTabTarget.getValueAt(i1-1,0).toString(); //target entry
													        	b_compare = srow[0].equals(trow[0]);
													        	if(b_compare)  
													        	{
													        		b_compare = true;
													        		break;
													        	}
													        	else b_compare = false;
													        }
													        if(!b_compare)  
													        {
												        	    model_target.addRow(srow);
													        }
											        	} 
											        }											        
												}
											}	
											}); 
			// centered text
	        ((JLabel)jTabSource.getDefaultRenderer(Object.class)).setHorizontalAlignment(JTextField.CENTER);
	        jTabSource.getTableHeader().setReorderingAllowed(false);
		}
		return jTabSource;
	}

	
	public void ShowLeftListResult()
	{
		int pos=0, index=0;
		String[] sources;
		
		// Does not clear the source table; FillSourceTable and ShowDBFiles clear it before a
		// listing reaches this method.
		if(!b_start)  return; //not while the dialog is being built
		sources = strSourceFW.split("\n");		
		
		for(int i=0; i<sources.length; i++)
		{
				// Keeps each line that contains ".db" and cuts out the text between the first
				// backslash and the end of ".db". Example: "dir\Keys.db 1024" gives index 8 and
				// pos 4, so the row is "Keys.db".
				index = sources[i].indexOf(".db");
				if(index!=-1)
				{
					
					// With no backslash, indexOf returns -1 and pos becomes 0, so the whole prefix
					// up to ".db" is kept; this is the case for the plain names built by
					// ShowDBFiles.
					pos = sources[i].substring(0,index+3).indexOf("\\")+1;
					rowData[0] = sources[i].substring(pos,index+3);
					
					// These four names are never offered for selection, whether the listing comes
					// from a device or from the backup directory.
					if((rowData[0].toString().compareTo("MBK.db")!=0) && (rowData[0].toString().compareTo("VMBK1.db")!=0) && (rowData[0].toString().compareTo("sess_obj.db")!=0) && (rowData[0].toString().compareTo("KUUREG.db")!=0))
					model_source.addRow(rowData);
				}
			}
	}
	

	/**
	 * Removes rows from the last to the first, which always leaves the table empty.
	 */
	private void CleanTargetTable()
	{
		int rowCount = model_target.getRowCount();  
		while(rowCount > 0)
        {
        	model_target.removeRow(rowCount-1);
        	rowCount = rowCount - 1;
        }
	}
	
	private void CleanSourceTable()
	{
		int rowCount = model_source.getRowCount();  
		while(rowCount > 0)
        {
        	model_source.removeRow(rowCount-1);
        	rowCount = rowCount - 1;
        }
	}
	
	public void FillSourceTable(String strText)
	{
		// After clearing, rowCount is always 0, so only b_first decides whether the column is
		// added; strText matters on the first call only.
		CleanSourceTable();
		int rowCount = model_source.getRowCount();  
		
		if(b_first==true && rowCount==0)
	 	{    			
			model_source.addColumn(strText);
			b_first=false;
		}
		strSourceAddr = jCbSourceAddr.getSelectedItem().toString();
		// The flag is true only while the main window's device box is set, so any code that reads
		// it can tell this update comes from the wizard.
		Global.b_UpdateCBCSAddr = true;
    	admin.jCbStatCSAddr.setSelectedItem(makeObj("Device: " + strSourceAddr));    		
    	Global.b_UpdateCBCSAddr = false;
		String strCurAddr = strSourceAddr;
		// An empty source address shows an error and starts no listing; the source table stays
		// cleared.
		if(strCurAddr.length()==0)
		{
			tools.DisplayErrorMsg(CloneWizard.this,"Invalid source address");
			return;
		}
		// File mode: CSCheckModules will list the source's files and then fill the left table.
		b_ShowModulesActive = false;
		// The string must match the public method's name, so renaming the method means changing
		// this string as well.
		tools_thread.SetMethodForThread(CloneWizard.this, "CSCheckModules");
	}	
		
	/**
	 * Reads the source device's listing into strSourceFW, and first, in module mode, the target's
	 * active modules into strTargetFW. Every return path calls waitEnd, and b_error tells whether
	 * a step failed.
	 */
	public void CSCheckModules()
	{
		String strRet="";
		
//1. Target CryptoServer FW ermitteln (on selcted Modules Tab "Active").....
		tools_thread.waitStart();		
		
		if(b_ShowModulesActive)
		{
			CSJApi.CSClose();
			if(Global.strCurrentCSAddr != strTargetAddr)
			{	
				strRet = CSJApi.CSOpen(strTargetAddr);
				// A device answer counts as failed when it begins with "Error"; the recorded
				// connection is cleared so the next caller opens a fresh one.
				if(strRet.indexOf("Error")==0)
				{
					Global.strCurrentCSAddr = "";
					tools_thread.waitEnd();
					tools.DisplayErrorMsg(CloneWizard.this,"Cannot get connection to target CryptoServer");
					b_error=true;
					return;
				}
			}
			Global.strCurrentCSAddr = strTargetAddr;
			strTargetFW = CSJApi.CSListModulesActive();  					
			if(strTargetFW.indexOf("Error")==0)
			{	
				tools_thread.waitEnd();
				tools.DisplayErrorMsg(CloneWizard.this,"List Firmware command to target CryptoServer failed");
				b_error= true;
				return;
			}	
		}
		
//2. Source CryptoServer FW ermitteln (on selcted Modules Tab "Active").....		
		if(Global.strCurrentCSAddr.compareTo(strSourceAddr)!=0)
		{	
			CSJApi.CSClose();
			strRet = CSJApi.CSOpen(strSourceAddr);
			if(strRet.indexOf("Error")==0)
			{
				Global.strCurrentCSAddr = "";
				tools_thread.waitEnd();  
				tools.DisplayErrorMsg(CloneWizard.this,"Cannot get connection to source CryptoServer");
				b_error=true;
				return;
			}
		}
		Global.strCurrentCSAddr = strSourceAddr;
		// Module mode compares firmware and file mode lists databases; the same field receives
		// either kind of listing.
		if(b_ShowModulesActive) strSourceFW = CSJApi.CSListModulesActive();
		else strSourceFW = CSJApi.CSListFiles();						
		if(strSourceFW.indexOf("Error")==0)
		{	
			tools_thread.waitEnd();
			tools.DisplayErrorMsg(CloneWizard.this,"List Firmware/Files command to source CryptoServer failed");
			b_error=true;
			return;
		}	
		b_error=false;
		
		if(b_ShowModulesActive)
		{
		//	wait until the thread is interrupted
			try {
				// In module mode the thread stays here in 3-second sleeps until it is interrupted;
				// only then does it end the wait state.
				while(true)
					Thread.sleep(3000);
			}
			catch(InterruptedException e)
			{
				// Restores the interrupt flag that catching the exception cleared, so the thread's
				// owner can still see it.
				Thread.currentThread().interrupt();
				tools_thread.waitEnd();
				return;
			}
		}
		else
		{	
			// File mode: the parsed listing fills the left table before the wait state ends.
			ShowLeftListResult();
			tools_thread.waitEnd();
			return;
		}
	}
	
	public void FillTargetTable(String strText)
	{
		CleanTargetTable();
		// Every call adds one more column; the constructor is its only caller.
		model_target.addColumn(strText);	
	}
	
	public int ReadTargetTable()
	{
		int selected_rows = model_target.getRowCount();  
		// The array size equals the right table's row count, so an empty table yields an empty
		// array and a count of 0.
		strSelDBs = new String[selected_rows];		    			
		
		for(int i=0; i<selected_rows; i++)
			strSelDBs[i] = jTabTarget.getValueAt(i,0).toString();		
	
		return selected_rows;
	}
	
	/**
	 * Wraps a string so that combo boxes display it and getSelectedItem().toString() returns it
	 * unchanged. Each call makes a new object, and two wrappers of the same text are not equal.
	 */
	private Object makeObj(final String item){return new Object(){public String toString(){return item;}};}
	
	private void ShowDBFiles()
	{
		String strLocalPath = jTxtBackupDir.getText(); 
		strSourceFW = "";
		int dbcount;
		
		ArrayList<File> stmp = new ArrayList<File>();
		File dlfdir = new File(strLocalPath);
	    // listFiles returns null when the path is not a readable directory; the method then
	    // returns and leaves the left table as it was.
	    File[] files = dlfdir.listFiles(new FileNameFilter(".db")); 
	    if(files!=null) dbcount=files.length; else return;		
	    
		for(int i=0; i<dbcount; i++) stmp.add(files[i]);
		for(File file : stmp)
		{
			try {
				// Builds the same newline-separated form that ShowLeftListResult parses from a
				// device listing, using the file name after the path is resolved.
				strSourceFW += file.getCanonicalFile().getName() + "\n";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Cleared here because ShowLeftListResult only appends.
		CleanSourceTable();
		ShowLeftListResult();
	}		
	
	public void ImportDatabases() {
		strBackupDir = jTxtBackupDir.getText();
		// An empty directory field stops the restore before any login.
		if(strBackupDir.length()==0)
		{
			tools.DisplayInfoMsg(CloneWizard.this,"Invalid entry for Backup directory");
			return;
		}
		
		// Prompts for login only when the flag is not already set; the modal dialog blocks, and
		// the flag is read again afterwards.
		if(!Global.b_22000000_login)
			UserLogin("Login User for Target CryptoServer (" + strTargetAddr + ")");	
		if(!Global.b_22000000_login)
		{
			tools.DisplayErrorMsg(CloneWizard.this,"Invalid login state (necessary: 22000000)");
			return;
		}
	
		// The import itself runs on tools_thread and reads strSelDBs and strBackupDir.
		tools_thread.SetMethodForThread(CloneWizard.this, "CSImportDBs");
	}	
	
	public void CSImportDBs()
	{
		int i1 = 0;
	
		String strRet="", strImported="";
		
		boolean b_success = false;
		String out_title= "Database Import", success = "Imported Databases";
	
		tools_thread.waitStart();
	
		// Imports each picked file from the backup directory, joined with "/". An empty answer
		// counts as success and is added to the summary.
		for(i1=0; i1<strSelDBs.length; i1++)
		{
			strRet = CSJApi.CSImpDatabase(strBackupDir +"/"+ strSelDBs[i1]);
	                
			if(strRet.indexOf("B906C001")!=-1)    //there are no CryptoServer database entries
			    tools.DisplayInfoMsg(CloneWizard.this,"There are no CryptoServer database entries in --- "+ strSelDBs[i1] + " --- !");
			else if(strRet.compareTo("")==0){
							strImported += "      - "+strSelDBs[i1]+"\r\n";
							b_success = true;}
			else //Import error
			{   
				tools_thread.waitEnd();
	        	// This error shows a message and the loop goes on to the next file; any other
	        	// failure asks whether to continue, and "No" stops the loop.
	        	if(strRet.indexOf("B0870024")!=-1)    //MBK is not available in HSM
				    tools.DisplayErrorMsg(CloneWizard.this,"There is no MBK in target CryptoServer available!\r\nCryptoServer cannot decrypt a MBK encrypted database file.");
				else 
				{	
					if(tools.DisplayYesNoMsg(CloneWizard.this,"Cannot import --- "+strSelDBs[i1]+" --- database!\r\n" + strRet + "\r\nDo you want to continue?")!=JOptionPane.YES_OPTION) break;        
		  		}
			}
		} //import database
	    
		tools_thread.Sleep(100);
		tools_thread.waitEnd();
		
	    // The summary appears only when at least one file was imported. Example: with a.db
	    // imported and b.db failing, it lists only "- a.db".
	    if(b_success) tools.DisplayOutput(CloneWizard.this,  out_title, success, strImported);
	}			

	
	public void ExportDatabases() {
		strBackupDir = jTxtBackupDir.getText();
		if(strBackupDir.length()==0)
		{
			tools.DisplayInfoMsg(CloneWizard.this,"Invalid entry for Backup directory");
			return;
		}
		// The trailing "/" lets CSExportDBs join the directory and file name for the overwrite
		// check.
		strBackupDir += "/";
		tools_thread.SetMethodForThread(CloneWizard.this, "CSExportDBs");
	}	
	
	public void CSExportDBs()
	{
		int i1 = 0;
		
		String strRet="", strExported="";
		
		boolean b_success = false;
		String out_title= "Database Export", success = "Exported Databases";
		
		tools_thread.waitStart();
		// Cleared at the start and set only when the loop ends by finishing or by "No", not on the
		// early return below.
		b_back_thr_ended=false;
  
		for(i1=0; i1<strSelDBs.length; i1++) //export database
	    {
	       	// Files for which tools.FileOverwrite returns false are skipped without an export
	       	// attempt.
	       	if(tools.FileOverwrite(CloneWizard.this, strBackupDir + strSelDBs[i1]))
	       	{
				strRet = CSJApi.CSExpDatabase(strBackupDir, strSelDBs[i1]);
				if(strRet.compareTo("")==0) 
				{
					strExported += "      - "+strSelDBs[i1]+"\r\n";
					b_success = true;
				}
				else //Export error
				{   
					tools_thread.waitEnd();
		        	// This error ends the whole export at once, so no summary is shown and
		        	// b_back_thr_ended stays false.
		        	if(strRet.indexOf("B0870024")!=-1)    //MBK is not available in HSM
		        	{
					    tools.DisplayErrorMsg(CloneWizard.this,"There is no MBK in source CryptoServer available!\r\nCryptoServer cannot create a MBK encrypted database file.");
					    tools_thread.waitEnd();
					    return;
		        	}
					if(tools.DisplayYesNoMsg(CloneWizard.this,"Cannot export --- "+strSelDBs[i1]+" --- database!\r\n" + strRet + "\r\nDo you want to continue?")!=JOptionPane.YES_OPTION) break;        
				   }
	       	}
	   } 
	    
		tools_thread.Sleep(800);
		tools_thread.waitEnd();
		
	    if(b_success) tools.DisplayOutput(CloneWizard.this,  out_title, success, strExported);	
	    b_back_thr_ended=true;
	    tools_thread.waitEnd();
	}
	
	public void UserLogin(String strTitle)
	{
		// The wizard is passed so the login dialog can refer to it. Because the dialog is modal,
		// this call returns only after it closes, which is what the callers' second flag check
		// relies on.
		UserLogin login = new UserLogin(admin, strTitle, this);
	    login.setLocationRelativeTo(this);
	    login.setModal(true);
	    login.pack();
	    login.setVisible(true);
	}
	
	public void SetNewDevice(String strAddr)
	{		
		strCSAddress = strAddr;
		
		// No switch is needed when this address already holds the connection.
		if(Global.strCurrentCSAddr == strAddr) return;
		
    	// The main window's device box is updated inside the flag window, in the same way as in
    	// FillSourceTable.
    	Global.b_UpdateCBCSAddr = true;
		this.admin.jCbStatCSAddr.setSelectedItem(makeObj("Device: " + strAddr));
		Global.b_UpdateCBCSAddr = false;
		
		// A separate CSThread applies the new address under the "SettingsAddr" task and receives
		// this wizard.
		new CSThread(admin, this, "SettingsAddr").start(); //Set new target CryptoServer
	}	

	public int CompareModules()
	{
		String strAddrText="", strMsg="";
		
	// Both listings are trimmed and compared as whole strings, so any difference in a module or
	// its state counts as a mismatch.
	strSourceFW = strSourceFW.trim();
	strTargetFW = strTargetFW.trim();
	strMsg="Firmware comparison\r\n";
	strAddrText = "Source CS ("+strSourceAddr +") --> " + "Target CS ("+strTargetAddr +")\r\n\r\n";

	if(strSourceFW.compareTo(strTargetFW)!=0) 
	{
		strMsg += strAddrText + "The firmware or the firmware state of the target CryptoServer is different to the source CryptoServer!\r\nDo you want to continue?";
		// Returns -1 unless the user answers Yes; 0 means cloning may go on, whether the listings
		// matched or the user chose to continue anyway.
		if(tools.DisplayYesNoMsg(CloneWizard.this, strMsg)!=JOptionPane.YES_OPTION) return -1;
		return 0;
	}			
	
	strMsg += "Source CS ("+strSourceAddr +") == " + "Target CS ("+strTargetAddr +")\r\n\r\nOK!";
	tools.DisplayInfoMsg(CloneWizard.this,strMsg);
	return 0;
	}
	
	public void CloningProcess() throws InterruptedException
	{
		strSourceAddr = jCbSourceAddr.getSelectedItem().toString();
		strTargetAddr = jCbTargetAddr.getSelectedItem().toString();
		
		if(strSourceAddr.length()==0)
		{
			tools.DisplayErrorMsg(CloneWizard.this,"Invalid source address");
			return;
		}
		if(strTargetAddr.length()==0)
		{
			tools.DisplayErrorMsg(CloneWizard.this,"Invalid target address");
			return;
		}

		// Copies go through the user's home directory. Example: home "/home/u" exports to
		// directory "/home/u//", and the import joins that prefix, "//" and the name.
		strBackupDir = System.getProperty("user.home");
		strBackupDir +="//";
		tools_thread.SetMethodForThread(CloneWizard.this, "CSDBCloning");

	}	
	
	/**
	 * Copy mode. It reads the target's and then the source's active modules, compares them,
	 * exports the picked databases from the source to temporary files, reconnects to the target,
	 * runs the time and key dialogs, and imports and deletes each file.
	 */
	public void CSDBCloning()
	{
		int i1 = 0;
		
		String strRet="", strImportFile="";
		
		boolean b_success = false;
		
		String out_title= "Database Export";
		String success = "Successful export of the following databases:\r\n\r\n";
		
		tools_thread.waitStart();
 
		// The target is listed first, so the connection ends on the source, which is where the
		// export needs it.
		if(Global.strCurrentCSAddr != strTargetAddr)
		{
			CSJApi.CSClose();
			strRet = CSJApi.CSOpen(strTargetAddr);
			if(strRet.indexOf("Error")==0)
			{
				Global.strCurrentCSAddr = "";
				tools_thread.waitEnd();
				tools.DisplayErrorMsg(CloneWizard.this,"Cannot get connection to target CryptoServer");
				return;
			}
		}
		Global.strCurrentCSAddr = strTargetAddr;
		strTargetFW = CSJApi.CSListModulesActive();  		
		if(strTargetFW.indexOf("Error")==0)
		{	
			tools_thread.waitEnd();
			tools.DisplayErrorMsg(CloneWizard.this,"List Firmware command to target CryptoServer failed");
			return;
		}
	
		if(Global.strCurrentCSAddr != strSourceAddr)
		{	
			CSJApi.CSClose();
			strRet = CSJApi.CSOpen(strSourceAddr);
			if(strRet.indexOf("Error")==0)
			{
				Global.strCurrentCSAddr = "";
				tools_thread.waitEnd();
				tools.DisplayErrorMsg(CloneWizard.this,"Cannot get connection to source CryptoServer");
				return;
			}
		}
		Global.strCurrentCSAddr = strSourceAddr;
		strSourceFW = CSJApi.CSListModulesActive();  		
		if(strSourceFW.indexOf("Error")==0)
		{	
			tools_thread.waitEnd();
			tools.DisplayErrorMsg(CloneWizard.this,"List Firmware command to source CryptoServer failed");
			return;
		}
		// The wait state ends before CompareModules, whose message box needs user input.
		tools_thread.waitEnd();


		if(CompareModules() == 0)
		{
		tools_thread.waitEnd();
			
		// Logs in to the source only when the flag is not yet set; after the modal dialog there is
		// a short pause and the flag is checked again.
		if(!Global.b_22000000_login)
		{
			UserLogin("User login for Source CryptoServer (" + strSourceAddr + ")");
			tools_thread.Sleep(300);
		}
		
        if(!Global.b_22000000_login)
        {	
    		tools.DisplayErrorMsg(CloneWizard.this,"Invalid login state (necessary: 22000000)");
    		return;
    	}
        //export database
        for(i1=0; i1<strSelDBs.length; i1++)
        {
			// Exports each file to the temporary directory; the first failure shows an error and
			// ends the whole copy, so nothing is imported.
			strRet = CSJApi.CSExpDatabase(strBackupDir, strSelDBs[i1]);						
			if(strRet.compareTo("")==0) 
			{
				success = success + "      - "+strSelDBs[i1]+"\r\n"; 
				b_success = true;
				continue;
			}
			tools_thread.waitEnd();
			tools.DisplayErrorMsg(CloneWizard.this,"Cannot export --- "+strSelDBs[i1]+" --- database!\r\n" + strRet);
		    return;
		} //export database
        
		tools_thread.Sleep(100);
		CSJApi.CSClose();		
		// The target is opened again after the export; a failed open skips every later step and
		// shows the connection error at the end of the method.
		if(CSJApi.CSOpen(strTargetAddr).indexOf("Error")!=0)
		{
			// Unlike the source login, this dialog is shown every time, because the flag may still
			// reflect the source session.
			UserLogin("User login for Target CryptoServer (" + strTargetAddr + ")");
			
		    if(!Global.b_22000000_login)
		    {
		    	tools.DisplayErrorMsg(CloneWizard.this,"Invalid login state (necessary: 22000000)");
		    	return;
		    }			
			//set the time, then MBK key import
			Global.b_Group6_Level2 = true;
			Global.b_ClockActive = true;
			DateTime jdlg = new DateTime(admin, strTargetAddr);
		    jdlg.setLocationRelativeTo(this);
		    jdlg.setModal(true);
		    jdlg.setVisible(true);
		    Global.b_ClockActive = false;
		    jdlg.setVisible(false);
		    admin.repaint();
		    
		    // The modal key dialog for the target opens after the time dialog; the imports start
		    // only after it closes.
		    MBKRemoteMgmt mdlg = new MBKRemoteMgmt(admin, strTargetAddr);		    
			mdlg.setLocationRelativeTo(this);
			mdlg.setModal(true);
			mdlg.pack();
	        mdlg.setVisible(true);		
			
			b_success = false;
			success="Source CS ("+strSourceAddr +") --> " + "Target CS ("+strTargetAddr +")\r\n\r\n";
        	        
        	for(i1=0; i1<strSelDBs.length; i1++)
        	{
        		// Each temporary file is handed to tools.DeleteFile right after its import
        		// attempt, whatever the result.
        		strImportFile = strBackupDir + "//" + strSelDBs[i1];
        		strRet = CSJApi.CSImpDatabase(strImportFile);
        		tools.DeleteFile(strImportFile);
        		if(strRet.indexOf("B906C001")!=-1)    //there are no CryptoServer database entries
        		    tools.DisplayInfoMsg(CloneWizard.this,"There are no CryptoServer database entries in --- "+ strSelDBs[i1] + " --- !");
				else if(strRet.compareTo("")==0) {success+= "      - "+strSelDBs[i1]+"\r\n"; b_success = true;}
				else //Import error
				{   
					tools_thread.waitEnd();
		        	if(strRet.indexOf("B0870024")!=-1)    //MBK is not available in HSM
					    tools.DisplayErrorMsg(CloneWizard.this,"There is no MBK in target CryptoServer available!\r\nCryptoServer cannot decrypt a MBK encrypted database file.");
					else 
					{	
						if(tools.DisplayYesNoMsg(CloneWizard.this,"Cannot import --- "+strSelDBs[i1]+" --- database!\r\n" + strRet + "\r\nDo you want to continue?")!=JOptionPane.YES_OPTION) break;        
			  		}
				}
        	} //import database
        	tools_thread.Sleep(100);
        	tools_thread.waitEnd();
        	if(b_success) tools.DisplayOutput(CloneWizard.this,  out_title, "Exported Databases", success);
		}
		else
		{
			Global.strCurrentCSAddr = "";
			tools_thread.waitEnd();
			tools.DisplayErrorMsg(CloneWizard.this,"Cannot get connection to target CryptoServer");
		}
		}
		else tools_thread.waitEnd();
	}
	
	public void RefreshStatusBar(String strAnswer)
	{
		// An answer that starts with "Error" means no connection, and every status field is reset
		// to dashes.
		if(strAnswer.indexOf("Error")==0)
			open_failed = true;
		else			
			open_failed = false;
		if(!open_failed)
		{
			b_bootloader = tools.GetBootloaderMode(strAnswer);
			b_maintenance = tools.GetMaintenanceMode(strAnswer);
			// A temperature of -1 means none was parsed: the field shows "---" and keeps its
			// colour.
			temp = tools.GetCSTemperatureValue(strAnswer);
			if(temp==-1)	
				strCSTemp = "Temp.: ---";
			else strCSTemp = "Temp.: " + tools.GetCSTemperature(strAnswer,0) + "   " + tools.GetCSTemperature(strAnswer,1);
		    strCSStat = tools.GetCSMode(strAnswer);
			Global.b_alarm = tools.GetAlarmState(strAnswer);
			strCSAlarm = tools.GetAlarmStateText(strAnswer);
			strCSBatt = CSJApi.CSGetBattStateEx();
			strCSBatt = tools.GetBatteryState(strCSBatt);					
		    // A battery text containing "absence" or "low" sets the global battery-problem flag,
		    // which colours the battery field red below.
		    if(strCSBatt.indexOf("absence") != -1 || strCSBatt.indexOf("low") != -1)	
		    	Global.b_batt_problem = true;
		    else Global.b_batt_problem = false;
		    strAnswer = CSJApi.CSShowAuthState();
		    strAuthStatePlain = strAnswer;
		    tools.PrintDbgLn("AUTH STATE: " + strAuthStatePlain, this.admin);
		    if(strAnswer.indexOf("Error")==0) strAuthState = "Login State: " + "--------";
		    else strAuthState = "Login State: " + strAnswer.substring(0,8);
		    strAnswer = CSJApi.CSListFiles();
		    strAnswer = CSJApi.CSNTPGetConfig();
		    // The NTP flag is cleared when the config answer contains this code and set for any
		    // other answer.
		    if(strAnswer.indexOf("B0830006")!=-1)	
		    	Global.b_NTP_Present = false;
		    else Global.b_NTP_Present = true;
		}  //status bar for CryptoServer
		
		if(!open_failed)
		{
			CAT.jTxtStatCSMode.setText(strCSStat);
			CAT.jTxtAuthState.setText(strAuthState);
			CAT.SetHandleStatus(true);
			CAT.SetLoginStatus(strAuthStatePlain);
			// The bootloader and maintenance markers are only set here, never cleared; other code
			// is expected to reset them.
			if(b_bootloader) CAT.SetBootloaderStatus();
			if(b_maintenance) CAT.SetMaintenanceStatus();
			CAT.jTxtStatCSTemp.setText(strCSTemp);
			if(temp != -1) 
			{
				// The red limits are tested before the orange ones, so a reading outside both
				// bands turns red. Example: with orange limits 10..60 and red limits 0..70, 65 is
				// orange, 75 is red and 40 is normal.
				if(temp < Global.temperature_low_red || temp > Global.temperature_high_red) CAT.jTxtStatCSTemp.setBackground(Color.red);
				else if(temp < Global.temperature_low_orange || temp > Global.temperature_high_orange) CAT.jTxtStatCSTemp.setBackground(Color.orange);
				else CAT.jTxtStatCSTemp.setBackground(SystemColor.control);
			}
			CAT.jTxtStatCSAlarm.setText(strCSAlarm);
			if(Global.b_alarm) CAT.jTxtStatCSAlarm.setBackground(Color.red);
			else				 CAT.jTxtStatCSAlarm.setBackground(SystemColor.control);
			CAT.jTxtStatCSBatt.setText(strCSBatt);
			if(Global.b_batt_problem) CAT.jTxtStatCSBatt.setBackground(Color.red);
			else CAT.jTxtStatCSBatt.setBackground(SystemColor.control);
			CAT.jMenuItemAudit.setEnabled(true);
		}	
		else
		{
			// Marks the connection as lost and resets all three coloured fields to the default
			// control colour.
			CAT.SetHandleStatus(false);
			CAT.jTxtStatCSMode.setText("-------");
			CAT.jTxtAuthState.setText("--------");
			CAT.jTxtStatCSTemp.setText("--------");
			CAT.jTxtStatCSAlarm.setText("--------");
			CAT.jTxtStatCSBatt.setText("--------");
			CAT.jTxtStatCSBatt.setBackground(SystemColor.control);
			CAT.jTxtStatCSAlarm.setBackground(SystemColor.control);
			CAT.jTxtStatCSTemp.setBackground(SystemColor.control);
		}  //status bar for CryptoServer
	}

}  //CloneWizard
