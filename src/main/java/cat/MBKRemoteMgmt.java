/*
 * A Swing dialog that drives remote Master Backup Key work through CSJApi. It can generate an MBK
 * and write its shares to smartcards or keyfiles, read shares back and import them into a chosen
 * slot, copy shares between tokens, change a card PIN, and list the keys stored on the server and
 * on a card. Five tabs share one Action button: each tab panel relabels the button when it is
 * shown, and the button's handler dispatches on the selected tab index. Every CSJApi call runs in
 * a SwingWorker, where publish(1) and publish(0) start and stop the progress bar and done()
 * continues on the event thread. Generation and import are chains of a modal token dialog, then a
 * worker, then done(), which advances cur_shares and calls the next step until all shares are
 * handled; CSJApi.CSMBKKillStructures closes each chain on cancel, on error or at its end.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Widgets plus plain fields that carry values between the Action handler, the token dialogs and
 * the worker callbacks. The fields are written on the event thread and read again inside
 * doInBackground on a worker thread, so each operation copies its inputs into fields before
 * starting its worker.
 */
public class MBKRemoteMgmt extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanelNorth = null;
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	private JPanel jPanelSouth = null;
	private JPanel jPanelCenter = null;
	/**
	 * Public field. The handlers tell the current operation apart only by its selected index, so
	 * the tab order built in getJTabbedPane must stay as it is; inserting a tab shifts every index
	 * test.
	 */
	public JTabbedPane jTabbedPane = null;
	private JPanel jPanelGen = null;
	private JPanel jPanelImp = null;
	private JLabel jLabel3 = null;
	private JTextField jTxtGenKeyName = null;
	private JLabel jLabel4 = null;
	private JComboBox jCbGenM = null;
	private JLabel jLabel5 = null;
	private JComboBox jCbGenN = null;
	private JLabel jLabel6 = null;
	private JTextField jTxtSlotNo = null;
	private JTextField jTxtSlotNoImp = null;
	private JButton jBtAction = null;
	private JButton jBtCancel = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextArea jTextArea = null;
	private JPanel jPanelMsg = null;
	private JPanel jPanelImpMsg = null;
	private JTextArea jTextAreaImp = null;
	private JRadioButton jRdAES32Imp = null;
	private JRadioButton jRdDES16Imp = null;
	private JComboBox jCbImpK = null;
	private JLabel jLabel2 = null;
	private JLabel jLabelImportSlotNo = null;
	private JPanel jPanelChgPIN = null;
	private JPanel jPanelChgMsg = null;
	private JTextArea jTextAreaChg = null;
	private JPanel jPanelInfo = null;
	private JCheckBox jChkImpMBK = null;
	private JPanel jPanelBck = null;
	private JPanel jPanelBckMsg = null;
	private JTextArea jTextAreaBck = null;
	private JRadioButton jRdSourceSC = null;
	private JRadioButton jRdSourceKF = null;
	private JRadioButton jRdDestSC = null;
	private JRadioButton jRdDestKF = null;
	private JTextField jTxtSourceKF = null;
	private JButton jBtSourcePath = null;
	private JTextField jTxtDestKF = null;
	private JButton jBtDestPath = null;
	private JPanel jPanelSource = null;
	private JPanel jPanelDest = null;
	private JLabel jLabel9 = null;
	private JPasswordField jPwdSource = null;
	private JLabel jLabel10 = null;
	private JLabel jLabel11 = null;
	private JPasswordField jPwdDest = null;
	private JPasswordField jPwdDestConfirm = null;
	private JLabel jLabDummy = null;
	private JLabel jLabDummy1 = null;
	private JLabel jLabDummy3 = null;
	private JLabel lblNewLabel;
	private JRadioButton rdbtnXor;
	private JRadioButton rdbtnMOutOf;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JTextArea txtrThisCommandGives;
	private JTable jTabServerMBKs;
    private JTable jTabSmartCardMBKs;

	Tools tools = new Tools();
	/**
	 * Static, so every instance of this dialog drives the same progress-bar and status-bar helper
	 * through start_stop_ProgBar and setStatusBar.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	IniSettings ini = new IniSettings();
	/**
	 * Owner window passed to super. It is also used as parent for GetKeySCToken, for the token
	 * dialogs and for the share-stored messages of the generate chain.
	 */
	CAT admin = null;
	/**
	 * A new modal dialog is created for each share of the generate and import chains, and its
	 * constructor receives this instance.
	 */
	ChooseTokenCore choose_token_core;

	/**
	 * Inputs for the generate and import calls. The Action handler copies them from the widgets
	 * before any worker starts, because doInBackground reads these fields and not the widgets.
	 */
	String strMBKKeyName;
	String strDispText;
	String strPIN;
	int algorithm;
	int m_shares;
	int n_shares;
	/**
	 * The 1-based number of the share being written or read. The generate chain stops once it
	 * exceeds n_shares, and the import chain once it exceeds m_shares.
	 */
	int cur_shares;
	/**
	 * For import, the slot is checked to be in 0..255. For generate, an out-of-range value such as
	 * -1 is still stored when automatic import is off. str_slot_no keeps the typed text, which
	 * checkMBKsPresent compares as a string.
	 */
	int slot_no;
	String str_slot_no;
	boolean b_Import = false;
	/**
	 * Set to 1 when Automatic MBK Import is ticked and 0 otherwise. It is passed to
	 * CSMBKGenKeyRemote and decides the wording of the success messages in writeKeyShares_part2.
	 */
	int direct_import = 0;

	String strSourcePath;
	String strDestPath;
	/**
	 * source_type and dest_type are 0 for smartcard and 1 for keyfile. CSMBKShareBackup sets them
	 * from the radio buttons.
	 */
	int source_type;
	int dest_type;
	String strSourcePwd;
    String strDestPwd;
    /**
     * The two PIN strings and strDspText start empty, and the shown methods pass them to
     * CSMBKShareBackup unchanged.
     */
    String strSourcePIN = "";
    String strDestPIN = "";
	String strDspText = "";
	/**
	 * -1 when the type is unknown, 1 when the destination is a keyfile, and otherwise the digit
	 * that CheckKeyType reads from a source keyfile.
	 */
	int source_key_type;

	String strDlgTitle;
	String strMessage;
	String strPassword;
	int k_shares;
	/**
	 * Selects the keyfile call over the smartcard call in both share workers. Its value is read
	 * after the token dialog closes.
	 */
	boolean b_TakeKeyfile = false;
	/**
	 * Read after each modal token dialog returns. A false value makes showChooseTokenDlg and
	 * showChooseTokenDlgForImp return -1, which aborts the chain.
	 */
	boolean token_close_op = false;
	/**
	 * Device specification passed to the share read and write calls. It starts empty, and the
	 * devspec constructor does not assign it.
	 */
	String strDevSpec = "";

	/**
	 * Eight column headers per table, matching the eight ;;-separated fields that form one record
	 * in the list replies. In server records, field 0 is the slot and field 3 the algorithm, and
	 * checkMBKsPresent relies on those positions.
	 */
	String[] colNamesServerMBKS = { "Slot", "Name", "Length", "Algorithm", "Type", "K", "Generation Date", "KeyCheck Value"};
	String[] colNamesSmartCardMBKS = { "Record", "Name", "Length", "Algorithm", "K", "ID", "Generation Date", "KeyCheck Value"};
	/**
	 * Scratch row buffers that are refilled for every record. DefaultTableModel.addRow copies the
	 * array into a new row vector, so one array can be reused for every row.
	 */
	Object[] rowDataServerMBKS = new Object[8];
	Object[] rowDataSmartCardMBKSs = new Object[8];
	/**
	 * Read-only table models. They have no columns until the Info tab is shown for the first time.
	 */
	DefaultTableModel model_server = new DefaultTableModel()
	{
	     public boolean isCellEditable(int rowIndex, int mColIndex)
	     {
		          return false;
		  }
	 };

	 DefaultTableModel model_smartcard = new DefaultTableModel()
	 {
		  public boolean isCellEditable(int rowIndex, int mColIndex)
		  {
		       return false;
		  }
	 };

	 /**
	  * Renderer that draws an Icon value as an image with no text and falls back to normal text
	  * rendering for any other value. It clears the icon in the text case because a Swing renderer
	  * object is reused from cell to cell.
	  */
	 DefaultTableCellRenderer cellren = new DefaultTableCellRenderer()
			 {
				private static final long serialVersionUID = 1L;

				public void setValue(Object value)
		        {
		            if (value instanceof Icon)
		            {
		                setIcon((Icon) value);
		                setText("");
		            }
		            else
		            {
		                setIcon(null);
		                super.setValue(value);
		            }
		        }
		   };
	/**
	 * Kept in fields so that Close and window closing can cancel the worker of the selected tab.
	 * The generate and import workers are anonymous and are not cancelled there.
	 */
	SwingWorker<Boolean, Integer> workerShBackup, workerCngPin;
	SwingWorker<Boolean, Integer> workerCardInfo;

	public MBKRemoteMgmt(CAT admin)
	{
		super(admin);
		this.admin = admin;
		initialize();
	}

	/**
	 * Same as the one-argument form, then replaces the default title with one that names devspec.
	 * devspec is used only in the title.
	 */
	public MBKRemoteMgmt(CAT admin, String devspec)
	{
		super(admin);
		this.admin = admin;
		initialize();
		setTitle("Master Backup Key for Target CryptoServer (" + devspec + ")");
	}

	private void initialize()
	{
		// Window.setMinimumSize enlarges a smaller window, so the 425 px starting height is raised
		// to the 480 px minimum.
		this.setSize(790, 425);
		this.setMinimumSize(new Dimension(480,480));
		this.setTitle("Remote Master Backup Key (MBK) Management");
		this.setContentPane(getJContentPane());

		// The combos already exist because getJContentPane built the whole panel tree. Index 0
		// holds "2" and index 1 holds "3", so the default split is m=2 out of n=3.
		jCbGenM.setSelectedIndex(0);
        jCbGenN.setSelectedIndex(1);

		// Without that login flag, Generate and Import are disabled and Backup is preselected,
		// which leaves Backup, Change PIN and Info usable.
		if (!Global.b_02000000_login)
		{
			jTabbedPane.setEnabledAt(0, false);
			jTabbedPane.setEnabledAt(1, false);
			jTabbedPane.setSelectedIndex(2);
		}
		else
		{
			jTabbedPane.setEnabledAt(0, true);
			jTabbedPane.setEnabledAt(1, true);
		}
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(790, 425));
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelWest(), BorderLayout.WEST);
			jContentPane.add(getJPanelEast(), BorderLayout.EAST);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

			// Quit the dialog when detecting the ESC key
			ActionListener actionListener = new ActionListener()
											{
												public void actionPerformed(ActionEvent actionEvent)
												{
													MBKRemoteMgmt.this.setVisible(false);
												}
											};

			// ESC only hides the dialog without disposing it. The windowClosing handler therefore
			// does not run, so neither CSMBKKillStructures nor the worker cancellation happens on
			// ESC.
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			jContentPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Frees the native MBK structures, disposes the dialog, then cancels only the worker
			// tied to the tab selected at that moment. A worker started from another tab keeps
			// running. cancel(true) interrupts the worker's thread.
			this.addWindowListener(new WindowAdapter()
								{
									public void windowClosing(WindowEvent e)
									{
										CSJApi.CSMBKKillStructures();
										MBKRemoteMgmt.this.dispose();
										// In some cases it is necessary to wait, before the instruction "dispose" deletes the dialog
										if( jTabbedPane.getSelectedIndex() == 2)
										{
											if( workerShBackup != null && ! workerShBackup.isCancelled() )
			                                {
												workerShBackup.cancel(true);
				                                tools.Sleep(400);
			                                }
										}
										else if( jTabbedPane.getSelectedIndex() == 3)
										{
											if( workerCngPin != null && ! workerCngPin.isCancelled()  )
			                                {
			                                   workerCngPin.cancel(true);
			                                }
										}
										else if( jTabbedPane.getSelectedIndex() == 4)
										{
											if( workerCardInfo != null && ! workerCardInfo.isCancelled() )
	                                        {
												workerCardInfo.cancel(true);
	                                        }
										}
									}
        						});

		}
		return jContentPane;
	}

	/**
	 * The north, west and east panels are empty 10x10 panels that act as fixed margins around the
	 * tabbed pane.
	 */
	private JPanel getJPanelNorth()
	{
		if (jPanelNorth == null)
		{
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelNorth;
	}

	private JPanel getJPanelWest()
	{
		if(jPanelWest == null)
		{
			jPanelWest = new JPanel();
			jPanelWest.setLayout(new GridBagLayout());
			jPanelWest.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelWest;
	}

	private JPanel getJPanelEast()
	{
		if (jPanelEast == null)
		{
			jPanelEast = new JPanel();
			jPanelEast.setLayout(new GridBagLayout());
			jPanelEast.setPreferredSize(new Dimension(10, 10));
		}
		return jPanelEast;
	}

	private JPanel getJPanelSouth()
	{
		if (jPanelSouth == null)
		{
			// A right-aligned flow keeps Action and Close in the bottom-right corner, and the
			// fixed height of 43 px leaves room for the buttons.
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);

			jPanelSouth = new JPanel();
			jPanelSouth.setLayout(flowLayout);
			jPanelSouth.setPreferredSize(new Dimension(10, 43));
			jPanelSouth.add(getJBtAction(),null);
			jPanelSouth.add(getJBtCancel(),null);
		}
		return jPanelSouth;
	}

	private JPanel getJPanelCenter()
	{
		if (jPanelCenter == null)
		{
			// A single cell with fill BOTH and both weights at 1 lets the tabbed pane take all the
			// extra space of the centre area.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill=GridBagConstraints.BOTH;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new GridBagLayout());
			jPanelCenter.setPreferredSize(new Dimension(470,460));
			jPanelCenter.add(getJTabbedPane(), gridBagConstraints4);
		}
		return jPanelCenter;
	}

	private JTabbedPane getJTabbedPane()
	{
		if (jTabbedPane == null)
		{
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setPreferredSize(new Dimension(370, 440));
			jTabbedPane.setFont(new Font("Dialog", Font.PLAIN, 11));
			// The tab order fixes the indexes that the handlers test: 0 Generate, 1 Import, 2
			// Backup, 3 MBK Change PIN, 4 Info.
			jTabbedPane.addTab("Generate", null, getJPanelGen(), null);
			jTabbedPane.addTab("Import", null, getJPanelImp(), null);
			jTabbedPane.addTab("Backup", null, getJPanelBck(), null);
			jTabbedPane.addTab("MBK Change PIN", null, getJPanelChgPIN(), null);
			jTabbedPane.addTab("Info", null, getJPanelInfo(), null);
		}

		return jTabbedPane;
	}

	private JPanel getJPanelGen()
	{
		if (jPanelGen == null)
		{
			GridBagConstraints chkImpConstraints = new GridBagConstraints();
			// setGBConstraints takes gridx, gridy, gridwidth, fill, insets, weightx, weighty,
			// ipadx and anchor in that order. This checkbox sits in row 9 across five columns,
			// anchored south, and weighty 1 gives it the spare height.
			setGBConstraints(chkImpConstraints, 0, 9, 5, GridBagConstraints.HORIZONTAL, new Insets(10,20,5,0), 0.0, 1.0, 0, GridBagConstraints.SOUTH);

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints4, 0, 0, 5, GridBagConstraints.HORIZONTAL,new Insets(8, 8, 15, 8), 0.0, 0.0, 0, GridBagConstraints.CENTER);

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints5, 0, 0, 2, GridBagConstraints.BOTH,new Insets(10, 8, 16, 8), 1.0, 1.0, 0, GridBagConstraints.CENTER);

			jLabel1 = new JLabel();
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints7, 0, 1, 2, GridBagConstraints.HORIZONTAL,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.CENTER);

			jLabel = new JLabel();
			jLabel.setText("MBK Type");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints1, 0, 5, 1, GridBagConstraints.NONE,new Insets(0, 8, 5, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			jLabel5 = new JLabel();
			jLabel5.setText("n (Shares)");
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints27, 1, 8, 4, GridBagConstraints.BOTH,new Insets(0, 8, 10, 8), 1.0, 0.0, 0, GridBagConstraints.WEST);

			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints26, 0, 8, 1, GridBagConstraints.NONE,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			jLabel4 = new JLabel();
			jLabel4.setText("m (Shares)");
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints25, 1, 7, 4, GridBagConstraints.BOTH,new Insets(0, 8, 10, 8), 1.0, 0.0, 0, GridBagConstraints.WEST);

			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints23, 0, 7, 1, GridBagConstraints.NONE,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			jLabel6 = new JLabel();
			jLabel6.setText("slot number");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints18, 0, 10, 1, GridBagConstraints.NONE, new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints19, 1, 10, 4, GridBagConstraints.BOTH,new Insets(0, 8, 10, 8), 1.0, 0.0, 0, GridBagConstraints.CENTER);

			jLabel3 = new JLabel();
			jLabel3.setText("MBK Name");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints14, 1, 4, 4, GridBagConstraints.BOTH,new Insets(0, 8, 10, 8), 1.0, 0.0, 0, GridBagConstraints.CENTER);

			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints13, 0, 4, 1, GridBagConstraints.NONE,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			// Grid rows of the Generate tab: 0 description, 1 an empty label, 4 key name, 5 MBK
			// type, 6 the XOR and m-out-of-n radios, 7 m, 8 n, 9 automatic import, 10 slot number.
			jPanelGen = new JPanel();
			jPanelGen.setLayout(new GridBagLayout());
			jPanelGen.setPreferredSize(new Dimension(580, 100));

			jPanelGen.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelGen.add(jLabel3, gridBagConstraints13);
			jPanelGen.add(getJTxtGenKeyName(), gridBagConstraints14);



			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints2, 1, 5, 1, GridBagConstraints.NONE,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);
			jPanelGen.add(getLblNewLabel(), gridBagConstraints2);

			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints10, 1, 6, 1, GridBagConstraints.NONE,new Insets(20, 10, 5, 5), 0.0, 0.0, 1, GridBagConstraints.WEST);
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints9, 2, 6, 3, GridBagConstraints. NONE,new Insets(20, 0, 5, 5), 0.0, 0.0, 0, GridBagConstraints. WEST);
			jPanelGen.add(jLabel6, gridBagConstraints18);
			jPanelGen.add(getJTxtSlotNo(), gridBagConstraints19);
			jPanelGen.add(getJCbGenM(), gridBagConstraints25);
			jPanelGen.add(jLabel4, gridBagConstraints23);
			jPanelGen.add(getJCbGenN(), gridBagConstraints27);
			jPanelGen.add(jLabel5, gridBagConstraints26);
			jPanelGen.add(getRdbtnMOutOf(), gridBagConstraints9);
			jPanelGen.add(getRdbtnXor(), gridBagConstraints10);
			jPanelGen.add(jLabel, gridBagConstraints1);
			jPanelGen.add(jLabel1, gridBagConstraints7);
			jPanelGen.add(getJPanelMsg(), gridBagConstraints4);

			jPanelGen.add(getJChkImpMBK(), chkImpConstraints);
			// Resets the button text when the panel's enabled property changes. It leaves the
			// button's enabled state as it is.
			jPanelGen. addPropertyChangeListener(new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("enabled")) {
						jBtAction.setText("Generate...");
					}
				}
			});

			jPanelGen.addComponentListener(new ComponentAdapter()
			{
				// Runs each time this tab becomes visible. The button is enabled only if a key
				// name has been typed, the same rule the caret listener on the name field applies
				// while typing.
				public void componentShown(ComponentEvent e)
				{
					jBtAction.setText("Generate...");

					if(jTxtGenKeyName.getText().length() > 0)
						jBtAction.setEnabled(true);
					else
						jBtAction.setEnabled(false);
				}
			});
		}
		return jPanelGen;
	}

	private JPanel getJPanelImp()
	{
		if (jPanelImp == null)
		{
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 0;
			gridBagConstraints22.weighty = 1.0;
			gridBagConstraints22.gridy = 5;
			// A blank label in row 5 with weighty 1 takes up the spare height, which pushes the
			// import fields to the top.
			jLabDummy = new JLabel();
			jLabDummy.setText("   ");

			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.insets = new Insets(0, 8, 0, 0);
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridy = 1;

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 3;
			jLabel2 = new JLabel();
			jLabel2.setText("m (Shares)");
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			gridBagConstraints20.gridy = 3;
			gridBagConstraints20.weightx = 0.8;
			gridBagConstraints20.insets = new Insets(0, 8, 10, 8);
			gridBagConstraints20.gridx = 1;

			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 1;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.insets = new Insets(0, 8, 10, 0);
			gridBagConstraints16.gridy = 2;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(0, 8, 0, 0);
			gridBagConstraints3.gridy = 1;

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.ipady = 1;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 0.0D;
			gridBagConstraints.gridy = 0;

			jLabelImportSlotNo = new JLabel();
			jLabelImportSlotNo.setText("slot number");

			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints18, 0, 4, 1, GridBagConstraints.NONE,new Insets(0, 8, 10, 8), 0.0, 0.0, 0, GridBagConstraints.WEST);

			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			setGBConstraints(gridBagConstraints19, 1, 4, 4, GridBagConstraints.BOTH,new Insets(0, 8, 10, 8), 1.0, 0.0, 0, GridBagConstraints.WEST);

			jPanelImp = new JPanel();
			GridBagLayout gbl_jPanelImp = new GridBagLayout();
			// The first row is at least 77 px tall, for the description panel.
			gbl_jPanelImp.rowHeights = new int[] {77, 0, 0, 0, 0};
			jPanelImp.setLayout(gbl_jPanelImp);

			jPanelImp.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelImp.add(getJPanelImpMsg(), gridBagConstraints);
			jPanelImp.add(getJCbImpK(), gridBagConstraints20);
			jPanelImp.add(jLabel2, gridBagConstraints6);
			jPanelImp.add(jLabelImportSlotNo, gridBagConstraints18);
			jPanelImp.add(getJTxtSlotNoImp(), gridBagConstraints19);

			jPanelImp.add(jLabDummy, gridBagConstraints22);
			jPanelImp.addComponentListener(new ComponentAdapter()
			{
				public void componentShown(ComponentEvent e)
				{
					// Import, Backup and Change PIN enable the button without any check when they
					// are shown, unlike Generate, which needs a key name first.
					jBtAction.setText("Import...");
					jBtAction.setEnabled(true);
				}
			});

			ButtonGroup group1 = new ButtonGroup();
			group1.add(jRdAES32Imp);
			group1.add(jRdDES16Imp);
		}
		return jPanelImp;
	}

	private JTextField getJTxtGenKeyName()
	{
		if (jTxtGenKeyName == null)
		{
			jTxtGenKeyName = new JTextField();

			// Keeps Action enabled only while the name is not empty. The caret moves on every
			// insertion and deletion, so both typing and erasing re-run the check.
			jTxtGenKeyName.addCaretListener(new CaretListener()
			{
				public void caretUpdate(CaretEvent e)
				{
						if(jTxtGenKeyName.getText().length() > 0)
							jBtAction.setEnabled(true);
						else
							jBtAction.setEnabled(false);
				}
			});

			jTxtGenKeyName.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyTyped(KeyEvent e)
				{
					// With 8 characters already present the test 8 > 7 holds, so the next typed
					// character is consumed and typed names stop at 8 characters.
					int max_key_name_len = 8;
					// Backspace is always allowed, other keys only up to the maximum length
					if(e.getKeyChar() == KeyEvent.VK_BACK_SPACE)
						return;
					if(jTxtGenKeyName.getText().length() > max_key_name_len-1)
						e.consume();
				}
			});
		}

		return jTxtGenKeyName;
	}

	private JTextField getJTxtSlotNo()
	{
		if(jTxtSlotNo == null)
		{
			// Defaults to "3" and starts disabled. The Automatic MBK Import checkbox enables the
			// field, matching the Action handler, which checks the generate slot only when that
			// box is ticked.
			jTxtSlotNo = new JTextField("3");
			jTxtSlotNo.setEnabled(false);
			jTxtSlotNo.setToolTipText("Supported value range: 0...255; 3 recommended for AES key");
			jTxtSlotNo.addKeyListener(new KeyAdapter()
					{
						@Override
						public void keyTyped(KeyEvent e)
						{
							// Discards any typed character that is not a digit, so a minus sign
							// cannot be typed. Values above 255, such as 300, still get in and are
							// rejected by the Action handler.
							if(!Character.isDigit(e.getKeyChar()))
								e.consume();
						}
					});
		}
		return jTxtSlotNo;
	}

	private JTextField getJTxtSlotNoImp()
	{
		if(jTxtSlotNoImp == null)
		{
			jTxtSlotNoImp = new JTextField("3");
			jTxtSlotNoImp.setToolTipText("Supported value range: 0...255; 3 recommended for AES key");
			jTxtSlotNoImp.addKeyListener(new KeyAdapter()
					{
						@Override
						public void keyTyped(KeyEvent e)
						{
							if(!Character.isDigit(e.getKeyChar()))
								e.consume();
						}
					});
		}
		return jTxtSlotNoImp;
	}

	private JComboBox getJCbGenM()
	{
		if (jCbGenM == null)
		{
			jCbGenM = new JComboBox();
			// Items run from "2" to "16", so index i holds the value i+2. The Action handler
			// parses the selected item's toString.
			for( int i = 2; i <= 16; i++)
				jCbGenM.addItem(makeObj(Integer.toString(i)));
		}
		return jCbGenM;
	}

	private JComboBox getJCbGenN()
	{
		if (jCbGenN == null)
		{
			jCbGenN = new JComboBox();
			for(int i = 2; i <= 16; i++)
				jCbGenN.addItem(makeObj(Integer.toString(i)));
		}
		return jCbGenN;
	}

	private Object makeObj(final String item)
	{
		// The combo displays the toString text, and the handlers read it back through toString.
		// Two wrappers of the same text are therefore distinct items that show the same label.
		return new Object() { public String toString() { return item; } };
	}

	private void cleanTableServerMBKs()
	{
		// Removes rows from the last one backwards until the model is empty. With zero rows it
		// does nothing.
		int num_of_rows = model_server.getRowCount();
		while (num_of_rows > 0)
		{
				model_server.removeRow(num_of_rows-1);
				num_of_rows--;
		}
	}

	private void cleanTableSmartCardMBKs()
	{
		// Same backwards removal for the smartcard table.
		int num_of_rows = model_smartcard.getRowCount();
		while (num_of_rows > 0)
		{
				model_smartcard.removeRow(num_of_rows-1);
				num_of_rows--;
		}
	}

	private JPanel getJPanelMsg()
	{
		if (jPanelMsg == null)
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			{
				gridBagConstraints.ipadx = 3;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.weighty = 1.0D;
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.insets = new Insets(4, 4, 4, 4);
				gridBagConstraints.weightx = 1.0D;
			}
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			{
				gridBagConstraints1.fill = GridBagConstraints.BOTH;
				gridBagConstraints1.weighty = 1.0D;
				gridBagConstraints1.gridwidth = 2;
				gridBagConstraints1.weightx = 1.0D;
			}

			jPanelMsg = new JPanel();
			GridBagLayout gbl_jPanelMsg = new GridBagLayout();
			gbl_jPanelMsg.columnWeights = new double[] {1.0, 0.0, 0.0};
			jPanelMsg.setLayout(gbl_jPanelMsg);
			jPanelMsg.setBorder(BorderFactory.createEtchedBorder(EtchedBorder. LOWERED));
			jPanelMsg.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelMsg.add(getJTextArea(), gridBagConstraints);
		}
		return jPanelMsg;
	}

	private JTextArea getJTextArea()
	{
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
			jTextArea.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextArea.setText("This command generates MBK key shares and stores the generated shares on smartcards or key tokens. "
					+ "The MBK will not be stored in the CryptoServer, if the checkbox "
					+ "'Automatic MBK Import' is deactivated.");
			// A read-only, non-opaque text area with word wrap serves as a multi-line label. The
			// same setup is used for the other tab descriptions.
			jTextArea.setEditable(false);
			jTextArea.setEnabled(true);
			jTextArea.setOpaque(false);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setLineWrap(true);
		}
		return jTextArea;
	}

	private JPanel getJPanelImpMsg()
	{
		if (jPanelImpMsg == null)
		{
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			{
				gridBagConstraints1.gridy = 0;
				gridBagConstraints1.fill = GridBagConstraints.BOTH;
				gridBagConstraints1.weighty = 2.8D;
				gridBagConstraints1.gridwidth = 3;
				gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
				gridBagConstraints1.weightx = 1.0D;
			}

			jPanelImpMsg = new JPanel();
			GridBagLayout gbl_jPanelImpMsg = new GridBagLayout();
			gbl_jPanelImpMsg.columnWeights = new double[] {0.0, 0.0, 0.0};
			gbl_jPanelImpMsg.rowWeights = new double[] {1.0};
			gbl_jPanelImpMsg.rowHeights = new int[] {43};

			jPanelImpMsg.setLayout(gbl_jPanelImpMsg);
			jPanelImpMsg.setBorder(BorderFactory.createEtchedBorder(EtchedBorder. LOWERED));
			// A preferred and minimum size of 351x40 keeps the import description from collapsing
			// when the tab shrinks.
			jPanelImpMsg.setPreferredSize(new Dimension(351, 40));
			jPanelImpMsg.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelImpMsg.setMinimumSize(new Dimension(351, 40));
			jPanelImpMsg.add(getJTextAreaImp(), gridBagConstraints1);
		}
		return jPanelImpMsg;
	}

	private JTextArea getJTextAreaImp()
	{
		if (jTextAreaImp == null)
		{
			jTextAreaImp = new JTextArea();
			jTextAreaImp.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaImp.setText("This command imports m shares of an AES MBK from smartcard or keyfile tokens into the CryptoServer. An existing MBK will be overwritten.");
			jTextAreaImp.setEditable(false);
			jTextAreaImp.setEnabled(true);
			jTextAreaImp.setOpaque(false);
			jTextAreaImp.setWrapStyleWord(true);
			jTextAreaImp.setLineWrap(true);
		}
		return jTextAreaImp;
	}

	private JComboBox getJCbImpK()
	{
		if (jCbImpK == null)
		{
			jCbImpK = new JComboBox();
			// Number of shares to import, from 2 to 16. It becomes m_shares and sets how many
			// tokens readKeyShares asks for.
			for( int i = 2; i <= 16; i++)
				jCbImpK.addItem(makeObj(Integer.toString(i)));
		}
		return jCbImpK;
	}

	private JPanel getJPanelChgPIN()
	{
		if (jPanelChgPIN == null)
		{
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.gridy = 1;
			jLabDummy1 = new JLabel();
			jLabDummy1.setText("   ");

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(8, 8, 15, 8);
			gridBagConstraints3.gridwidth = 3;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;

			jPanelChgPIN = new JPanel();
			jPanelChgPIN.setLayout(new GridBagLayout());
			jPanelChgPIN.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelChgPIN.add(getJPanelChgMsg(), gridBagConstraints3);
			jPanelChgPIN.add(jLabDummy1, gridBagConstraints5);
			jPanelChgPIN.addComponentListener(new ComponentAdapter()
			{
				public void componentShown(ComponentEvent e)
				{
					jBtAction.setText("Change PIN...");
					jBtAction.setEnabled(true);
				}
			});
		}

		return jPanelChgPIN;
	}

	private JPanel getJPanelChgMsg()
	{
		if (jPanelChgMsg == null)
		{
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			{
				gridBagConstraints2.fill = GridBagConstraints.BOTH;
				gridBagConstraints2.weighty = 1.0D;
				gridBagConstraints2.insets = new Insets(4, 4, 4, 4);
				gridBagConstraints2.gridwidth = 3;
				gridBagConstraints2.weightx = 1.0D;
			}

			jPanelChgMsg = new JPanel();
			GridBagLayout gbl_jPanelChgMsg = new GridBagLayout();
			gbl_jPanelChgMsg.rowHeights = new int[] {58};
			jPanelChgMsg.setLayout(gbl_jPanelChgMsg);
			jPanelChgMsg.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelChgMsg.setBorder(BorderFactory.createEtchedBorder(EtchedBorder. LOWERED));
			jPanelChgMsg.add(getJTextAreaChg(), gridBagConstraints2);
		}

		return jPanelChgMsg;
	}

	private JTextArea getJTextAreaChg()
	{
		if (jTextAreaChg == null)
		{
			jTextAreaChg = new JTextArea();
			jTextAreaChg.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaChg.setText("This command changes the PIN of an MBK smartcard. The MBK change PIN command has no effect to other PIN's e.g. "
							+ "for a user key. The PIN Pad dialog requires the current PIN and twice a new PIN");
			jTextAreaChg.setEditable(false);
			jTextAreaChg.setEnabled(true);
			jTextAreaChg.setOpaque(false);
			jTextAreaChg.setWrapStyleWord(true);
			jTextAreaChg.setPreferredSize(new Dimension(339, 42));
			jTextAreaChg.setLineWrap(true);
		}
		return jTextAreaChg;
	}

	private JPanel getJPanelInfo()
	{
		if(jPanelInfo == null)
		{
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.gridx = 1;
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.insets = new Insets(5, 30, 0, 0);
			gridBagConstraints25.gridy = 2;

			jPanelInfo = new JPanel();
			jPanelInfo.setFont(new Font("Dialog", Font.PLAIN, 11));

			jPanelInfo.setBorder(null);
			// SpringLayout ties each block to the one above it, in this order: description box,
			// server label, server table, smartcard label, smartcard table. All blocks share the
			// description box's left and right edges.
			SpringLayout springLayout = new SpringLayout();
			jPanelInfo.setLayout(springLayout);

			JPanel panel = new JPanel();
			panel.setFont(new Font("Dialog", Font.PLAIN, 11));
			springLayout.putConstraint(SpringLayout.NORTH, panel, 8, SpringLayout.NORTH, jPanelInfo);
			springLayout.putConstraint(SpringLayout.WEST, panel, 8, SpringLayout.WEST, jPanelInfo);

			// The south edge is 66 px below the top and the north edge is 8 px below it, so the
			// description box is 58 px tall.
			springLayout.putConstraint(SpringLayout.SOUTH, panel, 66, SpringLayout.NORTH, jPanelInfo);
			panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			jPanelInfo.add(panel);

			// An invisible glue is pinned 10 px in from the right edge. The description box takes
			// its right edge from the glue, and both table panels follow the box, so all three
			// stretch with the dialog width.
			Component glue = Box.createHorizontalGlue();
			springLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, glue);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] {707, 0};
			gbl_panel.rowHeights = new int[] {54, 0};
			gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);

			GridBagConstraints gbc_txtrThisCommandGives = new GridBagConstraints();
			gbc_txtrThisCommandGives.insets = new Insets(4, 4, 4, 4);
			gbc_txtrThisCommandGives.fill = GridBagConstraints.BOTH;
			gbc_txtrThisCommandGives.gridx = 0;
			gbc_txtrThisCommandGives.gridy = 0;
			panel.add(getTxtrThisCommandGives(), gbc_txtrThisCommandGives);
			springLayout.putConstraint(SpringLayout.NORTH, glue, 40, SpringLayout.NORTH, jPanelInfo);
			springLayout.putConstraint(SpringLayout.EAST, glue, -10, SpringLayout.EAST, jPanelInfo);
			jPanelInfo.add(glue);

			JLabel lblMbksStoredIn = new JLabel("MBKs stored in the CryptoServer");
			springLayout.putConstraint(SpringLayout.NORTH, lblMbksStoredIn, 13, SpringLayout.SOUTH, panel);
			springLayout.putConstraint(SpringLayout.WEST, lblMbksStoredIn, 0, SpringLayout.WEST, panel);
			jPanelInfo.add(lblMbksStoredIn);

			JPanel panel_1 = new JPanel();
			panel_1.setFont(new Font("Dialog", Font.PLAIN, 11));
			springLayout.putConstraint(SpringLayout.NORTH, panel_1, 6, SpringLayout.SOUTH, lblMbksStoredIn);
			springLayout.putConstraint(SpringLayout.WEST, panel_1, 0, SpringLayout.WEST, panel);
			// North 6 px and south 116 px below the label give the server table panel a fixed
			// height of 110 px.
			springLayout.putConstraint(SpringLayout.SOUTH, panel_1, 116, SpringLayout.SOUTH, lblMbksStoredIn);
			springLayout.putConstraint(SpringLayout.EAST, panel_1, 0, SpringLayout.EAST, panel);
			jPanelInfo.add(panel_1);
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[] {0, 0};
			gbl_panel_1.rowHeights = new int[] {0, 0};
			gbl_panel_1.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_panel_1.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			panel_1.setLayout(gbl_panel_1);

			JScrollPane scrollPane_1 = new JScrollPane();
			scrollPane_1.setFont(new Font("Monospaced", Font.PLAIN, 12));
			GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
			gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
			gbc_scrollPane_1.gridx = 0;
			gbc_scrollPane_1.gridy = 0;
			panel_1.add(scrollPane_1, gbc_scrollPane_1);

			jTabServerMBKs = new JTable(model_server);
			jTabServerMBKs.setFont(new Font("Monospaced", Font.PLAIN, 12));
			scrollPane_1.setViewportView(jTabServerMBKs);

			JLabel lblMbksStoredOn = new JLabel("MBKs stored on Smartcard");
			springLayout.putConstraint(SpringLayout.NORTH, lblMbksStoredOn, 20, SpringLayout.SOUTH, panel_1);
			springLayout.putConstraint(SpringLayout.WEST, lblMbksStoredOn, 0, SpringLayout.WEST, panel);
			jPanelInfo.add(lblMbksStoredOn);

			JPanel panel_2 = new JPanel();
			panel_2.setFont(new Font("Dialog", Font.PLAIN, 11));
			springLayout.putConstraint(SpringLayout.NORTH, panel_2, 6, SpringLayout.SOUTH, lblMbksStoredOn);
			springLayout.putConstraint(SpringLayout.WEST, panel_2, 0, SpringLayout.WEST, panel);
			// North 6 px and south 101 px below its label give the smartcard table panel a height
			// of 95 px.
			springLayout.putConstraint(SpringLayout.SOUTH, panel_2, 101, SpringLayout.SOUTH, lblMbksStoredOn);
			springLayout.putConstraint(SpringLayout.EAST, panel_2, 0, SpringLayout.EAST, panel);
			jPanelInfo.add(panel_2);
			GridBagLayout gbl_panel_2 = new GridBagLayout();
			gbl_panel_2.columnWidths = new int[] {0, 0};
			gbl_panel_2.rowHeights = new int[] {0, 0};
			gbl_panel_2.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_panel_2.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			panel_2.setLayout(gbl_panel_2);

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setFont(new Font("Dialog", Font.PLAIN, 11));
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 0;
			panel_2.add(scrollPane, gbc_scrollPane);

			jTabSmartCardMBKs = new JTable(model_smartcard);
			jTabSmartCardMBKs.setFont(new Font("Monospaced", Font.PLAIN, 12));
			scrollPane.setViewportView(jTabSmartCardMBKs);

			jPanelInfo.addComponentListener(new ComponentAdapter()
			{
				// Each time Info is shown, both tables are emptied, the headers are added only on
				// the first visit (column count 0), and the server key list is fetched again. The
				// smartcard table stays empty until Card Info is pressed.
				public void componentShown(ComponentEvent e)
				{
					jBtAction.setText("Card Info...");
					jBtAction.setEnabled(true);
					cleanTableServerMBKs();
					cleanTableSmartCardMBKs();
					if(model_server.getColumnCount() == 0)
					{
						for (int i = 0; i < colNamesServerMBKS.length; i++)
							model_server.addColumn(colNamesServerMBKS[i]);
					}
					if(model_smartcard.getColumnCount() == 0)
					{
						for (int i = 0; i < colNamesSmartCardMBKS.length; i++)
							model_smartcard.addColumn(colNamesSmartCardMBKS[i]);
					}
					getServerMBKs();
				}
			});
		}
		return jPanelInfo;
	}

	private JPanel getJPanelSource()
	{
		if(jPanelSource == null)
		{
		    GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
		    gridBagConstraints35.fill = GridBagConstraints.BOTH;
		    gridBagConstraints35.gridy = 3;
		    gridBagConstraints35.weightx = 11.0;
		    gridBagConstraints35.gridwidth = 3;
		    gridBagConstraints35.insets = new Insets(0, 8, 5, 0);
		    gridBagConstraints35.gridx = 1;

		    GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
		    gridBagConstraints34.gridx = 0;
		    gridBagConstraints34.anchor = GridBagConstraints.WEST;
		    gridBagConstraints34.insets = new Insets(0, 16, 5, 0);
		    gridBagConstraints34.gridwidth = 0;
		    gridBagConstraints34.gridy = 3;
		    jLabel9 = new JLabel();
		    jLabel9.setText("Password");

		    GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
		    gridBagConstraints32.insets = new Insets(0, 8, 5, 0);
		    gridBagConstraints32.gridy = 1;
		    gridBagConstraints32.fill = GridBagConstraints.NONE;
		    gridBagConstraints32.gridx = 4;

		    GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		    gridBagConstraints31.insets = new Insets(0, 8, 5, 0);
		    gridBagConstraints31.gridx = 2;
		    gridBagConstraints31.gridy = 1;
		    gridBagConstraints31.weightx = 1.0D;
		    gridBagConstraints31.gridwidth = 2;
		    gridBagConstraints31.fill = GridBagConstraints.BOTH;

		    GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
		    gridBagConstraints28.anchor = GridBagConstraints.WEST;
		    gridBagConstraints28.gridx = 0;
		    gridBagConstraints28.gridy = 1;
		    gridBagConstraints28.insets = new Insets(0, 16, 0, 0);

		    GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
		    gridBagConstraints29.anchor = GridBagConstraints.WEST;
		    gridBagConstraints29.gridx = 0;
		    gridBagConstraints29.gridy = 0;
		    gridBagConstraints29.insets = new Insets(0, 16, 0, 0);

		    // Starts disabled. The source radio listeners enable it when Keyfile is chosen.
		    jPwdSource = getJPwdField();

		    jPanelSource = new JPanel();
		    jPanelSource.setLayout(new GridBagLayout());
		    jPanelSource.setBorder(BorderFactory
		       .createTitledBorder(BorderFactory
		       .createEtchedBorder(EtchedBorder.LOWERED), "Source Token", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		    jPanelSource.add(getJRdSourceSC(), gridBagConstraints29);
		    jPanelSource.add(getJRdSourceKF(), gridBagConstraints28);
		    jPanelSource.add(getJTxtSourceKF(), gridBagConstraints31);
		    jPanelSource.add(getJBtSourcePath(), gridBagConstraints32);
		    jPanelSource.add(jLabel9, gridBagConstraints34);
		    jPanelSource.add(jPwdSource, gridBagConstraints35);
		}
		return jPanelSource;
	}

	private JPanel getJPanelDest()
	{
		if(jPanelDest == null)
		{
			GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
            gridBagConstraints45.fill = GridBagConstraints.BOTH;
            gridBagConstraints45.gridy = 3;
            gridBagConstraints45.weightx = 1.0;
            gridBagConstraints45.insets = new Insets(0, 8, 5, 0);
            gridBagConstraints45.gridx = 1;

            GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
            gridBagConstraints46.gridx = 0;
            gridBagConstraints46.insets = new Insets(0, 0, 5, 0);
            gridBagConstraints46.gridy = 3;

            GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
            gridBagConstraints47.fill = GridBagConstraints.BOTH;
            gridBagConstraints47.gridy = 2;
            gridBagConstraints47.weightx = 1.0;
            gridBagConstraints47.insets = new Insets(0, 8, 5, 0);
            gridBagConstraints47.gridx = 1;

            GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
            gridBagConstraints48.gridx = 0;
            gridBagConstraints48.insets = new Insets(0, 0, 5, 0);
            gridBagConstraints48.gridy = 2;

            jLabel10 = new JLabel("Password");
            jLabel11 = new JLabel("Confirm Password");

            GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
            gridBagConstraints52.insets = new Insets(0, 8, 5, 0);
            gridBagConstraints52.gridy = 1;
            gridBagConstraints52.gridx = 2;

            GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
            gridBagConstraints51.fill = GridBagConstraints.BOTH;
            gridBagConstraints51.gridx = 1;
            gridBagConstraints51.gridy = 1;
            gridBagConstraints51.weightx = 1.0D;
            gridBagConstraints51.anchor = GridBagConstraints.WEST;
            gridBagConstraints51.insets = new Insets(0, 8, 5, 0);

            GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
            gridBagConstraints49.anchor = GridBagConstraints.WEST;
            gridBagConstraints49.gridx = 0;
            gridBagConstraints49.gridy = 1;
            gridBagConstraints49.insets = new Insets(0,16, 0, 0);

            GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
            gridBagConstraints50.anchor = GridBagConstraints.WEST;
            gridBagConstraints50.gridx = 0;
            gridBagConstraints50.gridy = 0;
            gridBagConstraints50.insets = new Insets(0, 16, 0, 0);

            jPwdDest = getJPwdField();
            jPwdDestConfirm = getJPwdField();

            jPanelDest = new JPanel();
            jPanelDest.setLayout(new GridBagLayout());
            jPanelDest.setBorder(BorderFactory.createTitledBorder(BorderFactory
               .createEtchedBorder(EtchedBorder.LOWERED), "Destination Token", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
            jPanelDest.add(getJRdDestSC(), gridBagConstraints50);
            jPanelDest.add(getJRdDestKF(), gridBagConstraints49);
            jPanelDest.add(getJTxtDestKF(), gridBagConstraints51);
            jPanelDest.add(getJBtDestPath(), gridBagConstraints52);
            jPanelDest.add(jLabel10, gridBagConstraints48);
            jPanelDest.add(jPwdDest, gridBagConstraints47);
            jPanelDest.add(jLabel11, gridBagConstraints46);
            jPanelDest.add(jPwdDestConfirm, gridBagConstraints45);

            // The source group needs jRdSourceSC and jRdSourceKF, which exist only after
            // getJPanelSource has run. getJPanelBck adds the source panel before this one, which
            // keeps that order.
            ButtonGroup group1 = new ButtonGroup();
            group1.add(jRdDestSC);
            group1.add(jRdDestKF);

            ButtonGroup group2 = new ButtonGroup();
            group2.add(jRdSourceSC);
            group2.add(jRdSourceKF);
		}
		return jPanelDest;
	}

	private JPasswordField getJPwdField()
	{
		// Returns a new disabled field on every call. The Keyfile radios later enable the fields
		// they own.
		JPasswordField pwdField = new JPasswordField();
		pwdField.setEnabled(false);
		return pwdField;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("256 Bit AES Key");
		}
		return lblNewLabel;
	}
	private JRadioButton getRdbtnXor() {
		if (rdbtnXor == null) {
			rdbtnXor = new JRadioButton("XOR");
			// Runs on both selection and deselection. With m out of n selected by default, the
			// combos start enabled; the Action handler still forces m and n to 2 for XOR.
			rdbtnXor.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					jCbGenM.setEnabled(false);
		            jCbGenN.setEnabled(false);
				}
			});
			buttonGroup.add(rdbtnXor);
		}
		return rdbtnXor;
	}
	private JRadioButton getRdbtnMOutOf() {
		if (rdbtnMOutOf == null) {
			rdbtnMOutOf = new JRadioButton("m out of n");
			rdbtnMOutOf.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					jCbGenM.setEnabled(true);
					jCbGenN.setEnabled(true);
				}
			});
			// Selected before it joins the group. getJPanelGen adds this radio before XOR, so m
			// out of n is the initial choice.
			rdbtnMOutOf.setSelected(true);
			buttonGroup.add(rdbtnMOutOf);
		}
		return rdbtnMOutOf;
	}
	private JTextArea getTxtrThisCommandGives() {
		if (txtrThisCommandGives == null) {
			txtrThisCommandGives = new JTextArea();
			txtrThisCommandGives.setEditable(false);
			txtrThisCommandGives.setLineWrap(true);
			txtrThisCommandGives.setWrapStyleWord(true);
			txtrThisCommandGives.setFont(new Font("Dialog", Font.PLAIN, 11));
			txtrThisCommandGives.setOpaque(false);
			txtrThisCommandGives.setText("This command gives information about stored MBKs in the CryptoServer and"
					+ " on smartcards. ");
		}
		return txtrThisCommandGives;
	}

	private JCheckBox getJChkImpMBK()
	{
		if (jChkImpMBK == null)
		{
			jChkImpMBK = new JCheckBox();
			jChkImpMBK.setText("Automatic MBK Import");
			jChkImpMBK.setActionCommand("Automatic MBK Import");
			jChkImpMBK.addItemListener(new ItemListener()
			{
				// The slot number can be edited only while automatic import is ticked.
				public void itemStateChanged(ItemEvent e)
				{
					if(jChkImpMBK.isSelected())
						jTxtSlotNo.setEnabled(true);
					else
						jTxtSlotNo.setEnabled(false);
				}
			});
		}
		return jChkImpMBK;
	}

	private JPanel getJPanelBck()
	{
		if (jPanelBck == null)
		{
			GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
			gridBagConstraints43.gridx = 2;
			gridBagConstraints43.weighty = 1.0;
			gridBagConstraints43.gridy = 3;
			jLabDummy3 = new JLabel();
			jLabDummy3.setText("   ");

			GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
		    gridBagConstraints40.gridx = 1;
		    gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints40.gridwidth = 3;
		    gridBagConstraints40.insets = new Insets(10, 8, 10, 8);
		    gridBagConstraints40.weightx = 1.0;
		    gridBagConstraints40.weighty = 0.0;
		    gridBagConstraints40.gridy = 2;

		    GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
		    gridBagConstraints39.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints39.gridx = 1;
		    gridBagConstraints39.gridwidth = 3;
		    gridBagConstraints39.insets = new Insets(0, 8, 0, 8);
		    gridBagConstraints39.weightx = 1.0;
		    gridBagConstraints39.gridy = 1;

		    GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
		    // gridx and gridy of -1 are GridBagConstraints.RELATIVE. As the first component added,
		    // the description lands in the top-left cell.
		    gridBagConstraints36.gridx = -1;
		    gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints36.insets = new Insets(8, 8, 15, 8);
		    gridBagConstraints36.gridwidth = 3;
		    gridBagConstraints36.weightx = 1.0;
		    gridBagConstraints36.gridy = -1;

		    jPanelBck = new JPanel();
		    GridBagLayout gbl_jPanelBck = new GridBagLayout();
		    gbl_jPanelBck.columnWidths = new int[] {0, -12, 0, 0};
		    jPanelBck.setLayout(gbl_jPanelBck);
		    jPanelBck.setPreferredSize(new Dimension(367,350));
		    jPanelBck.add(getJPanelBckMsg(), gridBagConstraints36);
		    jPanelBck.add(getJPanelSource(), gridBagConstraints39);
		    jPanelBck.add(getJPanelDest(), gridBagConstraints40);
		    jPanelBck.add(jLabDummy3, gridBagConstraints43);
			jPanelBck.addComponentListener(new ComponentAdapter()
			{
				public void componentShown(ComponentEvent e)
				{
					jBtAction.setText("Backup...");
					jBtAction.setEnabled(true);
				}
			});
		}
		return jPanelBck;
	}

	private JPanel getJPanelBckMsg()
	{
		if (jPanelBckMsg == null)
		{
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			{
				gridBagConstraints37.fill = GridBagConstraints.BOTH;
				gridBagConstraints37.weighty = 1.0D;
				gridBagConstraints37.insets = new Insets(4, 4, 4, 4);
				gridBagConstraints37.gridwidth = 3;
				gridBagConstraints37.gridheight = 3;
				gridBagConstraints37.weightx = 1.0D;
			}

			jPanelBckMsg = new JPanel();
			jPanelBckMsg.setLayout(new GridBagLayout());
			jPanelBckMsg.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelBckMsg.setFont(new Font("Dialog", Font.PLAIN, 11));
			jPanelBckMsg.setPreferredSize(new Dimension(351, 90));
			jPanelBckMsg.add(getJTextAreaBck(), gridBagConstraints37);
		}
		return jPanelBckMsg;
	}

	private JTextArea getJTextAreaBck()
	{
		if (jTextAreaBck == null)
		{
			jTextAreaBck = new JTextArea();
			jTextAreaBck.setFont(new Font("Dialog", Font.PLAIN, 11));
			jTextAreaBck.setText("This command allows to make backups of MBK key shares from one keytoken to another keytoken. "
		               + "A keytoken can be a smartcard or a keyfile. In case of smartcards all parts will be copied "
		               + "to the target token and for each part a PIN is necessary.");
			jTextAreaBck.setEditable(false);
			jTextAreaBck.setEnabled(true);
			jTextAreaBck.setOpaque(false);
			jTextAreaBck.setWrapStyleWord(true);
			jTextAreaBck.setPreferredSize(new Dimension(356, 90));
			jTextAreaBck.setLineWrap(true);
		}
		return jTextAreaBck;
	}

	private JRadioButton getJRdSourceSC()
	{
		if (jRdSourceSC == null)
		{
			jRdSourceSC = new JRadioButton();
			jRdSourceSC.setText("Smartcard");
			jRdSourceSC.setSelected(true);
			// Both source radios have a listener that tests jRdSourceSC. Whichever one fires, the
			// keyfile path, browse button and password follow the smartcard choice: disabled for
			// Smartcard, enabled for Keyfile.
			jRdSourceSC.addItemListener(new ItemListener()
			{
		    	public void itemStateChanged(ItemEvent e)
                {
		    		if(jRdSourceSC.isSelected())
		    		{
		    			jTxtSourceKF.setEnabled(false);
		                jBtSourcePath.setEnabled(false);
		                jPwdSource.setEnabled(false);
		    		}
		    		else
		    		{
		    			jTxtSourceKF.setEnabled(true);
		                jBtSourcePath.setEnabled(true);
		                jPwdSource.setEnabled(true);
		    		}
                }
		    });
		}
		return jRdSourceSC;
	}

	private JRadioButton getJRdSourceKF()
	{
		if (jRdSourceKF == null)
		{
			jRdSourceKF = new JRadioButton();
			jRdSourceKF.setText("Keyfile");
			jRdSourceKF.addItemListener(new ItemListener()
			{
		    	public void itemStateChanged(ItemEvent e)
                {
		    		// This listener switches the path field's editable state, while the Smartcard
		    		// listener, which fires on the same switch, switches its enabled state.
		    		if(jRdSourceSC.isSelected())
		    		{
		    			jTxtSourceKF.setEditable(false);
		                jBtSourcePath.setEnabled(false);
		                jPwdSource.setEnabled(false);
		    		}
		    		else
		    		{
		    			jTxtSourceKF.setEditable(true);
		                jBtSourcePath.setEnabled(true);
		                jPwdSource.setEnabled(true);
		    		}
                }

		    });
		}
		return jRdSourceKF;
	}

	private JRadioButton getJRdDestSC()
	{
		if (jRdDestSC == null)
		{
			jRdDestSC = new JRadioButton();
			jRdDestSC.setText("Smartcard");
			jRdDestSC.setSelected(true);
			// Same pattern for the destination. The path, browse button and both password fields
			// are enabled only when Keyfile is chosen.
			jRdDestSC.addItemListener(new ItemListener()
			{
		    	public void itemStateChanged(ItemEvent e)
                {
					if(jRdDestSC.isSelected())
					{
				      jTxtDestKF.setEnabled(false);
				      jBtDestPath.setEnabled(false);
				      jPwdDest.setEnabled(false);
				      jPwdDestConfirm.setEnabled(false);
					}
					else
					{
					   jTxtDestKF.setEnabled(true);
					   jBtDestPath.setEnabled(true);
					   jPwdDest.setEnabled(true);
					   jPwdDestConfirm.setEnabled(true);
					}
				}
		    });
		}
		return jRdDestSC;
	}

	private JRadioButton getJRdDestKF()
	{
		if (jRdDestKF == null)
		{
			jRdDestKF = new JRadioButton();
			jRdDestKF.setText("Keyfile");
			jRdDestKF.addItemListener(new ItemListener()
			{
		    	public void itemStateChanged(ItemEvent e)
                {
					if(jRdDestSC.isSelected())
					{
				      jTxtDestKF.setEnabled(false);
				      jBtDestPath.setEnabled(false);
				      jPwdDest.setEnabled(false);
				      jPwdDestConfirm.setEnabled(false);
					}
					else
					{
					   jTxtDestKF.setEnabled(true);
					   jBtDestPath.setEnabled(true);
					   jPwdDest.setEnabled(true);
					   jPwdDestConfirm.setEnabled(true);
					}
				}
		    });
		}
		return jRdDestKF;
	}

	private JTextField getJTxtSourceKF()
	{
		if (jTxtSourceKF == null)
		{
			jTxtSourceKF = new JTextField();
			jTxtSourceKF.setEnabled(false);
		}
		return jTxtSourceKF;
	}

	private JButton getJBtSourcePath()
	{
		if (jBtSourcePath == null)
		{
			jBtSourcePath = new JButton();
			jBtSourcePath.setText("...");
			jBtSourcePath.setEnabled(false);
			jBtSourcePath.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
						String dlgTitle;
						String filename = "";
						// The browse dialog starts from the share file remembered in the ini
						// settings.
						String path = ini.GetMBKShareFile();

						// n_shares is 0 until a generate run sets it, so the title falls back to
						// m_shares. The assignment writes the field itself, and a later generate
						// run reads n again from its combo.
						if(n_shares == 0)
							n_shares = m_shares;

						dlgTitle = "Set Name and Path for MBK key share " + Integer.toString(cur_shares) + "/" + Integer.toString(n_shares);
						path = tools.ShowOpenDlg(MBKRemoteMgmt.this, dlgTitle, path, ".mks", "MBK Key Share (*.mks)");

						// Cancel function
						if(path.equals(""))
							return;
						else
							jTxtSourceKF.setText(path);

						// Only the file name is remembered for the next browse, while the
						// destination browse stores the full path.
						filename = tools.ExtractFilenameFromDirPath(path);
						ini.SetMBKShareFile(filename);
				}
			});
		}
		return jBtSourcePath;
	}

	private JTextField getJTxtDestKF()
	{
		if (jTxtDestKF == null)
		{
			jTxtDestKF = new JTextField();
			jTxtDestKF.setEnabled(false);
		}
		return jTxtDestKF;
	}

	private JButton getJBtDestPath()
	{
		if (jBtDestPath == null)
		{
			jBtDestPath = new JButton();
			jBtDestPath.setText("...");
			jBtDestPath.setEnabled(false);
			jBtDestPath.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String dlgTitle;
					String path = ini.GetMBKShareFile();

					if(n_shares == 0)
						n_shares = m_shares;

					dlgTitle = "Set Name and Path for MBK key share " + Integer.toString(cur_shares) + "/" + Integer.toString(n_shares);
					// A save dialog, so a new file name can be entered. An empty result means the
					// dialog was cancelled.
					path = tools.ShowSaveDlg(MBKRemoteMgmt.this, dlgTitle, path, ".mks", "MBK Key Share (*.mks)");

					// Cancel function
					if(path.equals(""))
						return;

					ini.SetMBKShareFile(path);
					jTxtDestKF.setText(path);
				}
			});
		}
		return jBtDestPath;
	}


	private JButton getJBtAction()
	{
		if (jBtAction == null)
		{
			jBtAction = new JButton();
			jBtAction.setText("Action...");
			jBtAction.setHorizontalTextPosition(SwingConstants.TRAILING);
			jBtAction.setEnabled(false);
			jBtAction.setMnemonic(KeyEvent.VK_UNDEFINED);
			jBtAction.setHorizontalAlignment(SwingConstants.CENTER);
			jBtAction.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The handler works only from the selected tab index. Each branch copies
					// widget values into fields before it starts its worker chain.
					if(jTabbedPane.getSelectedIndex() == 0)
					{
				/* Check the input */
						algorithm = 1;
						// Every item is a number from 2 to 16, so parseInt succeeds. For example,
						// m=3 with n=2 is rejected before anything is sent.
						n_shares = Integer.parseInt(jCbGenN.getSelectedItem().toString());
						m_shares = Integer.parseInt(jCbGenM.getSelectedItem().toString());
						// Show hint to the user if the value of m > n
						if(m_shares > n_shares)
						{
							tools.DisplayInfoMsg(MBKRemoteMgmt.this,  "The value of m must not be higher than the value of n.");
							return;
						}
						// XOR overrides both values with 2 after the m>n check, so the combo
						// choice has no effect for XOR.
						if(rdbtnXor.isSelected())
						{
						   m_shares=2;
						   n_shares=2;
						}
						strMBKKeyName = jTxtGenKeyName.getText();
						String strInput = jTxtSlotNo.getText();

						// The local slot_no hides the field of the same name. Empty or non-numeric
						// text gives -1. An out-of-range value blocks generation only with
						// automatic import on; otherwise it is stored and passed to
						// CSMBKGenKeyRemote as it is.
						int slot_no = tryParseSlotNo(strInput);
						if((slot_no < 0) || (slot_no > 255))
						{
							if(jChkImpMBK.isSelected())
							{
								tools.DisplayErrorMsg(MBKRemoteMgmt.this,  "The value of slot number must be in the range: 0...255");
								return;
							}
						}
						str_slot_no = strInput;
						MBKRemoteMgmt.this.slot_no = slot_no;

						if(jChkImpMBK.isSelected())
							direct_import = 1;
						else
							direct_import = 0;

						// Only starts the chain. Share writing begins in done() once the server
						// reply contains no "Error".
						CSMBKGenKey();
			    	}
					else if(jTabbedPane.getSelectedIndex() == 1)
					{
						// Check the input
						algorithm = 1;
						// algorithm is fixed at 1 and m_shares comes from the import combo. Import
						// never reads n_shares.
						m_shares = Integer.parseInt(jCbImpK.getSelectedItem().toString());
						String strInput = jTxtSlotNoImp.getText();

						// Unlike generate, import always needs a slot in 0..255, for example the
						// default 3.
						int slot_no = tryParseSlotNo(strInput);
						if((slot_no < 0) || (slot_no > 255))
						{
							tools.DisplayErrorMsg(MBKRemoteMgmt.this,  "The value of slot number must be in the range: 0...255");
							return;
						}

						// Both the text and the number are kept. checkMBKsPresent matches the text
						// against the reply, so a typed "03" does not equal a reply field "3".
						MBKRemoteMgmt.this.str_slot_no = strInput;
						// The share reading starts only after getServerMBKs finishes, through
						// checkMBKsPresent, and only if the tab is still Import at that moment.
						MBKRemoteMgmt.this.slot_no = slot_no;
						// Check if an MBK is stored in the CryptoServer
						getServerMBKs();
			     	}
					else if(jTabbedPane.getSelectedIndex() == 2)
						CSMBKShareBackup();
					else if(jTabbedPane.getSelectedIndex() == 3)
						CSMBKChangePIN();
					else if(jTabbedPane.getSelectedIndex() == 4)
					{
						// Asks for a smartcard and fills the lower Info table. The server table
						// was already loaded when the tab was shown.
						getSmartCardInfo();
					}
				}
			});
		}
		return jBtAction;
	}

	private JButton getJBtCancel()
	{
		if (jBtCancel == null)
		{
			jBtCancel = new JButton();
			jBtCancel.setText("Close");
			jBtCancel.setHorizontalTextPosition(SwingConstants.TRAILING);
			jBtCancel.setHorizontalAlignment(SwingConstants.CENTER);
			jBtCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Same cleanup as window closing: structures are freed and the dialog disposed
					// first, then only the selected tab's worker is cancelled.
					CSJApi.CSMBKKillStructures();
					MBKRemoteMgmt.this.dispose();
					if(  jTabbedPane.getSelectedIndex() == 2)
					{
						if( workerShBackup != null && ! workerShBackup.isCancelled() )
	                    {
							workerShBackup.cancel(true);
	                        tools.Sleep(400);
	                    }
					}
					else if(  jTabbedPane.getSelectedIndex() == 3)
					{
						if( workerCngPin != null && ! workerCngPin.isCancelled() )
                        {
                           workerCngPin.cancel(true);
                        }
					}
					else if(  jTabbedPane.getSelectedIndex() == 4)
					{
						if( workerCardInfo != null && ! workerCardInfo.isCancelled() )
                        {
							workerCardInfo.cancel(true);
                        }
					}
				}
			});
		}
		return jBtCancel;
	}

	/**
	 * Sends the generate request in a worker. If the reply contains no "Error", done() sets
	 * cur_shares to 1 and starts the share-writing chain, one token per share; otherwise the reply
	 * is shown as an error.
	 */
	public void CSMBKGenKey()
	{
		new SwingWorker<Boolean, Integer>()
		{
			String strCSReply;
			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
				// Runs off the event thread and reads the fields the Action handler set just
				// before.
				strCSReply = CSJApi.CSMBKGenKeyRemote(strMBKKeyName, algorithm, m_shares, n_shares, slot_no, direct_import);
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				// Only the last published value matters, with 1 starting the progress bar and 0
				// stopping it, so chunks that arrive together collapse to their final state.
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
                // Resets the status bar before the reply is examined, on success and on error
                // alike.
                tools_thread.setStatusBar();

    			if(strCSReply.indexOf("Error") == -1)
    			{
    				cur_shares = 1;
    				writeKeyShares_part1();
    			}
    			else
    				tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
            }
		}.execute();
	}
/*  public void CSMBKGenKey()  */

	private void writeKeyShares_part1()
	{
		// exit, if all keyshares are written
		if(cur_shares > n_shares)
			return;

		/* Open the dialog to get information about the keytoken.
		   The dialog returns a value to control the process properly */
		if(showChooseTokenDlg() == -1)
		{
			// A -1 from the token dialog means the user cancelled, so native MBK structures are
			// freed and no further share is written.
			CSJApi.CSMBKKillStructures();
			return;
		}
		// Runs only after the modal dialog has closed, so the worker uses the token, PIN and
		// password fields as they stand at that point. The two parts alternate: with n=3, shares
		// 1, 2 and 3 each get a dialog and a write, then part1 sees 4 > 3 and returns.
		writeKeyShares_part2();
	}
	/* private void writeKeyShares_part1() */

	private void writeKeyShares_part2()
	{
		new SwingWorker<Boolean, Integer>()
		{
			String strCSReply;
			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
				if(!b_TakeKeyfile)
				{
					// Display text for the smartcard write, for example "Ins. Card 2/3" for the
					// second of three shares.
					strDispText = "Ins. Card " + Integer.toString(cur_shares) + "/" + Integer.toString(n_shares);
					strCSReply = CSJApi.CSMBKWriteSCShare(strDevSpec, strDispText, strPIN, algorithm, cur_shares, n_shares);
				}
				else
				{
					strCSReply = CSJApi.CSMBKWriteFileShare(strDevSpec, strPassword, cur_shares, n_shares);
				}
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
				strMessage = "Key Share " + Integer.toString(cur_shares) + "/" + Integer.toString(n_shares) + " successfully stored";
				if( direct_import == 1 )
					strMessage += " and imported.";
				// On the last share the completion lines are appended and native structures are
				// freed here, before the reply is checked. For share 3 of 3 without automatic
				// import, the text reads "Key Share 3/3 successfully stored." followed by
				// "Operation completed!" and the Import hint.
				if( n_shares == cur_shares )
				{
					strMessage += ".";
					strMessage += "\r\nOperation completed!";
					if( direct_import == 0 )
						strMessage += "\r\nTo store the MBK in the CryptoServer, please use the Import command.";
					CSJApi.CSMBKKillStructures();
				}

				// An empty reply means success: the message is shown, cur_shares advances, and
				// part1 either opens the next dialog or stops. Any other reply ends the chain, and
				// it is shown as an error only if it contains "Error".
				if(strCSReply.isEmpty())
				{
					tools.DisplayInfoMsg(admin, strMessage);
                    cur_shares++;
                    writeKeyShares_part1();
                    return;
				}
				else if(strCSReply.indexOf("Error") != -1)
                    tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
				// Reached only when the reply is not empty, so structures are freed whenever the
				// chain stops on a failure.
				CSJApi.CSMBKKillStructures();
            }
		}.execute();
	}
/* private void writeKeyShares_part2 */

	public int showChooseTokenDlg()
	{
		// The title and info text both show the share position, for example "2/3".
		String strTitle = "Master Backup Key (MBK): Share Storage " + Integer.toString(cur_shares) + "/" + Integer.toString(n_shares);
		String shares = Integer.toString(cur_shares) + "/" + Integer.toString(n_shares);
		String strInfo = "Information about PIN pad dialogs\r\n" +
							"   1. insert smartcard to store key share " + shares + "\r\n" +
							"   2. type in PIN of smartcard\r\n" +
							"   --- Ready ---\r\n\r\n" +
							"   To cancel operation press abort key at PIN pad";

		// Read the information from the user. The user selects a card or a keyfile
		// The dialog is modal
		choose_token_core = new ChooseTokenCore(admin, this, strTitle, strInfo, b_TakeKeyfile, true);
		// The last constructor argument is true here and false in the import version,
		// showChooseTokenDlgForImp.
		choose_token_core.setLocationRelativeTo(this);
		choose_token_core.setModal(true);
		choose_token_core.pack();
		// setVisible(true) on a modal dialog blocks until the dialog closes, so the flag below is
		// read only after the user has finished with it.
		choose_token_core.setVisible(true);
		// Returns -1 unless token_close_op is true after the dialog. This method does not reset
		// the flag before opening the dialog.
		if(!token_close_op)
			return -1;
		return 0;
	}
	/* public int showChooseTokenDlg() */

	public void getServerMBKs()
	{
		// Fetches the server MBK list in a worker for two callers. The Info tab shows the list in
		// a table, and the Import action checks it for an existing key. done() picks the branch
		// from the tab selected when the worker finishes, not when it started.
		new SwingWorker<Boolean, Integer>()
		{
			String strCSReply;
			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
				strCSReply = CSJApi.CSMBKListKeys();
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
                tools_thread.setStatusBar();

    			// Any occurrence of "Error" in the reply counts as failure. Otherwise the whole
    			// reply string goes to the table filler or to the overwrite check.
    			if(strCSReply.indexOf("Error") == -1)
    			{
    				if( jTabbedPane.getSelectedIndex() == 4 )
    	                showServerMBKSInfo(strCSReply);
    				else
    				{
    					// Handle the message
    					checkMBKsPresent(strCSReply);
    				}
    			}
    			else
    			{
    				// On failure the server table is emptied and the text is shown. On the Import
    				// path this also means the import never starts.
    				cleanTableServerMBKs();
    				tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
    			}
            }
		}.execute();
	}

	/**
	 * Walks the ;;-separated reply in records of eight fields and matches field 0 against the slot
	 * text. On a match, field 3 picks the overwrite question: for "3;;NAME;;LEN;;AES;;..." and
	 * slot "3", the user is asked about an AES MBK, and answering No returns without reading any
	 * share. No match, or a type other than AES or DES, goes straight to share 1.
	 */
	public void checkMBKsPresent(String strCSReply)
	{
		// Split the reply
		String[] parts = strCSReply.split(";;");

		boolean slot_exist = false;
		String mbk_type = null;

		// i advances by 8, so only the first field of each record is compared. A matched record
		// needs at least four fields for parts[i+3] to exist.
		for(int i = 0; i < parts.length; i += 8)
		{
			if(parts[i].equals(str_slot_no))
			{
				slot_exist = true;
				mbk_type = parts[i+3];
				break;
			}
		}

		if(slot_exist)
		{
			if(mbk_type.equals("AES"))
			{
				String strQuestion = "There is already an AES MBK stored on slot number " + str_slot_no + " in the CryptoServer!\r\n" +
							 "Do you want to overwrite the existing AES MBK?";
				if(tools.DisplayYesNoMsg(MBKRemoteMgmt.this, strQuestion) != JOptionPane.YES_OPTION)
					return;
			}
			else if(mbk_type.equals("DES"))
			{
				String strQuestion = "There is already a DES MBK stored on slot number " + str_slot_no + " in the CryptoServer!\r\n" +
							 "Do you want to overwrite the existing DES MBK?";
				if(tools.DisplayYesNoMsg(MBKRemoteMgmt.this, strQuestion) != JOptionPane.YES_OPTION)
					return;
			}
		}

		// The user starts the import process
		cur_shares = 1;
		// Starts the import chain at share 1. The chain ends in importKeyShares after share
		// m_shares has been read.
		readKeyShares_part1();
	}

	private void readKeyShares_part1()
	{
		// exit, if all keyshares are read
		if(cur_shares > m_shares)
			return;

		/* Open the dialog to get information about the keytoken.
		   The dialog returns a value to control the process properly */
		if(showChooseTokenDlgForImp() == -1)
		{
			// A cancelled dialog frees native structures and ends the import before any
			// CryptoServer import is requested.
			CSJApi.CSMBKKillStructures();
			return;
		}
		// Runs after the modal dialog has closed, so the read uses the token fields as they stand
		// then.
		readKeyShares_part2();
	}
	/* private void readKeyShares_part1() */

	private void readKeyShares_part2()
	{
		new SwingWorker<Boolean, Integer>()
		{
			String strCSReply;
			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
				if(!b_TakeKeyfile)
				{
					// strDispText was just set by showChooseTokenDlgForImp, for example "Ins. Card
					// 1/2". The smartcard read gets only the share number, while the keyfile read
					// also gets m_shares.
					strCSReply = CSJApi.CSMBKReadSCShare(strDevSpec, strDispText, strPIN, algorithm, cur_shares);
				}
				else
				{
					strCSReply = CSJApi.CSMBKReadFileShare(strDevSpec, strPassword, cur_shares, m_shares);
				}
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
				strMessage = "Key Share " + Integer.toString(cur_shares) + "/" + Integer.toString(m_shares) + " has been successfully read.";
				// An empty reply means success. With m=2, shares 1 and 2 are read, cur_shares
				// becomes 3 > 2, and importKeyShares runs. Any other reply frees structures, is
				// shown as an error, and ends the chain.
				if(strCSReply.equals(""))
                {
                    tools.DisplayInfoMsg(MBKRemoteMgmt.this, strMessage);
                    cur_shares++;
                 // All keyshares have been read
                    if(cur_shares > m_shares)
                    	importKeyShares();
                    else
                    	readKeyShares_part1();
                }
                else
                {
                    CSJApi.CSMBKKillStructures();
                    tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
                }
            }
		}.execute();
	}
	/* private void readKeyShares_part2() */


	protected int showChooseTokenDlgForImp()
	{
		// Sets b_Import, the display text and the title together, so the dialog and the following
		// read both see the current share. The generate path does not reset b_Import.
		b_Import = true;
		strDlgTitle = "Master Backup Key (MBK): Share Import " + Integer.toString(cur_shares) + "/" + Integer.toString(m_shares);
        strDispText	 = "Ins. Card " + Integer.toString(cur_shares) + "/" + Integer.toString(m_shares);
        String shares = Integer.toString(cur_shares) + "/" + Integer.toString(m_shares);
		String strInfo = "Information about PIN pad dialogs\r\n" +
        					"   1. insert smartcard to import key share " + shares + "\r\n" +
        					"   2. type in PIN of smartcard\r\n" +
        					"   --- Ready ---\r\n\r\n" +
        					"   To cancel operation press abort key at PIN pad";

		// Read the information from the user. The user selects a card or a keyfile
		// The dialog is modal
		choose_token_core = new ChooseTokenCore(admin, this, strDlgTitle, strInfo, b_TakeKeyfile, false);
		choose_token_core.setLocationRelativeTo(this);
		choose_token_core.setModal(true);
		choose_token_core.pack();
		choose_token_core.setVisible(true);
		if(!token_close_op)
			return -1;
		return 0;
	}

	/**
	 * Hands the final import to tools_thread by method name instead of a SwingWorker. The string
	 * must match the public CSMBKImpKey exactly, so rename both together.
	 */
	private void importKeyShares()
	{
		// The thread executes the member of the class
		tools_thread.SetMethodForThread( this,"CSMBKImpKey" );
	}

	/**
	 * waitStart and waitEnd bracket the import of m_shares shares into slot_no. A success message
	 * appears only for an empty reply. Native structures are freed in every case, and then
	 * DefaultEnd receives the reply.
	 */
	public void CSMBKImpKey()
	{
		String strCSReply;

		tools_thread.waitStart();
		strCSReply = CSJApi.CSMBKImpKeyRemote(algorithm, m_shares, slot_no);
		tools_thread.waitEnd();

		if(strCSReply.isEmpty())
			tools.DisplayInfoMsg(MBKRemoteMgmt.this, "All MBK shares are successfully imported into the CryptoServer" + "\r\n" + "Operation completed!");
		CSJApi.CSMBKKillStructures();
		tools_thread.DefaultEnd(strCSReply, "", MBKRemoteMgmt.this);
	}

	/**
	 * Collects source and destination from the Backup tab, checks them and copies the shares in a
	 * worker. Keyfile ends need a non-empty path, while smartcard ends get a target from
	 * GetKeySCToken. The destination passwords must match, and a smartcard-to-keyfile copy first
	 * asks to confirm the possible _AES and _DES file names. Action stays disabled until done()
	 * runs.
	 */
	protected void CSMBKShareBackup()
	{
	    source_key_type = -1; // Source: Unknown

	    // smartcard as source
	    if(jRdSourceSC.isSelected())
	    {
	        source_type = 0;
	        // open dialog
	        strSourcePath = tools.GetKeySCToken(admin);
	    }
	    // keyfile as source
	    else
	    {
	        source_type = 1;
	        strSourcePath = jTxtSourceKF.getText();

	        if(strSourcePath.length() == 0)
	        {
	            tools.DisplayErrorMsg(MBKRemoteMgmt.this, "Invalid keyfile");
	            return;
	        }
	    }

	    // smartcard as destination
	    if(jRdDestSC.isSelected())
	    {
	        dest_type = 0;
	        // open dialog
	        strDestPath = tools.GetKeySCToken(admin);

	        // get source key type
	        if (source_type == 1)
	        {
	            // Only a keyfile source copied to a smartcard has its key type read from the file.
	            // A keyfile destination sets the type to 1, and a smartcard-to-smartcard copy
	            // leaves it at -1.
	            source_key_type = CheckKeyType(strSourcePath);
	        }
	    }
	    // keyfile as destination
	    else
	    {
	        dest_type = 1;
	        strDestPath = jTxtDestKF.getText();
	        source_key_type = 1;

	        if(strDestPath.length() == 0)
	        {
	            tools.DisplayErrorMsg(MBKRemoteMgmt.this, "Invalid keyfile");
	            return;
	        }
	    }

	    strSourcePwd = new String(jPwdSource.getPassword());
	    strDestPwd = new String(jPwdDest.getPassword());
	    String strRepPwd = new String(jPwdDestConfirm.getPassword());

	    // Also compared when the destination is a smartcard; the two fields are then disabled, and
	    // an empty pair passes the check.
	    if(!strDestPwd.equals(strRepPwd))
	    {
	        tools.DisplayErrorMsg(MBKRemoteMgmt.this, "Password confirmation failed.");
	        return;
	    }

	    if(source_type == 0 && dest_type == 1)
	    {
	        // The pattern \.mks$ replaces only a trailing .mks, so "share.mks" becomes
	        // "share_AES.mks" and "share_DES.mks". A name without that ending appears unchanged in
	        // both.
	        String aesFile = jTxtDestKF.getText().replaceAll("\\.mks$", "_AES" + ".mks");
	        String desFile = jTxtDestKF.getText().replaceAll("\\.mks$", "_DES" + ".mks");

	        String strMessage = "If there are two different MBK keys (AES and DES) stored on the smartcard, CAT creates the following two keyfiles: " + "\r\n" +
	                          aesFile + ", " + desFile + "\r\n" +
	                          "Still existing files will be overwritten." + "\r\n" +
	                          "Do you want to continue?";

	        if(tools.DisplayYesNoMsg(MBKRemoteMgmt.this, strMessage) != JOptionPane.YES_OPTION)
	            return;
	    }

	    jBtAction.setEnabled(false);

	    // An empty source password is sent as null, while the destination password is sent as
	    // typed, even when empty.
	    if( strSourcePwd.isEmpty() )
	    	strSourcePwd = null;
	    
	    workerShBackup = new SwingWorker<Boolean, Integer>()
		{
			String strCSReply = null;

			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
			    strCSReply = CSJApi.CSMBKShareBackup(source_type, strSourcePath, strSourcePwd,
									                 strSourcePIN, source_key_type, dest_type,
									                 strDestPath, strDestPwd, strDestPIN, strDspText);
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
				String strMessage;

				// Re-enabled before the reply is examined, so the button works again after both
				// success and failure.
				jBtAction.setEnabled(true);

				// An empty reply means success. A reply containing both "FFFFFFFF" and "Error" is
				// reported as information about missing keys rather than as an error; any other
				// reply is shown as an error.
				if(strCSReply.isEmpty())
				{
					strMessage = "MBK Share(s) successfully copied!";
					tools.DisplayInfoMsg(MBKRemoteMgmt.this, strMessage);
				}
				else if( (strCSReply.indexOf("FFFFFFFF") != -1) && (strCSReply.indexOf("Error") != -1))
				{
					strMessage = "There is no DES key (slot = 1) or AES key (slot = 15) stored on smartcard!";
					tools.DisplayInfoMsg(MBKRemoteMgmt.this, strMessage);
					strCSReply ="";
				}
				else
					tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
			}
		};

		// The field reference lets Close and window closing cancel this copy while the Backup tab
		// is selected.
		workerShBackup.execute();
	}
	/* void CSMBKShareBackup */

	// Reads the key type from the INFO entry of a keyfile, -1 if there is none
	private int CheckKeyType(String path)
	{
	    int algorithm = -1; // unknown key type
	    int index;
	    // Reads the whole keyfile as one string, and only the first INFO= in it is used.
	    String strKeyFile = tools.ReadStrFile(path);
	    index = strKeyFile.indexOf("INFO=");

	    if(index == -1)
	        return algorithm;

	    // Parses the single character 22 positions after the start of INFO=: with INFO= at index
	    // 100, that is substring(122, 123). A non-digit there makes parseInt throw
	    // NumberFormatException, and a file that ends earlier makes substring throw.
	    algorithm = Integer.parseInt(strKeyFile.substring(index + 22, index + 23));
	    return algorithm;
	}

	/**
	 * Disables Action, asks for a smartcard target and runs the PIN change in a worker. A null
	 * target re-enables the button and returns without calling CSJApi.
	 */
	protected void CSMBKChangePIN()
	{
		jBtAction.setEnabled(false);

		String target = tools.GetKeySCToken(admin);
		if(target == null)
		{
			jBtAction.setEnabled(true);
			return;
		}

		// The anonymous worker captures target, so target must stay effectively final.
		workerCngPin = new SwingWorker<Boolean, Integer>()
		{
			String strCSReply = null;
			String strMessage;

			@Override
			protected Boolean doInBackground() throws Exception
			{
				publish(1);
				// Both PIN arguments are null, because this dialog has no PIN fields to collect
				// them from.
				strCSReply = CSJApi.CSMBKChgPIN(target, null, null);
				publish(0);
				return true;
			}

			@Override
			protected void process(List<Integer> chunks)
			{
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

			@Override
            protected void done()
            {
    			tools_thread.setStatusBar();
				jBtAction.setEnabled(true);

				// An empty reply means success, and any other text is shown as an error. The
				// button was re-enabled just before, whatever the result.
				if(strCSReply.isEmpty())
				{
					strMessage = "MBK PIN successfully changed!";
					tools.DisplayInfoMsg(MBKRemoteMgmt.this, strMessage);
				}
				else
					tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
			}
		};

		workerCngPin.execute();
	}
	/* void CSMBKChangePIN */

	public void showSmartCardInfo(String strCSReply)
	{
		// Fills the smartcard table with one row per eight ;;-separated fields, counting i down
		// from the field count by 8 per row, so 16 fields give two rows. The loop stops only when
		// i reaches exactly 0, so the reply must hold a whole number of eight-field records.
		int index = 0;
		String[] parts = strCSReply.split(";;");
		for(int i = parts.length; i != 0; )
		{
			for( int j = 0; j < 8; j++ )
			{
				rowDataSmartCardMBKSs[j] = parts[index];
				index++;
				i--;
			}
			// Each row is added from the same refilled buffer, which DefaultTableModel copies on
			// every addRow.
			model_smartcard.addRow(rowDataSmartCardMBKSs);
		}

        // Adjust the column widths to the content
        if(parts[0].compareTo("---") != 0)
        {
            // Column fitting is skipped when the first field is the literal "---". Auto-resize is
            // switched off first so the fitted widths are kept and the scroll pane scrolls
            // sideways.
            jTabSmartCardMBKs.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            TableColumnAdjuster tca = new TableColumnAdjuster(jTabSmartCardMBKs);
            tca.adjustColumns();
        }
	}

	protected void getSmartCardInfo()
    {
		jBtAction.setEnabled(false);

		String target = tools.GetKeySCToken(admin);
		// The table is emptied before the null check, so cancelling the target choice still clears
		// old rows.
		cleanTableSmartCardMBKs();
        if(target == null)
        {
            jBtAction.setEnabled(true);
            return;
        }

        workerCardInfo = new SwingWorker<Boolean, Integer>()
        {
        	String strCSReply = null;

        	@Override
            protected Boolean doInBackground() throws Exception
            {
                publish(1);
                // Runs off the event thread. The second argument is passed as null.
                strCSReply = CSJApi.CSMBKSCInfoEx(target, null);
                publish(0);
                return true;
            }

        	@Override
            protected void process(List<Integer> chunks)
            {
				Integer mostRecentValue = chunks.get(chunks.size()-1);
				tools_thread.start_stop_ProgBar(mostRecentValue);
            }

        	@Override
            protected void done()
            {
        	    tools_thread.setStatusBar();
    			jBtAction.setEnabled(true);

				// Here only a reply that starts with "Error" counts as failure, while the other
				// workers look for "Error" anywhere in the reply.
				if(strCSReply.indexOf("Error") == 0)
				{
				    tools.DisplayErrorMsg(MBKRemoteMgmt.this, strCSReply);
				    cleanTableSmartCardMBKs();
				}
				else
				    showSmartCardInfo(strCSReply);
            }
        };

        workerCardInfo.execute();
    }
	/* void getSmartCardInfo() */

	public void showServerMBKSInfo(String strCSReply)
	{
		// Adds a row only while at least eight fields remain, so a trailing partial record is
		// dropped and 17 fields give two rows. An empty reply splits into one empty field and adds
		// no rows.
		int index = 0;
		String[] parts = strCSReply.split(";;");

		// Add one row per complete record of 8 fields
		for(int i = parts.length; i >= 8;)
		{
			for( int j = 0; j < 8; j++ )
			{
				rowDataServerMBKS[j] = parts[index];
				index++;
				i--;
			}
			model_server.addRow(rowDataServerMBKS);
		}

        // Adjust the column widths to the content
        if(parts[0].compareTo("---") != 0)
        {
            // Same "---" rule and column fitting as the smartcard table.
            jTabServerMBKs.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            TableColumnAdjuster tca = new TableColumnAdjuster(jTabServerMBKs);
            tca.adjustColumns();
        }
	}

	/**
	 * Sets nine GridBagConstraints fields in one call. Fields it does not take, such as gridheight
	 * and ipady, keep whatever the object already held.
	 */
	private void setGBConstraints(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int fill, Insets insets, double weightx, double weighty, int ipadx, int anchor )
	{
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.fill = fill;
		gbc.insets = insets;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = ipadx;
		gbc.anchor = anchor;
	}

	/**
	 * Returns the parsed int, or -1 for empty, non-numeric or int-overflowing text, and callers
	 * treat -1 as out of range. "300" parses to 300 and is then rejected by the caller's 0..255
	 * check.
	 */
	public int tryParseSlotNo(String value)
	{
		try
		{
			int slot_no = Integer.parseInt(value);
			return slot_no;
    	}
    	catch (NumberFormatException e)
		{
    		return -1;
		}
	}
}
