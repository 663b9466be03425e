package csstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Master Backup Key: its shares on smartcards and in .mks files, and the MBKs of a device, behind the CryptoServer Java API (cat.CSJApi).
 * An MBK is a random AES-256 key split into n shares of which m rebuild it: XOR for 2 of 2, else Shamir's scheme over
 * GF(256), byte by byte, share i being the polynomial's value at x = i. The shares wait in the buffers of the host
 * library (generated until written, read until imported). A share file (.mks) is text: its first line
 * "INFO=share ii/nn type=1" carries the algorithm digit 22 characters after the I (MBKRemoteMgmt.CheckKeyType reads
 * it), the share itself is encrypted under the file's password when there is one. The card in each reader (the PIN-pad
 * token :cs2:TYPE:PORT) holds MBK shares by their number, all of one MBK, as if the cards inserted in turn were one;
 * reading a share from it takes the first one not read yet, a backup from it the first one.
 */
public class Mbk {

	/** Share x of n of an MBK, m of which rebuild it */
	static class Share {
		String name;
		String type;		// XOR or MofN
		int m, n, x;
		Date generated;
		String kcv;			// key check value of the MBK
		byte[] data;
	}

	static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	// buffers of the host library: the shares generated and not yet written, the shares read and not yet imported
	static Share[] generated = null;
	static final Map<Integer, Share> read = new TreeMap<Integer, Share>();
	// the MBK shares on the card in each reader, by number
	static final Map<String, TreeMap<Integer, Share>> cards = new HashMap<String, TreeMap<Integer, Share>>();
	// the changes of the MBK PIN of the card in each reader
	static final Map<String, Integer> pinChanges = new HashMap<String, Integer>();

	// ---------------------------------------------------------------- shares

	/** Multiplication in GF(256) (AES polynomial) */
	static int mul(int a, int b) {
		int p = 0;
		for (; b != 0; b >>= 1) {
			if ((b & 1) != 0)
				p ^= a;
			a = (a & 0x80) != 0 ? ((a << 1) ^ 0x11B) : a << 1;
		}
		return p;
	}

	static int inv(int a) {
		int r = 1;
		for (int i = 0; i < 254; i++)
			r = mul(r, a);
		return r;
	}

	/** The n shares of the key, m of which rebuild it (XOR for 2 of 2) */
	static Share[] split(byte[] key, String name, int m, int n, Date generated) throws GeneralSecurityException {
		Share[] shares = new Share[n];
		byte[][] coef = new byte[m][];
		coef[0] = key;
		for (int j = 1; j < m; j++) {
			coef[j] = new byte[key.length];
			KeyFile.random.nextBytes(coef[j]);
		}
		for (int i = 0; i < n; i++) {
			Share s = shares[i] = new Share();
			s.name = name;
			s.type = (m == 2 && n == 2) ? "XOR" : "MofN";
			s.m = m;
			s.n = n;
			s.x = i + 1;
			s.generated = generated;
			s.kcv = kcv(key);
			s.data = new byte[key.length];
			for (int b = 0; b < key.length; b++)
				if (s.type.equals("XOR"))
					s.data[b] = (byte) (i == 0 ? coef[1][b] : key[b] ^ coef[1][b]);
				else
					for (int j = m - 1; j >= 0; j--)	// Horner
						s.data[b] = (byte) (mul(s.data[b] & 0xFF, s.x) ^ (coef[j][b] & 0xFF));
		}
		return shares;
	}

	/** The key rebuilt from the shares (all of one MBK, distinct numbers, at least m) */
	static byte[] combine(List<Share> shares) {
		byte[] key = new byte[shares.get(0).data.length];
		for (int i = 0; i < shares.size(); i++) {
			Share s = shares.get(i);
			int l = 1;	// Lagrange coefficient at 0
			if (s.type.equals("MofN"))
				for (Share t : shares)
					if (t != s)
						l = mul(l, mul(t.x, inv(t.x ^ s.x)));
			for (int b = 0; b < key.length; b++)
				key[b] ^= (byte) mul(s.data[b] & 0xFF, l);
		}
		return key;
	}

	/** Key check value: the first 3 bytes of the key's AES-ECB encryption of zeros */
	static String kcv(byte[] key) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return KeyFile.hex.formatHex(Arrays.copyOf(c.doFinal(new byte[16]), 3));
	}

	/** The text of a share file, the share encrypted under the password when there is one */
	static String format(Share s, String pwd) throws GeneralSecurityException {
		byte[] plain = new byte[s.data.length + 1];
		plain[0] = (byte) s.x;
		System.arraycopy(s.data, 0, plain, 1, s.data.length);
		String share = (pwd == null || pwd.isEmpty()) ? KeyFile.hex.formatHex(plain) : "ENC:" + KeyFile.encrypt(plain, pwd);
		return String.format("INFO=share %02d/%02d type=1\n", s.x, s.n)
				+ "NAME=" + s.name + "\nTYPE=" + s.type + "\nM=" + s.m + "\nN=" + s.n + "\n"
				+ "DATE=" + DATE.format(s.generated) + "\nKCV=" + s.kcv + "\nSHARE=" + share + "\n";
	}

	/** The share in the text of a share file; a wrong password throws, a text of another kind gives null */
	static Share parse(String text, String pwd) throws GeneralSecurityException {
		Share s = new Share();
		String share;
		try {
			s.name = KeyFile.field(text, "NAME");
			s.type = KeyFile.field(text, "TYPE");
			s.m = Integer.parseInt(KeyFile.field(text, "M"));
			s.n = Integer.parseInt(KeyFile.field(text, "N"));
			s.kcv = KeyFile.field(text, "KCV");
			s.generated = DATE.parse(KeyFile.field(text, "DATE"));
			share = KeyFile.field(text, "SHARE");
		} catch (GeneralSecurityException | ParseException | NumberFormatException e) {
			return null;
		}
		byte[] plain = share.startsWith("ENC:") ? KeyFile.decrypt(share.substring(4), pwd == null ? "" : pwd)
				: KeyFile.hex.parseHex(share);
		s.x = plain[0];
		s.data = Arrays.copyOfRange(plain, 1, plain.length);
		return s;
	}

	static String writeFile(Share s, String path, String pwd) {
		try {
			Files.write(Paths.get(path), format(s, pwd).getBytes(StandardCharsets.US_ASCII));
			return "";
		} catch (Exception e) {
			return Device.error("B0870114", "cannot write key share file " + path);
		}
	}

	static Object readFile(String path, String pwd) {
		String text;
		try {
			text = KeyFile.read(path);
		} catch (Exception e) {
			return Device.error("B0870114", "cannot read key share file " + path);
		}
		try {
			Share s = parse(text, pwd);
			return s != null ? s : Device.error("B0870116", "not a key share file: " + path);
		} catch (GeneralSecurityException | RuntimeException e) {
			return Device.error("B0870115", "wrong password for key share file " + path);
		}
	}

	/** The MBK shares on the card in the reader the token names; null if the token names no reader */
	static TreeMap<Integer, Share> card(String token) {
		if (token == null || !token.startsWith(":cs2:"))
			return null;
		TreeMap<Integer, Share> card = cards.get(token);
		if (card == null)
			cards.put(token, card = new TreeMap<Integer, Share>());
		return card;
	}

	/** Stores the share on the card; a share of another MBK replaces the card's MBK record */
	static void put(TreeMap<Integer, Share> card, Share s) {
		if (!card.isEmpty() && !card.firstEntry().getValue().kcv.equals(s.kcv))
			card.clear();
		card.put(s.x, s);
	}

	static String noCard(String token) {
		return Device.error("B0870201", "no smartcard in reader " + token);
	}

	// ---------------------------------------------------------------- natives

	public static String CSMBKChgPIN(String strToken, String strSCPIN, String strSCNewPIN) {
		synchronized (Device.class) {
			TreeMap<Integer, Share> card = card(strToken);
			if (card == null)
				return noCard(strToken);
			Device.print("PIN pad " + strToken + ": insert MBK card\n");
			if (card.isEmpty())
				return Device.error("B0870113", "no MBK share on card");
			Device.print("PIN pad " + strToken + ": enter old PIN\n");
			Device.print("PIN pad " + strToken + ": enter new PIN, then again\n");
			pinChanges.merge(strToken, 1, Integer::sum);
			return "";
		}
	}

	public static String CSMBKSCInfoEx(String strToken, String strCardType) {
		synchronized (Device.class) {
			TreeMap<Integer, Share> card = card(strToken);
			if (card == null)
				return noCard(strToken);
			Device.print("PIN pad " + strToken + ": insert MBK card\n");
			List<String> f = new ArrayList<String>();
			for (Share s : card.values())
				f.addAll(List.of("15", s.name, "256", "AES", "" + s.m, s.x + "/" + s.n, DATE.format(s.generated), s.kcv));
			if (f.isEmpty())
				f.addAll(List.of("---", "---", "---", "---", "---", "---", "---", "---"));
			return String.join(";;", f);
		}
	}

	public static String CSMBKGenKeyRemote(String name, int algorithm, int m, int n, int slot, int directImport) {
		synchronized (Device.class) {
			boolean imp = directImport == 1;
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("02000000");
			if (reply == null) {
				if (name == null || name.isEmpty() || name.length() > 8 || algorithm != 1 || m < 2 || n > 16 || m > n
						|| (imp && (slot < 0 || slot > 255)))
					reply = Device.error("B0870030", "MBK generation failed: invalid parameter");
				else
					try {
						byte[] key = new byte[32];
						KeyFile.random.nextBytes(key);
						Date now = new Date(d.now() / 1000 * 1000);
						generated = split(key, name, m, n, now);
						if (imp) {
							Device.MbkSlot mbk = new Device.MbkSlot();
							mbk.name = name;
							mbk.key = key;
							mbk.type = generated[0].type;
							mbk.m = m;
							mbk.generated = now;
							d.mbks.put(slot, mbk);
						}
						reply = "";
					} catch (GeneralSecurityException e) {
						reply = Device.error("B0870030", "MBK generation failed: " + e.getMessage());
					}
			}
			d.audit(Device.EV_MBK, d.who(), "Generate MBK " + name + " " + m + "/" + n + (imp ? " import slot " + slot : ""),
					Device.rc(reply));
			return reply;
		}
	}

	public static String CSMBKImpKeyRemote(int algorithm, int m, int slot) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("02000000");
			String name = read.isEmpty() ? "-" : read.values().iterator().next().name;
			if (reply == null) {
				// the shares read, by their number
				TreeMap<Integer, Share> distinct = new TreeMap<Integer, Share>();
				boolean foreign = false;
				for (Share s : read.values()) {
					foreign |= !distinct.isEmpty() && !distinct.firstEntry().getValue().kcv.equals(s.kcv);
					distinct.put(s.x, s);
				}
				Share first = distinct.isEmpty() ? null : distinct.firstEntry().getValue();
				if (slot < 0 || slot > 255)
					reply = Device.error("B0870030", "invalid slot " + slot);
				else if (foreign)
					reply = Device.error("B0870033", "key shares of different MBKs");
				else if (first == null || read.size() < m || distinct.size() < first.m)
					reply = Device.error("B0870031", "not enough shares");
				else
					try {
						byte[] key = combine(new ArrayList<Share>(distinct.values()).subList(0, first.m));
						if (!kcv(key).equals(first.kcv))
							reply = Device.error("B0870034", "MBK check value mismatch");
						else {
							Device.MbkSlot mbk = new Device.MbkSlot();
							mbk.name = first.name;
							mbk.key = key;
							mbk.type = first.type;
							mbk.m = first.m;
							mbk.generated = first.generated;
							d.mbks.put(slot, mbk);
							reply = "";
						}
					} catch (GeneralSecurityException e) {
						reply = Device.error("B0870034", "MBK check failed: " + e.getMessage());
					}
			}
			d.audit(Device.EV_MBK, d.who(), "Import MBK " + name + " slot " + slot, Device.rc(reply));
			return reply;
		}
	}

	public static String CSMBKWriteSCShare(String strToken, String strDispText, String strPIN, int algorithm, int i, int n) {
		synchronized (Device.class) {
			TreeMap<Integer, Share> card = card(strToken);
			if (card == null)
				return noCard(strToken);
			if (generated == null || i < 1 || i > generated.length)
				return Device.error("B0870112", "smartcard write failed: no key share " + i + " generated");
			Device.print("PIN pad " + strToken + ": " + strDispText + "\n");
			Device.print("PIN pad " + strToken + ": enter PIN\n");
			put(card, generated[i - 1]);
			return "";
		}
	}

	public static String CSMBKReadSCShare(String strToken, String strDispText, String strPIN, int algorithm, int i) {
		synchronized (Device.class) {
			// the card's first share not read yet
			TreeMap<Integer, Share> card = card(strToken);
			if (card == null)
				return noCard(strToken);
			Device.print("PIN pad " + strToken + ": " + strDispText + "\n");
			if (i == 1)
				read.clear();
			for (Share s : card.values())
				if (!read.containsValue(s)) {
					Device.print("PIN pad " + strToken + ": enter PIN\n");
					read.put(i, s);
					return "";
				}
			return Device.error("B0870113", "no MBK share on card" + (card.isEmpty() ? "" : " that is not read yet"));
		}
	}

	public static String CSMBKWriteFileShare(String strFileName, String strPwd, int i, int n) {
		synchronized (Device.class) {
			if (generated == null || i < 1 || i > generated.length)
				return Device.error("B0870112", "no key share " + i + " generated");
			return writeFile(generated[i - 1], strFileName, strPwd);
		}
	}

	public static String CSMBKReadFileShare(String strFileName, String strPwd, int i, int m) {
		synchronized (Device.class) {
			Object s = readFile(strFileName, strPwd);
			if (s instanceof String)
				return (String) s;
			if (i == 1)
				read.clear();
			read.put(i, (Share) s);
			return "";
		}
	}

	public static String CSMBKShareBackup(int sourceType, String strSource, String strSourcePwd, String strSourcePIN, int sourceKeyType, int destType, String strDest, String strDestPwd, String strDestPIN, String strDispText) {
		synchronized (Device.class) {
			// types 0 card, 1 file; from a card the first share on it
			Share s;
			if (sourceType == 0) {
				TreeMap<Integer, Share> card = card(strSource);
				if (card == null)
					return noCard(strSource);
				Device.print("PIN pad " + strSource + ": insert source card, enter PIN\n");
				if (card.isEmpty())
					return Device.error("FFFFFFFF", "no MBK share on smartcard");
				s = card.firstEntry().getValue();
			} else {
				Object o = readFile(strSource, strSourcePwd);
				if (o instanceof String)
					return (String) o;
				s = (Share) o;
			}
			if (destType == 1)
				return writeFile(s, strDest, strDestPwd);
			TreeMap<Integer, Share> card = card(strDest);
			if (card == null)
				return noCard(strDest);
			Device.print("PIN pad " + strDest + ": insert destination card, enter PIN\n");
			put(card, s);
			return "";
		}
	}

	public static String CSMBKListKeys() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			List<String> f = new ArrayList<String>();
			try {
				for (Map.Entry<Integer, Device.MbkSlot> e : d.mbks.entrySet()) {
					Device.MbkSlot mbk = e.getValue();
					f.addAll(List.of("" + e.getKey(), mbk.name, "" + mbk.key.length * 8, "AES", mbk.type, "" + mbk.m,
							DATE.format(mbk.generated), kcv(mbk.key)));
				}
			} catch (GeneralSecurityException e) {
				return Device.error("B0870001", "MBK list failed: " + e.getMessage());
			}
			if (f.isEmpty())
				f.addAll(List.of("---", "---", "---", "---", "---", "---", "---", "---"));
			return String.join(";;", f);
		}
	}

	public static String CSMBKKillStructures() {
		synchronized (Device.class) {
			generated = null;
			read.clear();
			return "";
		}
	}
}
