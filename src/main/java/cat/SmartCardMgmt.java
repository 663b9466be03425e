/*
 * Builds a tabbed Swing dialog that runs smartcard key-token operations when its action button is
 * pressed. There are seven tabs: generation with XOR-share backups, RSA restore, EC restore,
 * backup copy, on-card generation, PIN change and card info. Each tab shows instructions, and the
 * two generation tabs also write key type, RSA size, key name and (first tab only) backup count
 * into the shared fields key_type, key_size, str_Owner and n_Backups. The action button dispatches
 * on the selected tab index, either directly or through the static ToolsThread for the generation
 * tabs. Each CS method then gets a token string from Tools and runs one CSJApi call on a
 * SwingWorker thread between GUILock.lock and unlock. Replies come back on the event thread in
 * done, where any reply containing "Error" is shown as an error and any other as success.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The owning CAT window is kept as admin and passed to Tools.GetKeySCToken by every operation, so
 * the dialog needs that owner for all its actions.
 */
public class SmartCardMgmt extends JDialog {

   private static final long serialVersionUID = 1L;
   /**
    * Created once by getJTabbedPane. Its selected index, not the action button's label, decides
    * which operation the action listener runs.
    */
   private JTabbedPane jTabbedPane = null;
   private JButton jBtClose = null;
   /**
    * One action button serves all tabs. Each tab panel relabels it when shown, but its listener
    * only looks at the selected tab index.
    */
   private JButton jBtAction = null;
   /**
    * A per-dialog helper used for token lookup, text preparation and the info and error message
    * boxes.
    */
   Tools tools = new Tools();
   /**
    * Static, so one ToolsThread is shared by every SmartCardMgmt instance. All progress bar, info
    * field and status bar updates here go through it.
    */
   static ToolsThread tools_thread = new ToolsThread();
   
   CAT admin;
   /**
    * Key algorithm for both generation tabs: 1 for RSA, 2 for Elliptic Curve. The radio button
    * listeners write it.
    */
   int key_type;
   /**
    * RSA length in bits, parsed from the selected size item. It is passed to both generation calls
    * even when EC is chosen.
    */
   int key_size;
   /**
    * Key-Info text shared by both generation tabs. The action listener refuses to generate while
    * it is empty.
    */
   String str_Owner;
   /**
    * Requested backup count, equal to the backup combo's selected index from 0 to 10. Only the
    * backup-generation call receives it.
    */
   int n_Backups;

   /**
    * Sentences reused in every tab's instruction text, so the reader prompt, ready marker and
    * cancel hint read the same in all tabs.
    */
   final String connectPPReader = "Please connect the PIN pad reader to the host PC.";
   final String pinPadReady = "\u2014 Ready \u2014";
   final String howToCancel = "To cancel the operation, press CANCEL on the PIN pad.";

   /**
    * @param owner Parent of this dialog
    */
   public SmartCardMgmt(CAT owner) {
      super(owner);
      // admin is stored before initialize builds the tabs. Only the action handlers, which run
      // later, read it.
      this.admin = owner;
      initialize();
   }

   /**
    * Initialize this dialog window
    */
   private void initialize() {
      this.setSize(633, 448);
      // Keeps the window from being shrunk below 600 by 350 pixels, so the tab row and the two
      // buttons stay usable.
      this.setMinimumSize(new Dimension(600, 350));
      this.setTitle("Smartcard Token Management");
      this.setContentPane(getJContentPane());
      // These defaults match the controls' starting state: RSA selected, 2048 as the last entry of
      // both size lists, empty Key-Info, and backup index 1. They are assigned after the content
      // pane is built, so they hold until a control listener first overwrites them.
      key_type = 1;
      key_size = 2048;
      str_Owner = "";
      n_Backups = 1;
   }

   /**
    * Get JPanel for MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJContentPane() {
      JPanel jContentPane = new JPanel();
      // BorderLayout with thin edge panels around a center that holds the tab pane.
      jContentPane.setLayout(new BorderLayout());
      jContentPane.setPreferredSize(new Dimension(600, 400));
      jContentPane.setMinimumSize(new Dimension(468, 350));
 
      // The north, west and east panels are empty 10 by 10 spacers that pad the tab pane from the
      // window edge.
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelWest(), BorderLayout.WEST);
      jContentPane.add(getJPanelEast(), BorderLayout.EAST);
      // The south panel is where jBtAction is created. The tab panels' componentShown listeners
      // read that field later to relabel it.
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
      jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

      // Escape only hides the dialog, while Close and the window close box dispose it. A hidden
      // dialog keeps its selected tab and field values if it is made visible again.
      jContentPane.registerKeyboardAction(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
         JComponent.WHEN_IN_FOCUSED_WINDOW);

      // Closing from the title bar disposes the dialog, the same as the Close button.
      this.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            dispose();
         }
      });
 
      return jContentPane;
   }

   /**
    * Get JPanel for the north side of MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJPanelNorth() {
      JPanel jPanelNorth = new JPanel();
      jPanelNorth.setLayout(new GridBagLayout());
      jPanelNorth.setPreferredSize(new Dimension(10, 10));
      return jPanelNorth;
   }

   /**
    * Get JPanel for the west side of MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJPanelWest() {
      JPanel jPanelWest = new JPanel();
      jPanelWest.setLayout(new GridBagLayout());
      jPanelWest.setPreferredSize(new Dimension(10, 10));
      return jPanelWest;
   }

   /**
    * Get JPanel for the east side of MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJPanelEast() {
      JPanel jPanelEast = new JPanel();
      jPanelEast.setLayout(new GridBagLayout());
      jPanelEast.setPreferredSize(new Dimension(10, 10));
      return jPanelEast;
   }

   /**
    * Get JPanel for the south side of MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJPanelSouth() {
      FlowLayout flowLayout = new FlowLayout();
      // Right alignment places Action and then Close at the right edge. The fixed 43 pixel height
      // fits one row of buttons.
      flowLayout.setAlignment(FlowLayout.RIGHT);
      JPanel jPanelSouth = new JPanel();
      jPanelSouth.setLayout(flowLayout);
      jPanelSouth.setPreferredSize(new Dimension(10, 43));
      jPanelSouth.add(getJBtAction(), null);
      jPanelSouth.add(getJBtClose(), null);

      return jPanelSouth;
   }

   /**
    * Get JPanel for the center of MainDialog
    * 
    * @return JPanel
    */
   private JPanel getJPanelCenter() {
      GridBagConstraints consTab = new GridBagConstraints();
      // A single cell with BOTH fill and weight 1 lets the tab pane take all the space the
      // BorderLayout center receives.
      consTab.fill = GridBagConstraints.BOTH;
      consTab.gridy = 0;
      consTab.weightx = 1;
      consTab.weighty = 1;
      consTab.gridx = 0;
      JPanel jPanelCenter = new JPanel();
      jPanelCenter.setLayout(new GridBagLayout());
      jPanelCenter.setPreferredSize(new Dimension(600, 400));
      jPanelCenter.add(getJTabbedPane(), consTab);
      return jPanelCenter;
   }

   /**
    * Get JTabbedPane for MainDialog
    * 
    * @return JTabbedPane
    */
   private JTabbedPane getJTabbedPane() {
      // Returns the cached pane, so repeated calls never add the tabs twice.
      if (jTabbedPane != null)
         return jTabbedPane;
      jTabbedPane = new JTabbedPane();
      jTabbedPane.setPreferredSize(new Dimension(480, 360));
      // Tab indices 0 to 6 follow this addTab order, and getJBtAction maps each index to an
      // operation. Inserting, removing or reordering a tab means changing both places.
      jTabbedPane.addTab("Generate with Backup", null, getJPanelGen(), null);
      jTabbedPane.addTab("Restore RSA", null, getJPanelRestoreRSA(), null);
      jTabbedPane.addTab("Restore EC", null, getJPanelRestoreEC(), null);
      jTabbedPane.addTab("Copy", null, getJPanelCopy(), null);
      jTabbedPane.addTab("Generate on Card", null, getJPanelGenOnCard(), null);
      jTabbedPane.addTab("Change PIN", null, getJPanelPIN(), null);
      jTabbedPane.addTab("Info", null, getJPanelInfo(), null);
      return jTabbedPane;
   }

   /**
    * Get JPanel for generation of key token
    * 
    * @return JPanel
    */
   private JPanel getJPanelGen() {

      // Grid layout of this tab: row 0 instruction text across 4 columns, row 1 radio buttons, row
      // 3 Key-Info, row 4 RSA size, row 5 backup count, row 6 backup note. Column 0 holds the
      // labels and the RSA button.
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.gridy = 0;
      consMsg.weightx = 1;
      consMsg.weighty = 1;
      consMsg.gridwidth = 4;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.gridx = 0;

      GridBagConstraints consNoBackupsNote = new GridBagConstraints();
      consNoBackupsNote.gridx = 1;
      consNoBackupsNote.gridwidth = 2;
      consNoBackupsNote.anchor = GridBagConstraints.WEST;
      consNoBackupsNote.insets = new Insets(0, 0, 15, 0);
      consNoBackupsNote.gridy = 6;

      GridBagConstraints consCbNoBackups = new GridBagConstraints();
      consCbNoBackups.fill = GridBagConstraints.BOTH;
      consCbNoBackups.gridy = 5;
      consCbNoBackups.weightx = 1;
      consCbNoBackups.anchor = GridBagConstraints.WEST;
      // The 250 pixel right inset keeps the horizontally filled combo box narrow instead of
      // letting it span the panel.
      consCbNoBackups.insets = new Insets(0, 0, 0, 250);
      consCbNoBackups.gridx = 1;

      GridBagConstraints consLbNoBackups = new GridBagConstraints();
      consLbNoBackups.gridx = 0;
      consLbNoBackups.insets = new Insets(0, 8, 0, 15);
      consLbNoBackups.anchor = GridBagConstraints.WEST;
      consLbNoBackups.gridy = 5;

      GridBagConstraints consRdEC = new GridBagConstraints();
      consRdEC.gridx = 1;
      consRdEC.insets = new Insets(15, 0, 25, 15);
      consRdEC.anchor = GridBagConstraints.WEST;
      consRdEC.gridwidth = 3;
      consRdEC.weightx = 1;
      consRdEC.fill = GridBagConstraints.HORIZONTAL;
      consRdEC.gridy = 1;

      GridBagConstraints consRdRSA = new GridBagConstraints();
      consRdRSA.gridx = 0;
      consRdRSA.anchor = GridBagConstraints.WEST;
      consRdRSA.insets = new Insets(15, 8, 25, 15);
      consRdRSA.gridy = 1;

      GridBagConstraints consCbRSASize = new GridBagConstraints();
      consCbRSASize.fill = GridBagConstraints.BOTH;
      consCbRSASize.gridy = 4;
      consCbRSASize.weightx = 1;
      consCbRSASize.insets = new Insets(0, 0, 10, 250);
      consCbRSASize.gridx = 1;

      GridBagConstraints consLbRSASize = new GridBagConstraints();
      consLbRSASize.gridx = 0;
      consLbRSASize.insets = new Insets(0, 8, 10, 15);
      consLbRSASize.anchor = GridBagConstraints.WEST;
      consLbRSASize.gridy = 4;

      GridBagConstraints consLbKeyInfo = new GridBagConstraints();
      consLbKeyInfo.gridx = 0;
      consLbKeyInfo.insets = new Insets(0, 8, 10, 15);
      consLbKeyInfo.anchor = GridBagConstraints.WEST;
      consLbKeyInfo.gridy = 3;

      GridBagConstraints consTxtKeyInfo = new GridBagConstraints();
      consTxtKeyInfo.gridwidth = 3;
      consTxtKeyInfo.fill = GridBagConstraints.BOTH;
      consTxtKeyInfo.gridy = 3;
      consTxtKeyInfo.weightx = 1;
      consTxtKeyInfo.insets = new Insets(0, 0, 10, 8);
      consTxtKeyInfo.gridx = 1;

      // Nine RSA sizes in 128-bit steps: 1024 + i*128 gives 1024, 1152, 1280, and so on up to 1024
      // + 8*128 = 2048, which as the last entry becomes the default selection.
      int[] values = new int[9];
      for (int i = 0; i < values.length; i++) {
         values[i] = 1024 + (i * 128);
      }
      // The size combo is created first because the RSA radio button's listener enables and
      // disables it.
      JComboBox jCbRSASize = getJCbRSASize(values);
      JRadioButton jRdRSA = getJRdRSA(jCbRSASize);
      JRadioButton jRdEC = getJRdEC();

      JPanel jPanelGen = new JPanel();
      jPanelGen.setLayout(new GridBagLayout());
      jPanelGen.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelGen.add(getJTxtKeyInfo(), consTxtKeyInfo);
      jPanelGen.add(new JLabel("Key-Info"), consLbKeyInfo);
      jPanelGen.add(new JLabel("RSA Key Length (bits)"), consLbRSASize);
      jPanelGen.add(jCbRSASize, consCbRSASize);
      jPanelGen.add(jRdRSA, consRdRSA);
      jPanelGen.add(jRdEC, consRdEC);
      jPanelGen.add(new JLabel("Number of Backups"), consLbNoBackups);
      jPanelGen.add(getJCbNoBackups(), consCbNoBackups);
      jPanelGen.add(new JLabel("(2 smartcards per backup)"), consNoBackupsNote);
      jPanelGen.add(getJScrollPaneMsgGen(getJTextArea()), consMsg);

      // JTabbedPane makes a tab's panel visible when that tab is selected, which fires this and
      // relabels the shared action button.
      jPanelGen.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Generate");
         }
      });

      // The group makes RSA and EC mutually exclusive. RSA starts selected, so EC needs no initial
      // state.
      ButtonGroup btngrp = new ButtonGroup();
      btngrp.add(jRdRSA);
      btngrp.add(jRdEC);

      return jPanelGen;
   }

   /**
    * Get JPanel for generation of key token
    * 
    * @return JPanel
    */
   private JPanel getJPanelGenOnCard() {

      // Same layout as the backup-generation tab without rows 5 and 6. Its own controls write into
      // the same shared fields.
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.gridy = 0;
      consMsg.weightx = 1;
      consMsg.weighty = 1;
      consMsg.gridwidth = 4;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.gridx = 0;

      GridBagConstraints consRdEC = new GridBagConstraints();
      consRdEC.gridx = 1;
      consRdEC.insets = new Insets(15, 0, 25, 15);
      consRdEC.anchor = GridBagConstraints.WEST;
      consRdEC.gridwidth = 3;
      consRdEC.weightx = 1;
      consRdEC.fill = GridBagConstraints.HORIZONTAL;
      consRdEC.gridy = 1;

      GridBagConstraints consRdRSA = new GridBagConstraints();
      consRdRSA.gridx = 0;
      consRdRSA.anchor = GridBagConstraints.WEST;
      consRdRSA.insets = new Insets(15, 8, 25, 15);
      consRdRSA.gridy = 1;

      GridBagConstraints consCbRSASize = new GridBagConstraints();
      consCbRSASize.fill = GridBagConstraints.BOTH;
      consCbRSASize.gridy = 4;
      consCbRSASize.weightx = 1;
      consCbRSASize.insets = new Insets(0, 0, 10, 250);
      consCbRSASize.gridx = 1;

      GridBagConstraints consLbRSASize = new GridBagConstraints();
      consLbRSASize.gridx = 0;
      consLbRSASize.insets = new Insets(0, 8, 10, 15);
      consLbRSASize.anchor = GridBagConstraints.WEST;
      consLbRSASize.gridy = 4;

      GridBagConstraints consLbKeyInfo = new GridBagConstraints();
      consLbKeyInfo.gridx = 0;
      consLbKeyInfo.insets = new Insets(0, 8, 10, 15);
      consLbKeyInfo.anchor = GridBagConstraints.WEST;
      consLbKeyInfo.gridy = 3;

      GridBagConstraints consTxtKeyInfo = new GridBagConstraints();
      consTxtKeyInfo.gridwidth = 3;
      consTxtKeyInfo.fill = GridBagConstraints.BOTH;
      consTxtKeyInfo.gridy = 3;
      consTxtKeyInfo.weightx = 1;
      consTxtKeyInfo.insets = new Insets(0, 0, 10, 8);
      consTxtKeyInfo.gridx = 1;

      // Fixed size list offered for on-card generation. The last entry, 2048, becomes the default
      // and matches the initial key_size.
      JComboBox jCbRSASize = getJCbRSASize(new int[] { 1024, 1280, 1536, 1984, 2048 });
      JRadioButton jRdRSA = getJRdRSA(jCbRSASize);
      JRadioButton jRdEC = getJRdEC();

      JPanel jPanelGenOnCard = new JPanel();
      jPanelGenOnCard.setLayout(new GridBagLayout());
      jPanelGenOnCard.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelGenOnCard.add(getJTxtKeyInfo(), consTxtKeyInfo);
      jPanelGenOnCard.add(new JLabel("Key-Info"), consLbKeyInfo);
      jPanelGenOnCard.add(new JLabel("RSA Key Length (bits)"), consLbRSASize);
      jPanelGenOnCard.add(jCbRSASize, consCbRSASize);
      jPanelGenOnCard.add(jRdRSA, consRdRSA);
      jPanelGenOnCard.add(jRdEC, consRdEC);
      jPanelGenOnCard.add(getJScrollPaneMsgGen(getJTextAreaGenOnCard()), consMsg);

      jPanelGenOnCard.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Generate");
         }
      });

      ButtonGroup btngrp = new ButtonGroup();
      btngrp.add(jRdRSA);
      btngrp.add(jRdEC);

      return jPanelGenOnCard;
   }

   /**
    * Get JScrollPane for msg in JPanelGen
    * 
    * @return JScrollPane
    */
   private JScrollPane getJScrollPaneMsgGen(JTextArea txt) {
      // The scroll pane lets the wrapped instruction text scroll when it is taller than the space
      // the tab gives it.
      JScrollPane jScrollPaneMsgGen = new JScrollPane();
      jScrollPaneMsgGen.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jScrollPaneMsgGen.setPreferredSize(new Dimension(257, 300));
      jScrollPaneMsgGen.setViewportView(txt);
      return jScrollPaneMsgGen;
   }

   private JTextArea getJTextArea() {
      final JTextArea jTACSGenerateSC = new JTextArea();

      // Instruction text joins the shared sentences with CRLF breaks. The area additionally wraps
      // long sentences at word boundaries.
      String msg = "This command generates an RSA or Elliptic Curve key and stores it in on a smartcard. "
            + "For backup purposes, XOR shares of the generated key may be stored on different smartcards. "
            + "A key name must be specified in the 'Key-Info' text box to identify the key.\r\n"
            + "Existing keys on the smartcard will be overwritten by this procedure!\r\n"
            + connectPPReader+"\r\n\r\n"

            + "Generating a key:\r\n"
            + "   1. Insert a smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the PIN for the smartcard using the PIN pad.\r\n\r\n"

            + "Creating a key backup:\r\n"
            + "   1. Insert the backup smartcard for the first XOR share.\r\n"
            + "   2. Enter the PIN for the first smartcard.\r\n"
            + "   3. Insert the backup smartcard for the second XOR share.\r\n"
            + "   4. Enter the PIN for the second smartcard.\r\n"
            + "   " + pinPadReady +"\r\n\r\n"
            
            + "   " + howToCancel;     

      jTACSGenerateSC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      jTACSGenerateSC.setText(msg);
      jTACSGenerateSC.setEditable(false);
      // Caret position 0 keeps the enclosing scroll pane showing the first line of the text.
      jTACSGenerateSC.setCaretPosition(0);
      jTACSGenerateSC.setLineWrap(true);
      jTACSGenerateSC.setWrapStyleWord(true);
      jTACSGenerateSC.setMargin(new Insets(4, 4, 4, 4));
      jTACSGenerateSC.setLocation(new Point(0, 0));
      jTACSGenerateSC.setSize(new Dimension(257, 200));
      jTACSGenerateSC.setOpaque(true);
      return jTACSGenerateSC;
   }

   private JTextArea getJTextAreaGenOnCard() {
      final JTextArea jTACSGenerateOnSC = new JTextArea();

      // Same instructions as the backup tab, but without the backup steps, since this operation
      // takes no backup count.
      String msg = "This command generates an RSA or Elliptic Curve key on a smartcard. "
            + "The backup of such keys is not possible, the authentication key never leaves the smartcard. "
            + "A key name must be specified in the 'Key-Info' text box to identify the key.\r\n"
            + "Existing keys on the smartcard will be overwritten by this procedure!\r\n"
            + connectPPReader+"\r\n\r\n"

            + "Generating a key:\r\n"
            + "   1. Insert a smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the PIN for the smartcard using the PIN pad.\r\n"
            + "   " + pinPadReady + "\r\n\r\n"
            
            + "   " + howToCancel;       

      jTACSGenerateOnSC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      jTACSGenerateOnSC.setText(msg);
      jTACSGenerateOnSC.setEditable(false);
      // Caret position 0 makes the scroll pane open at the top of the text.
      jTACSGenerateOnSC.setCaretPosition(0);
      jTACSGenerateOnSC.setLineWrap(true);
      jTACSGenerateOnSC.setWrapStyleWord(true);
      jTACSGenerateOnSC.setMargin(new Insets(4, 4, 4, 4));
      jTACSGenerateOnSC.setLocation(new Point(0, 0));
      jTACSGenerateOnSC.setSize(new Dimension(257, 200));
      jTACSGenerateOnSC.setOpaque(true);
      return jTACSGenerateOnSC;
   }

   /**
    * Get JTextField for Key-Info
    * 
    * @return JTextField
    */
   private JTextField getJTxtKeyInfo() {
      final JTextField jTxtKeyInfo;
      jTxtKeyInfo = new JTextField();
      // Caps typed input at 64 characters: a key is consumed once the text already holds more than
      // 63 characters. For example, at 63 characters one more is accepted, and at 64 the next is
      // dropped. Backspace is let through first so the text can always be shortened.
      jTxtKeyInfo.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent evt) {
            final int MAX_LEN = 64;
            if (evt.getKeyChar() == '\b')
               return;
            if (jTxtKeyInfo.getText().length() > (MAX_LEN - 1)) {
               evt.consume();
            }
         }
      });

      // Every insert, removal or attribute change copies the whole text into str_Owner, so the
      // shared value follows the latest edit in either Key-Info field.
      jTxtKeyInfo.getDocument().addDocumentListener(new DocumentListener() {
         public void changedUpdate(DocumentEvent evt) {
            str_Owner = jTxtKeyInfo.getText();
         }

         public void insertUpdate(DocumentEvent evt) {
            str_Owner = jTxtKeyInfo.getText();
         }

         public void removeUpdate(DocumentEvent evt) {
            str_Owner = jTxtKeyInfo.getText();
         }
      });
      // Hierarchy changes, such as this field's tab being shown or hidden, also copy its text into
      // str_Owner. Each generation tab has its own field but both share that single value.
      jTxtKeyInfo.addHierarchyListener(new HierarchyListener() {
         public void hierarchyChanged(HierarchyEvent evt) {
            str_Owner = jTxtKeyInfo.getText();
         }
      });
      return jTxtKeyInfo;
   }

   /**
    * Get JCombobBox for the size of the RSA key
    * 
    * @return JComboBox
    */
   private JComboBox getJCbRSASize(int val[]) {
      final JComboBox jCbRSASize = new JComboBox();
      jCbRSASize.setMinimumSize(new Dimension(60, 20));
      jCbRSASize.setPreferredSize(new Dimension(60, 20));
      // Items are makeObj wrappers whose toString yields the number text. The listeners parse that
      // text back into key_size.
      for (int i = 0; i < val.length; i++) {
         jCbRSASize.addItem(makeObj(Integer.toString(val[i])));
      }
      // Selects the last value, which is the largest size in both lists the callers pass.
      jCbRSASize.setSelectedIndex(jCbRSASize.getItemCount() - 1);
      // An ItemListener fires for both the deselected and the newly selected item. Both calls read
      // getSelectedItem, so key_size ends up as the new selection either way.
      jCbRSASize.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            key_size = Integer.parseInt(jCbRSASize.getSelectedItem().toString());
         }
      });
      // Re-reads the selection on hierarchy changes, so switching between the two generation tabs,
      // each with its own size list, copies a list's value into the shared key_size.
      jCbRSASize.addHierarchyListener(new HierarchyListener() {
         public void hierarchyChanged(HierarchyEvent evt) {
            key_size = Integer.parseInt(jCbRSASize.getSelectedItem().toString());
         }
      });
      return jCbRSASize;
   }

   /**
    * Wraps a string in a new object whose toString returns it. JComboBox displays items through
    * toString, and each call yields a distinct item even for equal text.
    */
   private Object makeObj(final String item) {
      return new Object() {
         public String toString() {
            return item;
         }
      };
   }

   /**
    * Radio button to select generation of a RSA token
    * 
    * @return JRadioButton
    */
   private JRadioButton getJRdRSA(final JComboBox jCbRSASize) {
      final JRadioButton jRdRSA = new JRadioButton();
      jRdRSA.setText("RSA");
      jRdRSA.setSelected(true);

      // Selecting RSA sets key_type to 1 and enables the size list. Deselection, which happens
      // when EC is chosen, only disables the list and leaves key_type to the EC button's listener.
      jRdRSA.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if (jRdRSA.isSelected()) {
               key_type = 1;
               jCbRSASize.setEnabled(true);
            } else {
               jCbRSASize.setEnabled(false);
            }
         }
      });
      // Only a selected RSA button that is currently showing writes key_type. Showing a generation
      // tab therefore copies that tab's own choice into the shared field.
      jRdRSA.addHierarchyListener(new HierarchyListener() {
         public void hierarchyChanged(HierarchyEvent evt) {
            if (jRdRSA.isShowing() && jRdRSA.isSelected())
               key_type = 1;
         }
      });
      return jRdRSA;
   }

   /**
    * Radio button to select generation of a EC token
    * 
    * @return JRadioButton
    */
   private JRadioButton getJRdEC() {
      final JRadioButton jRdEC = new JRadioButton();
      jRdEC.setText("Elliptic Curve (DP: brainpoolP320t1)");

      // Sets key_type to 2 on selection. Deselection is ignored because the RSA button's listener
      // sets 1 at that point.
      jRdEC.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if (jRdEC.isSelected()) {
               key_type = 2;
            }
         }
      });
      // Same showing-and-selected guard as the RSA button, so only the visible tab's EC choice
      // reaches key_type.
      jRdEC.addHierarchyListener(new HierarchyListener() {
         public void hierarchyChanged(HierarchyEvent evt) {
            if (jRdEC.isShowing() && jRdEC.isSelected())
               key_type = 2;
         }
      });
      return jRdEC;
   }

   /**
    * Get JComboBox for the number of backups to generate
    * 
    * @return JComboBox
    */
   private JComboBox getJCbNoBackups() {
      final JComboBox jCbNoBackups = new JComboBox();
      jCbNoBackups.setPreferredSize(new Dimension(60, 20));
      jCbNoBackups.setMinimumSize(new Dimension(60, 20));
      // Eleven items, 0 through 10. Because the list starts at 0, each item's index equals its
      // displayed count.
      for (int i = 0; i <= 10; i++) {
         jCbNoBackups.addItem(makeObj(Integer.toString(i)));
      }
      // Index 1 means one backup, two smartcards according to the note below. It matches the
      // initial n_Backups.
      jCbNoBackups.setSelectedIndex(1);
      jCbNoBackups.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            // Uses the index instead of parsing the item text; the 0-based list makes the two
            // equal.
            n_Backups = jCbNoBackups.getSelectedIndex();
         }
      });

      return jCbNoBackups;
   }

   private JPanel getJPanelRestoreRSA() {
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.gridx = 0;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.weighty = 1;
      consMsg.weightx = 1;
      consMsg.gridy = 0;

      JPanel jPanelRestoreRSA = new JPanel();
      jPanelRestoreRSA.setLayout(new GridBagLayout());
      // The tab holds only an instruction panel. The restore takes no parameters from the dialog's
      // fields.
      jPanelRestoreRSA.add(getJPanelMsgRestoreRSA(), consMsg);

      // Relabels the shared action button whenever this tab becomes visible.
      jPanelRestoreRSA.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Restore RSA");
         }
      });
    
      return jPanelRestoreRSA;
   }

   private JPanel getJPanelMsgRestoreRSA() {

      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.insets = new Insets(0, 0, 0, 0);
      con.gridwidth = 5;
      con.gridx = 0;
      con.gridy = 0;
      con.weightx = 1;

      final JPanel jPanelMsgRestoreRSA = new JPanel();
      jPanelMsgRestoreRSA.setLayout(new GridBagLayout());
      jPanelMsgRestoreRSA.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelMsgRestoreRSA.setPreferredSize(new Dimension(447, 220));
      // The single cell fills both ways, so the text area stretches over the whole bordered panel.
      jPanelMsgRestoreRSA.add(getJTextAreaRestoreRSA(), con);

      return jPanelMsgRestoreRSA;
   }

   private JTextArea getJTextAreaRestoreRSA() {
      JTextArea jTAMsgRestoreRSA = new JTextArea();
      jTAMsgRestoreRSA.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      
      // Six steps: the two backup cards supply XOR shares, and the third card receives the
      // restored key.
      String msg = "This command restores a user's RSA key onto a smartcard from two backup smartcards containing XOR key shares.\r\n"
            + "An existing RSA key on the target smartcard will be overwritten by this procedure!\r\n"
            + connectPPReader+"\r\n\r\n"        
            + "Restoring an RSA key:\r\n"
            + "   1. Insert the first backup smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the PIN for the first smartcard using the PIN pad.\r\n"
            + "   3. Insert the second backup smartcard.\r\n"
            + "   4. Enter the PIN for the second smartcard.\r\n"
            + "   5. Insert the target smartcard for the user's RSA key.\r\n"
            + "   6. Enter the PIN for the user's smartcard.\r\n"
            + "   " + pinPadReady       
            + "\r\n\r\n   " + howToCancel;
            
      jTAMsgRestoreRSA.setText(msg);
      jTAMsgRestoreRSA.setEditable(false);
      // Enabled but not editable keeps the text in normal colors while blocking edits.
      jTAMsgRestoreRSA.setEnabled(true);
      jTAMsgRestoreRSA.setWrapStyleWord(true);
      jTAMsgRestoreRSA.setPreferredSize(new Dimension(435, 220));
      jTAMsgRestoreRSA.setMargin(new Insets(4, 4, 4, 4));
      jTAMsgRestoreRSA.setLineWrap(true);
      return jTAMsgRestoreRSA;
   }

   private JPanel getJPanelRestoreEC() {
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.gridx = 0;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.weighty = 1;
      consMsg.weightx = 1;
      consMsg.gridy = 0;

      JPanel jPanelRestoreEC = new JPanel();
      jPanelRestoreEC.setLayout(new GridBagLayout());
      // Like the RSA restore tab, this tab takes no input from the dialog's fields.
      jPanelRestoreEC.add(getJPanelMsgRestoreEC(), consMsg);

      // Relabels the shared action button when this tab becomes visible.
      jPanelRestoreEC.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Restore EC");
         }
      });
      return jPanelRestoreEC;
   }

   private JPanel getJPanelMsgRestoreEC() {

      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.insets = new Insets(0, 0, 0, 0);
      con.gridwidth = 5;
      con.gridx = 0;
      con.gridy = 0;
      con.weightx = 1;

      final JPanel jPanelRestoreEC = new JPanel();
      jPanelRestoreEC.setLayout(new GridBagLayout());
      jPanelRestoreEC.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelRestoreEC.setPreferredSize(new Dimension(447, 220));
      jPanelRestoreEC.add(getJTextAreaRestoreEC(), con);

      return jPanelRestoreEC;
   }

   private JTextArea getJTextAreaRestoreEC() {
      JTextArea jTAMsgRestoreEC = new JTextArea();
      jTAMsgRestoreEC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      
      // Same six-step sequence as the RSA restore, naming the EC key as the target.
      String msg = "This command restores a user's Elliptic Curve key onto a smartcard from two backup smartcards containing XOR key shares.\r\n"
            + "An existing EC key on the target smartcard will be overwritten by this procedure!\r\n"
            + connectPPReader+"\r\n\r\n"
            + "Restoring an Elliptic Curve key:\r\n"
            + "   1. Insert the first backup smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the PIN for the first smartcard using the PIN pad.\r\n"
            + "   3. Insert the second backup smartcard.\r\n"
            + "   4. Enter the PIN for the second smartcard.\r\n"
            + "   5. Insert the target smartcard for the user's EC key.\r\n"
            + "   6. Enter the PIN for the user's smartcard.\r\n"
            + "   " + pinPadReady+"\r\n\r\n"  
            + "   " + howToCancel;

      jTAMsgRestoreEC.setText(msg);
      // Read-only but enabled, so the text keeps its normal colors.
      jTAMsgRestoreEC.setEditable(false);
      jTAMsgRestoreEC.setEnabled(true);
      jTAMsgRestoreEC.setWrapStyleWord(true);
      jTAMsgRestoreEC.setPreferredSize(new Dimension(435, 220));
      jTAMsgRestoreEC.setMargin(new Insets(4, 4, 4, 4));
      jTAMsgRestoreEC.setLineWrap(true);
      return jTAMsgRestoreEC;
   }

   private JPanel getJPanelCopy() {

      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.gridx = 0;
      consMsg.insets = new Insets(8, 8, 15, 8);
      // ipady 0 and gridheight 1 are the GridBagConstraints defaults, so the message panel gets
      // one plain cell.
      consMsg.ipady = 0;
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.gridheight = 1;
      consMsg.weighty = 1;
      consMsg.weightx = 1;
      consMsg.gridy = 0;

      JPanel jPanelCopy = new JPanel();
      jPanelCopy.setLayout(new GridBagLayout());
      jPanelCopy.setPreferredSize(new Dimension(463, 300));

      // Only an instruction panel; copying takes no parameters from the dialog.
      jPanelCopy.add(getJPanelMsgCopy(), consMsg);

      // Relabels the shared action button to "Copy" when this tab is shown.
      jPanelCopy.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Copy");
         }
      });

      return jPanelCopy;
   }

   private JPanel getJPanelMsgCopy() {

      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.insets = new Insets(0, 0, 0, 0);
      con.gridwidth = 5;
      con.gridx = 0;
      con.gridy = 0;
      con.weightx = 1;

      final JPanel jPanelMsgCopy = new JPanel();
      jPanelMsgCopy.setLayout(new GridBagLayout());
      jPanelMsgCopy.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelMsgCopy.setPreferredSize(new Dimension(447, 170));
      jPanelMsgCopy.add(getJTextAreaCopy(), con);

      return jPanelMsgCopy;
   }

   private JTextArea getJTextAreaCopy() {
      JTextArea jTAMsgCopy = new JTextArea();
      jTAMsgCopy.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      
      // The copy moves backup shares from a source card to a target card in four PIN-pad steps.
      String msg = "This command copies RSA and Elliptic Curve backup key shares from one smartcard to another.\r\n"
            + "Existing key backup shares will be overwritten by this procedure!\r\n"
            + connectPPReader+"\r\n\r\n"  
            + "Copying backup shares:\r\n"
            + "   1. Insert the source smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the PIN for the source smartcard using the PIN pad.\r\n"
            + "   3. Insert the target smartcard.\r\n"
            + "   4. Enter the PIN for the target smartcard.\r\n"
            + "   " + pinPadReady + "\r\n\r\n"

            + "   " + howToCancel;
      
      jTAMsgCopy.setText(msg);
      jTAMsgCopy.setEditable(false);
      jTAMsgCopy.setWrapStyleWord(true);
      jTAMsgCopy.setPreferredSize(new Dimension(435, 120));
      jTAMsgCopy.setMargin(new Insets(4, 4, 4, 4));
      jTAMsgCopy.setLineWrap(true);
      return jTAMsgCopy;
   }

   private JPanel getJPanelPIN() {
      // JPanel containing the JPanelMsg on the center
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.gridx = 0;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.weighty = 1;
      consMsg.weightx = 1;
      consMsg.gridy = 0;

      JPanel jPanelPIN = new JPanel();
      jPanelPIN.setLayout(new GridBagLayout());
      // The message panel stretches over the tab through the BOTH fill and weights set above.
      jPanelPIN.add(getJPanelMsgPIN(), consMsg);

      // Relabels the shared action button when this tab is shown.
      jPanelPIN.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Change PIN");
         }
      });

      return jPanelPIN;
   }

   private JPanel getJPanelMsgPIN() {

      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.insets = new Insets(0, 0, 0, 0);
      // gridx and gridy stay RELATIVE; as the only component, the text area takes the first cell.
      con.gridwidth = 3;
      con.weightx = 1;

      final JPanel jPanelPIN = new JPanel();
      jPanelPIN.setLayout(new GridBagLayout());
      // The preferred height of 40 is small, but the weighted BOTH constraint in getJPanelPIN
      // stretches the panel to the tab's height.
      jPanelPIN.setPreferredSize(new Dimension(447, 40));
      jPanelPIN.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelPIN.add(getJTextAreaPIN(), con);

      return jPanelPIN;
   }

   private JTextArea getJTextAreaPIN() {
      JTextArea jTAMsgPIN = new JTextArea();
      jTAMsgPIN.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      
      // The 6 to 12 digit PIN rule appears only as instructions. No PIN passes through this class;
      // CSChangePIN receives only the token string.
      String msg = "This command changes the PIN of a smartcard.\r\n"
            + "The new PIN must consist of 6 to 12 digits.\r\n"
            + connectPPReader+"\r\n\r\n"
            + "Changing a smartcard's PIN:\r\n"
            + "   1. Insert the smartcard into the PIN pad reader.\r\n"
            + "   2. Enter the current PIN using the PIN pad.\r\n"
            + "   3. Enter a new PIN.\r\n"
            + "   4. Re-enter the new PIN to confirm it.\r\n"
            + "   " + pinPadReady + "\r\n\r\n"

            + "   " + howToCancel;
      
      jTAMsgPIN.setText(msg);
      jTAMsgPIN.setEditable(false);
      jTAMsgPIN.setEnabled(true);
      jTAMsgPIN.setWrapStyleWord(true);
      jTAMsgPIN.setPreferredSize(new Dimension(435, 28));
      jTAMsgPIN.setMargin(new Insets(4, 4, 4, 4));
      jTAMsgPIN.setLineWrap(true);
      return jTAMsgPIN;
   }

   private JPanel getJPanelInfo() {
      GridBagConstraints consMsg = new GridBagConstraints();
      consMsg.gridx = 0;
      consMsg.insets = new Insets(8, 8, 15, 8);
      consMsg.fill = GridBagConstraints.BOTH;
      consMsg.gridwidth = 1;
      consMsg.weighty = 1;
      consMsg.weightx = 1;
      consMsg.gridy = 0;

      JPanel jPanelInfo = new JPanel();
      jPanelInfo.setLayout(new GridBagLayout());
      jPanelInfo.setPreferredSize(new Dimension(447, 40));
      jPanelInfo.add(getJPanelMsgInfo(), consMsg);

      // Relabels the shared action button to "Show Info" when this tab is shown.
      jPanelInfo.addComponentListener(new ComponentAdapter() {
         public void componentShown(ComponentEvent evt) {
            jBtAction.setText("Show Info");
         }
      });

      return jPanelInfo;
   }

   private JPanel getJPanelMsgInfo() {

      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.insets = new Insets(0, 0, 0, 0);
      // gridx and gridy stay RELATIVE, placing the only component in the first cell.
      con.gridwidth = 3;
      con.weightx = 1;

      final JPanel jPanelInfo = new JPanel();
      jPanelInfo.setLayout(new GridBagLayout());
      jPanelInfo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      jPanelInfo.setPreferredSize(new Dimension(447, 47));
      jPanelInfo.add(getJTextAreaInfo(), con);

      return jPanelInfo;
   }

   private JTextArea getJTextAreaInfo() {
      JTextArea jTAMsgInfo = new JTextArea();
      jTAMsgInfo.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      
      // Explains that some cards ask for the PIN, possibly twice, before listing user or master
      // backup key data.
      String msg = "This command displays information about the keys stored on a smartcard.\r\n"
            + "These can be RSA or Elliptic Curve keys, backup key shares or key shares of Master Backup keys.\r\n"
            + "Some cards request PIN entry for information about the user keys and/or the MBK. In this case, enter the PIN using the PIN pad, possibly twice.\r\n"
            + connectPPReader+"\r\n\r\n"
            + "Displaying the contents of a smartcard:\r\n"
            + "   1. Insert the smartcard into PIN pad reader.\r\n"
            + "   2. Press OK on the PIN pad.\r\n"
            + "   3. Press OK again.\r\n"
            + "   " + pinPadReady + "\r\n\r\n"

            + "   " + howToCancel;
            
      jTAMsgInfo.setText(msg);
      jTAMsgInfo.setEditable(false);
      jTAMsgInfo.setEnabled(true);
      jTAMsgInfo.setWrapStyleWord(true);
      jTAMsgInfo.setPreferredSize(new Dimension(435, 28));
      jTAMsgInfo.setMargin(new Insets(4, 4, 4, 4));
      jTAMsgInfo.setLineWrap(true);
      return jTAMsgInfo;
   }

   /**
    * Button for closing the MainDialog
    * 
    * @return JButton
    */
   private JButton getJBtClose() {
      // Created once. Later calls return the same button with its single listener.
      if (jBtClose == null) {
         jBtClose = new JButton();
         jBtClose.setText("Close");
         jBtClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               dispose();
            }
         });
      }
      return jBtClose;
   }

   /**
    * Button for action
    * 
    * @return JButton
    */
   private JButton getJBtAction() {
      // Built once, so only one listener is ever attached. The tab panels relabel this button
      // through the field.
      if (jBtAction == null) {
         jBtAction = new JButton();
         jBtAction.setText("Action");
         jBtAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Ignores clicks while GUILock reports locked, which the workers set around their
               // CSJApi calls.
               if (GUILock.isLocked())
                  return;
               
               // Each index matches the tab order set in getJTabbedPane.
               if (jTabbedPane.getSelectedIndex() == 0) {
                  // Check if Key-Info is set
                  if (str_Owner.length() < 1) {
                     tools.DisplayInfoMsg(SmartCardMgmt.this, "Key-Info must have a minimal length of 1 character!");
                     return;
                  }
                  // The generation runs through tools_thread, named by a string equal to the
                  // public method CSGenerateSC below. Keep the string and the method name in step.
                  tools_thread.SetMethodForThread(SmartCardMgmt.this, "CSGenerateSC");
               }
               else if (jTabbedPane.getSelectedIndex() == 1) {
                  // The restore, copy, PIN and info tabs call their methods directly. Each of them
                  // fetches its own token and starts its own worker.
                  CSRestoreRSASC();
               }
               else if (jTabbedPane.getSelectedIndex() == 2) {
                  CSRestoreECSC();
               }
               else if (jTabbedPane.getSelectedIndex() == 3) {
                  CSCopySC();
               }
               else if (jTabbedPane.getSelectedIndex() == 4) {
                  // Check if Key-Info is set
                  if (str_Owner.length() < 1) {
                     tools.DisplayInfoMsg(SmartCardMgmt.this, "Key-Info must have a minimal length of 1 character!");
                     return;
                  }
                  // Same route as tab 0, with the string naming the public CSGenerateOnSC method.
                  tools_thread.SetMethodForThread(SmartCardMgmt.this, "CSGenerateOnSC");
               }
               else if (jTabbedPane.getSelectedIndex() == 5) {
                  CSChangePIN();
               }
               else if (jTabbedPane.getSelectedIndex() == 6) {
                  CSGetCardInfo();
               }
            }
         });
      }
      return jBtAction;
   }
   

   public void CSGenerateSC() {
      // Announces the operation in the info field before the token lookup, so a failed lookup
      // replaces this text with the failure message.
      tools_thread.setInfoField(tools.PrepareText("", "Generate keytoken smartcard"));
      String strKeySCToken = tools.GetKeySCToken(admin);
      // A null token string stops here, before any worker starts or lock is taken. The failure
      // goes only to the info field, without a message box.
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Create smartcard keytoken failed");
         return;
      }       
      // A SwingWorker with Integer progress: the background thread publishes 1 to start and 0 to
      // stop the progress bar, and process applies them on the event thread.
      new SwingWorker<Boolean, Integer>() {
         // Written in doInBackground and read in done. SwingWorker calls done only after
         // doInBackground has finished.
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            // The lock brackets only the CSJApi call; the action listener checks it to ignore
            // clicks in the meantime.
            GUILock.lock();
            // Reads the shared fields on the worker thread, so the call uses the values current
            // when the worker runs.
            strCSReply = CSJApi.CSGenAdminSmartCard(strKeySCToken, key_type, key_size, str_Owner, n_Backups);
            GUILock.unlock();
            // Stop is published only after the lock is released, so the bar keeps running for the
            // whole locked call.
            publish(0);
            return true;
         }

         @Override
         protected void process(List<Integer> chunks) {
            // Several publishes can arrive merged into one list, so only the last value is
            // applied. For example, if [1, 0] arrive together, the bar only receives 0.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            // Success means the substring "Error" appears nowhere in the reply text. Any reply
            // containing it is shown verbatim as an error.
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "Smartcard keytoken successfully generated");
               tools_thread.setInfoField("Smartcard keytoken successfully generated");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
            // Refreshes the status bar after either outcome.
            tools_thread.setStatusBar();
         }
      }.execute();
   }

   public void CSGenerateOnSC() {
      // Announced before the token lookup, like CSGenerateSC.
      tools_thread.setInfoField(tools.PrepareText("", "Generate keytoken on smartcard"));
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Creating keytoken on smartcard failed");
         return;
      }
      // Same worker pattern as CSGenerateSC: progress start, locked API call, progress stop.
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // No backup count is passed; only the key type, size and Key-Info reach the card.
            strCSReply = CSJApi.CSGenKeyOnSmartCard(strKeySCToken, key_type, key_size, str_Owner);
            GUILock.unlock();
            publish(0);
            return true;             
         }

         @Override
         protected void process(List<Integer> chunks) {
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "Smartcard keytoken successfully generated");
               tools_thread.setInfoField("Smartcard keytoken successfully generated");
            } else {
               // A reply containing this code gets explanatory text about smartcard version
               // support appended before it is shown and written to the info field.
               if (strCSReply.contains("B906A00B")) {
                  strCSReply += "\n"+
                        "This functionality is supported only on new Utimaco smartcards from version 2.0.0.0 onwards.\n"+
                        "The first digits of the serial number printed on the smartcard indicate the Utimaco smartcard version. (e.g. JC20-XXXXXX is 2.0, so supporting in-board generation)";
               }
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
            // Refreshes the status bar after either outcome.
            tools_thread.setStatusBar();
         }
      }.execute();
   }
   
   private void CSRestoreRSASC() {
      // Unlike the generation methods, the token is looked up before the info field is set, so a
      // missing token shows only the failure text.
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Cannot find information about smartcard token");
         return;
      }
      tools_thread.setInfoField(tools.PrepareText("", "Create RSA keytoken smartcard with backup smartcards"));
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         // Overwrite flag 1 is passed to CSRSABackupToSmartCard. The tab's instructions warn that
         // an existing RSA key on the target card is overwritten.
         int overwrite = 1;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // Runs the restore call with the lock held, so the action listener ignores further
            // clicks meanwhile.
            strCSReply = CSJApi.CSRSABackupToSmartCard(strKeySCToken, overwrite);
            GUILock.unlock();
            publish(0);
            return true;             
         }

         @Override
         protected void process(List<Integer> chunks) {
            // Only the last of any merged progress values is applied to the bar.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            // Success is judged by the absence of "Error" in the reply, as in the other
            // operations.
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "RSA Smartcard keytoken successfully created");
               tools_thread.setInfoField("Create RSA keytoken smartcard with backup smartcards successful");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
            // Refreshes the status bar after either outcome.
            tools_thread.setStatusBar();
         }
      }.execute();
   }
   
   private void CSRestoreECSC() {
      // The token is fetched before the info field is set, as in the RSA restore.
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Cannot find information about smartcard token");
         return;
      }
      tools_thread.setInfoField(tools.PrepareText("", "Create EC keytoken smartcard with backup smartcards"));
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // Passes the same flag value 1 as the RSA restore, written here as a literal.
            strCSReply = CSJApi.CSECBackupToSmartCard(strKeySCToken, 1);
            GUILock.unlock();
            publish(0);
            return true;             
         }

         @Override
         protected void process(List<Integer> chunks) {
            // Only the last of any merged progress values reaches the bar.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            // No "Error" in the reply counts as a successful EC restore.
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "EC Smartcard keytoken successfully created");
               tools_thread.setInfoField("Create EC keytoken smartcard with backup smartcards successful");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
            tools_thread.setStatusBar();
         }
      }.execute();
   }
      
   public void CSCopySC() {
      tools_thread.setInfoField(tools.PrepareText("", "Copy backup smartcard"));
      // A null token string ends the copy before any worker or lock.
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Cannot find information about smartcard token");
         return;
      }
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // Copies backup shares only; no fields of the dialog are passed.
            strCSReply = CSJApi.CSCopyBackupSC(strKeySCToken);
            GUILock.unlock();
            publish(0);
            return true;             
         }

         @Override
         protected void process(List<Integer> chunks) {
            // Only the last of any merged progress values is applied to the bar.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            // On success, a fixed message is shown; otherwise the reply itself is displayed and
            // put in the info field.
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "Backup part of smartcard successfully copied");
               tools_thread.setInfoField("Copy backup smartcard successful");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
         }
      }.execute();
   }

   public void CSGetCardInfo() {
      tools_thread.setInfoField(tools.PrepareText("", "Show smartcard Info"));
      // A null token string ends the operation before any worker starts.
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Cannot find information about smartcard token");
         return;
      }
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // The card listing comes back as the reply string itself.
            strCSReply = CSJApi.CSGetCardInfo(strKeySCToken);
            GUILock.unlock();
            publish(0);
            return true;          
         }

         @Override
         protected void process(List<Integer> chunks) {
            // Only the last of any merged progress values is applied to the bar.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            if (strCSReply.indexOf("Error") == -1) {
               // On success the reply is the card information, so it is shown in the info box; the
               // info field gets only a short status.
               tools.DisplayInfoMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField("Show smartcard Info successful");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
         }
      }.execute();
   }

   public void CSChangePIN() {
      tools_thread.setInfoField(tools.PrepareText("", "Change PIN of smartcard"));
      // A null token string ends the PIN change before any worker starts.
      String strKeySCToken = tools.GetKeySCToken(admin);
      if (strKeySCToken == null) {
         tools_thread.setInfoField("Cannot find information about smartcard token");
         return;
      }
      new SwingWorker<Boolean, Integer>() {
         String strCSReply;
         @Override
         protected Boolean doInBackground() throws Exception {
            publish(1);
            GUILock.lock();
            // Only the token string is passed; no PIN travels through this class.
            strCSReply = CSJApi.CSChangePIN(strKeySCToken);
            GUILock.unlock();
            publish(0);
            return true;
             
         }
         @Override
         protected void process(List<Integer> chunks) {
            // Only the last of any merged progress values is applied to the bar.
            Integer mostRecentValue = chunks.get(chunks.size() - 1);
            tools_thread.start_stop_ProgBar(mostRecentValue);
         }

         @Override
         protected void done() {
            // No "Error" in the reply counts as a successful PIN change.
            if (strCSReply.indexOf("Error") == -1) {
               tools.DisplayInfoMsg(SmartCardMgmt.this, "PIN of smartcard successfully changed");
               tools_thread.setInfoField("Change PIN of smartcard successful");
            } else {
               tools.DisplayErrorMsg(SmartCardMgmt.this, strCSReply);
               tools_thread.setInfoField(strCSReply);
            }
         }
      }.execute();
   }
}
