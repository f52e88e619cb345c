/*
 * Tests whether Base64 text parses as an RSA key by calling RsaCoder's parser, turning any
 * exception into false.
 */
package com.briletro.sdk.tool.util;

import com.briletro.sdk.util.RsaCoder;

/**
 * 校验Base64文本是否为RSA私钥(PKCS#8)或公钥(X.509)
 */
public class RSAkeyChecker {

	public static boolean checkPrivateKey(String privateKey) {
		try {
			RsaCoder.getPrivateKey(privateKey);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkPublicKey(String publicKey) {
		try {
			RsaCoder.getPublicKey(publicKey);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
