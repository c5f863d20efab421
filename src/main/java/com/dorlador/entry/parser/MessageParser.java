/*
 * Parses a message response into a map keyed by rspCode; with code 00000000 it adds reqTime and
 * msgs, the latter a SpeakerMessage list mapped with fastjson, otherwise it adds rspDesc.
 */
package com.dorlador.entry.parser;

import com.alibaba.fastjson.JSON;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.request.SpeakerMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String jsonString) throws JSONException {
		LOG.LOG(LOG.INFO, "小喇叭响应报文", jsonString);
		// Null input gives a null map, while any non-null input yields a map holding at least
		// rspCode.
		Map<String, Object> map = null;
		if (jsonString != null) {
			map = new HashMap<String, Object>();
			String rspCode = getResponseCode(jsonString);
			map.put("rspCode", rspCode);
			if ("00000000".equals(rspCode)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject data = jsonObject.getJSONObject("data");
				String reqTime = data.getString("reqTime");
				map.put("reqTime", reqTime);
				String messageString = data.getString("msgs");
				List<SpeakerMessage> messages = JSON.parseArray(messageString, SpeakerMessage.class);
				map.put("msgs", messages);
			} else {
				map.put("rspDesc", getResponseDesc(jsonString));
			}
		}
		return map;
	}

}
