/*
 * Parser whose parseJSON ignores its input and always returns null.
 */
package com.dorlador.entry.parser;

import org.json.JSONException;

public class TelParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String string) throws JSONException {
		return null;
	}
}
