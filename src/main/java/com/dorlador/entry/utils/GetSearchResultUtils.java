/*
 * Builds the order search request for a student name and phone number with a page range, and
 * parses the reply into a list of OrderInfo.
 */
package com.dorlador.entry.utils;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.info.OrderInfo;
import com.dorlador.entry.parser.BaseParser;
import com.dorlador.entry.parser.PostJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchResultUtils extends BaseParser<List<OrderInfo>>{
	private static final String reqCode = "INTER00030";
	
	public static String getSoapContent(String stuName,String phoneNumber,int startIndex,int endIndex){
		List<Object> list = new ArrayList<Object>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("startIndex", startIndex);
		map.put("endIndex", endIndex);
		list.add(stuName);
		list.add(phoneNumber);
		list.add(map);
		// Values match key names by position: stuName, stuPhone, then the page map. For example, 0
		// and 9 give pageInfo {startIndex:0, endIndex:9}.
		Map<String,Object> reqContent = PostJson.genReqSoap("data", new String[]{"stuName","stuPhone","pageInfo"}, list);
		String soapContent = PostJson.genRequestSoap(reqCode,reqContent);
		return soapContent;
	}
	
	@Override
	public List<OrderInfo> parseJSON(String json) throws JSONException {
		List<OrderInfo> infos = null;
		if("00000000".equals(getResponseCode(json))){
			JSONObject js = new JSONObject(json);
			String encoding = js.getJSONObject("data").getString("orders");
			infos = JSON.parseArray(encoding, OrderInfo.class);
		}else{
			OrderInfo info = new OrderInfo();
			info.setSts(getResponseDesc(json));
			info.setOrderId(getResponseCode(json));
			info.setCreateDate("error");
			infos = new ArrayList<OrderInfo>();
			infos.add(info);
		}
		return infos;
	}
}
