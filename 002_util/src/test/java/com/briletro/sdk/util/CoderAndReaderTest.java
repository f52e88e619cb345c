/*
 * Checks that AES and RSA decryption with the wrong key never gives back the plaintext, that the
 * JSON reader maps objects and rejects malformed text, and that CaUtils reports bad certificate
 * input as IllegalArgumentException.
 */
package com.briletro.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briletro.sdk.util.json.JSONValidatingReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class CoderAndReaderTest {

	@Test
	public void wrongKeysDoNotDecrypt() throws Exception {
		// Uses the same kind of 32-character MD5 key as the SDK tests; an MD5 key made from other
		// text must not give back the plaintext.
		String aesKey = UcfDigestUtils.digestMD5("key");
		String encrypted = AESCoder.encrypt("数据", aesKey);
		assertEquals("数据", AESCoder.decrypt(encrypted, aesKey));
		assertNotDecrypted("数据", () -> AESCoder.decrypt(encrypted, UcfDigestUtils.digestMD5("other")));
		String[] keys = RsaCoder.generateKey();
		String tm = RsaCoder.encryptByPublicKey(aesKey, keys[1]);
		assertNotDecrypted(aesKey, () -> RsaCoder.decryptByPrivateKey(tm, RsaCoder.generateKey()[0]));
		// tm was encrypted with the public key, so decrypting it with that same public key must
		// not give the AES key back.
		assertNotDecrypted(aesKey, () -> RsaCoder.decryptByPublicKey(tm, keys[1]));
	}

	/**
	 * Either outcome passes: an exception, or a result that differs from plain.
	 */
	private static void assertNotDecrypted(String plain, Call decryption) {
		try {
			assertNotEquals(plain, decryption.run());
		} catch (Exception expected) {
		}
	}

	private interface Call {
		Object run() throws Exception;
	}

	@Test
	public void jsonReaderReturnsMapsAndRejectsMalformedText() {
		// The escaped slash \/ must read back as a plain slash.
		Map<?, ?> map = (Map<?, ?>) new JSONValidatingReader().read("{\"sign\":\"a\\/b\",\"tm\":\"x\"}");
		assertEquals("a/b", map.get("sign"));
		assertEquals("x", map.get("tm"));
		// Cut-off text, an unquoted key, text after the object and a bare word must each throw a
		// RuntimeException.
		for (String malformed : new String[] { "{\"sign\":", "{sign:\"a\"}", "{\"a\":\"b\"} x", "plain" }) {
			try {
				new JSONValidatingReader().read(malformed);
				fail(malformed);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void certificateReadsFailAsIllegalArgument() throws Exception {
		// Empty or null paths give an empty string, while a non-certificate file, a missing file
		// and a non-keystore file must each throw with a message starting Failed to get.
		assertEquals("", CaUtils.getX509Key(""));
		assertEquals("", CaUtils.getPKCS8Key(null, "pwd", "alias"));
		File notACertificate = File.createTempFile("cert", ".cer");
		Files.write(notACertificate.toPath(), "no certificate".getBytes());
		for (Call call : new Call[] { () -> CaUtils.getX509Key(notACertificate.getPath()),
				() -> CaUtils.getX509Key(notACertificate.getPath() + ".missing"),
				() -> CaUtils.getPKCS8Key(notACertificate.getPath(), "pwd", "alias") }) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage().startsWith("Failed to get"));
			}
		}
	}
}
