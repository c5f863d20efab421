/*
 * Builds the JSON request that submits a feedback text under one request code, and reads the
 * response code back from a JSON reply.
 */
package com.dorlador.entry.utils;

import com.dorlador.entry.parser.BaseParser;
import com.dorlador.entry.parser.PostJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUtil extends BaseParser<String> {
	
	private static final String reqCode="INTER00031";


	public static String getSoapContent(String advices) 
    {
    	List<Object> values = new ArrayList<Object>();
		values.add(advices);
		// The advice text becomes the single "feedback" field inside a "data" element.
		Map<String, Object> reqContent = PostJson.genReqSoap("data", new String[] { "feedback" }, values);
		return PostJson.genRequestSoap(reqCode,reqContent);
    }

	
	@Override
	public String parseJSON(String skinJson) throws JSONException {
		
    	// Returns rspHeader.rspCode; throws JSONException when either key is missing.
    	JSONObject json = new JSONObject(skinJson);
		String orders = json.getJSONObject("rspHeader").getString("rspCode");
		
		return orders;
	}

}
