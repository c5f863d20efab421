/*
 * Builds the JSON request that asks the server for one product's details, and parses the reply
 * into a Product or a list of screenshot URLs. Requests go through PostJson with the fixed request
 * code. Parsing relies on the response code and description read by BaseParser.
 */
package com.dorlador.entry.utils;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.Constant;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.parser.BaseParser;
import com.dorlador.entry.parser.PostJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailUtils extends BaseParser<Product>{
	private static String reqCode = "INTER00032";
	public static String url = Constant.server("http://203.0.113.1:8081/web//interface");
	
	public static String getSoapContent(String productId){
		List<Object> list = new ArrayList<Object>();
		list.add(productId);
		// The product ID is sent under the key couponId inside the data object.
		Map<String,Object> reqContent = PostJson.genReqSoap("data", new String[]{"couponId"}, list);
		String soapContent = PostJson.genRequestSoap(reqCode,reqContent);
		return soapContent;
	}
	
	@Override
	public Product parseJSON(String json) throws JSONException {
		Product info = null;
		if("00000000".equals(getResponseCode(json))){
			JSONObject js = new JSONObject(json);
			String data = js.getString("data");
			info = JSON.parseObject(data, Product.class);
		}else{
			info = new Product();
			info.setClassName("error");
			info.setCouponId(getResponseCode(json));
			info.setDescribe(getResponseDesc(json));
		}
		return info;
	}
	
	public List<String> parseJSONString(String json) throws JSONException {
		JSONObject js = new JSONObject(json);
		// Reads the screenShots value of data.product as text and parses it as a string array;
		// getJSONObject throws JSONException if either level is missing.
		String data = js.getJSONObject("data").getJSONObject("product").getString("screenShots");
		List<String> info = JSON.parseArray(data, String.class);
		return info;
	}
}
