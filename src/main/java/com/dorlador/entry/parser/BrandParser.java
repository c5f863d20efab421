/*
 * Turns a brand list response into Brand objects: when rspCode is 00000000 it reads data.brands as
 * a string and maps it with fastjson; otherwise, or for null input, it returns null.
 */
package com.dorlador.entry.parser;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.info.Brand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandParser extends BaseParser<List<Brand>> {

	@Override
	public List<Brand> parseJSON(String jsonString) throws JSONException {
		List<Brand> brands = null;
		if (jsonString != null) {
			String rspCode = getResponseCode(jsonString);
			if ("00000000".equals(rspCode)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject data = jsonObject.getJSONObject("data");
				String brandsBase = data.getString("brands");
				brands = JSON.parseArray(brandsBase, Brand.class);
			}

		}
		return brands;
	}
}
