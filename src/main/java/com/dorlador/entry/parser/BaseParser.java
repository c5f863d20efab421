/*
 * Base for JSON response parsers: subclasses implement parseJSON, and the shared helpers read
 * rspCode and rspDesc from the rspHeader object, returning null for null input and throwing
 * JSONException when the header or field is missing.
 */
package com.dorlador.entry.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础解析类
 * 
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String string) throws JSONException;

	public String getResponseCode(String json) throws JSONException {
		if (json == null)
			return null;
		JSONObject object = new JSONObject(json);
		JSONObject header = object.getJSONObject("rspHeader");
		String responseCode = header.getString("rspCode");
		return responseCode;
	}

	public String getResponseDesc(String json) throws JSONException {
		if (json == null)
			return null;
		JSONObject object = new JSONObject(json);
		JSONObject header = object.getJSONObject("rspHeader");
		String responseCode = header.getString("rspDesc");
		return responseCode;
	}

}
