package com.melsatix.he.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;

/**
 * json与对象互转, 字符串经StringTypeAdapter处理
 */
public class JsonUtils {
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(String.class, new StringTypeAdapter()).create();

	public static <T> T json2Obj(Class<T> clazz, String json) {
		return GSON.fromJson(json, clazz);
	}

	public static String obj2Json(Object obj) throws JSONException {
		return GSON.toJson(obj);
	}
}
