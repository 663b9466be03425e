/*
 * Builds a dialog that gathers a diagnostic report into a read-only text area and lets the user
 * save it as a text file. The constructor lays out the label, text area and buttons, then calls
 * setInformation, which appends local facts directly and hands each remote query to the shared
 * tools_thread by method name, pausing between requests. Each named public method appends a
 * heading, calls a CSJApi function, keeps the reply in strCSReply and appends it. formatMBKInfo
 * and formatListUser turn ";;"-separated replies into readable text, and Save normalizes line
 * endings before writing the text through tools.
 */
package cat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class Diagnostics extends JDialog
{

	Tools tools = new Tools();
	/**
	 * Static, so every Diagnostics instance shares this one object and passes it each queued
	 * method name.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	IniSettings ini = new IniSettings();
	JTextArea jtxtArea;
	CAT admin;
	/**
	 * Holds only the latest reply; each query method overwrites it, so its value belongs to
	 * whichever method set it last.
	 */
	String strCSReply;
	/**
	 * Passed to tools_thread.Sleep between the queued queries in setInformation.
	 */
	final int waittime = 150;

	private static final long serialVersionUID = 1L;
	private final JPanel jContentPane = new JPanel();

	/**
	 * Create the dialog.
	 */
	public Diagnostics(CAT admin)
	{
		super(admin);
		Dimension aktSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses 950x800 only when the screen exceeds it in both dimensions; otherwise it takes the
		// full screen width and the height minus 60, so a 1280x720 screen gives 1280x660.
		if (aktSize.width > 950 && aktSize.height > 800)
		{
			this.setPreferredSize (new Dimension (950, 800));
		}
		else this.setPreferredSize (new Dimension (aktSize.width, aktSize.height-60));
		this.admin = admin;
		setTitle("Save Diagnostics");
		setBounds(100, 100, 948, 794);
		getContentPane().setLayout(new BorderLayout());
		{ jContentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(jContentPane, BorderLayout.CENTER);
		}
		GridBagLayout gbl_jContentPane = new GridBagLayout();
		gbl_jContentPane.columnWidths = new int[]{0, 0};
		gbl_jContentPane.rowHeights = new int[]{0, 0, 0};
		gbl_jContentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// Only row 1, the scroll pane, has weight, so extra height goes to the text area while the
		// label row keeps its natural height.
		gbl_jContentPane.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		jContentPane.setLayout(gbl_jContentPane);
		{
			JLabel lblDiag = new JLabel("Diagnostic Information:");
			GridBagConstraints gbc_lblDiag = new GridBagConstraints();
			gbc_lblDiag.anchor = GridBagConstraints.WEST;
			gbc_lblDiag.insets = new Insets(8, 8, 5, 0);
			gbc_lblDiag.gridx = 0;
			gbc_lblDiag.gridy = 0;
			jContentPane.add(lblDiag, gbc_lblDiag);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 1;
			jContentPane.add(scrollPane, gbc_scrollPane);
			{
				jtxtArea = new JTextArea();
				scrollPane.setViewportView(jtxtArea);
				// The monospaced font keeps the fixed-width columns from formatListUser lined up.
				jtxtArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
				jtxtArea.setEditable(false);
			}
		}

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			JButton okButton = new JButton("Save...");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String Diaginformation = jtxtArea.getText();
					// Offers the stored diagnostic path and the current device as defaults; the
					// ini path is updated only after the overwrite check passes, so a declined
					// overwrite keeps the old default.
					String strFilePath = tools.ShowSaveDlgExt(Diagnostics.this, "CryptoServer Diagnostic File",
									ini.GetDiagFilePath(),ini.GetCSCurrentDevice(),".txt","Diagnostic File (*.txt)");
					if (strFilePath == "") return;
					if (tools.FileOverwrite(Diagnostics.this,strFilePath))
					{
						ini.SetDiagFilePath(strFilePath);
						//normalize line endings to cr+lf for notepad compatibility
						Diaginformation = Diaginformation.replaceAll("\r","");
						Diaginformation = Diaginformation.replaceAll("\n","\r\n");

						tools.WriteBackupEntry(strFilePath, Diaginformation);
					}
				}
			});
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Enter in the dialog triggers Save.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { Diagnostics.this.dispose();}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}

		ActionListener escListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Escape only hides the dialog, while Cancel and the window close button dispose
				// it.
				Diagnostics.this.setVisible(false);
			}
		};

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		jContentPane.registerKeyboardAction(escListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				Diagnostics.this.dispose();
			}
		});

		// Must come last: every step appends to jtxtArea, which is only assigned above.
		setInformation();

	}

	private void setInformation()
	{
		// Time, version and device are appended directly; the later steps are queued on
		// tools_thread by method name, with a pause of waittime before each request after the
		// first.
		getSystemDateTime();
		getCATVersion();
		getCurrentDevice();
		getState();
		tools_thread.Sleep(waittime);
		getBootLog();
		tools_thread.Sleep(waittime);
		getGetInfo();
		tools_thread.Sleep(waittime);
		getGetBatteryState();
		tools_thread.Sleep(waittime);
		getListFiles();
		tools_thread.Sleep(waittime);
		getListModules();
		tools_thread.Sleep(waittime);
		getListUsers();
		tools_thread.Sleep(waittime);
		getGetTime();
		tools_thread.Sleep(waittime);
		getMBKInfo();
	}

	private void getSystemDateTime()
	{
		String DateTime = tools.GetDateTime();
		jtxtArea.append(DateTime + "\r\n\r\n");
	}

	private void getCurrentDevice()
	{
		jtxtArea.append("CryptoServer: " + ini.GetCSCurrentDevice() + "\r\n\r\n");
	}

	private void getCATVersion()
	{
		jtxtArea.append("CAT Version: " + admin.strGUISerialNo + "\r\n\r\n");
	}

	private void getState()
	{
		// The string names a public method of this class; tools_thread receives this object plus
		// that name, so a renamed method needs its string renamed too.
		tools_thread.SetMethodForThread(this, "getCSGetState");
	}

	public void getCSGetState() {
		jtxtArea.append("\r\n--- Get State ---\r\n");
		strCSReply = CSJApi.CSGetState();
		jtxtArea.append(strCSReply);
	}

	public void getBootLog() {
		tools_thread.SetMethodForThread(this, "getCSGetBootLog");
	}

	public void getCSGetBootLog() {
		jtxtArea.append("\r\n\r\n--- Get Boot Log ---");
		strCSReply = CSJApi.CSGetBootLog();
		jtxtArea.append(strCSReply);
	}

	public void getGetInfo() {
		tools_thread.SetMethodForThread(this, "getCSGetInfo");
	}

	public void getCSGetInfo() {
		jtxtArea.append("\r\n\r\n--- Get Info ---\r\n");
		strCSReply = CSJApi.CSGetInfo();
		jtxtArea.append (strCSReply);
	}

	public void getGetBatteryState() {
		tools_thread.SetMethodForThread(this, "getCSGetBatteryState");
	}

	public void getCSGetBatteryState() {
		jtxtArea.append("\r\n\r\n--- CryptoServer Battery State ---\r\n");
		strCSReply = CSJApi.CSGetBattStateEx();
		// Any reply containing "Error" anywhere is replaced by a fixed message.
		if (strCSReply.indexOf("Error") != -1)
		{
			strCSReply = "Battery State unknown";
		}
		jtxtArea.append(strCSReply);
	}

	public void getListFiles() {
		tools_thread.SetMethodForThread(this, "getCSListFiles");
	}

	public void getCSListFiles() {
		jtxtArea.append("\r\n\r\n--- List All Files ---\r\n");
		strCSReply = CSJApi.CSListFiles();
		jtxtArea.append(strCSReply);
	}

	public void getListModules() {
		tools_thread.SetMethodForThread(this, "getCSListModules");
	}

	public void getCSListModules() {
		jtxtArea.append("\r\n--- List Modules ---\r\n");
		strCSReply = CSJApi.CSListModulesActive();
		jtxtArea.append(strCSReply);
	}

	public void getListUsers() {
		tools_thread.SetMethodForThread(this, "getCSListUsers");
	}

	public void getCSListUsers() {
		jtxtArea.append("\r\n\r\n--- List Users ---\r\n");
		// The user list comes back as bytes and is converted to a string before formatting.
		byte[] bytResult = CSJApi.CSListUser();
		strCSReply = tools.convertByteToString(bytResult);
		strCSReply = formatListUser(strCSReply);
		jtxtArea.append(strCSReply);
	}

	public void getGetAlarmLog() {
		tools_thread.SetMethodForThread(this, "getCSGetAlarmLog");
	}

	public void getGetTime() {
		tools_thread.SetMethodForThread(this, "getCSGetTime");
	}

	public void getCSGetTime() {
		jtxtArea.append("\r\n\r\n--- CryptoServer Date/Time ---\r\n");
		strCSReply = CSJApi.CSGetTime();
		jtxtArea.append(strCSReply);
	}

	private void getMBKInfo() {
		tools_thread.SetMethodForThread(this, "getCSMBKInfo");
	}

	public void getCSMBKInfo() {
		strCSReply = CSJApi.CSMBKListKeys();
		// Only a reply that begins with "Error" is dropped here, and then nothing is appended at
		// all, which is why the heading follows the check.
		if (strCSReply.indexOf("Error") == 0) return;
		jtxtArea.append("\r\n\r\n--- MBK Info ---");
		String strMBKInfo = formatMBKInfo(strCSReply);
		jtxtArea.append(strMBKInfo);
	}

	private String formatMBKInfo(String strReply)
	{
		String strSlot = "";
		String strName = "";
		String strLen = "";
		String strAlgo = "";
		String strType = "";
		String strK = "";
		String strGenDate = "";
		String strKCV = "";
		String strMBKInfo = "";

		// each key entry consists of 8 fields
		String[] strSplitArray = strReply.split(";;");
		// Integer division drops an incomplete trailing entry: 17 fields give 2 slots and the 17th
		// is ignored; an empty reply splits into one empty field, giving 0 slots and an empty
		// result.
		int nSlots = strSplitArray.length / 8;

		int a0 = 0;
		for (int x=0; x<nSlots; x++)
		{
			strSlot = strSplitArray[a0 + 0];
			strName = strSplitArray[a0 + 1];
			strLen = strSplitArray[a0 + 2];
			strAlgo = strSplitArray[a0 + 3];
			strType = strSplitArray[a0 + 4];
			strK = strSplitArray[a0 + 5];
			strGenDate = strSplitArray[a0 + 6];
			strKCV = strSplitArray[a0 + 7];

			strMBKInfo += "\r\nSlot: " + strSlot
							+ "\r\nName: " + strName
							+ "\r\nLength: " + strLen
							+ "\r\nAlgorithm: " + strAlgo
							+ "\r\nType: " + strType
							+ "\r\nK: " + strK
							+ "\r\nGeneration Date: " + strGenDate
							+ "\r\nKeyCheck Value: " + strKCV + "\r\n";
			// Moves a0 to the first field of the next entry.
			a0 += 8;
		}
		return strMBKInfo;
	}

	private String formatListUser(String strReply)
	{
		String strUser = "";
		String strGroup = "";
		String strAttr = "";
		String strRemark = "";
		String strResult = "";

		// each user entry consists of 5 fields
		String[] strSplitArray = strReply.split(";;");
		// For example, 10 fields give 2 rows and 12 fields still give 2, ignoring the last two.
		int nCount = strSplitArray.length / 5;
		int a = 0;
		for (int x=0; x<nCount; x++)
		{
			strUser = strSplitArray[a + 0];
			strGroup = strSplitArray[a + 1];
			strAttr = strSplitArray[a + 2];
			// The fourth field of each entry is not printed; the remark is the fifth.
			strRemark = strSplitArray[a + 4];
			// Pads each value to a fixed width so the columns line up; String.format does not
			// truncate, so a longer value shifts the later columns of that row.
			strResult += String.format("%-35s", strUser)
							+ String.format("%-14s", strGroup)
							+ String.format("%-22s", strAttr)
							+ String.format("%-30s", strRemark)
							+ "\r\n";
			a += 5;
		}
		return strResult;
	}
}
