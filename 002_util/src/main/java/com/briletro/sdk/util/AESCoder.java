/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding and Base64 on the
 * cipher side, both directions going through one doCipher step.
 */
package com.briletro.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES加解密工具类：密钥为key的UTF-8字节，密文为Base64
 */
public class AESCoder {

	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	public static String encrypt(String data, String key) throws Exception {
		return Base64.encodeBase64String(doCipher(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String data, String key) throws Exception {
		return new String(doCipher(Cipher.DECRYPT_MODE, key, Base64.decodeBase64(data)), StandardCharsets.UTF_8);
	}

	private static byte[] doCipher(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		// The key's UTF-8 byte count must be 16, 24 or 32, or init throws; a 32-character MD5 hex
		// string gives a 32-byte key.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(data);
	}
}
