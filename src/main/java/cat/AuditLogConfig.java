/*
 * Builds a Swing dialog that loads an audit log configuration through CSJApi, shows it as a file
 * count, a file size in kB, a policy for when all files are full, and twelve event checkboxes, and
 * writes edits back. Construction builds the controls lazily through the getters, locks them when
 * Global.b_22000000_login is false, and registers CSGetAuditConfig by name with the shared
 * tools_thread. CSGetAuditConfig fetches the reply, and ShowAuditLogConfig parses it into the
 * controls on the event thread. Apply and OK call SetValues, which packs the controls into nfiles,
 * filesize, rotate and class_mask, then registers CSSetAuditConfig, which sends those four fields.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The control fields start null and are created on first call of their getter, so each getter must
 * run once before its field is read directly elsewhere in the class.
 */
public class AuditLogConfig extends JDialog
{

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JPanel jPanelNorth = null;
  private JPanel jPanelWest = null;
  private JPanel jPanelEast = null;
  private JPanel jPanelSouth = null;
  private JPanel jPanelCenter = null;
  private JPanel jPanelFunctions = null;
  private JButton jBtApply = null;
  private JButton jBtCancel = null;
  private JButton jBtOK = null;
  private JLabel jLabel = null;
  private JLabel jLabel2 = null;
  private JLabel jLabel3 = null;
  private JLabel jLabel1 = null;
  private JComboBox jCbNoLogFiles = null;
  private JTextField jTxtFileSize = null;
  private JRadioButton jRdRotateFile = null;
  private JRadioButton jRdStopLog = null;
  private JCheckBox jChkFirmManag = null;
  private JCheckBox jChkUserManag = null;
  private JCheckBox jChkDateTimeAdmin = null;
  private JCheckBox jChkAuditLogManag = null;
  private JCheckBox jChkMBKManag = null;
  private JCheckBox jChkStartupMass = null;
  private JCheckBox jChkFailLogAtt = null;
  private JCheckBox jChkAllLogAtt = null;
  private JCheckBox jChkKeyManag = null;
  private JCheckBox jChkBackupRestore = null;
  private JCheckBox jChkOperatingSystemEvents = null;
  private JCheckBox jChkActionNeeded = null;
  Tools tools = new Tools();
  /**
   * Static, so one ToolsThread instance is shared by every AuditLogConfig dialog.
   */
  static ToolsThread tools_thread = new ToolsThread();
  /**
   * Set only by the CAT constructor; the Frame constructor leaves it null.
   */
  CAT admin;
  ButtonGroup group;
  /**
   * Written inside the Runnable in CSGetAuditConfig and read again after invokeAndWait returns, so
   * it carries the reply from the event thread back to the calling thread.
   */
  String strCSReply;

  /**
   * nfiles, filesize, rotate and class_mask are filled by SetValues and read by CSSetAuditConfig,
   * so SetValues must run first.
   */
  int nfiles = 0;
  /**
   * Holds kB after ShowAuditLogConfig but bytes (kB times 1000) after SetValues.
   */
  int filesize = 0;

  /**
   * 1 when "Rotate file" is selected, otherwise 0.
   */
  int rotate = 0;
  /**
   * Sum of the os_audit_class_* flags of the ticked event checkboxes.
   */
  int class_mask = 0;
  /**
   * Each flag is a distinct power of two from 1 to 2048, twelve in all, so adding them in
   * SetValues gives the same result as a bitwise OR.
   */
  int os_audit_class_firmware = 1;
  int os_audit_class_user = 2;
  int os_audit_class_time = 4;
  int os_audit_class_startup = 8;
  int os_audit_class_audit = 16;
  int os_audit_class_mbk = 32;
  int os_audit_class_key = 64;
  int os_audit_class_auth_success = 128;
  int os_audit_class_auth_failed = 256;
  int os_audit_class_backup_restore = 512;
  int os_audit_class_system = 1024;
  int os_audit_class_action_needed = 2048;
  /**
   * Keys searched for in the reply string; each value follows its key and ends at the next ";;".
   */
  String strNFiles = "nFiles=";
  String strRotate = "Rotate=";
  String strFileSize = "FileSize=";
  /**
   * Event names looked for anywhere in the reply; finding one ticks the matching checkbox in
   * ShowAuditLogConfig.
   */
  String strFirmwareManagement = "Firmware Management";
  String strUserManagement = "User Management";
  String strDateTimeManagement = "Date/Time Management";
  String strStartupMessages = "Startup Messages";
  String strAuditLogManagement = "Audit Log Management";
  String strMBKManagement = "MBK Management";
  String strKeyManagement = "Key Management";
  String strAllLoginAttempts = "All Login Attempts";
  String strFailedLoginAttempts = "Failed Login Attempts";
  String strBackupRestore = "Backup/Restore";
  String strOperatingSystemEvents = "Operating system events";
  String strActionNeeded = "Action Needed";

  /**
   * Passes the CAT window as owner to JDialog and keeps it in admin.
   */
  public AuditLogConfig(CAT admin)
  {
    super(admin);
    this.admin = admin;
    initialize();
  }

  /**
   * Owner-only variant; admin stays null here.
   */
  public AuditLogConfig(Frame frame)
  {
    super(frame);
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize()
  {
    this.setSize(499, 409);
    this.setPreferredSize(new Dimension(460, 380));
    this.setTitle("Audit Log Configuration");
    // Must run before the enabling block below, because the buttons and inputs it touches are
    // created only inside getJContentPane's getter chain; without it those fields would still be
    // null.
    this.setContentPane(getJContentPane());
    // When the flag is false, Apply, OK and every input are disabled, so the loaded values can be
    // seen but not changed or sent.
    if (!Global.b_22000000_login)
    {
      jBtApply.setEnabled(false);
      jBtOK.setEnabled(false);
      jCbNoLogFiles.setEnabled(false);
      jTxtFileSize.setEditable(false);
      jRdRotateFile.setEnabled(false);
      jRdStopLog.setEnabled(false);
      jChkAllLogAtt.setEnabled(false);
      jChkAuditLogManag.setEnabled(false);
      jChkBackupRestore.setEnabled(false);
      jChkDateTimeAdmin.setEnabled(false);
      jChkFailLogAtt.setEnabled(false);
      jChkFirmManag.setEnabled(false);
      jChkKeyManag.setEnabled(false);
      jChkMBKManag.setEnabled(false);
      jChkStartupMass.setEnabled(false);
      jChkUserManag.setEnabled(false);
      jChkOperatingSystemEvents.setEnabled(false);
      jChkActionNeeded.setEnabled(false);
    }
    else
    {
      jBtApply.setEnabled(true);
      jBtOK.setEnabled(true);
    }
    // Registers CSGetAuditConfig by name with the shared tools_thread; the method uses
    // invokeAndWait, which the AWT forbids on the event dispatch thread, so it has to run on
    // another thread.
    tools_thread.SetMethodForThread(this, "CSGetAuditConfig");
  }

  /**
   * Reads the configuration: fetches the reply and fills the controls on the event thread, then
   * chooses the ending from the reply's contents. The reply marker check leads to disposal, any
   * text containing "Error" goes to fipsErrorState then disposal, and anything else goes to
   * DefaultEnd.
   */
  public void CSGetAuditConfig()
  {
    tools_thread.waitStart();
    try
    {
      // invokeAndWait blocks this thread until run() finishes, so strCSReply is set before the
      // checks after waitEnd read it.
      EventQueue.invokeAndWait(new Runnable()
      {

        public void run()
        {
          strCSReply = CSJApi.CSGetAuditConfig();
          // A reply carrying this marker shows an error message here, and the dialog is then
          // disposed below.
          if (strCSReply.indexOf("B0830006") != -1)
          {
            tools_thread.waitStart();
            tools.DisplayErrorMsg(AuditLogConfig.this, "An ADM module with version >= 3.0.4.4 is required to support this function");
          }
          // Only a reply without "Error" anywhere in it is parsed; otherwise the controls keep
          // their initial values.
          if (strCSReply.indexOf("Error") == -1)
          {
            ShowAuditLogConfig(strCSReply);
          }
        }
      });
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
    // Paired with waitStart at the start of the method, bracketing the whole fetch.
    tools_thread.waitEnd();

    // Checked again on this thread so that disposal happens after the event-thread work has
    // finished.
    if (strCSReply.indexOf("B0830006") != -1)
    {
      dispose();
    }
    else if (strCSReply.indexOf("Error") != -1)
    {
      tools.fipsErrorState(this, strCSReply, "Audit Log Configuration");
      dispose();
    }
    else
    {
      // Normal path: the reply contained neither the marker nor "Error".
      tools_thread.DefaultEnd(strCSReply, "", this);
    }
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane()
  {
    if (jContentPane == null)
    {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.setPreferredSize(new Dimension(460, 380));
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelWest(), BorderLayout.WEST);
      jContentPane.add(getJPanelEast(), BorderLayout.EAST);
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
      jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

      // Escape hides the dialog
      ActionListener escapeListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          AuditLogConfig.this.setVisible(false);
        }
      };
      KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      jContentPane.registerKeyboardAction(escapeListener, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      // Closing the window disposes the dialog, unlike Escape, which only hides it.
      addWindowListener(new WindowAdapter()
      {

        public void windowClosing(WindowEvent e)
        {
          AuditLogConfig.this.dispose();
        }
      });
      // The radio buttons already exist here because getJPanelCenter built them above; grouping
      // makes selecting one deselect the other.
      group = new ButtonGroup();
      group.add(jRdRotateFile);
      group.add(jRdStopLog);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanelNorth
   * 
   * @return javax.swing.JPanel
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

  /**
   * This method initializes jPanelWest
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelWest()
  {
    if (jPanelWest == null)
    {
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

  /**
   * This method initializes jPanelSouth
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelSouth()
  {
    if (jPanelSouth == null)
    {
      FlowLayout layFlow = new FlowLayout();
      layFlow.setAlignment(FlowLayout.RIGHT);
      jPanelSouth = new JPanel();
      jPanelSouth.setLayout(layFlow);
      // The 43-pixel height holds the right-aligned OK, Cancel and Apply row.
      jPanelSouth.setPreferredSize(new Dimension(200, 43));
      jPanelSouth.add(getJBtOK(), null);
      jPanelSouth.add(getJBtCancel(), null);
      jPanelSouth.add(getJBtApply(), null);
    }
    return jPanelSouth;
  }

  /**
   * This method initializes jPanelCenter
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelCenter()
  {
    if (jPanelCenter == null)
    {
      // Grid rows: 0 holds the file count label and combo, 1 the size label, field and "kB", 2 the
      // full-log label and two radio buttons, and 3 the Events panel spanning all three columns.
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.gridx = 0;
      gridBagConstraints15.gridwidth = 3;
      gridBagConstraints15.weightx = 1.0D;
      gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints15.insets = new Insets(15, 0, 0, 0);
      gridBagConstraints15.gridy = 3;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.gridx = 2;
      gridBagConstraints14.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints14.gridy = 2;
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 1;
      gridBagConstraints13.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints13.fill = GridBagConstraints.NONE;
      gridBagConstraints13.gridy = 2;
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.insets = new Insets(10, 8, 0, 10);
      gridBagConstraints12.anchor = GridBagConstraints.WEST;
      gridBagConstraints12.gridy = 2;
      jLabel3 = new JLabel();
      jLabel3.setText("When all log files are full");
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 2;
      gridBagConstraints11.insets = new Insets(10, 5, 0, 0);
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.gridy = 1;
      jLabel2 = new JLabel();
      jLabel2.setText("kB");
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.gridy = 1;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints10.gridx = 1;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.insets = new Insets(10, 8, 0, 10);
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.gridy = 1;
      jLabel1 = new JLabel();
      // The 240 shown here is the same limit that SetValues checks in kB.
      jLabel1.setText("File size (max. 240)");
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.fill = GridBagConstraints.BOTH;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.weightx = 1.0D;
      gridBagConstraints8.insets = new Insets(7, 0, 0, 0);
      gridBagConstraints8.gridx = 1;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.insets = new Insets(7, 8, 0, 10);
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText("Number of audit log files");
      jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new GridBagLayout());
      jPanelCenter.setPreferredSize(new Dimension(460, 380));
      jPanelCenter.add(jLabel, gridBagConstraints7);
      jPanelCenter.add(getJCbNoLogFiles(), gridBagConstraints8);
      jPanelCenter.add(jLabel1, gridBagConstraints9);
      jPanelCenter.add(getJTxtFileSize(), gridBagConstraints10);
      jPanelCenter.add(jLabel2, gridBagConstraints11);
      jPanelCenter.add(jLabel3, gridBagConstraints12);
      jPanelCenter.add(getJRdRotateFile(), gridBagConstraints13);
      jPanelCenter.add(getJRdStopLog(), gridBagConstraints14);
      jPanelCenter.add(getJPanelFunctions(), gridBagConstraints15);
    }
    return jPanelCenter;
  }

  /**
   * This method initializes jBtApply
   * 
   * @return javax.swing.JButton
   */
  private JButton getJBtApply()
  {
    if (jBtApply == null)
    {
      jBtApply = new JButton();
      jBtApply.setText("Apply");
      jBtApply.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The returned status is ignored, so the dialog stays open both after a validation error
          // and after a successful apply.
          SetValues();
        }
      });
    }
    return jBtApply;
  }

  /**
   * This method initializes jBtCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJBtCancel()
  {
    if (jBtCancel == null)
    {
      jBtCancel = new JButton();
      jBtCancel.setText("Cancel");
      jBtCancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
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
  private JButton getJBtOK()
  {
    if (jBtOK == null)
    {
      jBtOK = new JButton();
      jBtOK.setText("OK");
      jBtOK.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Closes only when SetValues returns 0, so the dialog stays open after an empty or too
          // large size so it can be corrected.
          if (SetValues() >= 0)
          {
            dispose();
          }
        }
      });
    }
    return jBtOK;
  }

  /**
   * This method initializes jCbNoLogFiles
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getJCbNoLogFiles()
  {
    if (jCbNoLogFiles == null)
    {
      int i;
      jCbNoLogFiles = new JComboBox();
      // Leaves nothing selected; adding the first item to the empty default model then selects it,
      // so "2" shows until a reply is parsed.
      jCbNoLogFiles.setSelectedIndex(-1);
      // Items "2" to "10" at indices 0 to 8, so a file count n sits at index n - 2;
      // ShowAuditLogConfig and SetValues both depend on this offset.
      for (i = 2; i < 11; i++)
      {
        String s = Integer.toString(i);
        jCbNoLogFiles.addItem(makeObj(s));
      }
    }
    return jCbNoLogFiles;
  }

  /**
   * Wraps the text in an anonymous Object whose toString returns it, so the combo displays the
   * number while its items are not Strings; the value is therefore read back by index, never by
   * item.
   */
  private Object makeObj(final String item)
  {
    return new Object()
    {
      public String toString()
      {
        return item;
      }
    };
  }

  /**
   * This method initializes jTxtFileSize
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTxtFileSize()
  {
    if (jTxtFileSize == null)
    {
      jTxtFileSize = new JTextField();
      jTxtFileSize.addKeyListener(new KeyAdapter()
      {
        public void keyTyped(KeyEvent keyEvent)
        {
          // With maxLength 3 the field accepts at most three digits, e.g. "240"; a fourth typed
          // character is consumed.
          int maxLength = 3;

          char ch = keyEvent.getKeyChar();
          // Backspace returns before both checks so it works even when the field is full.
          if (ch == '\b')
          {
            return;
          }
          // Characters rejected by TestDezString are consumed and never reach the field.
          if (!tools.TestDezString(keyEvent.getKeyChar()))
          {
            keyEvent.consume();
          }
          // Tests the length before this key is added, so once the field holds 3 characters
          // further keys are dropped.
          if (jTxtFileSize.getText().length() > maxLength - 1)
          {
            keyEvent.consume();
          }
        }
      });
    }
    return jTxtFileSize;
  }

  /**
   * This method initializes jRdRotateFile
   * 
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRdRotateFile()
  {
    if (jRdRotateFile == null)
    {
      jRdRotateFile = new JRadioButton();
      jRdRotateFile.setText("Rotate file");
    }
    return jRdRotateFile;
  }

  /**
   * This method initializes jRdStopLog
   * 
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRdStopLog()
  {
    if (jRdStopLog == null)
    {
      jRdStopLog = new JRadioButton();
      jRdStopLog.setText("Stop logging");
      jRdStopLog.setEnabled(true);
    }
    return jRdStopLog;
  }

  /**
   * This method initializes jPanelFunctions
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelFunctions()
  {
    if (jPanelFunctions == null)
    {
      // The Events panel has two columns and six rows; each constraint names the cell for one
      // checkbox, e.g. gridBagConstraints26 puts "Operating system events" at column 1, row 5.
      GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
      gridBagConstraints26.gridx = 1;
      gridBagConstraints26.anchor = GridBagConstraints.WEST;
      gridBagConstraints26.gridy = 5;
      GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
      gridBagConstraints25.gridx = 0;
      gridBagConstraints25.anchor = GridBagConstraints.WEST;
      gridBagConstraints25.gridy = 5;
      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridx = 1;
      gridBagConstraints24.anchor = GridBagConstraints.WEST;
      gridBagConstraints24.gridy = 4;
      GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
      gridBagConstraints23.gridx = 1;
      gridBagConstraints23.anchor = GridBagConstraints.WEST;
      gridBagConstraints23.gridy = 2;
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.anchor = GridBagConstraints.WEST;
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 1;
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.gridy = 3;
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.gridx = 0;
      gridBagConstraints20.anchor = GridBagConstraints.WEST;
      gridBagConstraints20.gridy = 3;
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.gridx = 0;
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      gridBagConstraints19.gridy = 4;
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 0;
      gridBagConstraints18.anchor = GridBagConstraints.WEST;
      gridBagConstraints18.gridy = 2;
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 1;
      gridBagConstraints17.anchor = GridBagConstraints.WEST;
      gridBagConstraints17.gridy = 1;
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridx = 0;
      gridBagConstraints16.anchor = GridBagConstraints.WEST;
      gridBagConstraints16.gridy = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridy = 0;
      jPanelFunctions = new JPanel();
      jPanelFunctions.setLayout(new GridBagLayout());
      jPanelFunctions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Events", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      // gridBagConstraints22 keeps the RELATIVE default position, and because this checkbox is
      // added first it lands at column 0, row 0.
      jPanelFunctions.add(getJChkFirmManag(), gridBagConstraints22);
      jPanelFunctions.add(getJChkUserManag(), gridBagConstraints);
      jPanelFunctions.add(getJChkDateTimeAdmin(), gridBagConstraints16);
      jPanelFunctions.add(getJChkAuditLogManag(), gridBagConstraints17);
      jPanelFunctions.add(getJChkMBKManag(), gridBagConstraints18);
      jPanelFunctions.add(getJChkStartupMass(), gridBagConstraints19);
      jPanelFunctions.add(getJChkFailLogAtt(), gridBagConstraints20);
      jPanelFunctions.add(getJChkAllLogAtt(), gridBagConstraints21);
      jPanelFunctions.add(getJChkKeyManag(), gridBagConstraints23);
      jPanelFunctions.add(getJChkBackupRestore(), gridBagConstraints24);
      jPanelFunctions.add(getJChkOperatingSystemEvents(), gridBagConstraints26);
      jPanelFunctions.add(getJChkActionNeeded(), gridBagConstraints25);
    }
    return jPanelFunctions;
  }

  /**
   * This method initializes jChkFirmManag
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkFirmManag()
  {
    if (jChkFirmManag == null)
    {
      jChkFirmManag = new JCheckBox();
      jChkFirmManag.setText("Firmware management");
    }
    return jChkFirmManag;
  }

  /**
   * This method initializes jChkUserManag
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkUserManag()
  {
    if (jChkUserManag == null)
    {
      jChkUserManag = new JCheckBox();
      jChkUserManag.setText("User management");
    }
    return jChkUserManag;
  }

  /**
   * This method initializes jChkDateTimeAdmin
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkDateTimeAdmin()
  {
    if (jChkDateTimeAdmin == null)
    {
      jChkDateTimeAdmin = new JCheckBox();
      jChkDateTimeAdmin.setText("Date/Time management");
    }
    return jChkDateTimeAdmin;
  }

  /**
   * This method initializes jChkAuditLogManag
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkAuditLogManag()
  {
    if (jChkAuditLogManag == null)
    {
      jChkAuditLogManag = new JCheckBox();
      jChkAuditLogManag.setText("Audit log management");
    }
    return jChkAuditLogManag;
  }

  /**
   * This method initializes jChkMBKManag
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkMBKManag()
  {
    if (jChkMBKManag == null)
    {
      jChkMBKManag = new JCheckBox();
      jChkMBKManag.setText("MBK management");
    }
    return jChkMBKManag;
  }

  /**
   * This method initializes jChkStartupMass
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkStartupMass()
  {
    if (jChkStartupMass == null)
    {
      jChkStartupMass = new JCheckBox();
      jChkStartupMass.setText("Startup messages");
    }
    return jChkStartupMass;
  }

  /**
   * This method initializes jChkFailLogAtt
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkFailLogAtt()
  {
    if (jChkFailLogAtt == null)
    {
      jChkFailLogAtt = new JCheckBox();
      jChkFailLogAtt.setText("Failed login attempts");
    }
    return jChkFailLogAtt;
  }

  /**
   * This method initializes jChkAllLogAtt
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkAllLogAtt()
  {
    if (jChkAllLogAtt == null)
    {
      jChkAllLogAtt = new JCheckBox();
      // Driven by the reply text "All Login Attempts" and by the success flag, 128.
      jChkAllLogAtt.setText("Successful login attempts");
    }
    return jChkAllLogAtt;
  }

  /**
   * This method initializes jChkKeyManag
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkKeyManag()
  {
    if (jChkKeyManag == null)
    {
      jChkKeyManag = new JCheckBox();
      jChkKeyManag.setText("Key management");
    }
    return jChkKeyManag;
  }

  /**
   * This method initializes jChkBackupRestore
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJChkBackupRestore()
  {
    if (jChkBackupRestore == null)
    {
      jChkBackupRestore = new JCheckBox();
      jChkBackupRestore.setText("Backup/Restore");
    }
    return jChkBackupRestore;
  }

  private JCheckBox getJChkOperatingSystemEvents()
  {
    if (jChkOperatingSystemEvents == null)
    {
      jChkOperatingSystemEvents = new JCheckBox();
      jChkOperatingSystemEvents.setText("Operating system events");
    }
    return jChkOperatingSystemEvents;
  }

  private JCheckBox getJChkActionNeeded()
  {
    if (jChkActionNeeded == null)
    {
      jChkActionNeeded = new JCheckBox();
      jChkActionNeeded.setText("Action needed");
    }
    return jChkActionNeeded;
  }

  /**
   * Parses the reply in three keyed steps: number of files, file size, then rotate. Each step
   * reads from after its key up to the next ";;" and returns with an error message if the key or
   * the terminator is missing, leaving later controls unchanged. Event checkboxes are then set
   * from plain substring presence. Integer.valueOf throws NumberFormatException if a value is not
   * an integer.
   */
  public void ShowAuditLogConfig(String s)
  {
    int nFiles;
    int i = s.indexOf(strNFiles);
    if (i == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (nFile, pos1)");
      return;
    }
    i += strNFiles.length();
    // Searching from i finds the terminator of this value, not an earlier one.
    int j = s.indexOf(";;", i);
    if (j == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (nFile, pos2)");
      return;
    }
    // Example: "nFiles=5;;" yields 5, which selects index 3, the item "5".
    nFiles = Integer.valueOf(s.substring(i, j)).intValue();
    // Values outside 2 to 10 give an index outside 0 to 8, and JComboBox.setSelectedIndex throws
    // IllegalArgumentException.
    jCbNoLogFiles.setSelectedIndex(nFiles - 2);

    i = s.indexOf(strFileSize);
    if (i == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (FileSize, pos1)");
      return;
    }
    i += strFileSize.length();
    j = s.indexOf(";;", i);
    if (j == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (FileSize, pos2)");
      return;
    }
    // The reply holds bytes; integer division gives kB, e.g. 120000 becomes 120 and 120999 also
    // becomes 120.
    filesize = Integer.valueOf(s.substring(i, j)).intValue() / 1000;
    jTxtFileSize.setText(String.valueOf(filesize));

    i = s.indexOf(strRotate);
    if (i == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (Rotate, pos1)");
      return;
    }
    i += strRotate.length();
    j = s.indexOf(";;", i);
    if (j == -1)
    {
      tools.DisplayErrorMsg(this, "Invalid Audit Log Configuration (Rotate, pos2)");
      return;
    }
    // Only the exact text "yes" selects rotation; any other value, including an empty one, selects
    // "Stop logging".
    if (s.substring(i, j).compareTo("yes") == 0)
    {
      jRdRotateFile.setSelected(true);
      jRdStopLog.setSelected(false);
    }
    else
    {
      jRdRotateFile.setSelected(false);
      jRdStopLog.setSelected(true);
    }
    
    // Each name is matched case-sensitively anywhere in the reply, not only inside one field.
    if (s.indexOf(strFirmwareManagement) != -1)
      jChkFirmManag.setSelected(true);
    else
      jChkFirmManag.setSelected(false);
    if (s.indexOf(strUserManagement) != -1)
      jChkUserManag.setSelected(true);
    else
      jChkUserManag.setSelected(false);
    if (s.indexOf(strDateTimeManagement) != -1)
      jChkDateTimeAdmin.setSelected(true);
    else
      jChkDateTimeAdmin.setSelected(false);
    if (s.indexOf(strStartupMessages) != -1)
      jChkStartupMass.setSelected(true);
    else
      jChkStartupMass.setSelected(false);
    if (s.indexOf(strAuditLogManagement) != -1)
      jChkAuditLogManag.setSelected(true);
    else
      jChkAuditLogManag.setSelected(false);
    if (s.indexOf(strMBKManagement) != -1)
      jChkMBKManag.setSelected(true);
    else
      jChkMBKManag.setSelected(false);
    if (s.indexOf(strKeyManagement) != -1)
      jChkKeyManag.setSelected(true);
    else
      jChkKeyManag.setSelected(false);
    if (s.indexOf(strAllLoginAttempts) != -1)
      jChkAllLogAtt.setSelected(true);
    else
      jChkAllLogAtt.setSelected(false);
    if (s.indexOf(strFailedLoginAttempts) != -1)
      jChkFailLogAtt.setSelected(true);
    else
      jChkFailLogAtt.setSelected(false);
    if (s.indexOf(strBackupRestore) != -1)
      jChkBackupRestore.setSelected(true);
    else
      jChkBackupRestore.setSelected(false);
    if (s.indexOf(strOperatingSystemEvents) != -1)
      jChkOperatingSystemEvents.setSelected(true);
    else
      jChkOperatingSystemEvents.setSelected(false);
    // The blank line after this block ends the parsing; no further fields are read.
    if (s.indexOf(strActionNeeded) != -1)
      jChkActionNeeded.setSelected(true);
    else
      jChkActionNeeded.setSelected(false);
 
  }

  /**
   * Validates and packs the controls into the shared fields, then registers CSSetAuditConfig with
   * tools_thread. It returns -1 after showing a message if the size is empty or above 240 kB, and
   * 0 once the set has been handed off.
   */
  public int SetValues()
  {
    String s;

    // Reset first because the mask is built by adding flags; without it a second Apply would add
    // onto the previous sum.
    class_mask = 0;
    // Inverse of the index offset, e.g. index 3 gives 4 + ... wait, index 3 gives 5 files; with
    // nothing selected, index -1 gives 1.
    nfiles = jCbNoLogFiles.getSelectedIndex() + 2;
    s = jTxtFileSize.getText();
    // An empty field is rejected before parsing, since Integer.valueOf("") would throw.
    if (s.length() == 0)
    {
      tools.DisplayErrorMsg(this, "No entry for -File size-.");
      return -1;
    }
    else
    {
      // Converts the kB entry to bytes, e.g. "120" becomes 120000.
      filesize = Integer.valueOf(s).intValue() * 1000;
      // 240 passes as 240000; 241 gives 241000 and is rejected.
      if (filesize > 240 * 1000)
      {
        tools.DisplayErrorMsg(this, "The maximum  -File size- value is 240 kB.");
        return -1;
      }
    }
    // The two radio buttons share a ButtonGroup, so checking only the rotate button is enough to
    // decide.
    if (jRdRotateFile.isSelected())
      rotate = 1;
    else
      rotate = 0;
    
    // Example: ticking firmware, date/time and key management gives 1 + 4 + 64 = 69.
    if (jChkFirmManag.isSelected())
      class_mask += os_audit_class_firmware;
    if (jChkUserManag.isSelected())
      class_mask += os_audit_class_user;
    if (jChkDateTimeAdmin.isSelected())
      class_mask += os_audit_class_time;
    if (jChkAuditLogManag.isSelected())
      class_mask += os_audit_class_audit;
    if (jChkMBKManag.isSelected())
      class_mask += os_audit_class_mbk;
    if (jChkKeyManag.isSelected())
      class_mask += os_audit_class_key;
    // Failed logins add 256 and successful logins add 128; the two are independent bits.
    if (jChkFailLogAtt.isSelected())
      class_mask += os_audit_class_auth_failed;
    if (jChkAllLogAtt.isSelected())
      class_mask += os_audit_class_auth_success;
    if (jChkStartupMass.isSelected())
      class_mask += os_audit_class_startup;
    if (jChkBackupRestore.isSelected())
      class_mask += os_audit_class_backup_restore;
    
    if (jChkOperatingSystemEvents.isSelected())
      class_mask += os_audit_class_system;
    if (jChkActionNeeded.isSelected())
      class_mask += os_audit_class_action_needed;

    // The send is only queued here; the return value of 0 only means validation passed, not that
    // the device accepted the values.
    tools_thread.SetMethodForThread(this, "CSSetAuditConfig");
    return 0;

  }

  /**
   * Sends the four fields that SetValues prepared, bracketed by waitStart and waitEnd, then passes
   * the reply to DefaultEnd.
   */
  public void CSSetAuditConfig()
  {
    tools_thread.waitStart();
    // filesize is in bytes here, and class_mask is the summed flag value.
    String s = CSJApi.CSSetAuditConfig(nfiles,filesize,rotate,class_mask);
    tools_thread.waitEnd();
    tools_thread.DefaultEnd(s, "", this);
  }
}
