/*
 * Builds a dialog that reads the NTP activation state and two time limits in milliseconds from
 * CSJApi, lets the user edit them, and writes them back. The constructor builds the Swing form
 * first and then calls GetConfig, which fetches the current settings on a SwingWorker whose done
 * step passes the reply to setNTPConfig on the event thread. OK and Apply both record the radio
 * choice in activation and call SetNTPSettings, which validates the fields and hands
 * CSNTPSetConfig to the shared tools_thread by name. The b_start and b_stop flags and the strOld
 * snapshots tie the listeners to the loaded values and decide when Apply is enabled and when OK
 * may close the dialog.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class NTP extends JDialog {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JPanel jPanelNorth = null;
  private JPanel jPanelWest = null;
  private JPanel jPanelEast = null;
  private JPanel jPanelSouth = null;
  private JPanel jPanelCenter = null;
  private JLabel jLabel = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel2 = null;
  private JLabel jLabel3 = null;
  private JLabel jLabel4 = null;
  private JTextField jTxtTimePerDay = null;
  private JTextField jTxtTimePerOp = null;
  private JRadioButton jRdNTPEnabled = null;
  private JRadioButton jRdNTPDisabled = null; 
  private JButton jBtApply = null;
  private JButton jBtClose = null;
  private JButton jBtOK = null;
  /**
   * Static, so one ToolsThread instance serves every NTP dialog; the write step, the progress bar
   * calls and the status bar call all go through it.
   */
  static ToolsThread tools_thread = new ToolsThread();
  Tools tools = new Tools();
  CAT admin;
  DateTimeThread dt_thread = null;
  ButtonGroup group;
  String strMaxTimePerDay = "";
  String strMaxTimePerOp = "" ;
  String strNewTime;
  /**
   * 1 when Enabled was selected as OK or Apply was pressed, otherwise 0; SetNTPSettings and
   * CSNTPSetConfig both read it, so it must be set before either runs.
   */
  int activation;
  /**
   * Parsed from the text fields by SetNTPSettings and sent by CSNTPSetConfig; refreshed only when
   * activation is 1.
   */
  long max_time_per_day;
  long max_time_per_op;  
  /**
   * True until the first item event from either radio button; while true, a selection change
   * neither enables Apply nor starts another GetConfig, so the selection made during the initial
   * load does not count as a user edit.
   */
  Boolean b_start = true;
  /**
   * Text of each field as of the last key release or load; keyReleased compares against it to
   * decide whether the user changed something.
   */
  String strOldDayValue = "";
  String strOldOpValue = "";
  /**
   * Set by SetNTPSettings when validation fails, so the OK handler keeps the dialog open.
   */
  boolean b_stop = false;
  
  /** Creates the dialog and loads the current NTP configuration */
  public NTP(CAT admin) {
    super(admin);
    this.admin = admin;
    // initialize must run first, because GetConfig's done step writes into the radio buttons and
    // text fields that initialize creates.
    initialize();
    GetConfig();
  }

  /**
   * This method initializes this
   *
   * @return void
   */
  private void initialize() {
    this.setSize(461, 240);
    this.setTitle("Network Time Protocol (NTP) Configuration");
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Each getter here builds its component only on the first call and returns the cached instance
    // afterwards, so calling it again creates no duplicates.
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.setPreferredSize(new Dimension(650, 460));
      // The north, west and east panels are empty 10-pixel spacers; the buttons sit in the south
      // panel and the form in the center.
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelWest(), BorderLayout.WEST);
      jContentPane.add(getJPanelEast(), BorderLayout.EAST);
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
      jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

      ///  registration of a keyboardstroke for the closing of the dialog
      ActionListener escAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Escape only hides the dialog, while the window close button and Cancel dispose it.
          setVisible(false);
        }
      };
      KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      jContentPane.registerKeyboardAction(escAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      ///
      
      addWindowListener(new java.awt.event.WindowAdapter() {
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
      // Right alignment puts OK, Cancel and Apply at the right edge in that order.
      flowLayout.setAlignment(FlowLayout.RIGHT);
      jPanelSouth = new JPanel();
      jPanelSouth.setLayout(flowLayout);
      jPanelSouth.setPreferredSize(new Dimension(10, 33));
      jPanelSouth.add(getJBtOK(), null);
      jPanelSouth.add(getJBtClose(), null);
      jPanelSouth.add(getJBtApply(), null);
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
      // Resulting grid: row 0 holds the NTP-Status label in column 0, Enabled in column 1 and
      // Disabled in column 2; rows 1 and 2 each hold a label in column 0, a text field in column 1
      // that stretches with weightx 1.0, and a msec label in column 2.
      GridBagConstraints gridBagConstraints70 = new GridBagConstraints();
      gridBagConstraints70.gridx = 2;
      gridBagConstraints70.insets = new Insets(10, 0, 0, 0);
      gridBagConstraints70.anchor = GridBagConstraints.WEST;
      gridBagConstraints70.gridy = 2;
      jLabel4 = new JLabel();
      jLabel4.setText("msec");
      GridBagConstraints gridBagConstraints68 = new GridBagConstraints();
      gridBagConstraints68.gridx = 2;
      gridBagConstraints68.insets = new Insets(30, 0, 0, 0);
      gridBagConstraints68.anchor = GridBagConstraints.WEST;
      gridBagConstraints68.gridy = 1;
      jLabel3 = new JLabel();
      jLabel3.setText("msec");
      GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
      gridBagConstraints65.gridx = 3;
      gridBagConstraints65.gridy = 2;
      GridBagConstraints gridBagConstraints62 = new GridBagConstraints();
      gridBagConstraints62.gridx = 3;
      gridBagConstraints62.fill = GridBagConstraints.NONE;
      gridBagConstraints62.insets = new Insets(10, 0, 0, 8);
      gridBagConstraints62.gridy = 0;
      GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
      gridBagConstraints64.gridx = 2;
      gridBagConstraints64.insets = new Insets(0, 0, 10, 0);
      gridBagConstraints64.gridy = 7;
      GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
      gridBagConstraints57.gridx = 2;
      gridBagConstraints57.anchor = GridBagConstraints.WEST;
      gridBagConstraints57.insets = new Insets(5, 0, 0, 0);
      gridBagConstraints57.weightx = 1.0D;
      gridBagConstraints57.gridy = 0;
      GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
      gridBagConstraints56.gridx = 1;
      gridBagConstraints56.anchor = GridBagConstraints.WEST;
      gridBagConstraints56.insets = new Insets(5, 8, 0, 0);
      gridBagConstraints56.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints56.gridy = 0;
      GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
      gridBagConstraints55.fill = GridBagConstraints.BOTH;
      gridBagConstraints55.gridy = 2;
      gridBagConstraints55.weightx = 1.0;
      gridBagConstraints55.insets = new Insets(10, 10, 0, 10);
      gridBagConstraints55.gridwidth = 1;
      gridBagConstraints55.gridx = 1;
      GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
      gridBagConstraints54.gridx = 0;
      gridBagConstraints54.anchor = GridBagConstraints.EAST;
      gridBagConstraints54.insets = new Insets(10, 8, 0, 0);
      gridBagConstraints54.gridy = 2;
      jLabel2 = new JLabel();
      jLabel2.setText("Max. time to set per operation");
      jLabel2.setFont(new Font("Dialog", Font.PLAIN, 11));
      GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
      gridBagConstraints53.fill = GridBagConstraints.BOTH;
      gridBagConstraints53.gridy = 1;
      gridBagConstraints53.weightx = 1.0;
      gridBagConstraints53.insets = new Insets(30, 10, 0, 10);
      gridBagConstraints53.anchor = GridBagConstraints.WEST;
      gridBagConstraints53.gridheight = 1;
      gridBagConstraints53.gridwidth = 1;
      gridBagConstraints53.gridx = 1;
      GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
      gridBagConstraints52.gridx = 0;
      gridBagConstraints52.anchor = GridBagConstraints.EAST;
      gridBagConstraints52.insets = new Insets(30, 8, 0, 0);
      gridBagConstraints52.gridy = 1;
      jLabel1 = new JLabel();
      jLabel1.setText("Max. time to set per day");
      jLabel1.setFont(new Font("Dialog", Font.PLAIN, 11));
      GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
      gridBagConstraints50.gridx = 0;
      gridBagConstraints50.insets = new Insets(5, 8, 0, 0);
      gridBagConstraints50.anchor = GridBagConstraints.EAST;
      gridBagConstraints50.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText("NTP-Status");
      jLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
      jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new GridBagLayout());
      jPanelCenter.setPreferredSize(new Dimension(630, 400));
      jPanelCenter.setFont(new Font("Dialog", Font.BOLD, 11));
      jPanelCenter.add(jLabel, gridBagConstraints50);
      jPanelCenter.add(jLabel1, gridBagConstraints52);
      jPanelCenter.add(getJTxtTimePerDay(), gridBagConstraints53);
      jPanelCenter.add(jLabel2, gridBagConstraints54);
      jPanelCenter.add(getJTxtTimePerOp(), gridBagConstraints55);
      jPanelCenter.add(getJRdNTPEnabled(), gridBagConstraints56);
      jPanelCenter.add(getJRdNTPDisabled(), gridBagConstraints57);
      jPanelCenter.add(jLabel3, gridBagConstraints68);
      jPanelCenter.add(jLabel4, gridBagConstraints70);
      
      // Grouping makes the radio buttons mutually exclusive, so choosing one also fires a deselect
      // event on the other, and both item listeners can run for a single click.
      group = new ButtonGroup();
      group.add(jRdNTPDisabled);
      group.add(jRdNTPEnabled);
      
    }
    return jPanelCenter;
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
        public void actionPerformed(ActionEvent e) {
          // activation must reflect the radio choice before SetNTPSettings reads it.
          if (jRdNTPEnabled.isSelected()) {
            activation = 1;
          }
          else {
            activation = 0;
          }
          SetNTPSettings();
          // b_stop is true only when SetNTPSettings rejected the input; in that case the dialog
          // stays open for correction.
          if (!b_stop) {
            dispose();
          }
        } 
      });
    }
    return jBtOK;
  }

  /**
   * This method initializes jBtApply
   *
   * @return javax.swing.JButton
   */
  private JButton getJBtApply() {
    if (jBtApply == null) {
      jBtApply = new JButton();
      jBtApply.setText("Apply");
      // Apply starts disabled and is enabled by a changed field value or by a user radio change;
      // nothing here disables it again, so it stays enabled after a first Apply.
      jBtApply.setEnabled(false);
      jBtApply.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (jRdNTPEnabled.isSelected()) {
            activation = 1;
          }
          else {
            activation = 0;
          }
          // Unlike OK, Apply leaves the dialog open whatever the outcome.
          SetNTPSettings();
        } 
      });
    }
    return jBtApply;
  }

  /**
   * This method initializes jBtClose
   *
   * @return javax.swing.JButton
   */
  private JButton getJBtClose() {
    if (jBtClose == null) {
      jBtClose = new JButton();
      jBtClose.setText("Cancel");
      jBtClose.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        } 
      });
    }
    return jBtClose;
  }

  
  private JTextField getJTxtTimePerDay() {
    if(jTxtTimePerDay == null) {
      jTxtTimePerDay = new JTextField();
      jTxtTimePerDay.setHorizontalAlignment(JTextField.RIGHT);
      jTxtTimePerDay.addKeyListener (new java.awt.event.KeyAdapter () {  
        public void keyTyped (KeyEvent evt) { 
          // Worked example: with 10 characters already in the field, length 10 > 9 consumes the
          // key, so at most 10 characters can be typed; values above 4294967295 are rejected later
          // by SetNTPSettings.
          int int_MaxLen = 10;
          
        /*
         * Backspace
         */
        if (evt.getKeyChar () == '\b') {
          // Backspace is let through before the checks so a full field can still be shortened.
          return;
        }
        // A character that tools.TestDezString rejects is consumed and never reaches the field.
        if (!tools.TestDezString(evt.getKeyChar ())) {
          evt.consume();
        }
        if (jTxtTimePerDay.getText().length() > int_MaxLen - 1) {
          evt.consume ();
        }
      }
      
      public void keyReleased (KeyEvent evt) {  
        // Any difference from the last snapshot enables Apply, and the snapshot is updated on
        // every release, so typing and then deleting back to the loaded value still leaves Apply
        // enabled.
        if (strOldDayValue.compareTo(jTxtTimePerDay.getText()) != 0) {
          jBtApply.setEnabled(true);
        }
        
        strOldDayValue = jTxtTimePerDay.getText();
       }
      });  

    }
    return jTxtTimePerDay;
  }

  private JTextField getJTxtTimePerOp() {
    if(jTxtTimePerOp == null) {
      jTxtTimePerOp = new JTextField();
      jTxtTimePerOp.setHorizontalAlignment(JTextField.TRAILING);
      jTxtTimePerOp.addKeyListener (new java.awt.event.KeyAdapter () {  
        public void keyTyped (KeyEvent evt) { 
          // Same filter as the per-day field: backspace passes, characters rejected by
          // TestDezString are consumed, and input stops at 10 characters.
          int int_MaxLen = 10;
          
          /*
           * Backspace
           */
          if (evt.getKeyChar () == '\b') {
            return;
          }
          if (!tools.TestDezString(evt.getKeyChar ())) {
            evt.consume();
          }
          if (jTxtTimePerOp.getText().length() > int_MaxLen - 1) {
            evt.consume ();
          }
        }
        
        public void keyReleased (KeyEvent evt) {  
          // Same change tracking as the per-day field, against strOldOpValue.
          if (strOldOpValue.compareTo(jTxtTimePerOp.getText()) != 0) {
            jBtApply.setEnabled(true);
          }
          
          strOldOpValue = jTxtTimePerOp.getText();
         }
      }); 

      
      
    }
    return jTxtTimePerOp;
  }

  private JRadioButton getJRdNTPEnabled() {
    if(jRdNTPEnabled == null) {
      jRdNTPEnabled = new JRadioButton();
      jRdNTPEnabled.setText("Enabled");
      jRdNTPEnabled.setFont(new Font("Dialog", Font.PLAIN, 11));
      jRdNTPEnabled.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            // b_start suppresses the Apply enable for the selection made while loading.
            if (!b_start) {
              jBtApply.setEnabled(true);
            }
            
            if (jRdNTPEnabled.isSelected()) {
              if (!b_start) {
                // On a user switch to Enabled, GetConfig starts a fresh fetch and the fields are
                // filled at once with the last parsed values, which are still empty if the dialog
                // loaded as Disabled. When the fetch finishes, setNTPConfig overwrites the fields,
                // using 30000 and 3000 if the reply contains Error.
                GetConfig();
                jTxtTimePerDay.setEnabled(true);
                jTxtTimePerOp.setEnabled(true);
                jTxtTimePerDay.setText(strMaxTimePerDay);
                jTxtTimePerOp.setText(strMaxTimePerOp);
              }
            }
            else {
              // Deselection of Enabled, including the event fired when Disabled is chosen, greys
              // out both limit fields.
              jTxtTimePerDay.setEnabled(false);
              jTxtTimePerOp.setEnabled(false);
            }
            // Cleared after any item event, so only the first item event on either button is
            // treated as part of loading.
            b_start = false;
          }
      });      
    }
    
    return jRdNTPEnabled;
  }

  private JRadioButton getJRdNTPDisabled() {
    if(jRdNTPDisabled == null) {
      jRdNTPDisabled = new JRadioButton();
      jRdNTPDisabled.setText("Disabled");
      jRdNTPDisabled.setFont(new Font("Dialog", Font.PLAIN, 11));
      jRdNTPDisabled.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (!b_start) {
              jBtApply.setEnabled(true);
            }
            // Field state follows jRdNTPEnabled, not this button, so the result is the same
            // whichever event of the grouped pair arrives last.
            if (jRdNTPEnabled.isSelected()) {
              jTxtTimePerDay.setEnabled(true);
              jTxtTimePerOp.setEnabled(true);
            }
            else {
              jTxtTimePerDay.setEnabled(false);
              jTxtTimePerOp.setEnabled(false);
            }
            b_start = false;
          }
      }); 
    }
    return jRdNTPDisabled;
  }
  
  
  /**
   * Validates only when activation is 1: both fields must be non-empty and each value at most
   * 4294967295, the largest unsigned 32-bit number. Both empty-field messages can appear before
   * returning, and after parsing both range messages likewise. When activation is 0 the fields are
   * ignored, so text such as --- is never parsed.
   */
  void SetNTPSettings() {
    b_stop = false;
    
    if (activation == 1) {
      if (jTxtTimePerDay.getText().length() == 0) {
        tools.DisplayErrorMsg(this, "Input value for -" + jLabel1.getText() + "- necessary.");
        b_stop = true;
      }
      if (jTxtTimePerOp.getText().length() == 0) {
        tools.DisplayErrorMsg(this, "Input value for -" + jLabel2.getText() + "- necessary.");
        b_stop = true;
      }
      
      if (b_stop) {
        return;
      }
      
      // A string of at most 10 decimal digits always fits in a long, so 9999999999 parses and is
      // then rejected by the range check below.
      max_time_per_day = Long.parseLong(jTxtTimePerDay.getText());
      max_time_per_op = Long.parseLong(jTxtTimePerOp.getText());
      if (max_time_per_day > 4294967295L) {
        tools.DisplayErrorMsg(this, "Maximum input value for -" + jLabel1.getText() + "- is 4,294,967,295");
        b_stop = true;
      }
      if (max_time_per_op > 4294967295L) {
        tools.DisplayErrorMsg(this, "Maximum input value for -" + jLabel2.getText() + "- is 4,294,967,295");
        b_stop = true;
      }
      
      if (b_stop) {
        return;
      }

    }
    
    // The write is not called directly: tools_thread receives this dialog and the method name as a
    // string, so the string must be updated if CSNTPSetConfig is renamed.
    tools_thread.SetMethodForThread(this, "CSNTPSetConfig");  
  }  
  
  /**
   * Sends the activation state first; the two limits are sent only when activating and the
   * activation reply does not begin with Error. This indexOf(...) != 0 test looks for Error at
   * position 0 only, unlike the != -1 checks elsewhere, which accept it anywhere. The reply passed
   * to DefaultEnd is the last one received, so a limit write replaces the activation reply.
   */
  public void CSNTPSetConfig() {
    String strErrorReply = CSJApi.CSNTPActivation(activation);
    if (activation == 1 && strErrorReply.indexOf("Error") != 0) {
      strErrorReply = CSJApi.CSNTPSetConfig(max_time_per_day, max_time_per_op); 
    }
    
    String strError = "";
    
    tools_thread.DefaultEnd(strErrorReply, strError, this);
  }

   
  private void GetConfig() {
  
    // The CSJApi call runs in doInBackground, off the event thread; publish(1) and publish(0)
    // bracket it so process can start and stop the progress bar, and done applies the reply on the
    // event thread.
    final SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
      String strCSReply;

      // Called in the worker thread
      protected Boolean doInBackground() throws Exception {
        // Start the progress indication

        publish(1);

        // Stored in a worker field because done, which runs later on the event thread, needs the
        // reply.
        strCSReply = CSJApi.CSNTPGetConfig();

        // Stop the progress indication
        publish(0);
        return true;
      }

      // Called in Event Disp. Thread
      // Receives a list of integers and processes them
      protected void process(List<Integer> list) {
        // We only care for the latest value
        Integer progressPercent = list.get(list.size() - 1);

        // Trigger progress bar dialog
        tools_thread.start_stop_ProgBar(progressPercent);

      }

      // Run this in Event-Disp.Thread when doInBackground has finished
      protected void done() {
        setNTPConfig(strCSReply);
        tools_thread.setStatusBar();
      }
    };

    // execute returns at once, so the constructor finishes before the fields are filled; they
    // change only when done runs.
    worker.execute();

  }  
    
    
  /**
   * Synchronous counterpart of GetConfig: fetches and applies the reply on the calling thread,
   * with no progress indication.
   */
  public void CSNTPGetConfig() {
    setNTPConfig(CSJApi.CSNTPGetConfig());
  }
  
  /**
   * Applies a CSJApi reply to the form, checking in order: if Enabled is already selected and the
   * reply contains Error, 30000 and 3000 go into the fields and nothing else changes; a reply
   * containing B09A0006 selects Disabled and shows ---; any other reply containing Error is shown
   * and closes the dialog; otherwise Enabled is selected and the reply is parsed. Field enablement
   * and the strOld snapshots are refreshed last.
   */
  public void setNTPConfig(String strReply) {
    int    int_sep_pos; 

    if (jRdNTPEnabled.isSelected() && strReply.indexOf("Error") != -1) {
      jTxtTimePerDay.setText("30000");
      jTxtTimePerOp.setText("3000");
      return;
    }
    
    if (strReply.indexOf("B09A0006") != -1) {    // Error NTP inactive
      // Selecting Disabled fires its item listener, which greys out the fields; during the initial
      // load b_start keeps Apply disabled.
      jRdNTPDisabled.setSelected(true);
      jRdNTPEnabled.setSelected(false);
      jTxtTimePerDay.setText("---");
      jTxtTimePerOp.setText("---");
    }
    else
    {
      if (strReply.indexOf("Error") != -1) {
        tools.DisplayErrorMsg(this, strReply);
        // The dialog is closed rather than left open with empty values.
        dispose();
        return;
      }
      jRdNTPDisabled.setSelected(false);
      jRdNTPEnabled.setSelected(true);

      // reply format: <time per operation>;;<time per day>
      int_sep_pos = strReply.indexOf(";;");
      // Worked example: reply 3000;;30000 gives int_sep_pos 4, so the per-operation value is 3000
      // and the per-day value, taken from index 6 to the end, is 30000.
      strMaxTimePerOp = strReply.substring(0, int_sep_pos);
      strMaxTimePerDay = strReply.substring(int_sep_pos + 2, strReply.length());
      
      jTxtTimePerDay.setText(strMaxTimePerDay);
      jTxtTimePerOp.setText(strMaxTimePerOp);
      
    }  
    
    // Repeated here because setSelected fires no item event when a button already has the
    // requested state, so the listeners alone would not always set the field enablement.
    if (jRdNTPEnabled.isSelected()) {
      jTxtTimePerDay.setEnabled(true);
      jTxtTimePerOp.setEnabled(true);
    }
    else {
      jTxtTimePerDay.setEnabled(false);
      jTxtTimePerOp.setEnabled(false);
    }    
    
    // Snapshots taken after loading, so the first key release enables Apply only if the user
    // actually changed the text.
    strOldDayValue = jTxtTimePerDay.getText();
    strOldOpValue = jTxtTimePerOp.getText();
  }



}
