/*
 * Stand-in for the JSON library the parsers call: maps JSON text onto beans through Gson.
 */
package com.google.parsejson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JSON {
	private static final Gson gson = new Gson();

	public static <T> T parseObject(String text, Class<T> clazz) {
		return gson.fromJson(text, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parseArray(String text, Class<T> clazz) {
		return (List<T>) gson.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
