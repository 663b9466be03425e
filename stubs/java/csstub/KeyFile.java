package csstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the key files (.key) of the CryptoServer Java API: the stand-in's own text format, a real key pair
 * from java.security (RSA of the chosen size, EC on secp256r1), the public part in clear, the private part encrypted
 * with AES-GCM under a key derived from the password when there is one. EC files hold the words CURVE, PUB and PRV;
 * RSA files never hold CURVE (KeyfileMgmt tells them apart by that). Answers CSGenKeyFile and CSChangePwd, and reads
 * key files for the logins, the users and the smartcards.
 */
public class KeyFile {

	static final String CURVE = "secp256r1";
	static final SecureRandom random = new SecureRandom();
	static final HexFormat hex = HexFormat.of().withUpperCase();

	/** A new key pair: type 1 RSA of the size given, 2 EC */
	static KeyPair generate(int type, int size) throws GeneralSecurityException {
		KeyPairGenerator kpg;
		if (type == 2) {
			kpg = KeyPairGenerator.getInstance("EC");
			kpg.initialize(new ECGenParameterSpec(CURVE));
		} else {
			kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(size);
		}
		return kpg.generateKeyPair();
	}

	/** The text of a key file holding the key pair, its private part protected by the password ("" for none) */
	static String format(KeyPair kp, String pwd) throws GeneralSecurityException {
		boolean ec = kp.getPublic() instanceof ECKey;
		byte[] prv = kp.getPrivate().getEncoded();
		String strPrv = (pwd == null || pwd.isEmpty()) ? hex.formatHex(prv) : "ENC:" + encrypt(prv, pwd);
		return "TYPE=" + (ec ? "EC\nCURVE=" + CURVE : "RSA") + "\n"
				+ "PUB=" + encode(kp.getPublic()) + "\n"
				+ "PRV=" + strPrv + "\n";
	}

	static String field(String text, String name) throws GeneralSecurityException {
		for (String line : text.split("\r?\n"))
			if (line.startsWith(name + "="))
				return line.substring(name.length() + 1);
		throw new GeneralSecurityException("not a key file: " + name + " missing");
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII);
	}

	/** The public key held in the text of a key file */
	static PublicKey publicKey(String text) throws GeneralSecurityException {
		return decode(field(text, "PUB"));
	}

	/** The private key held in the text of a key file; a wrong password throws */
	static PrivateKey privateKey(String text, String pwd) throws GeneralSecurityException {
		String prv = field(text, "PRV");
		byte[] der = prv.startsWith("ENC:") ? decrypt(prv.substring(4), pwd == null ? "" : pwd) : parseHex(prv);
		return KeyFactory.getInstance(text.contains("CURVE") ? "EC" : "RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/** Hex text as bytes; text that is not hex is a corrupt key */
	static byte[] parseHex(String text) throws GeneralSecurityException {
		try {
			return hex.parseHex(text);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("corrupt key: " + e.getMessage());
		}
	}

	/** A public key as the devices store it: algorithm, colon, hex of its X.509 encoding */
	static String encode(PublicKey pub) {
		return pub.getAlgorithm() + ":" + hex.formatHex(pub.getEncoded());
	}

	static PublicKey decode(String encoded) throws GeneralSecurityException {
		int i = encoded.indexOf(':');
		if (i == -1)
			throw new GeneralSecurityException("not a public key");
		return KeyFactory.getInstance(encoded.substring(0, i))
				.generatePublic(new X509EncodedKeySpec(parseHex(encoded.substring(i + 1))));
	}

	/** Proof of possession: a fresh random challenge signed with the private key verifies with the public key */
	static boolean proves(PrivateKey prv, PublicKey pub) {
		try {
			String alg = pub.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
			byte[] challenge = new byte[32];
			random.nextBytes(challenge);
			Signature s = Signature.getInstance(alg);
			s.initSign(prv);
			s.update(challenge);
			byte[] sig = s.sign();
			Signature v = Signature.getInstance(alg);
			v.initVerify(pub);
			v.update(challenge);
			return v.verify(sig);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	static byte[] kek(String pwd, byte[] salt) throws GeneralSecurityException {
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		return f.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
	}

	/** salt:iv:ciphertext, in hex, AES-GCM under a key derived from the password */
	static String encrypt(byte[] data, String pwd) throws GeneralSecurityException {
		byte[] salt = new byte[16], iv = new byte[12];
		random.nextBytes(salt);
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kek(pwd, salt), "AES"), new GCMParameterSpec(128, iv));
		return hex.formatHex(salt) + ":" + hex.formatHex(iv) + ":" + hex.formatHex(c.doFinal(data));
	}

	static byte[] decrypt(String enc, String pwd) throws GeneralSecurityException {
		String[] p = enc.split(":");
		if (p.length != 3)
			throw new GeneralSecurityException("corrupt key");
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kek(pwd, parseHex(p[0])), "AES"),
				new GCMParameterSpec(128, parseHex(p[1])));
		return c.doFinal(parseHex(p[2]));
	}

	// ---------------------------------------------------------------- natives

	public static String CSGenKeyFile(String path, int type, int size, String owner, String pwd) {
		try {
			Files.write(Paths.get(path), format(generate(type, size), pwd).getBytes(StandardCharsets.US_ASCII));
			return "";
		} catch (Exception e) {
			return Device.error("B0830040", "cannot create keyfile " + path + ": " + e.getMessage());
		}
	}

	public static String CSChangePwd(String path, int type, String oldPwd, String newPwd) {
		String text;
		try {
			text = read(path);
		} catch (Exception e) {
			return Device.error("B0830041", "cannot read keyfile " + path);
		}
		try {
			KeyPair kp = new KeyPair(publicKey(text), privateKey(text, oldPwd));
			Files.write(Paths.get(path), format(kp, newPwd).getBytes(StandardCharsets.US_ASCII));
			return "";
		} catch (GeneralSecurityException e) {
			return Device.error("B0830044", "wrong password for keyfile " + path);
		} catch (IOException e) {
			return Device.error("B0830040", "cannot write keyfile " + path);
		}
	}
}
