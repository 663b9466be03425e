package cat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class About extends JDialog {
	private final JPanel contentPanel = new JPanel();
	CSJApi api = new CSJApi();
	String strGUISerialNo;
	final String URL = "http://www.icons.example/crystal/";
	String strLink = "see: " + URL;

	/**
	 * Create the dialog.
	 */
	
	
	
	public About(CAT caller, String serno) {
		// Passing the caller makes the main window the owner, so the dialog stays tied to that
		// window.
		super(caller);

		// The serial number passed in is shown as the version, so the caller controls what version
		// text appears.
		String message = "\r\n" + 
                 "CryptoServer Administration Tool (CAT)" + "\r\n" +
                 "Version " + serno + "\r\n\r\n" +
		         "© Copyright 2020 " + "\r\n" +
                 "Example Software Ltd." + "\r\n" +
                 "All rights reserved.";
		this.strGUISerialNo = serno;

		setTitle("About CryptoServer Administration Tool (CAT)");
		setBounds(100, 100, 525, 627);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0, 0 };
		// Rows 0 to 3 hold, in order, the logo, the text block, the icon licence label and the
		// link pane. Only row 3 has weight, so it takes up any extra height.
		gbl_contentPanel.rowHeights = new int[] { 284, 112, -14, 36, -14 };
		gbl_contentPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);

		{
			JLabel logoLabel = new JLabel("");

			// The leading slash resolves the image from the classpath root rather than from this
			// class's package.
			logoLabel.setIcon(new ImageIcon(About.class
					.getResource("/CryptoServer_gross.jpg")));
			GridBagConstraints gbc_logoLabel = new GridBagConstraints();
			gbc_logoLabel.anchor = GridBagConstraints.NORTHWEST;
			gbc_logoLabel.insets = new Insets(0, 0, 5, 0);
			gbc_logoLabel.gridx = 0;
			gbc_logoLabel.gridy = 0;
			contentPanel.add(logoLabel, gbc_logoLabel);
		}

		{
			JTextArea txtCat = new JTextArea();
			txtCat.setAlignmentY(Component.TOP_ALIGNMENT);
			// A non-opaque, non-editable text area lets the multi-line message show as plain text
			// on the dialog background.
			txtCat.setOpaque(false);
			txtCat.setFont(new Font("Tahoma", Font.PLAIN, 11));
			txtCat.setEditable(false);
			txtCat.setText(message);
			GridBagConstraints gbc_txtCat = new GridBagConstraints();
			gbc_txtCat.anchor = GridBagConstraints.NORTH;
			gbc_txtCat.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtCat.gridx = 0;
			gbc_txtCat.gridy = 1;
			contentPanel.add(txtCat, gbc_txtCat);
		}

		// An HTML editor pane is used because a plain label cannot raise hyperlink events.
		final JEditorPane Editor1 = new JEditorPane (new HTMLEditorKit ().getContentType (), "");        

		Editor1.setBorder (null);
		Editor1.setContentType ( "text/html" );
		Editor1.setFont(new Font("Tahoma",Font.PLAIN,11));
		Editor1.setText ( "\r\n<body>\n <a href=\"" + URL + "\">" + URL + "</a>" );
		Editor1.setEditable (false);
		Editor1.setOpaque (false);

		Editor1.addHyperlinkListener (new HyperlinkListener() {
			public void hyperlinkUpdate( HyperlinkEvent e )
			{
				// Only clicks produce ACTIVATED events, so hovering does nothing. The desktop
				// support check avoids calling the browser on platforms that have none.
				if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported())
				{
					try {
						// The fixed URL constant is opened rather than the event's own URL, and
						// both point to the same address.
						Desktop.getDesktop().browse(new URI(URL));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}

		} );

		JLabel lblIcons = new JLabel("The Crystal SVG icons used in this program are released under the LGPL license.");
		GridBagConstraints gbc_lblIcons = new GridBagConstraints();
		gbc_lblIcons.anchor = GridBagConstraints.WEST;
		gbc_lblIcons.gridx = 0;
		gbc_lblIcons.gridy = 2;
		contentPanel.add(lblIcons, gbc_lblIcons);

		GridBagConstraints gbc_Editor1 = new GridBagConstraints();
		gbc_Editor1.anchor = GridBagConstraints.NORTH;
		gbc_Editor1.fill = GridBagConstraints.HORIZONTAL;
		gbc_Editor1.gridx = 0;
		gbc_Editor1.gridy = 3;
		contentPanel.add(Editor1, gbc_Editor1);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setAlignmentX(0.5f);
				okButton.setHorizontalTextPosition(SwingConstants.CENTER);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Making OK the default button lets Enter close the dialog from anywhere in it.
				getRootPane().setDefaultButton(okButton);
			}
		}

		ActionListener escListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Escape only hides the dialog without disposing of it, unlike OK and the close
				// box.
				setVisible(false);
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		contentPanel.registerKeyboardAction(escListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowAdapter (){
			public void windowClosing (WindowEvent e)
			{
				dispose();
			}
		});
	}
}
