/*
 * Serializes objects to JSON through one shared Gson with HTML escaping off, so Base64 '=' padding
 * is written as is.
 */
package com.briletro.sdk.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 将对象写为JSON串
 */
public class JSONValidatingWriter {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public String write(Object object) {
		return GSON.toJson(object);
	}
}
