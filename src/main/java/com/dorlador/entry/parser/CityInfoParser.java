package com.dorlador.entry.parser;

import com.dorlador.entry.request.AddressInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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
				JSONObject data = new JSONObject(jsonString).getJSONObject("data");
				ArrayList<AddressInfo> areas = new Gson().fromJson(data.getString("localAreas"),
						new TypeToken<ArrayList<AddressInfo>>() {}.getType());
				map.put("localAreas", areas);
			} else {
				map.put("rspDesc", getResponseDesc(jsonString));
			}
		}
		return map;
	}
}
