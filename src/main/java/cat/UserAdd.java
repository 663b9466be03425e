/*
 * Builds a Swing dialog that collects a new user's name, authentication mechanism, permission
 * profile, per-group permission digits and an attribute string, then submits them with
 * CSJApi.CSAddUser on a SwingWorker. All components are created lazily while the constructor runs.
 * The group combo boxes and radio buttons are created before the profile combo, because adding the
 * first profile fires a listener that resets, presets and locks those combos. Pressing OK maps the
 * selected radio button to a numeric token kind and checks the name. For card and keyfile kinds it
 * opens a modal token chooser, then hands the mechanism and profile to IniSettings and calls
 * CSAddUser, which prompts for a password in the HMAC case. The eight combos are read back from
 * group 7 down to group 0 as an eight-digit hex permission string.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog owned by admin. Its shared state is the lazily built components, kind_of_token chosen on
 * OK, and strUserToken and b_ChooseTokenCore_Cancel, which are read after the token chooser
 * returns.
 */
public class UserAdd extends JDialog
{
   private static final long serialVersionUID = 6380216391125579486L;

   private JPanel jContentPane = null;

   private JPanel jPanelNorth = null;

   private JPanel jPanelSouth = null;

   private JPanel jPanelWest = null;

   private JPanel jPanelEast = null;

   private JPanel jPanelCenter = null;

   private JButton jBtCancel = null;

   private JButton jBtOK = null;

   private JPanel jPanelUserName = null;

   private JTextField jTxtUserName = null;

   /**
    * Lists the names from strManagerProfiles; its item listener is what presets and locks the
    * eight group combos.
    */
   private JComboBox jCbProfile = null;

   private JPanel jPanelAttributes = null;

   private JTextField jTxtAttributes = null;
   
   private JPanel jPanelProfile = null;
   /**
    * Through buttonGroup at most one of these six buttons is selected at a time; the OK handler
    * tests them in a fixed order and derives kind_of_token and the mechanism name from the
    * selected one.
    */
   private JRadioButton rdbtnSmartcardrsaSignature;
   private JRadioButton rdbtnSmartcardecdsaSignature;
   private JRadioButton rdbtnKeyfilersaSignature;
   private JRadioButton rdbtnKeyfileecdsaSignature;
   private JRadioButton rdbtnPasswordhmac;
   private JRadioButton rdbtnSmartcardpinPad;
   private JPanel jPanelAuthMech;
   private JLabel label;

   final private ButtonGroup buttonGroup = new ButtonGroup();

   private JPanel jPanelGroups;
   private JLabel lblUserManagement;
   /**
    * jCb0 to jCb7 each hold one hex digit 0 to F for one group; item index equals the digit's
    * value, which setProfileToGroup and setAllGroupCombosToLevel0 rely on.
    */
   private JComboBox jCb7;
   private JLabel lblSystemManagement;
   private JComboBox jCb3;
   private JLabel lblSystemManagement_1;
   private JComboBox jCb6;
   private JLabel lblCustomGroup;
   private JComboBox jCb2;
   private JLabel lblNtpManagement;
   private JComboBox jCb5;
   private JLabel lblCustomGroup_1;
   private JComboBox jCb1;
   private JLabel lblCustomGroup_2;
   private JComboBox jCb4;
   private JLabel lblCustomGroup_3;
   private JComboBox jCb0;
   private JLabel lblCustomString;
   /**
    * Shows the description of the selected profile; only the profile listener writes to it.
    */
   private JTextArea jtxtUserProfInfo;
   String [] strHashes = {"SHA-1","SHA-224", "SHA-256", "SHA-384", "SHA-512", "RIPEMD-160", "Default" };
   
   /**
    * Set in the OK handler and sent to CSAddUser: 0 for RSA card or keyfile, 3 for the PIN pad
    * card, 4 for password, 5 for ECDSA card or keyfile. Kind 4 makes CSAddUser prompt for a
    * password; every other kind uses strUserToken.
    */
   int kind_of_token;

   /**
    * Order matters: the profile listener compares the selected text with entries 0 to 8 by index.
    * Any other text, here only the last entry, falls through to the customized branch, where the
    * combos stay editable.
    */
   String [] strManagerProfiles = {"ADMIN Manager one-person rule",
                                   "ADMIN Manager two-person rule",
                                   "User Manager one-person rule",
                                   "User Manager two-person rule",
                                   "System Manager one-person rule",
                                   "System Manager two-person rule",
                                   "NTP Manager one-person rule",
                                   "NTP Manager two-person rule",
                                   "Cryptographic User",
                                   "Customized User"};

   CAT admin;
   UserMgmt user_dlg;
   /**
    * Cleared once setGroupCombos has filled the eight combos.
    */
   boolean b_first = true;
   /**
    * Static, so every UserAdd instance shares one ToolsThread; the background worker passes its
    * published values and status refresh through it.
    */
   static ToolsThread tools_thread = new ToolsThread();
   Tools tools = new Tools();

   String strPPInfoText;
   String strAdminTokenType;
   String strAddUserEx = "AddUserEx";

   int no_login = 0;
   int sma = 4;

   String str_user_name, str_perm;

   /**
    * Passed to the token chooser as its PIN pad information text when choosing the new user's
    * token.
    */
   String strPPInfoTextFile = "Information about PIN pad dialogs\r\n" +
                              "   1. insert smartcard for new user and press confirmation key\r\n" +
			                  "   (application reads public RSA/ECDSA key from user smartcard)\r\n" +
			                  "   --- Ready ---\r\n" +
			                  "\r\n" +
			                  "   To cancel operation press abort key at PIN pad";

   String strPPInfoTextSC = "Information about PIN pad dialogs\r\n" +
                            "   1. insert smartcard for new user and press confirmation key\r\n" +
			                "   (application reads public RSA/ECDSA key from user smartcard)\r\n" +
			                "   2. insert administrator smartcard for authorization and press confirmation key\r\n" +
			                "   3. type in PIN  for administrator smartcard and press confirmation key\r\n" +
			                "   --- Ready ---\r\n" +
			                "\r\n" +
			                "   To cancel operation press abort key at PIN pad";

   String strPPInfoAdmin = "Information about PIN pad dialogs\r\n" +
                           "   1. insert administrator smartcard for authorization and press confirmation key\r\n" +
                           "   2. type in PIN  for administrator smartcard and press confirmation key\r\n" +
                           "   --- Ready ---\r\n" +
                           "\r\n" +
                           "   To cancel operation press abort key at PIN pad";

   /**
    * CSAddUser only reads strUserToken in this class; it must hold the chosen token before
    * CSAddUser runs for kinds 0, 3 and 5, otherwise CSAddUser returns without adding anything.
    */
   String strUserToken,strUserKeyfilePwd;   

   /**
    * Starts true; getUserToken reports success only if this is false once the modal chooser has
    * closed, so OK proceeds only when it has been cleared while the chooser was open.
    */
   boolean b_ChooseTokenCore_Cancel = true;

   /**
    * Creates the dialog
    */
   public UserAdd(CAT admin, UserMgmt user_dlg)
   {
      super(admin);
      setMinimumSize(new Dimension(300, 310));
      this.admin = admin;
      // initialize already reads IniSettings and fires the profile listener, and user_dlg is still
      // null at that point, so nothing reached from initialize may use it.
      initialize();
      this.user_dlg = user_dlg;
   }

   /**
    * This method initializes this
    *
    * @return void
    */
   private void initialize()
   {
      // The dialog opens at 700 by 708; the preferred size of 700 by 670 only takes effect if the
      // dialog is packed or laid out by a parent.
      this.setSize(700, 708);
      this.setPreferredSize(new Dimension(700, 670));
      this.setTitle("Add User");
      this.setResizable(true);
      this.setContentPane(getJContentPane());
   
   }   

   private void setGroupCombos()
   {
      // Appends the sixteen digits 0 to F to every combo in the same order, so index i selects
      // digit i; for example index 10 shows A. Each call appends another sixteen items, so it must
      // run only once.
      for(int i=0 ; i<=0xF ; i++)
      {
         jCb0.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb1.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb2.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb3.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb4.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb5.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb6.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
         jCb7.addItem(makeObj(Integer.toHexString(i).toUpperCase()));
      }
      b_first = false;
   }
   /**
    * Returns a new object each call whose only added behavior is toString returning item. The
    * combos therefore hold these wrappers, not strings, and GetStrPerm reads the digit back
    * through toString.
    */
   private Object makeObj(final String item) {
      return new Object() {
         public String toString() {
           return item;
   }
  };
}    

   /**
    * This method initializes jContentPane
    *
    * @return javax.swing.JPanel
    */
   private JPanel getJContentPane()
   {
      // Built once. The center panel holds all input sections; the north panel is a 10-pixel
      // spacer, west and east are empty panels, and the south panel carries OK and Cancel.
      if (jContentPane == null)
      {
         jContentPane = new JPanel();
         jContentPane.setLayout(new BorderLayout());
         jContentPane.setPreferredSize(new Dimension(700, 670));
         jContentPane.setMinimumSize(new Dimension(600, 560));
         jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
         jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
         jContentPane.add(getJPanelWest(), BorderLayout.WEST);
         jContentPane.add(getJPanelEast(), BorderLayout.EAST);
         jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);

         // escape to close
         ActionListener doEscapeAction = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               setVisible(false);
            }
         };

         // Escape only hides the dialog with setVisible(false), whereas the close box below and
         // the Cancel button dispose it.
         KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
         jContentPane.registerKeyboardAction(doEscapeAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

         // close at x
         this.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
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
   private JPanel getJPanelNorth()
   {
      if (jPanelNorth == null)
      {
         jPanelNorth = new JPanel();
         jPanelNorth.setPreferredSize(new Dimension(600, 10));
      }
      return jPanelNorth;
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
         FlowLayout flowLayout17 = new FlowLayout();
         // Right alignment places OK then Cancel at the right edge, in the order they are added.
         flowLayout17.setAlignment(FlowLayout.RIGHT);
         jPanelSouth = new JPanel();
         jPanelSouth.setPreferredSize(new Dimension(10, 43));
         jPanelSouth.setLayout(flowLayout17);
         jPanelSouth.add(getJBtOK(), null);
         jPanelSouth.add(getJBtCancel(), null);
      }
      return jPanelSouth;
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
      }
      return jPanelEast;
   }

   /**
    * This method initializes jPanelCenter
    *
    * @return javax.swing.JPanel
    */
   private JPanel getJPanelCenter() {
	      if (jPanelCenter == null) {
	         jPanelCenter = new JPanel();
	         // Column 0 is stacked as rows: 0 user name, 1 profile, 2 to 6 authentication
	         // mechanism (gridheight 5), 7 to 9 groups (gridheight 3), 10 attributes. That is why
	         // rowHeights and rowWeights have 11 entries; rows 3 and 7 take extra height.
	         GridBagLayout gbl_jPanelCenter = new GridBagLayout();
	         gbl_jPanelCenter.rowHeights = new int[]{64, 99, 0, 0, 0, 0, 0, 0, 0, 91, 0};
	         gbl_jPanelCenter.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
	         gbl_jPanelCenter.columnWeights = new double[]{1.0};
	         jPanelCenter.setLayout(gbl_jPanelCenter);
	         jPanelCenter.setPreferredSize(new Dimension(700, 670));
	         jPanelCenter.setMinimumSize(new Dimension(600, 510));
	         GridBagConstraints gbc_jPanelUserName = new GridBagConstraints();
	         gbc_jPanelUserName.gridx = 0;
	         gbc_jPanelUserName.fill = GridBagConstraints.HORIZONTAL;
	         gbc_jPanelUserName.ipadx = 0;
	         gbc_jPanelUserName.anchor = GridBagConstraints.NORTH;
	         gbc_jPanelUserName.weighty = 1.0;
	         gbc_jPanelUserName.gridwidth = 1;
	         gbc_jPanelUserName.weightx = 1.0;
	         gbc_jPanelUserName.insets = new Insets(8, 0, 5, 0);
	         gbc_jPanelUserName.gridheight = 1;
	         gbc_jPanelUserName.gridy = 0;
	         GridBagConstraints gbc_jPanelAuthMech = new GridBagConstraints();
	         gbc_jPanelAuthMech.gridheight = 5;
	         gbc_jPanelAuthMech.insets = new Insets(0, 0, 5, 0);
	         gbc_jPanelAuthMech.fill = GridBagConstraints.BOTH;
	         gbc_jPanelAuthMech.gridx = 0;
	         gbc_jPanelAuthMech.gridy = 2;
	         // The order of these adds matters. getJPanelAuthMech creates the radio buttons and
	         // getJPanelGroups creates and fills the combos before getJPanelProfile creates
	         // jCbProfile, whose listener touches both as soon as the first profile is added. Grid
	         // positions come from the constraints, so adding the user-name panel later does not
	         // move it.
	         jPanelCenter.add(getJPanelAuthMech(), gbc_jPanelAuthMech);
	         GridBagConstraints gbc_jPanelGroups = new GridBagConstraints();
	         gbc_jPanelGroups.gridheight = 3;
	         gbc_jPanelGroups.insets = new Insets(10, 0, 0, 0);
	         gbc_jPanelGroups.fill = GridBagConstraints.BOTH;
	         gbc_jPanelGroups.gridx = 0;
	         gbc_jPanelGroups.gridy = 7;
	         jPanelCenter.add(getJPanelGroups(), gbc_jPanelGroups);
	         jPanelCenter.add(getJPanelUserName(), gbc_jPanelUserName);
	         GridBagConstraints gbc_jPanelProfile = new GridBagConstraints();
	         gbc_jPanelProfile.gridx = 0;
	         gbc_jPanelProfile.fill = GridBagConstraints.HORIZONTAL;
	         gbc_jPanelProfile.insets = new Insets(0, 0, 5, 0);
	         gbc_jPanelProfile.gridwidth = 1;
	         gbc_jPanelProfile.gridheight = 1;
	         gbc_jPanelProfile.anchor = GridBagConstraints.NORTH;
	         gbc_jPanelProfile.weightx = 1.0;
	         gbc_jPanelProfile.weighty = 1.0;
	         gbc_jPanelProfile.gridy = 1;
	         jPanelCenter.add(getJPanelProfile(), gbc_jPanelProfile);
	         GridBagConstraints gbc_jPanelAttributes = new GridBagConstraints();
	         gbc_jPanelAttributes.gridx = 0;
	         gbc_jPanelAttributes.fill = GridBagConstraints.HORIZONTAL;
	         gbc_jPanelAttributes.insets = new Insets(10, 0, 5, 0);
	         gbc_jPanelAttributes.gridheight = 1;
	         gbc_jPanelAttributes.weightx = 1.0;
	         gbc_jPanelAttributes.weighty = 1.0;
	         gbc_jPanelAttributes.gridy = 10;
	         jPanelCenter.add(getJPanelAttributes(), gbc_jPanelAttributes);
	      }
	      return jPanelCenter;
	   }

   /**
    * This method initializes jPanelProfile
    *
    * @return javax.swing.JPanel
    */
   private JPanel getJPanelProfile()
   {
      if (jPanelProfile == null)
      {

    	// Places the profile combo in row 1, under the description area in row 0, stretched across
    	// the panel with 8-pixel side insets.
    	GridBagConstraints gbc_jCbProfile = new GridBagConstraints();
    	gbc_jCbProfile.fill = GridBagConstraints.HORIZONTAL;
    	gbc_jCbProfile.gridy = 1;
    	gbc_jCbProfile.weightx = 1.0;
    	gbc_jCbProfile.insets = new Insets(0, 8, 0, 8);
    	gbc_jCbProfile.anchor = GridBagConstraints.CENTER;
    	gbc_jCbProfile.weighty = 1.0;
    	gbc_jCbProfile.gridx = 0;
		  
		jPanelProfile = new JPanel();
		GridBagLayout gbl_jPanelProfile = new GridBagLayout();
		gbl_jPanelProfile.rowWeights = new double[]{1.0, 0.0};
		gbl_jPanelProfile.columnWeights = new double[]{1.0};
		gbl_jPanelProfile.rowHeights = new int[]{46, 37};
		jPanelProfile.setLayout(gbl_jPanelProfile);
		jPanelProfile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "User Profile", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		GridBagConstraints gbc_jtxtUserProfInfo = new GridBagConstraints();
		gbc_jtxtUserProfInfo.insets = new Insets(5, 8, 5, 8);
		gbc_jtxtUserProfInfo.fill = GridBagConstraints.BOTH;
		gbc_jtxtUserProfInfo.gridx = 0;
		gbc_jtxtUserProfInfo.gridy = 0;
		
		// The description area is added before the combo is created, since adding the first
		// profile to the combo fires the listener that writes into this area.
		jPanelProfile.add(getJtxtUserProfInfo(), gbc_jtxtUserProfInfo);
			
        jPanelProfile.add(getJCbProfile(), gbc_jCbProfile);

      }
      return jPanelProfile;
   }

   /**
    * This method initializes jCbProfile
    *
    * @return javax.swing.JComboBox
    */
   private JComboBox getJCbProfile()
   {
      if (jCbProfile == null)
      {
         jCbProfile = new JComboBox();
    	 // Eleven visible rows list all ten profiles without a scroll bar.
    	 jCbProfile.setMaximumRowCount(11);
    	 
         // Registered before any item is added, so adding the first profile already selects it and
         // runs this code. A change of selection delivers both a deselect and a select event;
         // because the code reads the current selection, both runs give the same result.
         jCbProfile.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               String strProfile = jCbProfile.getSelectedItem().toString();          
               // Every change first unlocks all combos and resets every group to level 0, so
               // nothing from the previous profile carries over. A preset profile then sets its
               // groups and locks all eight combos again.
               enableAllGroupCombos(true);
               enableAllAuthMech(true);               
               setAllGroupCombosToLevel0();
               
               if (strProfile.compareTo(strManagerProfiles[0]) == 0)
               {
            	   // ADMIN one-person sets groups 7 and 6 to index 2, so GetStrPerm yields
            	   // 22000000; the two-person variant uses level 1 and yields 11000000.
            	   setProfileToGroup(7,6,2);
            	   jtxtUserProfInfo.setText( "Administrator for user and system management." );
               }
               else if (strProfile.compareTo(strManagerProfiles[1]) == 0)
               {
            	   setProfileToGroup(7,6,1);
            	   jtxtUserProfInfo.setText( "Administrator for user and system management. A second ADMIN Manager is required for performing the relevant services." );
               }
               else if (strProfile.compareTo(strManagerProfiles[2]) == 0)
               {
            	   // Passing -1 as the second group matches no combo, so only group 7 is set; User
            	   // Manager one-person yields 20000000.
            	   setProfileToGroup(7,-1,2);
            	   jtxtUserProfInfo.setText( "Administrator for user management." );
               }
               else if (strProfile.compareTo(strManagerProfiles[3]) == 0)
               {
            	   setProfileToGroup(7,-1,1);
            	   jtxtUserProfInfo.setText( "Administrator for user management. A second User Manager is required for performing the relevant services." );
               }
               else if (strProfile.compareTo(strManagerProfiles[4]) == 0)
               {
            	   setProfileToGroup(6,-1,2);
            	   jtxtUserProfInfo.setText( "Administrator for system management." );
               }
               else if (strProfile.compareTo(strManagerProfiles[5]) == 0)
               {
            	   setProfileToGroup(6,-1,1);
            	   jtxtUserProfInfo.setText( "Administrator for system management. A second System Manager is required for performing the relevant services." );
               }
               else if (strProfile.compareTo(strManagerProfiles[6]) == 0)
               {
            	   setProfileToGroup(5,-1,2);
            	   jtxtUserProfInfo.setText( "Administrator for NTP management." );
               }
               else if (strProfile.compareTo(strManagerProfiles[7]) == 0)
               {
            	   setProfileToGroup(5,-1,1);
            	   jtxtUserProfInfo.setText( "Administrator for NTP management. A second NTP Manager is required for performing the relevant services." );
               }
               else if (strProfile.compareTo(strManagerProfiles[8]) == 0)
               {
            	   // Cryptographic User sets only group 0, giving 00000002.
            	   setProfileToGroup(0,-1,2);
            	   jtxtUserProfInfo.setText( "User/application account for key management and key usage." );
               }
               else
            	   jtxtUserProfInfo.setText( "User account with customized permissions." );
            }
         });

         for (int i = 0; i < strManagerProfiles.length; i++)
        	 jCbProfile.addItem(strManagerProfiles[i]);

     	 // Restores the profile text returned by GetNewUserProfile. If that text is not one of the
     	 // items, the uneditable combo keeps its current selection, the first profile.
     	 IniSettings ini_settings = new IniSettings();
         String str = ini_settings.GetNewUserProfile();         
         if( str != null ) {
        	jCbProfile.setSelectedItem(str);
         }
      }
      return jCbProfile;
   }

   
   /**
    * Called with true before every preset and with false at the end of setProfileToGroup, so the
    * combos stay editable only for the customized profile.
    */
   private void enableAllGroupCombos(boolean b_enable)
   {
	   jCb0.setEnabled(b_enable);
	   jCb1.setEnabled(b_enable);
	   jCb2.setEnabled(b_enable);
	   jCb3.setEnabled(b_enable);
	   jCb4.setEnabled(b_enable);
	   jCb5.setEnabled(b_enable);
	   jCb6.setEnabled(b_enable);
	   jCb7.setEnabled(b_enable);
   }


   /**
    * Only the ECDSA card, ECDSA keyfile and PIN pad buttons follow b_enable; the RSA card, RSA
    * keyfile and password buttons are set enabled on every call. The profile listener calls it
    * with true.
    */
   private void enableAllAuthMech(boolean b_enable)
   {
       rdbtnSmartcardrsaSignature.setEnabled(true);
       rdbtnKeyfilersaSignature.setEnabled(true);
       rdbtnPasswordhmac.setEnabled(true);

       rdbtnSmartcardecdsaSignature.setEnabled(b_enable);
       rdbtnKeyfileecdsaSignature.setEnabled(b_enable);
       rdbtnSmartcardpinPad.setEnabled(b_enable);
   }
   
   /**
    * setSelectedIndex(0) needs each combo to hold items already, which setGroupCombos provides
    * before the profile listener first runs.
    */
   private void setAllGroupCombosToLevel0()
   {
	      jCb0.setSelectedIndex(0);
		  jCb1.setSelectedIndex(0);
		  jCb2.setSelectedIndex(0);
		  jCb3.setSelectedIndex(0);
		  jCb4.setSelectedIndex(0);
		  jCb5.setSelectedIndex(0);
		  jCb6.setSelectedIndex(0);
		  jCb7.setSelectedIndex(0);
   }
   
   /**
    * Sets combo group and combo group_2 to index perm_level, which is also the hex digit shown;
    * pass -1 as group_2 to set only one group. Group values outside 0 to 7 set nothing, but every
    * call still locks all eight combos.
    */
   private void setProfileToGroup(int group, int group_2, int perm_level)
   {
	  if( group == 0 || group_2 == 0)
		  jCb0.setSelectedIndex(perm_level);
	  if( group == 1 || group_2 == 1)
	      jCb1.setSelectedIndex(perm_level);
	  if( group == 2 || group_2 == 2)
	      jCb2.setSelectedIndex(perm_level);
	  if( group == 3 || group_2 == 3)
	      jCb3.setSelectedIndex(perm_level);
	  if( group == 4 || group_2 == 4)
	      jCb4.setSelectedIndex(perm_level);
	  if( group == 5 || group_2 == 5)
	      jCb5.setSelectedIndex(perm_level);
	  if( group == 6 || group_2 == 6)
	      jCb6.setSelectedIndex(perm_level);
	  if( group == 7 || group_2 == 7)
	      jCb7.setSelectedIndex(perm_level);

	  enableAllGroupCombos(false);
   }

   
   
   /**
    * This method initializes jPanelAttributes
    *
    * @return javax.swing.JPanel
    */
   private JPanel getJPanelAttributes()
   {
      if (jPanelAttributes == null)
      {
         // The label sits in column 0 and the text field in column 1, where weightx 1.0 lets it
         // take all spare width.
         GridBagConstraints gbc_jTxtAttributes = new GridBagConstraints();
         gbc_jTxtAttributes.fill = GridBagConstraints.HORIZONTAL;
         gbc_jTxtAttributes.gridy = 0;
         gbc_jTxtAttributes.weightx = 1.0;
         gbc_jTxtAttributes.insets = new Insets(0, 8, 5, 8);
         gbc_jTxtAttributes.gridheight = 1;
         gbc_jTxtAttributes.weighty = 1.0;
         gbc_jTxtAttributes.gridx = 1;
    	  
         jPanelAttributes = new JPanel();

         jPanelAttributes.setLayout(new GridBagLayout());

         jPanelAttributes.setBorder(BorderFactory.createTitledBorder(
        		 BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
        		 "Attributes",
        		 TitledBorder.DEFAULT_JUSTIFICATION,
        		 TitledBorder.DEFAULT_POSITION,
        		 null, 
        		 null));
         GridBagConstraints gbc_lblCustomString = new GridBagConstraints();
         gbc_lblCustomString.insets = new Insets(0, 8, 5, 5);
         gbc_lblCustomString.anchor = GridBagConstraints.EAST;
         gbc_lblCustomString.gridx = 0;
         gbc_lblCustomString.gridy = 0;
         jPanelAttributes.add(getLblCustomString(), gbc_lblCustomString);

         jPanelAttributes.add(getJTxtAttributes(), gbc_jTxtAttributes);
      }
      return jPanelAttributes;
   }

   /**
    * This method initializes jTxtAttributes
    *
    * @return javax.swing.JTextField
    */
   private JTextField getJTxtAttributes()
   {
      if (jTxtAttributes == null)
      {
         jTxtAttributes = new JTextField();
         
         // keyTyped runs before a typed character is inserted. Backspace always passes, and once
         // the text holds Global.max_attributes_name_len characters any further character is
         // consumed. With a limit of 8, length 7 is not above 7, so the eighth character is
         // accepted, and the ninth is dropped.
         jTxtAttributes.addKeyListener(new KeyAdapter()
         {
        	
        	public void keyTyped(KeyEvent e)
        	 {
        		if (e.getKeyChar()=='\b') return;
        		
        		if (jTxtAttributes.getText().length() > Global.max_attributes_name_len-1) 
        		{
        			e.consume();
        			return;
        		}
        	 }
         });
         // The tooltip shows the expected NAME=value form of the custom string.
         jTxtAttributes.setToolTipText("Example: CXI_GROUP=Test01");
      }
      return jTxtAttributes;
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

         // Cancel disposes the dialog without any call to CSJApi and without handing anything to
         // IniSettings.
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
    * Reads the field again on every call, so the OK handler, the token chooser and the worker each
    * see the current text.
    */
   public String GetUserName()
   {
	   return jTxtUserName.getText();
   }

   public String GetAttributes()
   {
	   return jTxtAttributes.getText();
   }

   /**
    * Blocks until the modal Password dialog closes, then returns what getPassword reports;
    * CSAddUser treats null as an abort.
    */
   public String GetPassword()
   {
	   Password dlgScratchpad = new Password(this, "Set Password of new User");
	   dlgScratchpad.setLocationRelativeTo(this);
	   dlgScratchpad.setModal(true);
	   dlgScratchpad.pack();
	   dlgScratchpad.setVisible(true);
	   return dlgScratchpad.getPassword();
   }

   /**
    * Concatenates the digits from group 7 down to group 0, so the leftmost character is group 7.
    * For example, group 7 at A and group 0 at 3, with the rest at 0, gives A0000003. Every combo
    * has a selection once the profile listener has run.
    */
   public String GetStrPerm()
   {
	  String strPerm = "";

	  strPerm = strPerm + jCb7.getSelectedItem().toString();
	  strPerm = strPerm + jCb6.getSelectedItem().toString();
	  strPerm = strPerm + jCb5.getSelectedItem().toString();
	  strPerm = strPerm + jCb4.getSelectedItem().toString();
	  strPerm = strPerm + jCb3.getSelectedItem().toString();
	  strPerm = strPerm + jCb2.getSelectedItem().toString();
	  strPerm = strPerm + jCb1.getSelectedItem().toString();
	  strPerm = strPerm + jCb0.getSelectedItem().toString();
	  
	  return strPerm;
   }

   /**
    * Forwards to user_dlg, which is set only after initialize returns, so this must not be reached
    * during construction.
    */
   public void FillTable()
   {
	   user_dlg.FillTable();
   }

   /**
    * Opens the modal chooser with the new-user PIN pad text and the current user name;
    * b_onlyUserKeyfileTokens is true for the keyfile mechanisms. setVisible blocks until the
    * chooser closes, then the cancel flag decides the result, and true returned means the OK
    * handler may continue.
    */
   private boolean getUserToken(String title, boolean b_onlyUserKeyfileTokens, boolean b_ActPwdField)
   {
	   ChooseTokenCore TCCdlg = new ChooseTokenCore(admin, this, title , strPPInfoTextFile , GetUserName() , b_onlyUserKeyfileTokens,
			                                        b_ActPwdField);
	   TCCdlg.setLocationRelativeTo(this);
	   TCCdlg.setModal(true);
	   TCCdlg.pack();
	   TCCdlg.setVisible(true);
	   
	   if( b_ChooseTokenCore_Cancel == true )
		   return false;
	   else
		   return true;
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
            	// The RSA card button starts selected and buttonGroup never leaves the group
            	// empty, so exactly one branch below applies and strAuthMech is set afterwards.
            	boolean b_onlyUserKeyfileTokens = false;
            	String strAuthMech = null;

               // Keyfile and card variants of one algorithm share a kind, 5 for ECDSA and 0 for
               // RSA; they differ only in b_onlyUserKeyfileTokens and the mechanism name.
               if (rdbtnKeyfileecdsaSignature.isSelected())
               {
            	kind_of_token = 5;   
               	b_onlyUserKeyfileTokens = true;
               	strAuthMech = "ECDSAfile";
               }
               else if (rdbtnKeyfilersaSignature.isSelected())
               {
            	kind_of_token = 0;
               	b_onlyUserKeyfileTokens = true;
               	strAuthMech = "RSAfile";
               }
               else if (rdbtnSmartcardecdsaSignature.isSelected())
               {
   	            kind_of_token = 5;
               	strAuthMech = "ECDSA";
               }
               else if (rdbtnSmartcardpinPad.isSelected())
               {
   	            kind_of_token = 3;
               	strAuthMech = "RSASC";
               }
               else if (rdbtnSmartcardrsaSignature.isSelected())
               {
            	kind_of_token = 0;
               	strAuthMech = "RSA";
               }
               else if (rdbtnPasswordhmac.isSelected())
               {
            	kind_of_token = 4;
               	strAuthMech = "HMAC";
               }
               

               // An empty name is rejected with a message before any chooser or CSJApi call, and
               // the dialog stays open.
               if( GetUserName().length() < 1 ) {
            	   tools.DisplayInfoMsg(UserAdd.this, "User name must have a minimal length of 1 character!");
            	   return;
               }
               // token based mechanisms need the user token first
               if ((kind_of_token == 0) ||
                   (kind_of_token == 3) ||
            	   (kind_of_token == 5))
               {
	               // Password users skip the chooser. For the other kinds, a cancelled chooser
	               // ends the handler before anything is handed to IniSettings.
	               if (!getUserToken("Choose User Token to Add a New User", b_onlyUserKeyfileTokens, false)) return;
               }
               
               // Mechanism and profile go to IniSettings before the add is attempted, so they are
               // passed on even if the add later fails. The mechanism names match those compared
               // in getJPanelAuthMech.
               IniSettings ini_settings = new IniSettings();
               ini_settings.SetNewUserAuthMech(strAuthMech);
               ini_settings.SetNewUserProfile(jCbProfile.getSelectedItem().toString());
      
               CSAddUser();          
            }
         });
      }
      return jBtOK;
   }

   /**
    * Picks the credential: a freshly prompted password for kind 4, otherwise strUserToken; null
    * ends the call silently. strToken_Pwd is assigned exactly once on each path, so the anonymous
    * worker may capture it.
    */
   public void CSAddUser(){
	   String strToken_Pwd;
	   if (kind_of_token == 4) {
		   strToken_Pwd = GetPassword();
	   } else {
		   strToken_Pwd = strUserToken;
	   }
	   if(strToken_Pwd == null) return;

	   // doInBackground runs the CSJApi call off the event thread. publish(1) before and
	   // publish(0) after are routed through process to tools_thread. done runs on the event
	   // thread and closes the dialog unless the reply contains Error.
	   new SwingWorker<Boolean, Integer>() {
           String strCSReply;
					
           @Override
           protected Boolean doInBackground() throws Exception {
              publish(1);
              // Name and attributes are passed with their lengths, both read again here; the
              // permission string is the eight-digit value from GetStrPerm.
              strCSReply = CSJApi.CSAddUser(GetUserName().length(), GetUserName(), strToken_Pwd, GetStrPerm(), GetAttributes().length(), GetAttributes(), kind_of_token);
              // Waits 200 ms through tools_thread before refreshing the status bar and publishing
              // the stop value.
              tools_thread.Sleep(200);
              tools_thread.setStatusBar();
              publish(0);
              
			  return true;
		}

		// Published values may arrive batched; only the last is forwarded, so if 1 and 0 arrive
		// together only 0 reaches start_stop_ProgBar.
		protected void process(List<Integer> chunks) {
			Integer i = chunks.get(chunks.size()-1);
			tools_thread.start_stop_ProgBar(i);
		};  

		protected void done() {
			// A reply containing Error is shown and the dialog stays open with all inputs, so the
			// user can correct them and press OK again. Any other reply counts as success and
			// disposes the dialog.
			if (strCSReply.indexOf("Error") != -1){
				tools.DisplayErrorMsg(UserAdd.this, strCSReply);
            } else
                dispose();
				           
		}
       }.execute();
   }
   
   /**
    * Runs the same submission as the OK handler's last step; for kinds 0, 3 and 5 it relies on
    * strUserToken being set already.
    */
   public void AddUserWithToken(){
      CSAddUser();	   
   }
   
   private JPanel getJPanelUserName()
   {
       if (jPanelUserName == null)
       {		
          
    	   // The text field fills the panel width, with 8-pixel side insets, inside a titled
    	   // border.
    	   GridBagConstraints gbc_jTxtUserName = new GridBagConstraints();
           gbc_jTxtUserName.fill = GridBagConstraints.HORIZONTAL;
           gbc_jTxtUserName.gridy = 0;
           gbc_jTxtUserName.weightx = 1.0;
           gbc_jTxtUserName.anchor = GridBagConstraints.CENTER;
           gbc_jTxtUserName.insets = new Insets(0, 8, 5, 8);
           gbc_jTxtUserName.gridwidth = 1;
           gbc_jTxtUserName.ipadx = 0;
           gbc_jTxtUserName.weighty = 1.0;
           gbc_jTxtUserName.gridx = 0;
    	  
    	   
           jPanelUserName = new JPanel();
           jPanelUserName.setLayout(new GridBagLayout());
           jPanelUserName.setPreferredSize(new Dimension(500, 52));
         
           jPanelUserName.setBorder(BorderFactory.createTitledBorder(
           BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
           "Name of New User",
           TitledBorder.DEFAULT_JUSTIFICATION,
           TitledBorder.DEFAULT_POSITION,
           null, 
           null));
           
           
           jPanelUserName.add(getJTxtUserName(), gbc_jTxtUserName);
        }
        return jPanelUserName;
      }


   /**
    * This method initializes jTxtUserName
    *
    * @return javax.swing.JTextField
    */
   private JTextField getJTxtUserName() {
      if (jTxtUserName == null)
      {
         jTxtUserName = new JTextField();

         // Same length rule as the attributes field, using Global.max_user_name_len; each typed
         // character must also be accepted by tools.TestNameString. Either check can consume it,
         // and backspace bypasses both.
         jTxtUserName.addKeyListener( new KeyAdapter()
         {
        	 public void keyTyped(KeyEvent e)
        	 {        		 
        		if (e.getKeyChar()=='\b') return;
        		// limit the length of the user name
        		if (jTxtUserName.getText().length() > Global.max_user_name_len-1) 
        		{
        			e.consume();
        		}
        		if (!tools.TestNameString(e.getKeyChar()))
        			e.consume();
        	 }
         });
      }
      return jTxtUserName;
   }
   private JRadioButton getRdbtnSmartcardrsaSignature() {
       if (rdbtnSmartcardrsaSignature == null) {
           rdbtnSmartcardrsaSignature = new JRadioButton("Smartcard (RSA Signature)");
           // Starting selected means one button is always selected, even when no stored mechanism
           // name matches.
           rdbtnSmartcardrsaSignature.setSelected(true);
           buttonGroup.add(rdbtnSmartcardrsaSignature);
           rdbtnSmartcardrsaSignature.setMargin(new Insets(2, 8, 2, 2));
       }
       return rdbtnSmartcardrsaSignature;
   }
   private JRadioButton getRdbtnSmartcardecdsaSignature() {
       if (rdbtnSmartcardecdsaSignature == null) {
           rdbtnSmartcardecdsaSignature = new JRadioButton("Smartcard (ECDSA Signature)");
           buttonGroup.add(rdbtnSmartcardecdsaSignature);
       }
       return rdbtnSmartcardecdsaSignature;
   }
   private JRadioButton getRdbtnKeyfilersaSignature() {
       if (rdbtnKeyfilersaSignature == null) {
           rdbtnKeyfilersaSignature = new JRadioButton("Keyfile (RSA Signature)");
           buttonGroup.add(rdbtnKeyfilersaSignature);
           rdbtnKeyfilersaSignature.setMargin(new Insets(2, 8, 2, 2));
       }
       return rdbtnKeyfilersaSignature;
   }
   private JRadioButton getRdbtnKeyfileecdsaSignature() {
       if (rdbtnKeyfileecdsaSignature == null) {
           rdbtnKeyfileecdsaSignature = new JRadioButton("Keyfile (ECDSA Signature)");
           buttonGroup.add(rdbtnKeyfileecdsaSignature);
       }
       return rdbtnKeyfileecdsaSignature;
   }
   private JRadioButton getRdbtnPasswordhmac() {
       if (rdbtnPasswordhmac == null) {
           rdbtnPasswordhmac = new JRadioButton("Password (HMAC)");
           buttonGroup.add(rdbtnPasswordhmac);
           rdbtnPasswordhmac.setMargin(new Insets(2, 8, 2, 2));
       }
       return rdbtnPasswordhmac;
   }
   private JRadioButton getRdbtnSmartcardpinPad() {
       if (rdbtnSmartcardpinPad == null) {
           rdbtnSmartcardpinPad = new JRadioButton("Smartcard (PIN Pad at CryptoServer)");
           buttonGroup.add(rdbtnSmartcardpinPad);
       }
       return rdbtnSmartcardpinPad;
   }
   private JPanel getJPanelAuthMech() {
       if (jPanelAuthMech == null) {
           jPanelAuthMech = new JPanel();
           jPanelAuthMech.setPreferredSize(new Dimension(700, 520));
           jPanelAuthMech.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Authentication Mechanism", TitledBorder.LEADING, TitledBorder.TOP, null, null));
           // Zero rows with two columns lets GridLayout add rows as needed, so the six buttons
           // form three rows of pairs in adding order.
           jPanelAuthMech.setLayout(new GridLayout(0, 2, 40, 0));
           jPanelAuthMech.add(getRdbtnSmartcardrsaSignature());
           jPanelAuthMech.add(getRdbtnSmartcardecdsaSignature());
           jPanelAuthMech.add(getRdbtnKeyfilersaSignature());
           jPanelAuthMech.add(getRdbtnKeyfileecdsaSignature());
           jPanelAuthMech.add(getRdbtnPasswordhmac());
           jPanelAuthMech.add(getRdbtnSmartcardpinPad());

               // Restores the mechanism from GetNewUserAuthMech by matching the same strings the
               // OK handler stores. An unknown string leaves the RSA card button selected, as set
               // in its getter.
               IniSettings ini_settings = new IniSettings();
               String str = ini_settings.GetNewUserAuthMech();
               if( str != null )
               {
            	 if( str.equals( "RSA") ) rdbtnSmartcardrsaSignature.setSelected(true);
            	 if( str.equals( "RSAfile") ) rdbtnKeyfilersaSignature.setSelected(true);
            	 if( str.equals( "ECDSA") ) rdbtnSmartcardecdsaSignature.setSelected(true);
            	 if( str.equals( "ECDSAfile") ) rdbtnKeyfileecdsaSignature.setSelected(true);
            	 if( str.equals( "HMAC" ) ) rdbtnPasswordhmac.setSelected(true);
            	 if( str.equals( "RSASC" ) ) rdbtnSmartcardpinPad.setSelected(true);
               }
               else rdbtnSmartcardrsaSignature.setSelected(true);
           
       }
       return jPanelAuthMech;
   }
   private JPanel getJPanelGroups() {
       if (jPanelGroups == null) {
           jPanelGroups = new JPanel();
           jPanelGroups.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Group/Role and Permission Level", TitledBorder.LEADING, TitledBorder.TOP, null, null));
           GridBagLayout gbl_jPanelGroups = new GridBagLayout();
           // Four rows of label and combo pairs: the left pair shows groups 7, 6, 5 and 4, the
           // right pair groups 3, 2, 1 and 0. The fifth column and row carry only the minimal
           // weight.
           gbl_jPanelGroups.columnWidths = new int[]{168, 50, 253, 50, 0};
           gbl_jPanelGroups.rowHeights = new int[]{31, 31, 31, 31, 0};
           gbl_jPanelGroups.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
           gbl_jPanelGroups.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
           jPanelGroups.setLayout(gbl_jPanelGroups);
           GridBagConstraints gbc_lblUserManagement = new GridBagConstraints();
           gbc_lblUserManagement.anchor = GridBagConstraints.EAST;
           gbc_lblUserManagement.fill = GridBagConstraints.VERTICAL;
           gbc_lblUserManagement.insets = new Insets(5, 8, 5, 5);
           gbc_lblUserManagement.gridx = 0;
           gbc_lblUserManagement.gridy = 0;
           jPanelGroups.add(getLblUserManagement(), gbc_lblUserManagement);
           GridBagConstraints gbc_jCb7 = new GridBagConstraints();
           gbc_jCb7.fill = GridBagConstraints.BOTH;
           gbc_jCb7.insets = new Insets(5, 0, 5, 5);
           gbc_jCb7.gridx = 1;
           gbc_jCb7.gridy = 0;
           jPanelGroups.add(getJCb7(), gbc_jCb7);
           GridBagConstraints gbc_lblSystemManagement = new GridBagConstraints();
           gbc_lblSystemManagement.anchor = GridBagConstraints.EAST;
           gbc_lblSystemManagement.fill = GridBagConstraints.VERTICAL;
           gbc_lblSystemManagement.insets = new Insets(5, 1, 5, 5);
           gbc_lblSystemManagement.gridx = 2;
           gbc_lblSystemManagement.gridy = 0;
           jPanelGroups.add(getLblSystemManagement(), gbc_lblSystemManagement);
           GridBagConstraints gbc_jCb3 = new GridBagConstraints();
           gbc_jCb3.fill = GridBagConstraints.BOTH;
           gbc_jCb3.insets = new Insets(5, 0, 5, 0);
           gbc_jCb3.gridx = 3;
           gbc_jCb3.gridy = 0;
           jPanelGroups.add(getJCb3(), gbc_jCb3);
           GridBagConstraints gbc_lblSystemManagement_1 = new GridBagConstraints();
           gbc_lblSystemManagement_1.anchor = GridBagConstraints.EAST;
           gbc_lblSystemManagement_1.fill = GridBagConstraints.VERTICAL;
           gbc_lblSystemManagement_1.insets = new Insets(5, 8, 5, 5);
           gbc_lblSystemManagement_1.gridx = 0;
           gbc_lblSystemManagement_1.gridy = 1;
           jPanelGroups.add(getLblSystemManagement_1(), gbc_lblSystemManagement_1);
           GridBagConstraints gbc_jCb6 = new GridBagConstraints();
           gbc_jCb6.fill = GridBagConstraints.BOTH;
           gbc_jCb6.insets = new Insets(5, 0, 5, 5);
           gbc_jCb6.gridx = 1;
           gbc_jCb6.gridy = 1;
           jPanelGroups.add(getJCb6(), gbc_jCb6);
           GridBagConstraints gbc_lblCustomGroup = new GridBagConstraints();
           gbc_lblCustomGroup.anchor = GridBagConstraints.EAST;
           gbc_lblCustomGroup.fill = GridBagConstraints.VERTICAL;
           gbc_lblCustomGroup.insets = new Insets(5, 1, 5, 5);
           gbc_lblCustomGroup.gridx = 2;
           gbc_lblCustomGroup.gridy = 1;
           jPanelGroups.add(getLblCustomGroup(), gbc_lblCustomGroup);
           GridBagConstraints gbc_jCb2 = new GridBagConstraints();
           gbc_jCb2.fill = GridBagConstraints.BOTH;
           gbc_jCb2.insets = new Insets(5, 0, 5, 0);
           gbc_jCb2.gridx = 3;
           gbc_jCb2.gridy = 1;
           jPanelGroups.add(getJCb2(), gbc_jCb2);
           GridBagConstraints gbc_lblNtpManagement = new GridBagConstraints();
           gbc_lblNtpManagement.anchor = GridBagConstraints.EAST;
           gbc_lblNtpManagement.fill = GridBagConstraints.VERTICAL;
           gbc_lblNtpManagement.insets = new Insets(5, 8, 5, 5);
           gbc_lblNtpManagement.gridx = 0;
           gbc_lblNtpManagement.gridy = 2;
           jPanelGroups.add(getLblNtpManagement(), gbc_lblNtpManagement);
           GridBagConstraints gbc_jCb5 = new GridBagConstraints();
           gbc_jCb5.fill = GridBagConstraints.BOTH;
           gbc_jCb5.insets = new Insets(5, 0, 5, 5);
           gbc_jCb5.gridx = 1;
           gbc_jCb5.gridy = 2;
           jPanelGroups.add(getJCb5(), gbc_jCb5);
           GridBagConstraints gbc_lblCustomGroup_1 = new GridBagConstraints();
           gbc_lblCustomGroup_1.anchor = GridBagConstraints.EAST;
           gbc_lblCustomGroup_1.fill = GridBagConstraints.VERTICAL;
           gbc_lblCustomGroup_1.insets = new Insets(5, 1, 5, 5);
           gbc_lblCustomGroup_1.gridx = 2;
           gbc_lblCustomGroup_1.gridy = 2;
           jPanelGroups.add(getLblCustomGroup_1(), gbc_lblCustomGroup_1);
           GridBagConstraints gbc_jCb1 = new GridBagConstraints();
           gbc_jCb1.fill = GridBagConstraints.BOTH;
           gbc_jCb1.insets = new Insets(5, 0, 5, 0);
           gbc_jCb1.gridx = 3;
           gbc_jCb1.gridy = 2;
           jPanelGroups.add(getJCb1(), gbc_jCb1);
           GridBagConstraints gbc_lblCustomGroup_2 = new GridBagConstraints();
           gbc_lblCustomGroup_2.anchor = GridBagConstraints.EAST;
           gbc_lblCustomGroup_2.fill = GridBagConstraints.VERTICAL;
           gbc_lblCustomGroup_2.insets = new Insets(5, 8, 0, 5);
           gbc_lblCustomGroup_2.gridx = 0;
           gbc_lblCustomGroup_2.gridy = 3;
           jPanelGroups.add(getLblCustomGroup_2(), gbc_lblCustomGroup_2);
           GridBagConstraints gbc_jCb4 = new GridBagConstraints();
           gbc_jCb4.fill = GridBagConstraints.HORIZONTAL;
           gbc_jCb4.insets = new Insets(5, 0, 0, 5);
           gbc_jCb4.gridx = 1;
           gbc_jCb4.gridy = 3;
           jPanelGroups.add(getJCb4(), gbc_jCb4);
           GridBagConstraints gbc_lblCustomGroup_3 = new GridBagConstraints();
           gbc_lblCustomGroup_3.anchor = GridBagConstraints.EAST;
           gbc_lblCustomGroup_3.fill = GridBagConstraints.VERTICAL;
           gbc_lblCustomGroup_3.insets = new Insets(5, 1, 0, 5);
           gbc_lblCustomGroup_3.gridx = 2;
           gbc_lblCustomGroup_3.gridy = 3;
           jPanelGroups.add(getLblCustomGroup_3(), gbc_lblCustomGroup_3);
           GridBagConstraints gbc_jCb0 = new GridBagConstraints();
           gbc_jCb0.insets = new Insets(5, 0, 0, 0);
           gbc_jCb0.fill = GridBagConstraints.HORIZONTAL;
           gbc_jCb0.gridx = 3;
           gbc_jCb0.gridy = 3;
           jPanelGroups.add(getJCb0(), gbc_jCb0);

			// Filling happens inside the lazy block, so it runs once and after all eight combos
			// exist.
			setGroupCombos();
       }
       return jPanelGroups;
   }
   private JLabel getLblUserManagement() {
       if (lblUserManagement == null) {
           lblUserManagement = new JLabel("User Manager (Group 7)");
       }
       return lblUserManagement;
   }
   /**
    * jCb7 to jCb0 are created empty here; setGroupCombos fills them once all of them are in the
    * panel.
    */
   private JComboBox getJCb7() {
       if (jCb7 == null) {
           jCb7 = new JComboBox();
       }
       return jCb7;
   }
   private JLabel getLblSystemManagement() {
       if (lblSystemManagement == null) {
           lblSystemManagement = new JLabel("Group 3");
       }
       return lblSystemManagement;
   }
   private JComboBox getJCb3() {
       if (jCb3 == null) {
           jCb3 = new JComboBox();
       }
       return jCb3;
   }
   private JLabel getLblSystemManagement_1() {
       if (lblSystemManagement_1 == null) {
           lblSystemManagement_1 = new JLabel("System Manager (Group 6)");
       }
       return lblSystemManagement_1;
   }
   private JComboBox getJCb6() {
       if (jCb6 == null) {
           jCb6 = new JComboBox();
       }
       return jCb6;
   }
   private JLabel getLblCustomGroup() {
       if (lblCustomGroup == null) {
           lblCustomGroup = new JLabel("Group 2");
       }
       return lblCustomGroup;
   }
   private JComboBox getJCb2() {
       if (jCb2 == null) {
           jCb2 = new JComboBox();
       }
       return jCb2;
   }
   private JLabel getLblNtpManagement() {
       if (lblNtpManagement == null) {
           lblNtpManagement = new JLabel("NTP Manager (Group 5)");
       }
       return lblNtpManagement;
   }
   private JComboBox getJCb5() {
       if (jCb5 == null) {
           jCb5 = new JComboBox();
       }
       return jCb5;
   }
   private JLabel getLblCustomGroup_1() {
       if (lblCustomGroup_1 == null) {
           lblCustomGroup_1 = new JLabel("Group 1");
       }
       return lblCustomGroup_1;
   }
   private JComboBox getJCb1() {
       if (jCb1 == null) {
           jCb1 = new JComboBox();
       }
       return jCb1;
   }
   private JLabel getLblCustomGroup_2() {
       if (lblCustomGroup_2 == null) {
           lblCustomGroup_2 = new JLabel("Group 4");
       }
       return lblCustomGroup_2;
   }
   private JComboBox getJCb4() {
       if (jCb4 == null) {
           jCb4 = new JComboBox();
       }
       return jCb4;
   }
   private JLabel getLblCustomGroup_3() {
       if (lblCustomGroup_3 == null) {
           lblCustomGroup_3 = new JLabel("Cryptographic User (Group 0)");
       }
       return lblCustomGroup_3;
   }
   private JComboBox getJCb0() {
       if (jCb0 == null) {
           jCb0 = new JComboBox();
       }
       return jCb0;
   }
   private JLabel getLblCustomString() {
       if (lblCustomString == null) {
           lblCustomString = new JLabel("Custom String");
       }
       return lblCustomString;
   }
   /**
    * Disabled and not editable, so only the profile listener changes its text; word wrap keeps
    * long descriptions inside the panel width.
    */
   private JTextArea getJtxtUserProfInfo() {
		  if (jtxtUserProfInfo == null) {
			  jtxtUserProfInfo = new JTextArea();
			  jtxtUserProfInfo.setWrapStyleWord(true);
			  jtxtUserProfInfo.setLineWrap(true);
			  jtxtUserProfInfo.setEnabled(false);
			  jtxtUserProfInfo.setEditable(false);
		  }
		  return jtxtUserProfInfo;
	   }
}
