/*
 * Gson serializer and deserializer for String values. deserialize accepts only JSON primitives and
 * throws JsonParseException for objects and arrays. serialize applies the same quote escaping when
 * writing.
 */
package com.melsatix.he.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/*
 * 将String中的"替换为&quot;，空字符串反序列化为null
 */
public class StringTypeAdapter implements JsonSerializer<String>,
		JsonDeserializer<String> {
	@Override
	public String deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if (!(json instanceof JsonPrimitive)) {
			throw new JsonParseException("The date should be a string value");
		}
		String str = null;
		// An empty string becomes null. Every double quote becomes &quot;, e.g. a"b becomes
		// a&quot;b.
		if (json.getAsString() != null && !json.getAsString().equals("")) {
			str = json.getAsString();
			// replace already changes every occurrence, so this loop body runs at most once;
			// "&quot;" holds no double quote, so the loop always ends.
			while (str.indexOf("\"") != -1) {
				str = str.replace("\"", "&quot;");
			}
		}
		return str;
	}

	@Override
	public JsonElement serialize(String src, Type typeOfSrc,
			JsonSerializationContext context) {
		// The same single-pass escape as deserialize; an empty source stays an empty string here
		// rather than becoming null.
		while (src.indexOf("\"") != -1) {
			src = src.replace("\"", "&quot;");
		}
		return new JsonPrimitive(src);
	}
}
