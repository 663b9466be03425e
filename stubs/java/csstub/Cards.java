package csstub;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the PIN pads and the smartcards in their readers, behind the CryptoServer Java API (cat.CSJApi).
 * A PIN-pad token ":cs2:TYPE:PORT" names a reader at the host; the card in each reader is kept in memory, a new
 * reader holds an empty card. Operations that ask for several cards in turn act on the card in the reader. Each step
 * the pad would show goes to the console; the person at the pad is taken to enter the right PIN.
 * Card versions: readers of the old pad types (token type "cp8": Bull CP8, XIRING CP8, Ingenico Safepad) hold
 * JC11 cards (version 1.1), which cannot generate keys on the card (B906A00B); all other readers hold JC20 cards.
 * The CryptoServer's own PIN pad (CSSMLoginRSASC, "RSA Smartcard" users): the card last used in a host reader is the
 * one inserted there.
 */
public class Cards {

	/** The XOR backup shares of a user key: share1 ^ share2 is the private key's PKCS#8 encoding */
	static class Backup {
		String publicKey;	// KeyFile.encode of the public key
		String keyInfo;
		int size;
		byte[] share1, share2;
	}

	/** A smartcard */
	static class Card {
		final String serial;
		KeyPair key;		// the user key, null if none
		String keyInfo;
		Backup rsa, ec;		// the backup shares, null if none
		int pinChanges = 0;

		Card(String serial) {
			this.serial = serial;
		}
	}

	static final Map<String, Card> readers = new HashMap<String, Card>();	// token -> card in that reader
	static Card last = null;	// the card last used in a host reader
	static int cards = 0;

	/** The card in the reader the token names, null if the token names no PIN pad */
	static Card card(String token) {
		if (token == null || !token.matches(":cs2:[^:]+:.+"))
			return null;
		Card c = readers.get(token);
		if (c == null) {
			cards++;
			c = new Card(String.format("%s-%06d", token.startsWith(":cs2:cp8:") ? "JC11" : "JC20", 4700 + cards));
			readers.put(token, c);
		}
		last = c;
		return c;
	}

	/** Shows a step of the PIN pad on the console */
	static void pad(String token, String step) {
		Device.print("PIN pad " + token + ": " + step + "\n");
	}

	static String noPad(String token) {
		return Device.error("B9060002", "no PIN pad at " + token);
	}

	/** Shows the steps of inserting a card and entering its PIN */
	static void insert(String token, String which, Card c) {
		pad(token, "insert " + which);
		pad(token, "enter PIN of smartcard " + c.serial + " ... ok");
	}

	static String describe(KeyPair kp) {
		return kp.getPublic() instanceof ECKey ? "EC " + KeyFile.CURVE : "RSA " + size(kp);
	}

	static int size(KeyPair kp) {
		return kp.getPublic() instanceof RSAKey ? ((RSAKey) kp.getPublic()).getModulus().bitLength() : 256;
	}

	/** Writes a fresh XOR split of the key's private part */
	static Backup split(KeyPair kp, String keyInfo) {
		Backup b = new Backup();
		b.publicKey = KeyFile.encode(kp.getPublic());
		b.keyInfo = keyInfo;
		b.size = size(kp);
		byte[] prv = kp.getPrivate().getEncoded();
		b.share1 = new byte[prv.length];
		KeyFile.random.nextBytes(b.share1);
		b.share2 = new byte[prv.length];
		for (int i = 0; i < prv.length; i++)
			b.share2[i] = (byte) (prv[i] ^ b.share1[i]);
		return b;
	}

	/** Rebuilds the key from the XOR shares of the card (type "RSA" or "EC") and writes it as the card's user key */
	static String restore(String token, String type) {
		Card c = card(token);
		if (c == null)
			return noPad(token);
		Backup b = type.equals("EC") ? c.ec : c.rsa;
		insert(token, "first backup smartcard", c);
		if (b == null)
			return Device.error("B906A005", "no " + type + " backup share on card " + c.serial);
		insert(token, "second backup smartcard", c);
		byte[] prv = new byte[b.share1.length];
		for (int i = 0; i < prv.length; i++)
			prv[i] = (byte) (b.share1[i] ^ b.share2[i]);
		KeyPair kp;
		try {
			PublicKey pub = KeyFile.decode(b.publicKey);
			kp = new KeyPair(pub, KeyFactory.getInstance(type).generatePrivate(new PKCS8EncodedKeySpec(prv)));
		} catch (GeneralSecurityException e) {
			kp = null;
		}
		if (kp == null || !KeyFile.proves(kp.getPrivate(), kp.getPublic()))
			return Device.error("B906A006", "backup shares do not belong to the same key");
		insert(token, "target smartcard for the user key", c);
		c.key = kp;
		c.keyInfo = b.keyInfo;
		pad(token, type + " key '" + b.keyInfo + "' restored --- Ready ---");
		return "";
	}

	/** The user key on the card in the reader the PIN-pad token names, null if the card holds none */
	static KeyPair userKey(String token) {
		synchronized (Device.class) {
			Card c = card(token);
			if (c == null)
				return null;
			insert(token, "smartcard of the user", c);
			return c.key;
		}
	}

	// ---------------------------------------------------------------- natives

	public static String CSKeyToSC(String strKeyFileName, String strPwd, String strToken, int keyType) {
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			KeyPair kp;
			try {
				String text = KeyFile.read(strKeyFileName);
				kp = new KeyPair(KeyFile.publicKey(text), KeyFile.privateKey(text, strPwd));
			} catch (IOException e) {
				return Device.error("B0830041", "cannot read keyfile " + strKeyFileName);
			} catch (GeneralSecurityException e) {
				return Device.error("B0830044", "wrong password for keyfile " + strKeyFileName);
			}
			insert(strToken, "smartcard", c);
			c.key = kp;
			c.keyInfo = new File(strKeyFileName).getName().replaceFirst("\\.key$", "");
			pad(strToken, "key of " + strKeyFileName + " stored --- Ready ---");
			return "";
		}
	}

	public static String CSGenAdminSmartCard(String strToken, int keyType, int keylength, String strCardLabel, int numberOfBackups) {
		// (token, key type 1 RSA / 2 EC, key size, Key-Info, number of backups)
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			if (strCardLabel == null || strCardLabel.isEmpty() || strCardLabel.length() > 64)
				return Device.error("B906A003", "Key-Info must have 1 to 64 characters");
			KeyPair kp;
			try {
				kp = KeyFile.generate(keyType, keylength);
			} catch (Exception e) {
				return Device.error("B906A002", "invalid key size " + keylength);
			}
			insert(strToken, "smartcard", c);
			c.key = kp;
			c.keyInfo = strCardLabel;
			pad(strToken, describe(kp) + " key '" + strCardLabel + "' generated");
			// Every backup goes to the same card here, so only the shares of the last backup
			// remain. At a real pad each backup is written to the cards inserted for it.
			for (int n = 1; n <= numberOfBackups; n++) {
				Backup b = split(kp, strCardLabel);
				insert(strToken, "backup smartcard for XOR share 1 of backup " + n, c);
				insert(strToken, "backup smartcard for XOR share 2 of backup " + n, c);
				if (keyType == 2)
					c.ec = b;
				else
					c.rsa = b;
			}
			pad(strToken, "--- Ready ---");
			return "";
		}
	}

	public static String CSGenKeyOnSmartCard(String strToken, int keyType, int keylength, String strCardLabel) {
		// (token, key type 1 RSA / 2 EC, key size, Key-Info)
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			if (strCardLabel == null || strCardLabel.isEmpty() || strCardLabel.length() > 64)
				return Device.error("B906A003", "Key-Info must have 1 to 64 characters");
			insert(strToken, "smartcard", c);
			if (c.serial.startsWith("JC11"))
				return Device.error("B906A00B", "on-card key generation not supported by smartcard " + c.serial);
			try {
				c.key = KeyFile.generate(keyType, keylength);
			} catch (Exception e) {
				return Device.error("B906A002", "invalid key size " + keylength);
			}
			c.keyInfo = strCardLabel;
			pad(strToken, describe(c.key) + " key '" + strCardLabel + "' generated on card --- Ready ---");
			return "";
		}
	}

	public static String CSRSABackupToSmartCard(String strToken, int overwrite) {
		synchronized (Device.class) {
			return restore(strToken, "RSA");
		}
	}

	public static String CSECBackupToSmartCard(String strToken, int overwrite) {
		synchronized (Device.class) {
			return restore(strToken, "EC");
		}
	}

	public static String CSChangePIN(String strToken) {
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			pad(strToken, "insert smartcard");
			pad(strToken, "enter old PIN of smartcard " + c.serial + " ... ok");
			pad(strToken, "enter new PIN ... ok");
			pad(strToken, "enter new PIN again ... ok");
			c.pinChanges++;
			pad(strToken, "PIN changed --- Ready ---");
			return "";
		}
	}

	public static String CSGetCardInfo(String strToken) {
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			pad(strToken, "insert smartcard");
			pad(strToken, "press OK ... ok");
			StringBuilder sb = new StringBuilder();
			sb.append("Smartcard: ").append(c.serial).append(c.serial.startsWith("JC11") ? " (version 1.1)\n" : " (version 2.0)\n");
			sb.append("PIN: ").append(c.pinChanges == 0 ? "initial" : "changed " + c.pinChanges + " time(s)").append("\n");
			sb.append("User key: ").append(c.key == null ? "none" : describe(c.key) + ", Key-Info '" + c.keyInfo + "'").append("\n");
			sb.append("RSA backup shares: ").append(c.rsa == null ? "none" : "1 and 2 of RSA " + c.rsa.size + " key '" + c.rsa.keyInfo + "'").append("\n");
			sb.append("EC backup shares: ").append(c.ec == null ? "none" : "1 and 2 of EC " + KeyFile.CURVE + " key '" + c.ec.keyInfo + "'").append("\n");
			TreeMap<Integer, Mbk.Share> mbk = Mbk.cards.get(strToken);
			sb.append("MBK shares: ").append(mbk == null || mbk.isEmpty() ? "none" : mbk.keySet() + " of MBK '" + mbk.firstEntry().getValue().name + "'");
			sb.append(", MBK PIN ").append(Mbk.pinChanges.containsKey(strToken) ? "changed " + Mbk.pinChanges.get(strToken) + " time(s)" : "initial").append("\n");
			return sb.toString();
		}
	}

	public static String CSCopyBackupSC(String strToken) {
		synchronized (Device.class) {
			Card c = card(strToken);
			if (c == null)
				return noPad(strToken);
			insert(strToken, "source smartcard", c);
			if (c.rsa == null && c.ec == null)
				return Device.error("B906A005", "source card " + c.serial + " holds no backup share");
			Backup rsa = c.rsa, ec = c.ec;
			insert(strToken, "target smartcard", c);
			c.rsa = copy(rsa);
			c.ec = copy(ec);
			pad(strToken, "backup shares copied --- Ready ---");
			return "";
		}
	}

	static Backup copy(Backup b) {
		if (b == null)
			return null;
		Backup t = new Backup();
		t.publicKey = b.publicKey;
		t.keyInfo = b.keyInfo;
		t.size = b.size;
		t.share1 = b.share1.clone();
		t.share2 = b.share2.clone();
		return t;
	}

	public static String CSSMLoginRSASC(String strUserName, int flag) {
		// (user name, flag 0 login / 1 extra session): the PIN is entered at the CryptoServer's PIN pad
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			Device.User u = d.users.get(strUserName);
			Card c = last;
			String reply = "";
			if (u == null || u.publicKey == null)
				reply = Device.error("B0860021", "authentication failed: no smartcard user " + strUserName);
			else if (c == null || c.key == null)
				reply = Device.error("B0860021", "authentication failed: no user key on the card at the CryptoServer's PIN pad");
			else {
				Device.print("PIN pad of CryptoServer " + d.serial + ": insert smartcard " + c.serial + " of user " + strUserName + "\n");
				Device.print("PIN pad of CryptoServer " + d.serial + ": enter PIN ... ok\n");
				try {
					if (!KeyFile.proves(c.key.getPrivate(), KeyFile.decode(u.publicKey)))
						reply = Device.error("B0860021", "authentication failed: signature does not verify");
				} catch (GeneralSecurityException e) {
					reply = Device.error("B0860021", "authentication failed: signature does not verify");
				}
			}
			return Users.login(d, strUserName, "RSA Smartcard", flag, reply);
		}
	}
}
