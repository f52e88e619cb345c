/*
 * Pins the exact outputs of UcfDigestUtils: the sorted sign string, the MD5 of a known input, the
 * encode and decode result for each type, and the escaping in query strings and forms.
 */
package com.briletro.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briletro.sdk.CoderException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UcfDigestUtilsTest {

	@Test
	public void signDataSortsKeysAndLeavesOutSignAndEmptyValues() {
		// Keys go in unsorted so the result shows that sorting happens; sign, the empty data and
		// the null merchantId must all be dropped.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("tm", "2");
		params.put("sign", "s");
		params.put("data", "");
		params.put("merchantId", null);
		params.put("amount", "1");
		assertEquals("amount=1&tm=2", UcfDigestUtils.getSignData("sign", params));

		Map<String, String[]> multi = new LinkedHashMap<String, String[]>();
		multi.put("b", new String[] { "2", "3" });
		multi.put("sign", new String[] { "s" });
		// The empty array drops c, and b keeps only its first value.
		multi.put("c", new String[0]);
		multi.put("a", new String[] { "1" });
		assertEquals("a=1&b=2", UcfDigestUtils.getSignDatas("sign", multi));
	}

	@Test
	public void encodeAndDecodeFollowTheCodeType() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UcfDigestUtils.digestMD5("abc"));
		// MD5 mode appends the key to the data, so key c with data ab digests the same as abc.
		assertEquals(UcfDigestUtils.digestMD5("abc"), UcfDigestUtils.encode("c", "ab", "MD5"));
		assertEquals("", UcfDigestUtils.encode("c", "ab", "SHA"));
		assertEquals("", UcfDigestUtils.decode("c", "ab", "MD5"));
		String[] keys = RsaCoder.generateKey();
		// RSA encode takes the public key and decode takes the private key; passing the private
		// key to encode must throw CoderException.
		assertEquals("明文", UcfDigestUtils.decode(keys[0], UcfDigestUtils.encode(keys[1], "明文", "RSA"), "RSA"));
		try {
			UcfDigestUtils.encode(keys[0], "明文", "RSA");
			fail("a private key is no public key");
		} catch (CoderException expected) {
		}
	}

	@Test
	public void requestParamsAreUrlEncodedAndFormValuesEscaped() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("service", "a b&c");
		params.put("sign", "x+/=\"<");
		// Form encoding turns the space into + and percent-escapes &, +, /, =, the quote and <.
		assertEquals("service=a+b%26c&sign=x%2B%2F%3D%22%3C", UcfDigestUtils.map2HttpParam(params));
		String form = UcfDigestUtils.map2HttpFormParam("https://gw.example/pay?a=1&b=2", params);
		// In the form, & in the action becomes &amp;, while +, / and = pass through unchanged and
		// the quote and < become entities.
		assertTrue(form, form.contains("action=\"https://gw.example/pay?a=1&amp;b=2\""));
		assertTrue(form, form.contains("type=\"hidden\" name=\"sign\" value=\"x+/=&quot;&lt;\""));
		assertTrue(form, form.contains(".submit()"));
	}
}
