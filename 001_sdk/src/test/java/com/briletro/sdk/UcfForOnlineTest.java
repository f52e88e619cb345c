/*
 * Checks the request building, signing, encryption and certificate helpers of UcfForOnline and
 * UcfSignTool end to end, using two RSA key pairs made once per class, one for the merchant and
 * one for the platform. Each pair is {private, public}, as RsaCoder.generateKey returns it, so
 * index 0 signs or decrypts and index 1 verifies or encrypts. Requests are built with the merchant
 * private key and the platform public key, then read back as the platform would: verified with the
 * merchant public key and decrypted with the platform private key.
 */
package com.briletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briletro.sdk.util.CaUtils;
import com.briletro.sdk.util.RsaCoder;
import com.briletro.sdk.util.UcfDigestUtils;
import com.briletro.sdk.util.json.JSONValidatingWriter;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class UcfForOnlineTest {

	/**
	 * The tests compare decrypted data built from business() with this text, so the two must keep
	 * the same keys, values and order.
	 */
	private static final String BUSINESS_JSON = "{\"accountNo\":\"6222\",\"accountName\":\"张三\"}";

	private static String[] merchant;

	private static String[] platform;

	@BeforeClass
	public static void makeKeys() throws Exception {
		merchant = RsaCoder.generateKey();
		platform = RsaCoder.generateKey();
	}

	/**
	 * LinkedHashMap keeps accountNo before accountName, the order in which BUSINESS_JSON is
	 * written.
	 */
	private static Map<String, String> business() {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("accountNo", "6222");
		data.put("accountName", "张三");
		return data;
	}

	/**
	 * Requires exactly these six fields in this order, a signature that verifies with the merchant
	 * public key, and data that decrypts with the platform private key; the map is written back to
	 * JSON because decryptData takes JSON text holding the tm and data fields.
	 */
	private static void assertPlatformReads(Map<String, String> request) throws Exception {
		assertEquals(Arrays.asList("service", "version", "merchantId", "data", "tm", "sign"),
				Arrays.asList(request.keySet().toArray()));
		assertTrue(UcfForOnline.verify(request, merchant[1]));
		assertEquals(BUSINESS_JSON, UcfForOnline.decryptData(new JSONValidatingWriter().write(request), platform[0]));
	}

	/**
	 * The same request is checked in three shapes: the map itself, the URL query string parsed
	 * back, and the auto-submitting HTML form scraped back.
	 */
	@Test
	public void gatewayRequestIsReadByThePlatform() throws Exception {
		assertPlatformReads(UcfForOnline.generateRequestMap("REQ_WITHOIDING", "5.0.0", "M00001", business(),
				platform[1], merchant[0]));

		Map<String, String> fromUrl = new LinkedHashMap<String, String>();
		for (String pair : UcfForOnline.generateRequest("REQ_WITHOIDING", "5.0.0", "M00001", business(),
				platform[1], merchant[0]).split("&")) {
			// Limit 2 keeps any '=' inside a Base64 value with that value; decoding undoes the URL
			// encoding of the query string.
			String[] keyValue = pair.split("=", 2);
			fromUrl.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		assertPlatformReads(fromUrl);

		String form = UcfForOnline.generateRequestForm("REQ_WITHOIDING", "5.0.0", "M00001", business(),
				platform[1], merchant[0], "https://gw.example/pay");
		assertTrue(form, form.contains("action=\"https://gw.example/pay\""));
		Map<String, String> fromForm = new LinkedHashMap<String, String>();
		// Hidden input names and values are taken without HTML unescaping, so the check relies on
		// every field value being free of characters that HTML escaping changes.
		Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
		while (input.find()) {
			fromForm.put(input.group(1), input.group(2));
		}
		assertPlatformReads(fromForm);
	}

	/**
	 * Only one argument is empty or null per call, and each must raise IllegalArgumentException
	 * with exactly the given message.
	 */
	@Test
	public void emptyArgumentsAreRefusedWithTheirMessage() {
		Map<String, String> data = business();
		assertRefused("接口名称不能为空", () -> UcfForOnline.generateRequestMap("", "5.0.0", "M1", data, platform[1], merchant[0]));
		assertRefused("接口版本不能为空", () -> UcfForOnline.generateRequestMap("S", null, "M1", data, platform[1], merchant[0]));
		assertRefused("商户号不能为空", () -> UcfForOnline.generateRequestMap("S", "5.0.0", "", data, platform[1], merchant[0]));
		assertRefused("支付公钥不能为空", () -> UcfForOnline.generateRequestMap("S", "5.0.0", "M1", data, "", merchant[0]));
		assertRefused("商户私钥不能为空", () -> UcfForOnline.generateRequestMap("S", "5.0.0", "M1", data, platform[1], ""));
		// An empty map counts as missing business data, not only a null one.
		assertRefused("业务数据不能为空", () -> UcfForOnline.generateRequestMap("S", "5.0.0", "M1", new LinkedHashMap<String, String>(), platform[1], merchant[0]));
		assertRefused("待签名数据不能为空", () -> UcfForOnline.sign(null, merchant[0]));
		assertRefused("待验签数据不能为空", () -> UcfForOnline.verify("", platform[1]));
		assertRefused("待解密数据不能为空", () -> UcfForOnline.decryptData(null, merchant[0]));
		assertRefused("待加密的key不能为空", () -> UcfForOnline.decryptKey("", merchant[0]));
	}

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable and Supplier do not allow.
	 */
	private interface Call {
		Object run() throws Exception;
	}

	/**
	 * fail() throws AssertionError, which is not an Exception, so it escapes the catch and fails
	 * the test; the exact class is compared, so a subclass of IllegalArgumentException would not
	 * pass.
	 */
	private static void assertRefused(String message, Call call) {
		try {
			call.run();
			fail(message);
		} catch (Exception e) {
			assertEquals(IllegalArgumentException.class, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * The sign is put into the very map that is then verified, so every verifier must leave the
	 * sign field out of what it checks.
	 */
	@Test
	public void signaturesVerifyUntilAValueChanges() throws Exception {
		Map<String, String> params = business();
		params.put("sign", UcfForOnline.sign(params, merchant[0]));
		assertTrue(UcfForOnline.verify(params, merchant[1]));
		assertTrue(UcfForOnline.verify(new JSONValidatingWriter().write(params), merchant[1]));
		assertTrue(UcfSignTool.verify(params, merchant[1]));
		assertEquals(params.get("sign"), UcfSignTool.sign(params, merchant[0]));

		// Only the first value of each key is signed, so {6222, 7000} must give the same signature
		// as the single-valued map.
		Map<String, String[]> multi = new LinkedHashMap<String, String[]>();
		multi.put("accountNo", new String[] { "6222", "7000" });
		multi.put("accountName", new String[] { "张三" });
		multi.put("sign", new String[] { UcfSignTool.signs(multi, merchant[0]) });
		assertEquals(params.get("sign"), multi.get("sign")[0]);
		assertTrue(UcfSignTool.verifys(multi, merchant[1]));

		// After one signed value changes, in either map form, every verifier must return false
		// rather than throw.
		params.put("accountNo", "6223");
		multi.put("accountNo", new String[] { "6223" });
		assertFalse(UcfForOnline.verify(params, merchant[1]));
		assertFalse(UcfForOnline.verify(new JSONValidatingWriter().write(params), merchant[1]));
		assertFalse(UcfSignTool.verify(params, merchant[1]));
		assertFalse(UcfSignTool.verifys(multi, merchant[1]));
	}

	/**
	 * Mirrors a response to the merchant: the AES key is wrapped with the merchant public key, and
	 * the data is encrypted with that AES key. The 32-character MD5 hex string makes a 32-byte AES
	 * key.
	 */
	@Test
	public void payloadIsReadWithTheMerchantPrivateKey() throws Exception {
		String aesKey = UcfDigestUtils.digestMD5("key");
		String tm = UcfForOnline.encryptKey(aesKey, merchant[1]);
		assertEquals(aesKey, UcfForOnline.decryptKey(tm, merchant[0]));
		Map<String, String> response = new LinkedHashMap<String, String>();
		response.put("tm", tm);
		response.put("data", UcfForOnline.encryptData(BUSINESS_JSON, aesKey));
		assertEquals(BUSINESS_JSON, UcfForOnline.decryptData(new JSONValidatingWriter().write(response), merchant[0]));
	}

	@Test
	public void digestSignsForMd5AndRsa() throws Exception {
		Map<String, String> params = business();
		// Keys are sorted, so accountName comes before accountNo in the sign string.
		String digest = UcfDigestUtils.digestMD5("accountName=张三&accountNo=6222");
		String md5 = UcfForOnline.createSign("secret", "sign", params, "MD5");
		// MD5 mode digests the sign string with the key appended, here the string ending in
		// 6222secret.
		assertEquals(UcfDigestUtils.digestMD5("accountName=张三&accountNo=6222secret"), md5);
		assertEquals(md5, UcfForOnline.encode("accountName=张三&accountNo=6222", "secret", "MD5"));
		assertTrue(UcfForOnline.verify("secret", "sign", md5, params, "MD5"));
		assertFalse(UcfForOnline.verify("other", "sign", md5, params, "MD5"));
		// An unknown type such as SHA gives an empty sign, not an exception.
		assertEquals("", UcfForOnline.createSign("secret", "sign", params, "SHA"));

		// RSA mode encrypts the MD5 hex digest with the private key, so decrypting with the public
		// key must give that digest back.
		String sign = UcfForOnline.createSign(platform[0], "sign", params, "RSA");
		assertEquals(digest, RsaCoder.decryptByPublicKey(sign, platform[1]));
		assertTrue(UcfForOnline.verify(platform[1], "sign", sign, params, "RSA"));
		// An empty sign must fail verification without throwing.
		assertFalse(UcfForOnline.verify(platform[1], "sign", "", params, "RSA"));
		params.put("accountNo", "6223");
		assertFalse(UcfForOnline.verify(platform[1], "sign", sign, params, "RSA"));
	}

	/**
	 * A PKCS12 key store and its certificate, made with keytool in the working directory.
	 */
	public static File[] makeCertificate() throws Exception {
		// Old files are deleted first so that keytool starts with a new store rather than one that
		// already holds the alias.
		File[] files = { new File("merchant.p12"), new File("merchant.cer") };
		for (File file : files) {
			file.delete();
		}
		// Uses the keytool of the running JDK, so nothing has to be on PATH.
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		for (String[] command : new String[][] {
				{ keytool, "-genkeypair", "-alias", "merchant", "-keyalg", "RSA", "-keysize", "2048", "-dname",
						"CN=M00001", "-storetype", "PKCS12", "-keystore", "merchant.p12", "-storepass", "secret1" },
				{ keytool, "-exportcert", "-alias", "merchant", "-keystore", "merchant.p12", "-storepass", "secret1",
						"-file", "merchant.cer" } }) {
			// Each step must exit with 0, and the export must follow the key generation because it
			// reads the store that generation writes; inheritIO puts keytool's output in the test
			// log.
			assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		}
		return files;
	}

	/**
	 * The key read from the .cer file must verify a signature made with the key from the .p12
	 * store, which shows both hold the same pair; an empty path gives an empty string.
	 */
	@Test
	public void certificateAndKeyStoreHoldThePair() throws Exception {
		File[] files = makeCertificate();
		String publicKey = UcfForOnline.getX509Key(files[1].getPath());
		assertEquals(publicKey, CaUtils.getX509Key(files[1].getPath()));
		assertEquals("", UcfForOnline.getX509Key(""));
		String privateKey = CaUtils.getPKCS8Key(files[0].getPath(), "secret1", "merchant");
		assertTrue(RsaCoder.verify("data", publicKey, RsaCoder.sign("data", privateKey)));
	}
}
