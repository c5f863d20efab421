/*
 * Parses a coupon list response into Product objects: with rspCode 00000000 it maps data.coupons
 * via fastjson, otherwise returns null.
 */
package com.dorlador.entry.parser;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.info.Product;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListParser extends BaseParser<List<Product>> {

	@Override
	public List<Product> parseJSON(String jsonString) throws JSONException {
		List<Product> products = null;
		if (jsonString != null) {
			String rspCode = getResponseCode(jsonString);
			// The description is not used, but this call still throws JSONException if rspDesc is
			// missing.
			getResponseDesc(jsonString);
			if ("00000000".equals(rspCode)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject data = jsonObject.getJSONObject("data");
				String productBase = data.getString("coupons");
				products = JSON.parseArray(productBase, Product.class);
			}
		}
		return products;
	}

}
