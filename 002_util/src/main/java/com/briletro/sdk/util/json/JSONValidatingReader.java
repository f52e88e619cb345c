/*
 * Parses JSON text with a strict Gson into plain Java objects, so JSON objects come back as maps,
 * and malformed text or text left after the value throws a runtime exception.
 */
package com.briletro.sdk.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

/**
 * 严格解析JSON：对象返回Map，格式错误时抛出异常
 */
public class JSONValidatingReader {

	private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.STRICT).create();

	public Object read(String text) {
		return GSON.fromJson(text, Object.class);
	}
}
