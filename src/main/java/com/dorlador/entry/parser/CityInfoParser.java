/*
 * Turns the area-list reply into a map holding rspCode and then either localAreas, a list of
 * AddressInfo, or rspDesc. Null text gives a null map.
 */
package com.dorlador.entry.parser;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.request.AddressInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 地区列表：rspCode，成功时 localAreas，否则 rspDesc
 */
public class CityInfoParser extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String jsonString) throws JSONException {
		Map<String, Object> map = null;
		if (jsonString != null) {
			map = new HashMap<String, Object>();
			String rspCode = getResponseCode(jsonString);
			map.put("rspCode", rspCode);
			if ("00000000".equals(rspCode)) {
				// A success reply lacking a data object or its localAreas field throws
				// JSONException to the caller.
				JSONObject data = new JSONObject(jsonString).getJSONObject("data");
				map.put("localAreas", JSON.parseArray(data.getString("localAreas"), AddressInfo.class));
			} else {
				map.put("rspDesc", getResponseDesc(jsonString));
			}
		}
		return map;
	}
}
