/*
 * Shows a dialog that lists the users reported by CSJApi.CSListUser in a read-only table where one
 * row can be selected, with buttons to add, back up, restore and delete users and to change a
 * user's token or password. The listing runs in a SwingWorker, and final_init turns the
 * ';;'-separated reply into rows of five columns. Delete, backup and restore are handed to the
 * shared tools_thread by method name, so their button handlers must first store the user name,
 * file name and flags in fields that CSDelUser, CSBackupUser and CSRestoreUser read later. A token
 * change first logs the selected user in, either on an extra session for signature and smartcard
 * users or through the password dialogs. It then calls CSChangeUser, and each step reads results
 * that the modal dialogs leave in fields of this instance.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * **********************************************************
 * This class enables the user management provided by group 7
 *
 * It displays a dialog with a list of all users stored in the user manager. Below the list the user
 * manager functions are shown as buttons. The list of users can't be edited and the order of the columns
 * is fixed. The user can only select one complete row in the list.
 */
public class UserMgmt extends JDialog {
    private static final long serialVersionUID = -4494006217748702786L;

    // ===================== Global Variables =====================
    Tools tools = new Tools();
    /**
     * Static, so every UserMgmt instance shares it; it starts CSDelUser, CSBackupUser and
     * CSRestoreUser by name and drives the progress bar and status bar.
     */
    static ToolsThread tools_thread = new ToolsThread();
    IniSettings ini = new IniSettings();
    /**
     * Static, so the last delete, backup or restore reply is shared across all instances; the
     * SwingWorkers declare their own strCSReply, which hides this one inside them.
     */
    static String strCSReply = null; // working variable

    /**
     * One buffer reused for every row; DefaultTableModel.addRow copies the array into a new row
     * vector, so later rows do not overwrite earlier ones. Index order matches columnNames: name,
     * mechanism, permission, method, attributes.
     */
    Object[] rowData = new Object[5]; // data for one user enty in the table
    /**
     * Stays true until final_init has added the five columns once, so later refreshes do not add
     * the columns again.
     */
    boolean b_first = true;
    CAT admin;


    /**
     * formatTable looks up 'Method' by this exact name, and getUserDataFromTable reads columns 0
     * and 1 by index, so renaming or reordering these entries affects both.
     */
    String[] columnNames = {"Username", "Mechanism", "Permission", "Method", "Attributes"};

    String strPPInfoText;
    String strAdminTokenType;
    String strKeyTokenSC = "Smartcard";
    String strKeyTokenFile = "Keyfile";

    String strNewUserTokenPwd;

    String strLoginPwdAnsw = "";
    String strLoggedIn = "LOGGED IN";
    String strNotLoggedIn = "-----";
    /**
     * Result of the login and change-password dialogs; pwdCheckPermission and ChangePwd stop when
     * it is false, and pwdCheckPermission sets it back to true so the next attempt starts from a
     * known state.
     */
    boolean b_login_dlg_ok = true;
    String strPPInfoAdmin = "Information about PIN pad dialogs\r\n   1. Insert administrator smartcard for authorization and press confirmation key" +
            "\r\n   2. Type in PIN  for administrator smartcard and press confirmation key\r\n   --- Ready ---\r\n\r\n   To cancel operation press abort key at PIN pad";
    String str_user_name;
    String strFileName;
    /**
     * Set to 1 by the backup button just before CSBackupUser is dispatched, which passes it
     * unchanged to CSJApi.CSBackupUser.
     */
    int backupFlags;
    /**
     * Holds one of the RESTORE_ constants picked in the restore dialog; CSRestoreUser reads it on
     * the worker side.
     */
    int restoreBehaviour;
    String str_login_mech;

    /**
     * Stays -1 until getUserDataFromTable maps the selected row's mechanism text to a code from 0
     * to 5.
     */
    int log_mechanism = -1;

    String strHashAlgo;
    String strDlgTitleChangeUser = "Choose New User Token";
    String strPPInfo = "Information about PIN pad dialogs\r\n   1. Insert user smartcard for authorization and press confirmation key" +
            "\r\n   2. Type in PIN  for user smartcard and press confirmation key\r\n   --- Ready ---\r\n\r\n   To cancel operation press abort key at PIN pad";

    String strPPInfoRSASC = "Information about PIN pad dialogs\r\n   Please connect the PIN pad direct to the CryptoServer port" +
            "\r\n\r\n   1. Insert user smartcard for authorization and press confirmation key\r\n   2. Type in PIN  for user smartcard and press confirmation key" +
            "\r\n   --- Ready ---\r\n\r\n   To cancel operation press abort key at PIN pad";

    // login mechanism names as shown in the table
    String strRSASign = "RSA Sign";
    /**
     * These texts are matched exactly against the Mechanism column in GetLoginMechanism, and their
     * order there defines the codes 0 to 5.
     */
    String strClearPwd = "Clear Password";
    String strSHA1Pwd = "SHA-1 Password";
    String strRSASC = "RSA Smartcard";
    String strHMAC = "HMAC Password";
    String strECDSA = "ECDSA Sign";

    String strUserToken;
    String strUserKeyfilePwd;

    /**
     * Read by getUserToken only after the modal token dialog has closed; this class never changes
     * it from its initial true.
     */
    boolean b_ChooseTokenCore_Cancel = true;
    // restore Flags
    private static final int RESTORE_ADD_ONLY = 0x00000000;
    /**
     * Passed unchanged to CSJApi.CSRestoreUser; add-only is 0 and the other two are separate bits.
     */
    private static final int RESTORE_OVERWRITE_AND_ADD = 0x00000001;
    private static final int RESTORE_REPLACE_ALL = 0x00000002;
    /**
     * The single model behind jTable; because isCellEditable returns false for every cell, rows
     * can be selected but never edited in place.
     */
    DefaultTableModel model = new DefaultTableModel() {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int rowIndex, int colIndex) {
            return false; // Disallow the editing of any cell
        }
    };

    // ===================== Dialog configuration =====================
    private JPanel jContentPane = null;

    private JPanel jPanelSouth = null;
    private JButton jBtCancel = null;

    private JPanel jPanelWest = null;
    private JPanel jPanelEast = null;
    private JPanel jPanelNorth = null;
    private JPanel jPanelCenter = null;

    private JScrollPane jScrollPane = null;
    private JTable jTable = null;
    private JButton jBtAddUser = null;

    private JButton jBtBackupUser = null;
    private JButton jBtRestoreUser = null;
    private JButton jBtDeleteUser = null;
    private JButton jbtChangeTokenPwd = null;

    /**
     * Builds the UI, starts the asynchronous listing, then enables the four management buttons
     * only when Global.b_Group7_Level2 is set. The change-token button is never disabled here.
     */
    public UserMgmt(CAT admin) {
        super(admin);

        this.admin = admin;

        initialize();
        // Returns at once; the rows appear later on the event thread when the listing worker
        // finishes, so the table can be empty for a moment.
        FillTable();
        if (Global.b_Group7_Level2) {
            //add btn
            jBtAddUser.setEnabled(true);
            //backup btn
            jBtBackupUser.setEnabled(true);
            //restore btn
            jBtRestoreUser.setEnabled(true);
            //del  btn
            jBtDeleteUser.setEnabled(true);
        } else {
            jBtAddUser.setEnabled(false);
            jBtBackupUser.setEnabled(false);
            jBtRestoreUser.setEnabled(false);
            jBtDeleteUser.setEnabled(false);

        }
    }

    // ===================== Initialize the Dialog =====================
    private void initialize() {

        // Starts with six empty rows and no columns. CleanTable removes the placeholder rows on
        // the first refresh, and final_init adds the columns.
        model.setRowCount(6);
        model.setColumnCount(0);
        model.setNumRows(6);

        // The content pane prefers 950 by 250; the extra height here leaves room for the title
        // bar.
        this.setSize(950, 280);
        this.setResizable(true);
        this.setTitle("User Management");
        this.setContentPane(getJContentPane());
    }

    /**
     * Created once and reused on later calls. The four edge panels are zero-sized, so the table
     * takes the centre and the buttons take the bottom strip.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.setPreferredSize(new Dimension(950, 250));
            jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
            jContentPane.add(getJPanelWest(), BorderLayout.WEST);
            jContentPane.add(getJPanelEast(), BorderLayout.EAST);
            jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
            jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

            // Escape only hides the dialog with setVisible(false), while the Close button and the
            // window close box dispose it.
            ActionListener escListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            };

            KeyStroke strokeESC = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            jContentPane.registerKeyboardAction(escListener, strokeESC, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Closing the window through its frame releases the dialog's resources instead of just
            // hiding it.
            this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
            });
        }
        return jContentPane;
    }

    /**
     * Zero-size filler for the west edge; the east and north panels below work the same way.
     */
    private JPanel getJPanelWest() {
        if (jPanelWest == null) {
            jPanelWest = new JPanel();
            jPanelWest.setPreferredSize(new Dimension(0, 0));
        }
        return jPanelWest;
    }

    private JPanel getJPanelEast() {
        if (jPanelEast == null) {
            jPanelEast = new JPanel();
            jPanelEast.setPreferredSize(new Dimension(0, 0));
        }
        return jPanelEast;
    }

    private JPanel getJPanelNorth() {
        if (jPanelNorth == null) {
            jPanelNorth = new JPanel();
            jPanelNorth.setPreferredSize(new Dimension(0, 0));
        }
        return jPanelNorth;
    }

    /**
     * One grid cell with fill BOTH and weights of 1.0, so the scroll pane grows with the dialog
     * and keeps a 10-pixel margin on every side.
     */
    private JPanel getJPanelCenter() {
        if (jPanelCenter == null) {
            // Center Panel -> GridBad Layout

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(10, 10, 10, 10);

            jPanelCenter = new JPanel();
            jPanelCenter.setPreferredSize(new Dimension(920, 170));
            jPanelCenter.setLayout(new GridBagLayout());

            jPanelCenter.add(getJScrollPane(), gridBagConstraints);
        }
        return jPanelCenter;
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setPreferredSize(new Dimension(920, 180));
            jScrollPane.setBorder(null);
            jScrollPane.setViewportView(getJTable());
        }
        return jScrollPane;
    }

    /**
     * Created once around the shared model; single selection with row selection on and cell and
     * column selection off means a click always selects one whole row.
     */
    private JTable getJTable() {
        if (jTable == null) {
            jTable = new JTable(model);
            jTable.setRowHeight(20);
            jTable.setAlignmentX(1f);
            jTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
            jTable.getTableHeader().setFont(new Font("Dialog", Font.BOLD, 12));
            jTable.setAutoCreateColumnsFromModel(true);
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jTable.setAlignmentY(0.5f);
            jTable.setAutoscrolls(true);
            jTable.setCellSelectionEnabled(false);
            jTable.setColumnSelectionAllowed(false);
            jTable.setDoubleBuffered(true);
            jTable.setEnabled(true);
            jTable.setFocusCycleRoot(true);
            jTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            jTable.setComponentOrientation(ComponentOrientation.UNKNOWN);
            jTable.setOpaque(false);
            jTable.setRequestFocusEnabled(true);
            jTable.setRowSelectionAllowed(true);
            jTable.setShowGrid(true);
            jTable.setShowHorizontalLines(true);
            jTable.setShowVerticalLines(true);
            jTable.setVerifyInputWhenFocusTarget(true);
            jTable.setSize(new Dimension(0, 0));
            jTable.setLocation(new Point(0, 0));
            jTable.setGridColor(Color.gray);
            jTable.setVisible(true);
            KeyStroke strokeESC = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            // Binding Escape to an action name with no action means the table no longer handles
            // the key itself, so the window-level Escape binding on the content pane can hide the
            // dialog.
            jTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(strokeESC, "none");
            // Column order must stay fixed because the code reads the table's columns by index.
            jTable.getTableHeader().setReorderingAllowed(false); // Keep the order fixed !
        }
        return jTable;
    }

    /**
     * The buttons are right-aligned and appear in the order they are added, with Close last.
     */
    private JPanel getJPanelSouth() {
        if (jPanelSouth == null) {
            FlowLayout flowLayout = new FlowLayout();

            flowLayout.setAlignment(FlowLayout.RIGHT);
            jPanelSouth = new JPanel();

            jPanelSouth.setPreferredSize(new Dimension(269, 43));
            jPanelSouth.setLayout(flowLayout);
            jPanelSouth.add(getJBtAddUser(), null);
            jPanelSouth.add(getJBtBackupUser(), null);
            jPanelSouth.add(getJBtRestoreUser(), null);
            jPanelSouth.add(getJBtDeleteUser(), null);
            jPanelSouth.add(getJbtChangeTokenPwd());
            jPanelSouth.add(getJBtCancel(), null);
        }
        return jPanelSouth;
    }

    // ===================== General Functions =====================

    public void formatTable() {
        // Formats the table : column "Method" not visible !
        jTable.getColumn("Method").setMinWidth(0);
        // A min and max width of 0 collapses 'Method' so it takes no space, while its values stay
        // in the model. JTable.getColumn throws IllegalArgumentException for an unknown name, so
        // the column must exist before this runs.
        jTable.getColumn("Method").setMaxWidth(0);
    }

    /**
     * Removes each '<attribute>…]' span from the string, searching from the start again after each
     * removal until none is left. A span followed directly by ';;' becomes a single-space field,
     * otherwise the span is simply cut out.
     */
    private String filterAttribute(String str_end, String attribute) {
        int i_position = 0;
        int i_position2 = 0;
        String strBefore = "";

        // Search the first appearing attribute
        i_position = str_end.indexOf(attribute);
        // When the attribute is not found, indexOf(']', -1) searches from 0; the loop test on
        // i_position still stops the loop.
        i_position2 = str_end.indexOf(']', i_position);

        // Check if the attribute is in the users list
        while (i_position != -1 && i_position2 != -1) {
            // Slice screen
            strBefore = str_end.substring(0, i_position);

            // Check double semikolon
            if (str_end.indexOf(";;", i_position2 + 1) == i_position2 + 1) {
                // Example: "a;;X[1];;b" with attribute "X[" gives i_position 3 and i_position2 6;
                // ';;' sits at 7, so the result is "a;;" + " ;;" + "b" = "a;; ;;b", an
                // empty-attribute field.
                str_end = strBefore + " ;;" + str_end.substring(i_position2 + 3, str_end.length());
            } else str_end = strBefore + str_end.substring(i_position2 + 1, str_end.length());

            // Search next appearing attribute
            i_position = str_end.indexOf(attribute);
            i_position2 = str_end.indexOf(']', i_position);
        }
        return str_end;
    }

    /**
     * Called on the event thread from the listing worker's done(). It clears the rows, adds the
     * columns on the first call, hides Method, and then reads the reply as repeated groups of five
     * ';;'-terminated fields: name, permission, mechanism, method, attributes.
     */
    public void final_init(String str_parameter) {

        int i_position, i_position2, length1;

        CleanTable();

        // Initialize the columns when not already done
        if (b_first) {
            model.addColumn(columnNames[0]);
            model.addColumn(columnNames[1]);
            model.addColumn(columnNames[2]);
            model.addColumn(columnNames[3]);
            model.addColumn(columnNames[4]);
            b_first = false;
        }

        formatTable();

        // A null reply also reaches this point when the listing worker failed before it set its
        // reply, and the dialog closes without a message.
        if (str_parameter == null) {
            dispose();
            return;
        }
        // Check for error
        if (str_parameter.indexOf("Error") == 0) {
            // A reply counts as an error only when 'Error' is at its very start; the message is
            // shown and the dialog closed.
            tools.DisplayErrorMsg(this, str_parameter);
            dispose();
            return;
        }

        // Parse return value and extract necessary data for the table !
        length1 = str_parameter.length();
        // length1 counts the characters not yet consumed, and each field removes its length plus 2
        // for the separator. Example: "bob;;00000002;;HMAC Password;;x;; ;;" is 36 long;
        // subtracting 5, 10, 15, 3 and 3 gives 0, so exactly one row is added.
        i_position = 0;
        i_position2 = 0;
        while (length1 != 0)
        {
            // Extract User Name
            i_position2 = str_parameter.indexOf(";;", i_position);
            // If a separator is missing, parsing stops; rows already added stay, and a partial
            // group is dropped without being shown.
            if (i_position2 == -1) return;
            rowData[0] = str_parameter.substring(i_position, i_position2);

            // Adjust length1 and position
            i_position = i_position2 + 2;
            length1 = length1 - (rowData[0].toString().length() + 2);

            // Extract Group Attribute
            i_position2 = str_parameter.indexOf(";;", i_position);
            if (i_position2 == -1) return;
            // The second field goes into the Permission column, upper-cased.
            rowData[2] = str_parameter.substring(i_position, i_position2).toUpperCase();

            // Adjust length1 and position
            i_position = i_position2 + 2;
            length1 = length1 - (rowData[2].toString().length() + 2);

            // Extract Login Mechanism
            i_position2 = str_parameter.indexOf(";;", i_position);
            if (i_position2 == -1) return;
            // The third field goes into the Mechanism column, whose text GetLoginMechanism later
            // maps to a numeric code.
            rowData[1] = str_parameter.substring(i_position, i_position2);

            // Adjust length1 and position
            i_position = i_position2 + 2;
            length1 = length1 - (rowData[1].toString().length() + 2);

            // Extract sec. Mechanism
            i_position2 = str_parameter.indexOf(";;", i_position);
            if (i_position2 == -1) return;
            rowData[3] = str_parameter.substring(i_position, i_position2);

            // Adjust length1 and position
            i_position = i_position2 + 2;
            length1 = length1 - (rowData[3].toString().length() + 2);

            // Extract Attributes
            i_position2 = str_parameter.indexOf(";;", i_position);
            if (i_position2 == -1) return;
            // A field made of one space means there are no attributes and is shown as '---'; the
            // fixed 1 + 2 equals that space plus the separator.
            if (str_parameter.substring(i_position, i_position2).compareTo(" ") == 0) {
                rowData[4] = "---";

                // Adjust length1 and position
                i_position = i_position2 + 2;
                length1 = length1 - (1 + 2);
            } else {
                rowData[4] = str_parameter.substring(i_position, i_position2);

                // Adjust length1 and position
                i_position = i_position2 + 2;
                length1 = length1 - (rowData[4].toString().length() + 2);
            }


            // Collect Results
            model.addRow(rowData);
        }
    }

    // ============ Call of the CSJApi Functions =============

    // Fill Table
    public void FillTable() {
        // Only delegates, so every refresh reruns the full asynchronous listing.
        CSListUser();
    }

    /**
     * The device call and the byte-to-text conversion run off the event thread. publish(1) and
     * publish(0) start and stop the progress bar through process(), and done() parses the reply on
     * the event thread.
     */
    public void CSListUser()
    {

        SwingWorker<Boolean, Integer> bw = new SwingWorker<Boolean, Integer>() {
            // Local to this worker; it hides the static field of the same name, so the listing
            // never disturbs delete, backup or restore replies.
            String strCSReply;
            byte[] cs_reply;

            @Override
            protected Boolean doInBackground() throws Exception {

                // Start Progress Bar
                publish(1);

                // If this call or the conversion throws, strCSReply stays null and done() passes
                // null to final_init, which closes the dialog.
                cs_reply = CSJApi.CSListUser();
                strCSReply = tools.convertByteToString(cs_reply);

                // Stop Progress Bar
                publish(0);
                return true;
            }

            // Here is the interactive part of the SwingWorker
            protected void process(List<Integer> info) // Process publish Strings
            {
                // Last value is the actual one
                Integer int_iteration = info.get(info.size() - 1);
                // process() can receive several published values in one batch; only the last one
                // decides whether the bar runs (1) or stops (0).
                tools_thread.start_stop_ProgBar(int_iteration);
            }

            protected void done() {
                // done() runs on the event thread, so the Swing model can be changed here.
                final_init(strCSReply);
                tools_thread.setStatusBar();
            }
        };
        bw.execute();

    }

    /**
     * Removes rows from the last index down to 0, so each removal leaves the lower indices valid;
     * an empty model is left as it is.
     */
    private void CleanTable() {
        int n = model.getRowCount();
        while (n > 0) model.removeRow(--n);
    }

    //Delete User
    private JButton getJBtDeleteUser() {
        if (jBtDeleteUser == null) {
            jBtDeleteUser = new JButton();
            jBtDeleteUser.setText("Delete User...");
            jBtDeleteUser.setEnabled(false);

            jBtDeleteUser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Gives -1 when nothing is selected; with single selection, any other value is
                    // the chosen row as a view index, which is also what getValueAt expects.
                    int rowID = jTable.getSelectionModel().getMinSelectionIndex();
                    if (rowID == -1) {
                        tools.DisplayInfoMsg(admin, "No user selected!");
                        return;
                    }
                    // Kept in a field because CSDelUser runs later through tools_thread and reads
                    // the name from here.
                    str_user_name = jTable.getValueAt(rowID, 0).toString();
                    String str_question = "Do you really want to delete the user with the name " + str_user_name + " ?";
                    int selectedOption = tools.DisplayYesNoMsg(admin, str_question);

                    // Only YES starts the deletion; NO and any other return value leave the user
                    // untouched.
                    switch (selectedOption) {
                        case JOptionPane.YES_OPTION:
                            // Starts CSDelUser by name through the shared tools_thread.
                            tools_thread.SetMethodForThread(UserMgmt.this, "CSDelUser");
                            break;
                        case JOptionPane.NO_OPTION:
                            return;
                    }
                }
            });
        }
        return jBtDeleteUser;
    }

    private JButton getJBtCancel() {
        if (jBtCancel == null) {
            jBtCancel = new JButton();
            jBtCancel.setText("Close");
            jBtCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Disposes the dialog, unlike Escape, which only hides it.
                    dispose();
                }
            });
        }
        return jBtCancel;
    }

    //Add User
    private JButton getJBtAddUser() {
        if (jBtAddUser == null) {
            jBtAddUser = new JButton();
            jBtAddUser.setText("Add User...");
            jBtAddUser.setEnabled(false);

            jBtAddUser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // The modal dialog blocks here until it closes, so the list reloads afterwards
                    // whether or not a user was added.
                    UserAdd UserAddDlg = new UserAdd(admin, UserMgmt.this);

                    UserAddDlg.setLocationRelativeTo(UserMgmt.this);
                    UserAddDlg.setModal(true);
                    UserAddDlg.pack();
                    UserAddDlg.setVisible(true);
                    // Reload the list so that the new user is shown
                    CSListUser();
                }
            });
        }
        return jBtAddUser;
    }

    //Backup User
    private JButton getJBtBackupUser() {
        if (jBtBackupUser == null) {
            jBtBackupUser = new JButton();
            jBtBackupUser.setText("Backup Users...");
            jBtBackupUser.setEnabled(false);
            jBtBackupUser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    // The only value this class ever passes as backup flags.
                    backupFlags = 1;
                    strFileName = tools.ShowSaveDlg(UserMgmt.this, "Set Name and Path for User Backup File", ini.GetBackupFilePath(), ".ubu", "UserBackUp (*.ubu)");
                    // An empty name from the save dialog cancels the backup; a chosen path is
                    // stored in the INI settings and becomes the default for the next backup or
                    // restore.
                    if (strFileName.compareTo("") == 0) return;
                    ini.SetBackupFilePath(strFileName);
                    tools_thread.SetMethodForThread(UserMgmt.this, "CSBackupUser");
                }
            });
        }
        return jBtBackupUser;
    }

    //Restore User
    private JButton getJBtRestoreUser() {
        if (jBtRestoreUser == null) {
            // Kept final so the nested listeners can use the dialog as parent for the file chooser
            // and the confirm box.
            final UserMgmt owner = this;
            jBtRestoreUser = new JButton();
            jBtRestoreUser.setText("Restore Users...");
            jBtRestoreUser.setEnabled(false);
            jBtRestoreUser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JPanel newContentPane = new JPanel();
                    final JRadioButton button1 = new JRadioButton("Replace user.db with backup");
                    final JRadioButton button2 = new JRadioButton("Add users from backup and overwrite existing users");
                    final JRadioButton button3 = new JRadioButton("Add users from backup");
                    ButtonGroup group = new ButtonGroup();
                    JPanel jPanelFileChooser = new JPanel();
                    // Starts with the last stored backup path, and the user may also type a path
                    // directly.
                    final JTextField jTextFilePath = new JTextField(ini.GetBackupFilePath());
                    JButton buttonFileChooser = new JButton(" ... ");

                    //Layout stuff
                    jPanelFileChooser.setLayout(new BoxLayout(jPanelFileChooser, BoxLayout.LINE_AXIS));
                    jPanelFileChooser.setAlignmentX(Component.LEFT_ALIGNMENT);
                    newContentPane.setLayout(new BoxLayout(newContentPane, BoxLayout.PAGE_AXIS));
                    newContentPane.setAlignmentX(Component.LEFT_ALIGNMENT);

                    // The group keeps only one choice selected, and button1 is selected before the
                    // dialog opens, so one of the three branches below always sets
                    // restoreBehaviour.
                    group.add(button1);
                    group.add(button2);
                    group.add(button3);
                    jPanelFileChooser.add(new JLabel("Backup File:"));
                    jPanelFileChooser.add(Box.createRigidArea(new Dimension(5, 0)));
                    jPanelFileChooser.add(jTextFilePath);
                    jPanelFileChooser.add(Box.createRigidArea(new Dimension(5, 0)));
                    jPanelFileChooser.add(buttonFileChooser);
                    newContentPane.add(button1);
                    newContentPane.add(button2);
                    newContentPane.add(button3);
                    newContentPane.add(Box.createRigidArea(new Dimension(0, 10)));
                    newContentPane.add(jPanelFileChooser);

                    //button initialize
                    button1.setSelected(true);

                    //action Listener
                    buttonFileChooser.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // An empty result from the open dialog keeps whatever path is already
                            // in the field.
                            String path = tools.ShowOpenDlg(owner, "Open User Backup File", ini.GetBackupFilePath(), ".ubu", "UserBackUp (*.ubu)");
                            if (!path.isEmpty()) jTextFilePath.setText(path);
                        }
                    });

                    //select restore mode
                    int result = JOptionPane.showConfirmDialog(owner, newContentPane, "Restore Behavior", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

                    // Cancel, or closing the confirm box, ends the restore without changing
                    // anything.
                    if (JOptionPane.OK_OPTION != result) return;

                    // Load parameter from GUI
                    strFileName = jTextFilePath.getText();
                    // A blank path ends the restore; any other text is stored as the new default
                    // backup path, even when the file has not been checked.
                    if (strFileName.compareTo("") == 0) return;
                    ini.SetBackupFilePath(strFileName);

                    // Top to bottom, the buttons map to replace all, overwrite and add, and add
                    // only.
                    if (button1.isSelected())
                        restoreBehaviour = RESTORE_REPLACE_ALL;
                    else if (button2.isSelected())
                        restoreBehaviour = RESTORE_OVERWRITE_AND_ADD;
                    else if (button3.isSelected())
                        restoreBehaviour = RESTORE_ADD_ONLY;

                    // Starts CSRestoreUser by name; strFileName and restoreBehaviour must already
                    // hold the values chosen above.
                    tools_thread.SetMethodForThread(UserMgmt.this, "CSRestoreUser");

                }
            });
        }
        return jBtRestoreUser;
    }

    // ====================== Administrator Functions Thread ==============

    public void CSRestoreUser() {
        // Runs through tools_thread and reads strFileName and restoreBehaviour, set by the restore
        // handler. The table is refreshed before DefaultEnd gets the reply and the success text,
        // so the list is reloaded even when the reply holds an error.
        tools_thread.setInfoField(tools.PrepareText("", "Restore User"));
        tools_thread.waitStart();
        {
            strCSReply = CSJApi.CSRestoreUser(strFileName, restoreBehaviour);
        }
        tools_thread.waitEnd();
        FillTable();
        tools_thread.DefaultEnd(strCSReply, "Restore User successful", UserMgmt.this);
    }

    /**
     * Backup leaves the user list as it is, so unlike restore and delete, no FillTable follows.
     */
    public void CSBackupUser() {
        tools_thread.setInfoField(tools.PrepareText("", "Backup User"));
        tools_thread.waitStart();
        strCSReply = CSJApi.CSBackupUser(strFileName, backupFlags);
        tools_thread.waitEnd();
        tools_thread.DefaultEnd(strCSReply, "Backup User successful", UserMgmt.this);
    }

    /**
     * Deletes the name stored by the delete button, then reloads the list before DefaultEnd
     * handles the reply.
     */
    public void CSDelUser() {
        tools_thread.setInfoField(tools.PrepareText("", "Delete User"));
        tools_thread.waitStart();
        strCSReply = CSJApi.CSDelUser(str_user_name);
        tools_thread.waitEnd();
        FillTable();
        tools_thread.DefaultEnd(strCSReply, "Delete User successful", UserMgmt.this);
    }

    // ===================== Change User Token =====================

    // Unknown mechanisms fall back to RSA Sign (0)
    protected int GetLoginMechanism(String str_login_mech) {
        // Matching is exact and case-sensitive, giving RSA Sign 0, Clear Password 1, SHA-1
        // Password 2, RSA Smartcard 3, HMAC Password 4 and ECDSA Sign 5. For example, 'HMAC
        // Password' gives 4, which changeTokenPwd1 sends down the password path.
        if (str_login_mech.compareTo(strRSASign) == 0) return 0;
        if (str_login_mech.compareTo(strClearPwd) == 0) return 1;
        if (str_login_mech.compareTo(strSHA1Pwd) == 0) return 2;
        if (str_login_mech.compareTo(strRSASC) == 0) return 3;
        if (str_login_mech.compareTo(strHMAC) == 0) return 4;
        if (str_login_mech.compareTo(strECDSA) == 0) return 5;
        return 0;
    }

    /**
     * Returns the text between 'H[' and the next ']' in the given cell. Example: "x H[SHA-256] y"
     * gives "SHA-256]..." after the first cut, then "SHA-256"; a cell without 'H[' gives an empty
     * string.
     */
    protected String GetHashAlgo(int iRow, int iColumn) {
        String mechanism = jTable.getValueAt(iRow, iColumn).toString();
        int i_position = mechanism.indexOf("H[");
        if (i_position == -1) return "";
        mechanism = mechanism.substring(i_position + 2);
        int i_position2 = mechanism.indexOf("]");
        return mechanism.substring(0, i_position2);
    }

    /**
     * Stores the login token that CSUserLoginEx sends and saves to the INI settings on success.
     */
    public void setUserToken(String strUserToken) {
        this.strUserToken = strUserToken;
    }

    /**
     * Returns -1 after a message when no row is selected; otherwise it copies the name, the
     * mechanism text and its numeric code into fields that the later change steps read, and
     * returns 0.
     */
    private int getUserDataFromTable() {
        int rowID = jTable.getSelectionModel().getMinSelectionIndex();
        if (rowID == -1) {
            tools.DisplayInfoMsg(admin, "No user selected!");
            return -1;
        }
        str_user_name = jTable.getValueAt(rowID, 0).toString();
        str_login_mech = jTable.getValueAt(rowID, 1).toString();
        log_mechanism = GetLoginMechanism(str_login_mech);
        return 0;
    }

    // Shows the token dialog; returns false if it was cancelled
    private boolean getUserToken(String str_info, boolean b_ActPwdField) {
        // Passes the user PIN pad help text and whether the password field is active; false is
        // used when asking for the new token.
        ChooseTokenCore CoreDialog = new ChooseTokenCore(admin, this, str_info, strPPInfo, str_user_name, b_ActPwdField);
        CoreDialog.setLocationRelativeTo(this);
        CoreDialog.setModal(true);
        CoreDialog.pack();
        CoreDialog.setVisible(true);
        // Checked only after the modal dialog has closed, so the token and cancel state must
        // already be set by then.
        if (b_ChooseTokenCore_Cancel) return false;
        return true;
    }

    private void changeTokenPwd1() {
        if (getUserDataFromTable() == -1) return;
        // RSA Sign, RSA Smartcard or ECDSA Sign
        if (log_mechanism == 0 || log_mechanism == 3 || log_mechanism == 5) {
            // Get Key Token
            if(!getUserToken("Choose User Token for Login",true)) return;
            // Check if the USER is RSA Smartcard ?
            if(str_login_mech.indexOf((strRSASC))==0){
                // indexOf == 0 means the mechanism text starts with 'RSA Smartcard'. Since code 3
                // comes only from that name, this is the smartcard user, and codes 0 and 5 take
                // CSUserLoginEx.
                CSUserLoginRSASC();
            }else {// first step RSA --> CryptoServer LoginEx
               CSUserLoginEx();
            }
            // Both logins run asynchronously, and their done() starts changeTokenPwd2, so this
            // method returns before any change happens.
            return;
        }
        // Password mechanisms: check permission and change the password
        pwdCheckPermission(str_user_name);
    }

    // Check for Permissions
    private void pwdCheckPermission(String user_name) {
        // The code reads the first 8 characters of the state as a decimal permission number, and
        // the rest as ';;'-terminated names of logged-in users.
        String state = CSJApi.CSShowAuthState();
        // check whether user needs to be logged in newly
        // this is needed when the user is already logged in,
        // but did not log in to change his own token/password
        boolean loggedIn = checkLogin(state, user_name);

        // Goes straight to ChangePwd when the user is already logged in or the permission is at
        // least 20000000; otherwise the permission decides between an error and a new login.
        if(!(loggedIn || checkAdminRights(state))) {
            // If parsing fails, the error is shown and permission stays 0, which then leads to the
            // login dialog.
            String sub_str = state.substring(0, 8);
            int permission = 0;
            try {
                permission = Integer.parseInt(sub_str);
            } catch (NumberFormatException ex) {
                tools.DisplayErrorMsg(UserMgmt.this, "change user paassword failed");
            }
            // Example: a prefix of "00000002" parses to 2 and the change is refused, while
            // "00000000" parses to 0 and opens the login dialog.
            if (permission > 0) {
                tools.DisplayErrorMsg(UserMgmt.this, user_name + " needs to be logged in");
                return;
            } else {
                // loggin in again to change own password
                LoginPwd();
                // remember that the user must be logged in for future change users
                loggedIn = true;
            }
        }
        // A cancelled or failed login dialog ends the change here; the flag is set back so the
        // next attempt is not blocked.
        if (!b_login_dlg_ok) {
            b_login_dlg_ok = true;
            return;
        }
        // if already logged in  (loggedIn==true) or logged in just now.
        ChangePwd(loggedIn, user_name);
    }

    // Execute Change Validation
    private void changeTokenPwd2() {
        // User Token mask Dialog
        if (!getUserToken("Choose new User Token", false)) return;
        // Change User in CryptoServer
        CSChangeUser();
    }

    private JButton getJbtChangeTokenPwd() {
        if (jbtChangeTokenPwd == null) {
            // Never disabled, so the change-token action is available whatever the level flag is.
            jbtChangeTokenPwd = new JButton("Change Token/Password...");

            jbtChangeTokenPwd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changeTokenPwd1();
                }
            });
        }
        return jbtChangeTokenPwd;
    }

    /**
     * Modal, so control returns only after the dialog closes; the caller then reads
     * b_login_dlg_ok.
     */
    void LoginPwd() {
        UserLoginPwd UserLoginPwdDlg = new UserLoginPwd(this, admin, str_user_name, str_login_mech);
        UserLoginPwdDlg.setLocationRelativeTo(this);
        UserLoginPwdDlg.setModal(true);
        UserLoginPwdDlg.pack();
        UserLoginPwdDlg.setVisible(true);
    }

    /**
     * Receives the numeric mechanism and whether the user was already logged in; a false
     * b_login_dlg_ok after it closes skips the device change.
     */
    void ChangePwd(boolean logged_in, String user_name) {
        ChangePwd ChangePwdDlg = new ChangePwd(admin, this, log_mechanism, logged_in, user_name);
        ChangePwdDlg.setLocationRelativeTo(this);
        ChangePwdDlg.setModal(true);
        ChangePwdDlg.pack();
        ChangePwdDlg.setVisible(true);

        if (!b_login_dlg_ok) return;
        // Execute the change of user token / password
        CSChangeUser();
    }

    /**
     * Sends the name length, the name, the new token or password from strNewUserTokenPwd and the
     * mechanism code. On success it stores the new token for the user in the INI settings.
     */
    public void CSChangeUser() {
        SwingWorker<Boolean, Integer> bw = new SwingWorker<Boolean, Integer>() {
            String strCSReply;

            @Override
            protected Boolean doInBackground() throws Exception {

                // Start Progress Bar
                publish(1);
                // The length passed is the name's number of Java chars, taken from str_user_name
                // as it stands when the worker runs.
                strCSReply = CSJApi.CSChangeUser(str_user_name.length(), str_user_name, strNewUserTokenPwd, log_mechanism);
                // Stop Progress Bar
                publish(0);
                return true;
            }

            // Here is the interactive part of the SwingWorker
            protected void process(List<Integer> info) // Process publish Strings
            {
                // Last value is the actual one
                Integer int_iteration = info.get(info.size() - 1);
                tools_thread.start_stop_ProgBar(int_iteration);
            }

            protected void done() {
                String str_info = "Token/Password of user ";
                // Only a reply that starts with 'Error' counts as failure here; any other reply is
                // treated as success.
                if (strCSReply.indexOf("Error") == 0) {
                    tools.DisplayErrorMsg(UserMgmt.this, strCSReply);
                } else {
                    // Set Existing Flag -> Set Key Path to INI
                    ini.SetUserKeyToken(str_user_name, strNewUserTokenPwd);
                    tools.DisplayInfoMsg(UserMgmt.this, str_info + str_user_name + " successfully changed!");
                }
                tools_thread.setStatusBar();
            }
        };
        bw.execute();
    }

    /**
     * The login for signature users. On success its done() saves the login token and continues
     * with changeTokenPwd2; on failure it shows the reply.
     */
    public void CSUserLoginEx() {
        // login user by token, first step of change user token/password
        SwingWorker<Boolean, Integer> bw = new SwingWorker<Boolean, Integer>() {
            String strCSReply;
            String info_ok;
            int extra_session;

            @Override
            protected Boolean doInBackground() throws Exception {

                // Start Progress Bar
                publish(1);
                // The value 1 is passed unchanged to CSJApi as the extra-session argument.
                extra_session = 1;

                strCSReply = CSJApi.CSSMUserLoginEx(str_user_name, strUserToken, strUserKeyfilePwd, log_mechanism, extra_session);

                // Stop Progress Bar
                publish(0);
                return true;
            }

            // Here is the interactive part of the SwingWorker
            protected void process(List<Integer> info) // Process publish Strings
            {
                // Last value is the actual one
                Integer int_iteration = info.get(info.size() - 1);
                tools_thread.start_stop_ProgBar(int_iteration);
            }

            protected void done() {
                // Here 'Error' anywhere in the reply counts as failure, unlike CSChangeUser, which
                // only checks the start.
                if (strCSReply.indexOf("Error") == -1) {
                    //No Error or Warning
                    //Success : User Login Ex for change Token successfully!
                    info_ok = "Login of user " + str_user_name;
                    info_ok += " for Change Token successfully.\r\n";
                    // The success message is parented to this dialog's owner rather than to the
                    // dialog itself.
                    tools.DisplayInfoMsg(UserMgmt.this.getOwner(), info_ok);
                    // Set Existing Flag -> Set Key Path to INI
                    ini.SetUserKeyToken(str_user_name, strUserToken);
                    // Change User password / Token
                    changeTokenPwd2();
                } else {
                    // When the reply contains this code, a hint to run the setup command is added
                    // before the error is shown.
                    if (strCSReply.indexOf("B0860021") != -1) {
                        strCSReply += "\r\nPlease use the command -Setup CryptoServer- !";
                    }
                    tools.DisplayErrorMsg(UserMgmt.this, strCSReply);
                }
                tools_thread.setStatusBar();
            }
        };
        bw.execute();
    }

    // first step of change user token, user smart card
    // only needs the user name and the extra session flag

    public void CSUserLoginRSASC() {
        // The smartcard variant: the device works with the card, so no token or key file password
        // is passed, and nothing is written to the INI settings before changeTokenPwd2.
        SwingWorker<Boolean, Integer> bw = new SwingWorker<Boolean, Integer>() {
            String strCSReply;
            int extra_session;

            @Override
            protected Boolean doInBackground() throws Exception {
                // Start Progress Bar
                publish(1);
                // The same extra-session value 1 as in CSUserLoginEx, passed unchanged to CSJApi.
                extra_session = 1;
                strCSReply = CSJApi.CSSMLoginRSASC(str_user_name, extra_session);

                // Stop Progress Bar
                publish(0);
                return true;
            }

            // Here is the interactive part of the SwingWorker
            protected void process(List<Integer> info) // Process publish Strings
            { // Last value is the actual one
                Integer int_iteration = info.get(info.size() - 1);
                tools_thread.start_stop_ProgBar(int_iteration);
            }

            protected void done() {
                if (strCSReply.indexOf("Error") == -1) {
                    // Change User password / Token
                    changeTokenPwd2();
                } else {
                    tools.DisplayErrorMsg(UserMgmt.this, strCSReply);
                }
                tools_thread.setStatusBar();
            }
        };
        bw.execute();
    }

    private Boolean checkAdminRights(String state) {

        // check Administrator rights : state>=20000000
        String sub_str = state.substring(0, 8);
        // Example: a prefix of "20000000" gives true and "00000002" gives false. A prefix that is
        // not a number shows a message and leaves 0, so the result is false.
        int permission = 0;
        try {
            permission = Integer.parseInt(sub_str);
        } catch (NumberFormatException ex) {
            tools.DisplayErrorMsg(this, "check existing rights failed");
        }

        if (permission >= 20000000) {
            return true;
        }
        return false;
    }

    private boolean checkLogin(String state, String user_name) {
        // search for user
        int i_position2 = 0;
        int i_position = 0;
        // Skips the 8-character permission prefix and removes CR and LF, so line breaks between
        // entries do not affect the name match.
        String subStr = state.substring(8);
        subStr = subStr.replaceAll("\r", "");
        subStr = subStr.replaceAll("\n", "");
        // Example: remaining text "ADMIN;;bob;;" gives entries 'ADMIN' then 'bob', and 'bob'
        // returns true. i_position stays 0 because the string is cut after each entry. The loop
        // stops when 2 or fewer characters remain, and a last entry without ';;' returns false.
        while (subStr.length() > 2) {
            i_position2 = subStr.indexOf(";;");
            if (i_position2 == -1) {
                return false;
            }
            // check user
            if (subStr.substring(i_position, i_position2).compareTo(user_name) == 0) {
                return true;
            }
            subStr = subStr.substring(i_position2 + 2);
        }
        return false;
    }
}
