/*
 * Builds the string that gets signed, from single- or multi-valued parameter maps, and the two
 * gateway request forms: a URL query string and an auto-submitting HTML form. encode and decode
 * pick between an MD5 digest with the key appended and RSA encryption by a type string.
 */
package com.briletro.sdk.util;

import com.briletro.sdk.CoderException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * 摘要、待签名串和请求参数的工具类
 */
public class UcfDigestUtils {

	public static boolean isEmpty(String str) {
		return null == str || str.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	/**
	 * 取UTF-8字节的MD5摘要，32位十六进制
	 */
	public static String digestMD5(String data) {
		return DigestUtils.md5Hex(data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 待签名串：按key排序，去掉签名字段和空值，以key=value&key=value拼接
	 */
	public static String getSignData(String signName, Map<String, String> params) {
		StringBuilder signData = new StringBuilder();
		// The TreeMap sorts keys in natural String order, so uppercase sorts before lowercase, and
		// a null key throws. Example: {tm=2, sign=s, data=, amount=1} gives amount=1&tm=2.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			// Null and empty values are dropped just like the sign field, so they never affect the
			// signature.
			if (entry.getKey().equals(signName) || isEmpty(entry.getValue())) {
				continue;
			}
			if (signData.length() > 0) {
				signData.append('&');
			}
			signData.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return signData.toString();
	}

	/**
	 * 多值参数的待签名串，每个key取第一个值
	 */
	public static String getSignDatas(String signName, Map<String, String[]> params) {
		Map<String, String> firstValues = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String[] values = entry.getValue();
			// Null or empty arrays become null, which getSignData drops, and values after the
			// first are ignored. Example: b={2,3}, c={}, a={1} gives a=1&b=2.
			firstValues.put(entry.getKey(), null == values || values.length == 0 ? null : values[0]);
		}
		return getSignData(signName, firstValues);
	}

	/**
	 * MD5：data加key的摘要；RSA：公钥加密；其他类型返回空串
	 */
	public static String encode(String key, String data, String codeType)
			throws GeneralSecurityException, CoderException {
		if ("MD5".equals(codeType)) {
			// Example: key c with data ab digests the same as abc.
			return digestMD5(data + key);
		} else if ("RSA".equals(codeType)) {
			try {
				// The key must be a public key here; a private key fails to parse and comes out as
				// CoderException.
				return RsaCoder.encryptByPublicKey(data, key);
			} catch (Exception e) {
				throw new CoderException(e);
			}
		}
		// Any other codeType, null included, gives an empty string.
		return "";
	}

	/**
	 * RSA：私钥解密；摘要无法解密，其他类型返回空串
	 */
	public static String decode(String key, String data, String codeType) throws Exception {
		if ("RSA".equals(codeType)) {
			return RsaCoder.decryptByPrivateKey(data, key);
		}
		return "";
	}

	/**
	 * 网关跳转URL参数，值以UTF-8做URL编码
	 */
	public static String map2HttpParam(Map<String, String> params) {
		StringBuilder httpParam = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (httpParam.length() > 0) {
				httpParam.append('&');
			}
			httpParam.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return httpParam.toString();
	}

	/**
	 * 自动提交到httpUrl的网关跳转表单
	 */
	public static String map2HttpFormParam(String httpUrl, Map<String, String> params) {
		StringBuilder form = new StringBuilder("<form id=\"ucfForm\" method=\"post\" action=\"")
				.append(StringEscapeUtils.escapeHtml(httpUrl)).append("\">\n");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.append("<input type=\"hidden\" name=\"").append(StringEscapeUtils.escapeHtml(entry.getKey()))
					.append("\" value=\"").append(StringEscapeUtils.escapeHtml(entry.getValue())).append("\"/>\n");
		}
		// The trailing script submits the form as soon as a browser renders it.
		return form.append("</form>\n<script>document.getElementById(\"ucfForm\").submit();</script>").toString();
	}
}
