/*
 * Shows a dialog with two password fields and returns the entered password through getPassword
 * only when both entries match. Each field's key listener caps input at max_pwd_len characters,
 * taken from Global.max_std_password_len when the dialog is built. OK compares the fields through
 * readPassword and closes only on a match. Cancel, Escape and the window close button all leave
 * password null, so null tells the caller that no password was accepted.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class Password extends JDialog {
  Tools   tools = new Tools();
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPasswordField jpwdField1;
	private JPasswordField jpwdField2;
	/**
	 * Result read by getPassword; stays null until OK succeeds and is reset to null on every
	 * cancel path.
	 */
	private String password = null;
	/**
	 * Upper bound on characters per field, fixed at construction.
	 */
	int max_pwd_len;
	
	public Password(UserAdd user_add, String TitleBar) { 
    super(user_add);
    max_pwd_len = Global.max_std_password_len;
		
		getContentPane().setPreferredSize(new Dimension(450, 150));
		setPreferredSize(new Dimension(450, 150));
		setTitle(TitleBar);
		setBounds(100, 100, 450, 161);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setPreferredSize(new Dimension(450, 150));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{0, 0, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0};
		// Column 1 takes all extra width, so the password fields stretch with the dialog while the
		// labels keep their size.
		gbl_contentPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblPassword = new JLabel("Password");
			GridBagConstraints gbc_lblPassword = new GridBagConstraints();
			gbc_lblPassword.anchor = GridBagConstraints.EAST;
			gbc_lblPassword.insets = new Insets(8, 8, 5, 5);
			gbc_lblPassword.gridx = 0;
			gbc_lblPassword.gridy = 0;
			contentPanel.add(lblPassword, gbc_lblPassword);
		}
		{
			jpwdField1 = new JPasswordField();
		    jpwdField1.addKeyListener (new java.awt.event.KeyAdapter () {  
		        public void keyTyped (KeyEvent evt) { 
		         
		        /*
		         * Backspace
		         */
		        if (evt.getKeyChar () == '\b') {
		          // Backspace is always let through so a full field can still be edited.
		          return;
		        }
		   
		        // Worked example: with max_pwd_len 8 and 8 characters already typed, 8 > 7
		        // consumes the key, so 8 is the most that can be typed; the check runs before the
		        // new character is inserted.
		        if (jpwdField1.getPassword().length > max_pwd_len - 1) {
		          evt.consume ();
		        }
		      }
		      });

			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.insets = new Insets(8, 0, 5, 8);
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 1;
			gbc_textField.gridy = 0;
			contentPanel.add(jpwdField1, gbc_textField);
		}
		{
			JLabel lblConfirmPassword = new JLabel("Confirm Password");
			GridBagConstraints gbc_lblConfirmPassword = new GridBagConstraints();
			gbc_lblConfirmPassword.anchor = GridBagConstraints.EAST;
			gbc_lblConfirmPassword.insets = new Insets(0, 8, 0, 5);
			gbc_lblConfirmPassword.gridx = 0;
			gbc_lblConfirmPassword.gridy = 1;
			contentPanel.add(lblConfirmPassword, gbc_lblConfirmPassword);
		}
		{
			jpwdField2 = new JPasswordField();
	    jpwdField2.addKeyListener (new java.awt.event.KeyAdapter () {  
	        public void keyTyped (KeyEvent evt) { 
	         
	        /*
	         * Backspace
	         */
	        if (evt.getKeyChar () == '\b') {
	          return;
	        }
	 
	        // Same cap as the first field, so both entries have the same maximum length.
	        if (jpwdField2.getPassword().length > max_pwd_len - 1) {
	          evt.consume ();
	        }
	      }
	      });

			GridBagConstraints gbc_pwdFieldConfirm = new GridBagConstraints();
			gbc_pwdFieldConfirm.insets = new Insets(0, 0, 0, 8);
			gbc_pwdFieldConfirm.fill = GridBagConstraints.HORIZONTAL;
			gbc_pwdFieldConfirm.gridx = 1;
			gbc_pwdFieldConfirm.gridy = 1;
			contentPanel.add(jpwdField2, gbc_pwdFieldConfirm);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(ActionEvent e) {
						password = readPassword();
						// A mismatch has already been reported by readPassword; returning here
						// keeps the dialog open so the user can retype.
						if (password == null) return;
						dispose();
	        }
	      });
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the default button, OK is triggered by Enter in either field.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(ActionEvent e) {
					password = null;
				dispose();
			}
		});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
				
				///  registration of a keyboardstroke for the closing of the dialog
        ActionListener escAction = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            password = null;
            // Escape hides rather than disposes, but still clears password as Cancel does.
            setVisible(false);
          }
        };
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        contentPanel.registerKeyboardAction(escAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        ///
			}
		}
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window counts as Cancel.
        password = null;
        dispose();
      }
    });

	}
	
	/**
	 * Builds Strings from both char arrays and compares them with compareTo; on equality it
	 * returns the first entry, otherwise it shows an error and returns null. Two empty fields
	 * count as equal and yield an empty string, not null.
	 */
	private String readPassword() {
		String strPassword =  new String(jpwdField1.getPassword());
		if (strPassword.compareTo(new String(jpwdField2.getPassword())) != 0) {
		  tools.DisplayErrorMsg(this, "The passwords are unequal.");
		  return null;
		}
		return strPassword;
	}
	
	 /**
   *
   * @return String - password
   */
  public String getPassword() {
    // Null after Cancel, Escape or a window close, and while no matching pair has been confirmed.
    return password;
  }
}
