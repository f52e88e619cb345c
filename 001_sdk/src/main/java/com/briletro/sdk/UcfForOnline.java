package com.briletro.sdk;

import com.briletro.sdk.util.AESCoder;
import com.briletro.sdk.util.CaUtils;
import com.briletro.sdk.util.RsaCoder;
import com.briletro.sdk.util.UcfDigestUtils;
import com.briletro.sdk.util.json.JSONValidatingReader;
import com.briletro.sdk.util.json.JSONValidatingWriter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Online 前台(网关)类接口工具类
 * 1、 明文的的签名、加密
 * 2、 明文的验签、解密
 * 3、 网关请求 数据组装
 */
public class UcfForOnline {

	/**
	 * 报文中签名字段的字段名
	 */
	private static final String SIGN_DATA_NAME = "sign";
	
	/**
	 * 报文中业务数据的字段名
	 */
	private static final String ENCRYPT_DATA_NAME = "data";
	
	/**
	 * 报文中加密后的key的字段名
	 */
	private static final String ENCRYPT_KEY_DATA_NAME = "tm";


	/**
	 * 对数据取MD5或RSA验签
	 * 
	 * @param codeKey
	 *            MD5:签名key RSA:公钥
	 * @param codeName
	 *            待验签的字段名
	 * @param sign
	 *            待验签摘要
	 * @param oData
	 *            待验签的Map<String,String>
	 * @param codeType
	 *            "MD5" or "RSA"
	 * @return
	 * @throws GeneralSecurityException
	 *             （RSA签名不抛错）
	 * @throws CoderException
	 */
	public static Boolean verify(String codeKey, String codeName, String sign, Map<String, String> oData,
			String codeType) throws GeneralSecurityException, CoderException {

		boolean isVerifySuccess = false;
		if (null == sign || "".equals(sign) || null == codeKey || "".equals(codeKey)) {
			return isVerifySuccess;
		}
		if ("MD5".equals(codeType)) {
			String signOut = UcfDigestUtils.encode(codeKey, UcfDigestUtils.getSignData(codeName, oData), codeType);
			if (sign.equals(signOut)) {
				isVerifySuccess = true;
			}
		} else if ("RSA".equals(codeType)) {
			try {
				// 对摘要信息解密
				String inputSign = RsaCoder.decryptByPublicKey(sign, codeKey);
				// 对待验签信息取摘要
				String mySign = UcfDigestUtils.digestMD5(UcfDigestUtils.getSignData(codeName, oData)).toLowerCase();
				// 对比是否相等
				isVerifySuccess = inputSign.equals(mySign);
			} catch (Exception e) {
				isVerifySuccess = false;
				throw new RuntimeException(e);
			}
		}

		return isVerifySuccess;

	}

	/**
	 * 对数据取MD5或RSA签名
	 * 
	 * @param codeKey
	 *            MD5:签名key RSA:私钥
	 * @param codeName
	 *            签名字段名
	 * @param oData
	 *            待签名的Map<String,String>
	 * @param codeType
	 *            "MD5" or "RSA"
	 * @return sign
	 * @throws GeneralSecurityException
	 *             （RSA签名不抛错）
	 * @throws CoderException
	 */
	public static String createSign(String codeKey, String codeName, Map<String, String> oData, String codeType)
			throws GeneralSecurityException, CoderException {
		if ("MD5".equals(codeType)) {
			return UcfDigestUtils.encode(codeKey, UcfDigestUtils.getSignData(codeName, oData), codeType);
		} else if ("RSA".equals(codeType)) {
			try {
				return RsaCoder.encryptByPrivateKey(
						UcfDigestUtils.digestMD5(UcfDigestUtils.getSignData(codeName, oData)).toLowerCase(), codeKey);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return "";
	}

	/**
	 * 对数据取摘要加密
	 * 
	 * @param data
	 *            待加密的数据
	 * @param key
	 *            MD5:签名key RSA:密钥
	 * @param codeType
	 * @return encryptData
	 * @throws GeneralSecurityException
	 * @throws CoderException
	 */

	public static String encode(String data, String key, String codeType)
			throws GeneralSecurityException, CoderException {
		return UcfDigestUtils.encode(key, data, codeType);
	}

	/**
	 * 对数据取摘要解密
	 * 
	 * @param data
	 *            待解密的数据
	 * @param key
	 *            MD5:签名key RSA:密钥
	 * @param codeType
	 * @return 解密后的数据
	 * @throws Exception
	 */
	public static String decode(String data, String key, String codeType) throws Exception {
		return UcfDigestUtils.decode(key, data, codeType);
	}

	/**
	 * 读取证书获取其中的公钥
	 * 
	 * @param x509FilePath
	 *            证书路径。
	 * @return
	 */
	public static String getX509Key(String x509FilePath) throws IllegalArgumentException, IOException {
		return CaUtils.getX509Key(x509FilePath);
	}

	/**
	 * 生成网关跳转URL参数
	 * 
	 * @param service
	 *            接口名(必传)
	 * @param version
	 *            接口版本(必传)
	 * @param merchantId
	 *            商户号(必传)
	 * @param data
	 *            业务数据(必传)
	 * @param xfPubKey
	 *            支付公钥(必传)
	 * @param merPriKey
	 *            商户私钥(必传)
	 * @return 网关跳转URL参数
	 * @throws Exception
	 */
	public static String generateRequest(String service, String version, String merchantId, Map<String, String> data,
			String xfPubKey, String merPriKey) throws Exception {
		Map<String, String> requestParam = generateRequestMap(service, version, merchantId, data, xfPubKey, merPriKey);
		return UcfDigestUtils.map2HttpParam(requestParam);
	}

	/**
	 * 生成网关跳转表单
	 * 
	 * @param service
	 *            接口名(必传)
	 * @param version
	 *            接口版本(必传)
	 * @param merchantId
	 *            商户号(必传)
	 * @param data
	 *            业务数据(必传)
	 * @param xfPubKey
	 *            支付公钥(必传)
	 * @param merPriKey
	 *            商户私钥(必传)
	 * @param httpUrl
	 *            网关跳转URL(必传)
	 * @return 网关跳转表单HTML
	 * @throws Exception
	 */
	public static String generateRequestForm(String service, String version, String merchantId, Map<String, String> data,
			String xfPubKey, String merPriKey,String httpUrl) throws Exception {
		Map<String, String> requestParam = generateRequestMap(service, version, merchantId, data, xfPubKey, merPriKey);
		return UcfDigestUtils.map2HttpFormParam(httpUrl, requestParam);
	}

	/**
	 * 准备网关跳转请求参数 将Map参数全部传递给Page即可
	 * 
	 * @param service
	 *            接口名(必传)
	 * @param version
	 *            接口版本(必传)
	 * @param merchantId
	 *            商户号(必传)
	 * @param data
	 *            业务数据(必传)
	 * @param xfPubKey
	 *            支付公钥(必传)
	 * @param merPriKey
	 *            商户私钥(必传)
	 * @return 网关跳转参数
	 * @throws Exception
	 */
	public static Map<String, String> generateRequestMap(String service, String version, String merchantId,
			Map<String, String> data, String xfPubKey, String merPriKey) throws Exception {

		/*
		 * 初期校验 ========>
		 */
		if (UcfDigestUtils.isEmpty(service)) {
			throw new IllegalArgumentException("接口名称不能为空");
		}

		if (UcfDigestUtils.isEmpty(version)) {
			throw new IllegalArgumentException("接口版本不能为空");
		}

		if (UcfDigestUtils.isEmpty(merchantId)) {
			throw new IllegalArgumentException("商户号不能为空");
		}

		if (UcfDigestUtils.isEmpty(xfPubKey)) {
			throw new IllegalArgumentException("支付公钥不能为空");
		}

		if (UcfDigestUtils.isEmpty(merPriKey)) {
			throw new IllegalArgumentException("商户私钥不能为空");
		}

		if (UcfDigestUtils.isEmpty(data)) {
			throw new IllegalArgumentException("业务数据不能为空");
		}

		/*
		 * ========> 生成AES key
		 */
		String aesKey = UcfDigestUtils.digestMD5(UUID.randomUUID().toString());

		/*
		 * 使用AES加密数据
		 */
		// 将业务数据转为JSON
		JSONValidatingWriter JSON = new JSONValidatingWriter();
		String bizData = JSON.write(data);
		// AES加密数据
		String encryptData = encryptData(bizData, aesKey);

		/*
		 * 生成请求参数
		 */
		Map<String, String> requestParam = new LinkedHashMap<String, String>();
		requestParam.put("service", service);
		requestParam.put("version", version);
		requestParam.put("merchantId", merchantId);
		requestParam.put("data", encryptData);
		requestParam.put("tm", encryptKey(aesKey, xfPubKey));
		requestParam.put("sign", sign(requestParam, merPriKey));

		/*
		 * 生成请求参数 <========
		 */

		return requestParam;
	}

	/**
	 * 签名
	 * 
	 * @param requestParam
	 *            待签名的数据
	 * @param merPriKey
	 *            商户私钥
	 * @return 数据签名
	 * @throws Exception
	 */
	public static String sign(Map<String, String> requestParam, String merPriKey) throws Exception {

		if (UcfDigestUtils.isEmpty(merPriKey)) {
			throw new IllegalArgumentException("商户私钥不能为空");
		}

		if (UcfDigestUtils.isEmpty(requestParam)) {
			throw new IllegalArgumentException("待签名数据不能为空");
		}

		/*
		 * 生成待签名内容
		 */
		// 生成待签名内容
		String str2sign = UcfDigestUtils.getSignData(SIGN_DATA_NAME, requestParam);

		// 签名
		return RsaCoder.sign(str2sign, merPriKey);
	}

	/**
	 * 使用支付公钥加密key
	 * 
	 * @param aesKey
	 *            加密的key
	 * @param xfPubKey
	 *            支付公钥
	 * @return 加密后的key
	 * @throws Exception
	 */
	public static String encryptKey(String aesKey, String xfPubKey) throws Exception {

		if (UcfDigestUtils.isEmpty(aesKey)) {
			throw new IllegalArgumentException("待加密的key不能为空");
		}

		if (UcfDigestUtils.isEmpty(xfPubKey)) {
			throw new IllegalArgumentException("支付公钥不能为空");
		}

		// 使用支付公钥加密aesKey
		return RsaCoder.encryptByPublicKey(aesKey, xfPubKey);
	}

	/**
	 * 使用商户私钥解密key
	 * 
	 * @param encryptAesKey
	 *            待解密的key
	 * @param merPriKey
	 *            商户私钥
	 * @return 解密后的key
	 * @throws Exception
	 */
	public static String decryptKey(String encryptAesKey, String merPriKey) throws Exception {

		if (UcfDigestUtils.isEmpty(encryptAesKey)) {
			throw new IllegalArgumentException("待加密的key不能为空");
		}

		if (UcfDigestUtils.isEmpty(merPriKey)) {
			throw new IllegalArgumentException("商户公钥不能为空");
		}

		// 使用商户私钥解密aesKey
		return RsaCoder.decryptByPrivateKey(encryptAesKey, merPriKey);
	}

	/**
	 * 验签
	 * 
	 * @param params
	 *            参数的JSON串
	 * @param xfPubKey
	 *            支付公钥
	 * @return 是否
	 * @throws Exception
	 */
	public static boolean verify(String params, String xfPubKey) throws Exception {

		if (UcfDigestUtils.isEmpty(params)) {
			throw new IllegalArgumentException("待验签数据不能为空");
		}

		if (UcfDigestUtils.isEmpty(xfPubKey)) {
			throw new IllegalArgumentException("支付公钥不能为空");
		}

		// 请求参数JSON串转Map
		JSONValidatingReader JSON = new JSONValidatingReader();
		@SuppressWarnings("unchecked")
		Map<String, String> requestParam = (Map<String, String>) JSON.read(params);

		// 生成待签名内容
		String str2sign = UcfDigestUtils.getSignData(SIGN_DATA_NAME, requestParam);

		// 取出签名数据
		String sign = requestParam.get(SIGN_DATA_NAME);
		// 验签
		return RsaCoder.verify(str2sign, xfPubKey, sign);

	}

	/**
	 * 验签
	 * 
	 * @param requestParam
	 *            参数的Map
	 * @param xfPubKey
	 *            支付公钥
	 * @return 是否
	 * @throws Exception
	 */
	public static boolean verify(Map<String, String> requestParam, String xfPubKey) throws Exception {

		if (UcfDigestUtils.isEmpty(requestParam)) {
			throw new IllegalArgumentException("待验签数据不能为空");
		}

		if (UcfDigestUtils.isEmpty(xfPubKey)) {
			throw new IllegalArgumentException("支付公钥不能为空");
		}

		// 生成待签名内容
		String str2sign = UcfDigestUtils.getSignData(SIGN_DATA_NAME, requestParam);

		// 取出签名数据
		String sign = requestParam.get(SIGN_DATA_NAME);
		// 验签
		return RsaCoder.verify(str2sign, xfPubKey, sign);
	}

	/**
	 * 加密数据
	 * 
	 * @param params
	 *            待加密的数据
	 * @param aesKey
	 *            加密的KEY
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public static String encryptData(String params, String aesKey) throws Exception {
		return AESCoder.encrypt(params, aesKey);
	}

	/**
	 * 解密数据
	 * 
	 * @param params
	 *            含加密数据和加密key的JSON串
	 * @param merPriKey
	 *            商户私钥
	 * @return 明文数据
	 * @throws Exception
	 */
	public static String decryptData(String params, String merPriKey) throws Exception {

		if (UcfDigestUtils.isEmpty(params)) {
			throw new IllegalArgumentException("待解密数据不能为空");
		}

		if (UcfDigestUtils.isEmpty(merPriKey)) {
			throw new IllegalArgumentException("商户私钥不能为空");
		}

		// 请求参数JSON串转Map
		JSONValidatingReader JSON = new JSONValidatingReader();
		@SuppressWarnings("unchecked")
		Map<String, String> requestParam = (Map<String, String>) JSON.read(params);

		// 取出加密数据
		String encryptData = requestParam.get(ENCRYPT_DATA_NAME);
		// 取出加密的key
		String tm = requestParam.get(ENCRYPT_KEY_DATA_NAME);
		// 解密key
		String aesKey = decryptKey(tm, merPriKey);
		// 解密数据
		return AESCoder.decrypt(encryptData, aesKey);
	}
}
