/*
 * Reads key material from files and returns it as Base64 text: the public key of an X.509
 * certificate, or a private key held in a PKCS#12 keystore. Both methods return an empty string
 * for a null or empty path and wrap any failure while opening or parsing in
 * IllegalArgumentException. They close the stream in finally, so an IOException from close is what
 * reaches the caller as IOException.
 */
package com.briletro.sdk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.commons.codec.binary.Base64;

/**
 * 用于获取提供加解密所需的密钥信息
 * 
 *
 */
public class CaUtils {

	/**
	 * 获取证书中的公钥
	 * 
	 * @param certPath
	 *            证书路径
	 * @return 成功返回密钥信息，路径为空时返回空串
	 * 
	 * @throws IOException
	 *             读流出错
	 * @throws IllegalArgumentException
	 *             其他错误
	 */
	public static String getX509Key(String certPath) throws IOException, IllegalArgumentException {

		// The empty-path check comes first, so no file is opened in that case.
		if (null == certPath || "".equals(certPath)) {
			return "";
		} else {
			InputStream in = null;
			try {
				in = new FileInputStream(certPath);
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				Certificate cer = factory.generateCertificate(in);
				return Base64.encodeBase64String(cer.getPublicKey().getEncoded());
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to get X509 key", e);
			} finally {
				if (null != in) {
					in.close();
				}
			}
		}
	}

	/**
	 * 获取私钥库中的私钥
	 * 
	 * @param pfxPath
	 *            密钥库路径
	 * @param pwd
	 *            密码
	 * @param aliasName
	 *            别名
	 * @return 成功返回密钥信息，路径为空时返回空串
	 * 
	 * @throws IOException
	 *             读流出错
	 * @throws IllegalArgumentException
	 *             其他错误
	 */
	public static String getPKCS8Key(String pfxPath, String pwd, String aliasName)
			throws IOException, IllegalArgumentException {

		if (null == pfxPath || "".equals(pfxPath)) {
			return "";
		} else {
			InputStream fis = null;
			try {

				fis = new FileInputStream(pfxPath);
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				// The same password both opens the keystore and unlocks the entry; a null password
				// fails here and is wrapped.
				keyStore.load(fis, pwd.toCharArray());
				// If the alias is absent, getKey yields null and the next line's call fails, which
				// also surfaces as IllegalArgumentException.
				PrivateKey priKey = (PrivateKey) keyStore.getKey(aliasName, pwd.toCharArray());
				return Base64.encodeBase64String(priKey.getEncoded());

			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to get PKCS8 key", e);
			}  finally {
				if (null != fis) {
					fis.close();
				}
			}
		}
	}


	public static void main(String[] args) {
		try {
			// Prints the Base64 key, or a stack trace on failure.
			System.out.println(getX509Key("D:/MERCHANT_ID.der"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
