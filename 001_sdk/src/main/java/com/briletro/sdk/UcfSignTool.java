/*
 * Builds a string to sign from a parameter map and signs or checks it with RSA keys, for both
 * single-valued and multi-valued maps. Signing and verifying pass the same field name, SIGN_NAME,
 * to UcfDigestUtils, so both sides build the signed string the same way.
 */
package com.briletro.sdk;

import com.briletro.sdk.util.RsaCoder;
import com.briletro.sdk.util.UcfDigestUtils;

import java.util.Map;

/**
 * 
 * @desc 签名工具类
 */
public class UcfSignTool {

	/** 签名字段名 **/
	public static final String SIGN_NAME = "sign";

	/**
	 * 使用私钥对参数签名
	 */
	public static String sign(Map<String, String> params, String privateKey) throws Exception {
		// 待签名字符串
		String str2sign = UcfDigestUtils.getSignData(SIGN_NAME, params);
		System.out.println("str2sign = " + str2sign);
		// 待签名字符串签名
		return RsaCoder.sign(str2sign, privateKey);
	}

	/**
	 * 使用私钥对多值参数签名
	 */
	public static String signs(Map<String, String[]> params, String privateKey) throws Exception {
		// 待签名字符串
		String str2sign = UcfDigestUtils.getSignDatas(SIGN_NAME, params);
		// 待签名字符串签名
		return RsaCoder.sign(str2sign, privateKey);
	}

	/**
	 * 使用公钥验证参数中的签名
	 */
	public static boolean verify(Map<String, String> params, String publicKey) throws Exception{
		String data2verify = UcfDigestUtils.getSignData(SIGN_NAME, params);
		System.out.println("data2verify = " + data2verify);
		// The signature comes from the same map that the string was built from, and it is passed
		// to RsaCoder.verify as it is, even if it is null.
		String sign = params.get(SIGN_NAME);
		System.out.println("sign = " + sign);
		return RsaCoder.verify(data2verify, publicKey, sign);
	}
	
	/**
	 * 使用公钥验证多值参数中的签名(取第一个签名值)
	 */
	public static boolean verifys(Map<String, String[]> params, String publicKey) throws Exception {
		String data2verify = UcfDigestUtils.getSignDatas(SIGN_NAME, params);
		String[] sign = params.get(SIGN_NAME);
		// When the sign entry is missing, this returns false without calling RsaCoder. Otherwise
		// only the first value is checked, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		return sign != null && RsaCoder.verify(data2verify, publicKey, sign[0]);
	}

}
