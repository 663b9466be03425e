/*
 * Shows a dialog, owned by the CAT window, in which the user picks either a smartcard token or a
 * key file token (a file path plus a password) for one of four callers: UserLogin, UserMgmt,
 * UserAdd or MBKRemoteMgmt. Each constructor stores exactly one caller reference and leaves the
 * other three null. The buttons, the browse dialog and the result writing all branch on which
 * reference is set. The lazy getters build the component fields, so the content pane must exist
 * before any Activate method runs. OK validates the input, writes the results into the caller's
 * fields (user callers also save the token via IniSettings) and disposes the dialog. Cancel or
 * closing the window only sets the caller's cancel flag.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ChooseTokenCore extends JDialog
{
  private JPanel jContentPane = null;
  private JPanel jPanelNorth = null;
  private JPanel jPanelWest = null;
  private JPanel jPanelEast = null;
  private JPanel jPanelSouth = null;
  private JPanel jPanelCenter = null;
  private JRadioButton jRdSCLogin = null;
  private JRadioButton jRdKeyFile = null;
  private JButton jBtOK = null;
  private JButton jBtCancel = null;
  private JPanel jPanel = null;
  private JLabel jLabelTokPath_1 = null;
  private JTextField jTxtKeyPath = null;
  private JButton jBtPath = null;
  private JLabel jLabelPwd = null;
  private JLabel jLabelPwdConfirm = null;
  private JPasswordField jPwd = null;
  private JPasswordField jPwdConfirm = null;
  private JPanel jPanel1 = null;
  private JTextArea jTextArea = null;
  /**
   * Owner window passed to the JDialog superclass.
   */
  CAT admin;
  /**
   * Exactly one of these four caller references is non-null per instance. The browse button, OK
   * and Cancel all test them to decide where data is read from and written to.
   */
  UserLogin cls_userlogin = null;
  UserMgmt cls_usermgmt = null;
  UserAdd cls_useradd = null;
  MBKRemoteMgmt cls_mbkremote = null;

  /**
   * strPPText fills the read-only text area. For MBK it also picks the file dialog: a text
   * containing "import" opens a file, any other text saves one.
   */
  String strTitle = "";
  String strPPText = "";
  String strUser = "";
  /**
   * b_KeyFile preselects the key file radio for UserAdd and MBK. Only the UserLogin constructor
   * forces b_ActPwdField false. b_ActKeyToken can only be false for UserLogin, where it disables
   * the key file option. b_PwdConfirmation is set only by the MBK constructor; it shows the
   * confirm field and turns on the match check.
   */
  boolean b_KeyFile = false;
  boolean b_ActPwdField = true;
  boolean b_ActKeyToken = true;
  boolean b_PwdConfirmation = false;

  Tools tools = new Tools();
  IniSettings ini = new IniSettings();

  /**
   * File dialog headline and filters, filled at the end of initialize_user or initialize_mbk, so
   * the browse button relies on initialization having finished.
   */
  String strDlgHeadline;
  String strLongFilter;
  String strFileFilter;



  /**
   * Login variant: the password fields are never made editable from b_ActPwdField here, and
   * b_ActKeyToken can remove the key file choice entirely.
   */
  public ChooseTokenCore(CAT admin, UserLogin cls_userlogin, String strTitle, String strPPText, String strUser, boolean b_ActKeyToken)
  {
    super(admin);
    this.admin = admin;
    this.cls_userlogin = cls_userlogin;
    this.strTitle      = strTitle;
    this.strUser       = strUser;
    this.strPPText     = strPPText;
    this.b_ActPwdField = false;
    this.b_ActKeyToken = b_ActKeyToken;

    initialize_user();
  }

  /**
   * Management variant: the initial selection comes from the user's stored token, and
   * b_ActPwdField decides whether the password fields become editable after browsing.
   */
  public ChooseTokenCore(CAT admin, UserMgmt cls_usermgmt, String strTitle, String strPPText, String strUser, boolean b_ActPwdField)
  {
    super(admin);
    this.admin = admin;
    this.cls_usermgmt  = cls_usermgmt;
    this.strTitle      = strTitle;
    this.strUser       = strUser;
    this.strPPText     = strPPText;
    this.b_ActPwdField = b_ActPwdField;

    initialize_user();
  }

  /**
   * Add variant: b_KeyFile, not the ini, chooses the initial token type.
   */
  public ChooseTokenCore(CAT admin, UserAdd cls_useradd, String strTitle, String strPPText, String strUser, boolean b_KeyFile, boolean b_ActPwdField)
  {
    super(admin);
    this.admin = admin;
    this.cls_useradd = cls_useradd;
    this.strTitle = strTitle;
    this.strUser = strUser;
    this.strPPText = strPPText;
    this.b_KeyFile = b_KeyFile;
    this.b_ActPwdField = b_ActPwdField;

    initialize_user();
  }

  /**
   * MBK variant: no user name is passed, and b_PwdConfirmation controls the confirm field, which
   * getJPanel reads while the pane is built.
   */
  public ChooseTokenCore(CAT admin, MBKRemoteMgmt cls_mbkremote, String strTitle, String strPPText, boolean b_KeyFile, boolean b_PwdConfirmation)
  {
    super(admin);
    this.admin = admin;
    this.cls_mbkremote = cls_mbkremote;
    this.strTitle = strTitle;
    this.strPPText = strPPText;
    this.b_KeyFile = b_KeyFile;
    this.b_PwdConfirmation = b_PwdConfirmation;

    initialize_mbk();
  }



  /**
   * This method initializes this
   *
   * @return void
   */
  private void initialize_mbk()
  {
    // The content pane has to be created before the lines below, which dereference jTextArea, the
    // radios and the password fields.
    this.setSize(new Dimension(610, 440));
    this.setTitle(strTitle);
    this.setContentPane(getJContentPane());
    // Closing the window frame is routed through Cancel's doClick, so the caller gets the same
    // cancel state as when Cancel is pressed.
    addWindowListener ( new WindowAdapter()
    {
      public void windowOpened (WindowEvent event)
      {
        jBtOK.requestFocusInWindow();
      }
      public void windowClosing (WindowEvent event)
      {
        jBtCancel.doClick();
      }
    });

    // set text area
    jTextArea.setText(strPPText);

    // set actual token preselection
    lookupPreSettings();
    // Runs after lookupPreSettings, so b_KeyFile has the final say over which radio is selected.
    ActivateSCandKT();

    setKeyMBKStrings(strTitle);
  }

  /**
   * This method initializes this
   *
   * @return void
   */
  private void initialize_user()
  {
    this.setSize(new Dimension(610, 440));
    this.setTitle(strTitle);
    // Same construction as initialize_mbk: building the content pane first creates every component
    // field used below.
    this.setContentPane(getJContentPane());
    addWindowListener ( new WindowAdapter()
    {
      public void windowOpened (WindowEvent event)
      {
        jBtOK.requestFocusInWindow();
      }
      public void windowClosing (WindowEvent event)
      {
        jBtCancel.doClick();
      }
    });

    // set text area
    jTextArea.setText(strPPText);

    // set actual token preselection
    if (cls_useradd != null)
    {
        if (b_KeyFile)
            ActivateKT();
        else
            ActivateSC();
    }
    else
       lookupPreSettings();

    // Only the UserLogin constructor can set this false. The key file radio, path and browse
    // button are then disabled after SC is forced, so the user cannot switch back.
    if (!b_ActKeyToken)
    {
        ActivateSC();

        jRdKeyFile.setEnabled(false);
        jTxtKeyPath.setEnabled(false);
        jBtPath.setEnabled(false);
    }


    setKeyDefStrings();
  }

  /**
   * Key file dialog strings for user tokens, filtering on ".key".
   */
  private void setKeyDefStrings()
  {
      strDlgHeadline = "Set Name and Path for User Keyfile Token";
      strLongFilter  = "Keyfile (*.key)";
      strFileFilter  = ".key";
  }

  /**
   * The headline is the dialog title, and files are filtered on ".mks".
   */
  private void setKeyMBKStrings(String headline)
  {
      strDlgHeadline = headline;
      strLongFilter  = "MBK Key Share (*.mks)";
      strFileFilter  = ".mks";
  }

  /**
   * This method initializes jContentPane
   *
   * @return JPanel
   */
  private JPanel getJContentPane()
  {
    // Built once and cached. Adding the child panels triggers their lazy getters, which create the
    // radios, text area, path field, password fields and buttons.
    if (jContentPane == null)
    {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.setPreferredSize(new Dimension(610, 440));
      jContentPane.setOpaque(false);
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelWest(), BorderLayout.WEST);
      jContentPane.add(getJPanelEast(), BorderLayout.EAST);
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
      jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanelNorth
   *
   * @return JPanel
   */
  private JPanel getJPanelNorth()
  {
    // The north, west and east panels hold no components in this class.
    if (jPanelNorth == null)
    {
      jPanelNorth = new JPanel();
      jPanelNorth.setLayout(new GridBagLayout());
    }
    return jPanelNorth;
  }

  /**
   * This method initializes jPanelWest
   *
   * @return JPanel
   */
  private JPanel getJPanelWest()
  {
    if (jPanelWest == null)
    {
      jPanelWest = new JPanel();
      jPanelWest.setLayout(new GridBagLayout());
    }
    return jPanelWest;
  }

  /**
   * This method initializes jPanelEast
   *
   * @return JPanel
   */
  private JPanel getJPanelEast()
  {
    if (jPanelEast == null)
    {
      jPanelEast = new JPanel();
      jPanelEast.setLayout(new GridBagLayout());
    }
    return jPanelEast;
  }

  /**
   * This method initializes jPanelSouth
   *
   * @return JPanel
   */
  private JPanel getJPanelSouth()
  {
    if (jPanelSouth == null)
    {
      // OK and Cancel sit right-aligned in the bottom row.
      FlowLayout layoutBottom = new FlowLayout();
      layoutBottom.setAlignment(FlowLayout.RIGHT);
      jPanelSouth = new JPanel();
      jPanelSouth.setLayout(layoutBottom);
      jPanelSouth.add(getJBtOK(), null);
      jPanelSouth.add(getJBtCancel(), null);
    }
    return jPanelSouth;
  }

  /**
   * This method initializes jPanelCenter
   *
   * @return JPanel
   */
  private JPanel getJPanelCenter()
  {
    if (jPanelCenter == null)
    {
      // Rows of the center grid: 0 is the smartcard radio, 1 the text area panel, 2 the key file
      // radio, 3 the path and password panel.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.weightx = 1.0D;
      gridBagConstraints2.insets = new Insets(5, 30, 0, 12);
      gridBagConstraints2.gridy = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = new Insets(5, 30, 10, 12);
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.gridwidth = 1;
      gridBagConstraints1.ipadx = 0;
      gridBagConstraints1.gridy = 3;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.insets = new Insets(20, 8, 0, 0);
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridy = 2;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.insets = new Insets(10, 8, 0, 0);
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridy = 0;
      jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new GridBagLayout());
      jPanelCenter.setPreferredSize(new Dimension(550, 400));
      jPanelCenter.add(getJRdSCLogin(), gridBagConstraints3);
      jPanelCenter.add(getJRdKTLogin(), gridBagConstraints);
      jPanelCenter.add(getJPanel(), gridBagConstraints1);
      jPanelCenter.add(getJPanel1(), gridBagConstraints2);
      // The ButtonGroup makes the two radios mutually exclusive. Selecting one deselects the other
      // and fires both item listeners.
      ButtonGroup group = new ButtonGroup();
      group.add(jRdSCLogin);
      group.add(jRdKeyFile);
    }
    return jPanelCenter;
  }

  /**
   * Not cached: each call creates a new field, and getJPanel calls it twice, for jPwd and
   * jPwdConfirm.
   */
  private JPasswordField getJPwd()
  {
    final JPasswordField pwdfield = new JPasswordField();
    pwdfield.addKeyListener(new KeyAdapter()
    {
      // Backspace always passes. Any other typed character is consumed once the field already
      // holds more than 254 characters, so it is never inserted.
      public void keyTyped(KeyEvent ev)
      {
            // backspace char
          if (ev.getKeyChar() == '\b')
              return;
            // 254 characters max
          if (pwdfield.getPassword().length > 254)
              ev.consume();
      }
    });
    return(pwdfield);
  }

  /**
   * This method initializes jPanel1
   *
   * @return JPanel
   */
  private JPanel getJPanel1()
  {
    // Frames the explanatory text area with a lowered etched border.
    if (jPanel1 == null)
    {
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.gridy = 0;
      gridBagConstraints4.weightx = 1.0D;
      gridBagConstraints4.weighty = 1.0D;
      gridBagConstraints4.gridx = 0;
      jPanel1 = new JPanel();
      jPanel1.setLayout(new GridBagLayout());
      jPanel1.setPreferredSize(new Dimension(550, 160));
      jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanel1.add(getJTextArea(), gridBagConstraints4);
    }
    return jPanel1;
  }

  /**
   * This method initializes jTextArea
   *
   * @return JTextArea
   */
  private JTextArea getJTextArea()
  {
    if (jTextArea == null)
    {
      // Read-only. ActivateSC and ActivateKT toggle its enabled state to show which option the
      // text belongs to.
      jTextArea = new JTextArea();
      jTextArea.setEditable(false);
      jTextArea.setPreferredSize(new Dimension(545, 150));
      jTextArea.setText(strPPText);
    }
    return jTextArea;
  }
 
   /**
   * This method initializes jRdSCLogin
   *
   * @return JRadioButton
   */
  private JRadioButton getJRdSCLogin()
  {
    if (jRdSCLogin == null)
    {
      // Starts selected, so the dialog defaults to the smartcard option until an Activate method
      // changes it.
      jRdSCLogin = new JRadioButton();
      jRdSCLogin.setText("Smartcard Token");
      jRdSCLogin.setFocusPainted(false);
      jRdSCLogin.setSelected(true);
      jRdSCLogin.addItemListener(new ItemListener()
      {
        // The listener fires on both select and deselect, so either state change re-applies the
        // matching enablement.
        public void itemStateChanged(ItemEvent e)
        {
          if (jRdSCLogin.isSelected())
            ActivateSC();
          else
            ActivateKT();
        }
      });
    }
    return jRdSCLogin;
  }

  /**
   * This method (de)activates Smartcard and Key Token.
   * If key file was requested at initialization, the key file token is selected,
   * otherwise the smartcard token.
   */
  private void ActivateSCandKT()
  {
    // Used only by the MBK path. The key file branch repeats ActivateKT but always makes both
    // password fields editable. In the smartcard branch the key file controls are grayed only
    // through the item listener, which fires when the selection actually changes.
    if (b_KeyFile)
    {
      jRdSCLogin.setSelected(false);
      jRdKeyFile.setSelected(true);

      jTextArea.setEnabled(false);
      // user's key token strings are active
      jLabelPwd.setEnabled(true);
      jLabelPwdConfirm.setEnabled(true);
      jTxtKeyPath.setEditable(true);
      jPwd.setEditable(true);
      jPwdConfirm.setEditable(true);
      jBtPath.setEnabled(true);
      jLabelTokPath_1.setEnabled(true);
    }
    // otherwise preset SC token
    else
    {
      jRdSCLogin.setSelected(true);
      jRdKeyFile.setSelected(false);

      jTextArea.setEnabled(true);
    }
  }

  /**
   * This method (de)activates Smartcard and Key Token
   */
  private void ActivateSC()
  {
    // setSelected fires the radio item listeners when the state changes, which call ActivateSC
    // again. The method only sets states, so repeating it has no further effect.
    jRdSCLogin.setSelected(true);
    jRdKeyFile.setSelected(false);

    jTextArea.setEnabled(true);
    // gray key token strings
    jLabelPwd.setEnabled(false);
    jLabelPwdConfirm.setEnabled(false);
    // The path field is made read-only but stays enabled, unlike the browse button and label.
    jTxtKeyPath.setEditable(false);
    jPwd.setEditable(false);
    jPwdConfirm.setEditable(false);
    jBtPath.setEnabled(false);
    jLabelTokPath_1.setEnabled(false);
  }

  /**
   * This method (de)activates Smartcard and Key Token
   */
  private void ActivateKT()
  {
    // Enables the key file controls and dims the smartcard text.
    jRdSCLogin.setSelected(false);
    jRdKeyFile.setSelected(true);

    jTextArea.setEnabled(false);
    // user's key token strings are active
    jLabelPwd.setEnabled(true);
    jLabelPwdConfirm.setEnabled(true);
    jTxtKeyPath.setEditable(true);
    // For UserAdd the password fields stay read-only here. getUserKeyfileToken makes them editable
    // according to b_ActPwdField once a file has been chosen.
    if (cls_useradd != null)
    {
        jPwd.setEditable(false);
        jPwdConfirm.setEditable(false);
    }
    else
    {
        jPwd.setEditable(true);
        jPwdConfirm.setEditable(true);
    }
    jBtPath.setEnabled(true);
    jLabelTokPath_1.setEnabled(true);
  }

  /**
   * This method initializes jRdKTLogin
   *
   * @return JRadioButton
   */
  private JRadioButton getJRdKTLogin()
  {
    if (jRdKeyFile == null)
    {
      // Mirror of the smartcard radio: selecting it activates the key file controls and
      // deselecting it restores the smartcard state.
      jRdKeyFile = new JRadioButton();
      jRdKeyFile.setText("Keyfile Token");
      jRdKeyFile.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          if (jRdKeyFile.isSelected())
           ActivateKT();
          else
           ActivateSC();
        }
      });
    }
    return jRdKeyFile;
  }



  /**
   * This method initializes jPanel
   *
   * @return JPanel
   */
  private JPanel getJPanel()
  {
    if (jPanel == null)
    {
      // Grid: row 0 holds the Key Path label, text field and "..." button; row 1 the password; row
      // 2 the confirmation. Only the text fields stretch horizontally.
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.insets = new Insets(10, 8, 0, 0);
      gridBagConstraints8.anchor = GridBagConstraints.EAST;
      gridBagConstraints8.gridy = 2;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.fill = GridBagConstraints.BOTH;
      gridBagConstraints9.gridy = 2;
      gridBagConstraints9.weightx = 1.0D;
      gridBagConstraints9.insets = new Insets(10, 5, 0, 0);
      gridBagConstraints9.gridx = 1;
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.gridy = 1;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.insets = new Insets(10, 5, 0, 0);
      gridBagConstraints10.gridx = 1;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.insets = new Insets(10, 8, 0, 0);
      gridBagConstraints7.anchor = GridBagConstraints.EAST;
      gridBagConstraints7.gridy = 1;
      jLabelPwd = new JLabel("Password");
      jLabelPwdConfirm = new JLabel("Confirm Password");
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 2;
      gridBagConstraints6.insets = new Insets(0, 5, 0, 8);
      gridBagConstraints6.gridy = 0;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.weightx = 1.0D;
      gridBagConstraints5.ipadx = 0;
      gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
      gridBagConstraints5.gridx = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(0, 8, 0, 0);
      jLabelTokPath_1 = new JLabel();
      jLabelTokPath_1.setText("Key Path");
      // Each call returns a separate field with its own length limit listener.
      jPwd = getJPwd();
      jPwdConfirm = getJPwd();
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      jPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanel.setPreferredSize(new Dimension(550, 110));
      jPanel.add(jLabelTokPath_1, gridBagConstraints);
      jPanel.add(getJTxtKeyPath(), gridBagConstraints5);
      jPanel.add(getJBtPath(), gridBagConstraints6);
      jPanel.add(jLabelPwd, gridBagConstraints7);
      jPanel.add(jPwd, gridBagConstraints10);
      jPanel.add(jLabelPwdConfirm, gridBagConstraints8);
      jPanel.add(jPwdConfirm, gridBagConstraints9);

      // no password confirmation?
      if (!b_PwdConfirmation)
      {
        jLabelPwdConfirm.setVisible(false);
        jPwdConfirm.setVisible(false);
      }

    }
    return jPanel;
  }

  /**
   * This method initializes jTxtKeyPath
   * of type JTextField
   *
   * @return JTextField
   */
  private JTextField getJTxtKeyPath()
  {
    if (jTxtKeyPath == null)
    {
      jTxtKeyPath = new JTextField();
      // Typing in the path field switches the dialog to key file mode.
      jTxtKeyPath.addKeyListener(new KeyAdapter()
      {
        public void keyTyped(KeyEvent e)
        {
          ActivateKT();
        }
      });
    }
    return jTxtKeyPath;
  }

  /**
   * Before panels get finally closed check for a valid input.
   * @return true = ok.
   * Return 'false', if,
   * the path field is empty in case of 'keyfile token'; or
   * the password fields do not fit (if there is a comfirmation field visible)
   */
  private boolean checkInput()
  {
    // return immediately, if 'keyfile token' but text field is empty
    if ((jRdKeyFile.isSelected()) && (jTxtKeyPath.getText().isEmpty()))
    {
      // Checked first, so an empty path is reported before any password comparison and the dialog
      // stays open.
      tools.DisplayErrorMsg(this, "Empty Key Path is not allowed.");
      return(false);
    }

    // get passwords
    String pwdTxt = new String(jPwd.getPassword());
    // Both passwords are read even in smartcard mode, but they are only compared when the key file
    // option is selected.
    String pwdConfrim = new String(jPwdConfirm.getPassword());
    // return, if there is a comfirmation field visible but where the passwords do not accord
    if ((jRdKeyFile.isSelected()) && (b_PwdConfirmation) && !(pwdTxt.equals(pwdConfrim)))
    {
      tools.DisplayErrorMsg(this, "Password confirmation failed.");
      return(false);
    }

    return (true);
  }

  /**
   * look for already done pre-settings
   */
  private void lookupPreSettings()
  {
    // Reads the token saved for strUser and picks the mode from it. Null, "Smartcard" in any case,
    // or a value containing ":cs2" selects the smartcard. Any other value, for example a path
    // ending in ".key", selects key file mode and shows that value as the path.
    String strUserToken = ini.GetUserKeyToken(strUser);

    if (strUserToken == null) 
         ActivateSC();
    else if ((strUserToken.compareToIgnoreCase("Smartcard") ==0) || (strUserToken.indexOf(":cs2") != -1))
         ActivateSC();
    else
         {
         // Keyfile is set to ini, activate 'user Key Token' and set actual Key Token to text field
         ActivateKT();
         if(strUserToken != null)
            jTxtKeyPath.setText(strUserToken);
         }
  }

  // get User keyfile password from the corresponding password field
  private String getUserKeyfilePwd()
  {
      // Builds a String from the password field's characters.
      return(new String(jPwd.getPassword()));
  }
  
  // get selected Token and return it
  private String getUserToken()
  {
      // In smartcard mode the token comes from tools.GetKeySCToken. In key file mode it is the
      // path text. An empty path shows an info message and yields null, which the result setters
      // treat as "no token".
      String strUserToken;

        if (jRdSCLogin.isSelected())
            strUserToken = tools.GetKeySCToken(this);
        else
        {
            strUserToken = jTxtKeyPath.getText();
            // return null if no key file was seleted
            if (strUserToken.length() == 0)
                {
                tools.DisplayInfoMsg(this, "No valid KeyToken selected.");
                return(null);
                }
        }

      return(strUserToken);
  }

  /**
   * Only user callers have a stored preselection, and MBK gets "". The comparison with "ADMIN" is
   * case-sensitive: exactly "ADMIN" reads the admin key file setting, any other name reads the
   * shared user key file setting.
   */
  private String getUserKeyFilePreselection()
  {
      String strUserKeyPath = "";
      
      if ((cls_userlogin != null) || (cls_usermgmt != null) || (cls_useradd != null))
          {
          if (strUser.compareTo("ADMIN") == 0)
              strUserKeyPath = ini.GetADMINKeyFile();
            else
              strUserKeyPath = ini.GetUserKeyFile();
          }
      return(strUserKeyPath);
  }

  private void setUserKeyFilePreselection(String strUserKeyPath)
  {
      // Writes to the same setting that getUserKeyFilePreselection reads, so the next browse
      // starts from the path chosen here.
      if ((cls_userlogin != null) || (cls_usermgmt != null) || (cls_useradd != null))
          {
          if (strUser.compareTo("ADMIN") == 0)
              ini.SetADMINKeyFile(strUserKeyPath);
          else
              ini.SetUserKeyFile(strUserKeyPath);
          }
  }

  // handle token selection of already existing (ie. for key token supply a file browser) token
  private void getUserKeyfileToken()
  {
      String strUserKeyPath;

      // Switches to key file mode before the dialog opens, so the mode stays key file even if the
      // user cancels the browse.
      ActivateKT();

      strUserKeyPath = getUserKeyFilePreselection();
      strUserKeyPath = tools.ShowOpenDlg(this, strDlgHeadline, strUserKeyPath, strFileFilter, strLongFilter);
      // An empty result is treated as a cancelled browse: nothing is saved and the path field
      // keeps its old text.
      if (strUserKeyPath.equals(""))
          return;

      setUserKeyFilePreselection(strUserKeyPath);
      jTxtKeyPath.setText(strUserKeyPath);
      
      // if PW fields where not enabled during initialization but here, they should enabled 
      if (cls_userlogin == null)
      {
          jPwd.setEditable(b_ActPwdField);
          jPwdConfirm.setEditable(b_ActPwdField);
      }
  }

  /**
   * Offers an MBK key share file, starting from the last share path stored in the ini.
   */
  private void setMBKKeyfileToken()
  {
      String strMBKKeyPath;

      ActivateKT();

      strMBKKeyPath = ini.GetMBKShareFile();
      // A share count of zero is replaced by k_shares and written back to the caller, so later
      // headlines and names show a nonzero total.
      if (cls_mbkremote.n_shares == 0)
          cls_mbkremote.n_shares = cls_mbkremote.k_shares;
      // This local strDlgHeadline hides the field set in setKeyMBKStrings, so the browse dialog
      // always shows the share counter.
      String strDlgHeadline = "Set Name and Path for MBK key share " + Integer.toString(cls_mbkremote.cur_shares) + "/" + Integer.toString(cls_mbkremote.n_shares);
      // Default file name is the key name plus the share numbers. For example, key name "mbk",
      // share 2 of 5 gives "mbk_2_5".
      String strDefault = cls_mbkremote.strMBKKeyName + "_" + Integer.toString(cls_mbkremote.cur_shares) + "_" + Integer.toString(cls_mbkremote.n_shares);
      if (strPPText.indexOf("import") == -1)
        strMBKKeyPath = tools.ShowSaveDlgExt(this, strDlgHeadline, strMBKKeyPath, strDefault, strFileFilter, strLongFilter);
      else
        strMBKKeyPath = tools.ShowOpenDlg(this, strDlgHeadline, strMBKKeyPath, strFileFilter, strLongFilter);
      // Only paths longer than four characters are remembered, so an empty result does not
      // overwrite the stored path. The text field is still set to whatever came back.
      if (strMBKKeyPath.length() > 4)
         ini.SetMBKShareFile(strMBKKeyPath);
      jTxtKeyPath.setText(strMBKKeyPath);
  }

  /**
   * Sets token_close_op true to mark the dialog as confirmed. b_TakeKeyfile mirrors the radio.
   * strDevSpec gets the smartcard token or the key path. The password is written only in key file
   * mode.
   */
  protected void setResultsToMBKMgmt()
  {
          cls_mbkremote.token_close_op = true;
          if (jRdSCLogin.isSelected())
            cls_mbkremote.b_TakeKeyfile = false;
          else
            cls_mbkremote.b_TakeKeyfile = true;

          if (jRdSCLogin.isSelected())
              cls_mbkremote.strDevSpec = tools.GetKeySCToken(this);
          else
          {
              cls_mbkremote.strDevSpec = jTxtKeyPath.getText();
              cls_mbkremote.strPassword = getUserKeyfilePwd();
          }
  }

  /**
   * A null token returns early: the cancel flag keeps its previous value and nothing is saved,
   * although the OK handler still disposes the dialog. getUserToken is called again for
   * strNewUserTokenPwd, so the smartcard lookup runs twice.
   */
  protected void setResultsToUserLogin()
  {
      // set values to UserLogin class
      cls_userlogin.strUserToken = getUserToken();
      if (cls_userlogin.strUserToken == null)
          return;
      cls_userlogin.strUserKeyfilePwd = getUserKeyfilePwd();

      cls_userlogin.b_ChooseTokenCore_Cancel = false;
      cls_userlogin.strNewUserTokenPwd = getUserToken();

      // finally save userkeytoken changes, but only now after 'ok' is pressed
      ini.SetUserKeyToken(strUser, cls_userlogin.strUserToken);
  }

  /**
   * Same sequence as setResultsToUserLogin, writing into the UserMgmt caller.
   */
  protected void setResultsToUserMgmt()
  {
      // set values to UserMgmt class
      cls_usermgmt.strUserToken = getUserToken();
      if (cls_usermgmt.strUserToken == null)
          return;
      cls_usermgmt.strUserKeyfilePwd = getUserKeyfilePwd();

      cls_usermgmt.b_ChooseTokenCore_Cancel = false;
      cls_usermgmt.strNewUserTokenPwd = getUserToken();

      // finally save userkeytoken changes, but only now after 'ok' is pressed
      ini.SetUserKeyToken(strUser, cls_usermgmt.strUserToken);
  }

  /**
   * Like the login version, but it sets no strNewUserTokenPwd. For UserAdd the password fields may
   * have stayed read-only, in which case the password read here is whatever the field holds.
   */
  protected void setResultsToUserAdd()
  {
      // set values to UserAdd class
      cls_useradd.strUserToken = getUserToken();
      if (cls_useradd.strUserToken == null)
          return;
      cls_useradd.strUserKeyfilePwd = getUserKeyfilePwd();
      cls_useradd.b_ChooseTokenCore_Cancel = false;

      // finally save userkeytoken changes, but only now after 'ok' is pressed
      ini.SetUserKeyToken(strUser, cls_useradd.strUserToken);
  }
  
  /**
   * This method initializes jBtPath
   *
   * @return JButton
   */
  private JButton getJBtPath()
  {
    if (jBtPath == null)
    {
      jBtPath = new JButton();
      jBtPath.setText("...");
      jBtPath.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // User callers browse for a .key file through the ini preselection. The MBK caller
          // browses for a share file with a counter headline.
          if ((cls_userlogin != null) || (cls_usermgmt != null) || (cls_useradd != null))
              getUserKeyfileToken();
          else if (cls_mbkremote != null)
              setMBKKeyfileToken();
        }
      });
    }
    return jBtPath;
  }

  /**
   * This method initializes jBtOK
   *
   * @return JButton
   */
  private JButton getJBtOK()
  {
    if (jBtOK == null)
    {
      jBtOK = new JButton();
      jBtOK.setText("OK");
      // Focus is requested on this button when the window opens, so pressing Enter or Space acts
      // on OK first.
      jBtOK.setFocusCycleRoot(true);
      jBtOK.setSelected(false);
      jBtOK.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Perform basis check of the selected token
          if (!checkInput())
              return;

          // set strUserToken, strUserKeyfilePwd, strNewUserTokenPwd, and save ini
          if (cls_userlogin != null)
            setResultsToUserLogin();
          if (cls_usermgmt != null)
            setResultsToUserMgmt();
          if (cls_useradd != null)
            setResultsToUserAdd();
          if (cls_mbkremote != null)
            setResultsToMBKMgmt();

          // close this
          dispose();
        }
      });
    }
    return jBtOK;
  }

  /**
   * This method initializes jBtCancel
   *
   * @return JButton
   */
  private JButton getJBtCancel()
  {
    if (jBtCancel == null)
    {
      jBtCancel = new JButton();
      jBtCancel.setText("Cancel");
      jBtCancel.addActionListener(new ActionListener()
      {
        // Cancel reaches the caller through flags only. User callers get their cancel flag set to
        // true, and MBK gets token_close_op false, the opposite of what setResultsToMBKMgmt sets.
        // Nothing is written to the ini.
        public void actionPerformed(ActionEvent e)
        {
          // user mgmt: set cancel and leave without changes
          if (cls_usermgmt != null)
              cls_usermgmt.b_ChooseTokenCore_Cancel = true;

          // user login: set cancel and leave without changes
          if (cls_userlogin != null)
              cls_userlogin.b_ChooseTokenCore_Cancel = true;
          
          // user add: set cancel and leave without changes
          if (cls_useradd != null)
              cls_useradd.b_ChooseTokenCore_Cancel = true;

          // MBK mgmt
          if (cls_mbkremote != null)
              cls_mbkremote.token_close_op = false;

          // close this
          dispose();
        }
      });
    }
    return jBtCancel;
  }

}
