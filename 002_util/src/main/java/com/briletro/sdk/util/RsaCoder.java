/*
 * Wraps JCA RSA for keys held as Base64 text: generateKey makes a 2048-bit pair, the two getters
 * parse keys back, and every cipher, sign and verify call parses its key string again. Encryption
 * uses PKCS#1 v1.5 padding in a single block, and signatures use SHA256withRSA. The private-key
 * encryption paired with public-key decryption lets one side produce text that only the matching
 * public key reads back.
 */
package com.briletro.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA加解密、签名工具类。密钥为Base64文本：公钥X.509，私钥PKCS#8；结果为Base64
 */
public class RsaCoder {

	private static final String KEY_ALGORITHM = "RSA";

	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * 生成2048位密钥对
	 * 
	 * @return {私钥, 公钥}
	 */
	public static String[] generateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		// Index 0 is the private key and index 1 the public key; the tests and the tool rely on
		// this order.
		return new String[] { Base64.encodeBase64String(keyPair.getPrivate().getEncoded()),
				Base64.encodeBase64String(keyPair.getPublic().getEncoded()) };
	}

	public static PrivateKey getPrivateKey(String privateKey) throws Exception {
		// decodeBase64 skips characters outside the Base64 alphabet instead of failing, so any
		// exception comes from the key parser; RSAkeyChecker relies on that exception.
		return KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey)));
	}

	public static PublicKey getPublicKey(String publicKey) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey)));
	}

	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		return Base64.encodeBase64String(
				doCipher(Cipher.ENCRYPT_MODE, getPublicKey(publicKey), data.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
		return new String(doCipher(Cipher.DECRYPT_MODE, getPrivateKey(privateKey), Base64.decodeBase64(data)),
				StandardCharsets.UTF_8);
	}

	/**
	 * 用私钥加密，对方用公钥解密
	 */
	public static String encryptByPrivateKey(String data, String privateKey) throws Exception {
		return Base64.encodeBase64String(
				doCipher(Cipher.ENCRYPT_MODE, getPrivateKey(privateKey), data.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 解密对方用私钥加密的数据
	 */
	public static String decryptByPublicKey(String data, String publicKey) throws Exception {
		return new String(doCipher(Cipher.DECRYPT_MODE, getPublicKey(publicKey), Base64.decodeBase64(data)),
				StandardCharsets.UTF_8);
	}

	/**
	 * SHA256withRSA签名
	 */
	public static String sign(String data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(getPrivateKey(privateKey));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeBase64String(signature.sign());
	}

	public static boolean verify(String data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(getPublicKey(publicKey));
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		// A null sign gives false, but only after the key has been parsed, so a bad public key
		// still throws.
		return sign != null && signature.verify(Base64.decodeBase64(sign));
	}

	private static byte[] doCipher(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, key);
		// With a 2048-bit key, one block holds at most 245 input bytes (256 minus 11 for padding),
		// so longer data throws; a 32-character AES key fits.
		return cipher.doFinal(data);
	}
}
