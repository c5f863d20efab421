/*
 * Helpers for the JSON interface: a connectivity check, wrapping request parameters for PostJson,
 * and posting a RequestVo to the JSON URL and running its parser.
 */
package com.dorlador.entry.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlador.entry.Constant;
import com.dorlador.entry.parser.PostJson;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.soap.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * json接口的请求与解析
 */
public class NetUtil {

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The caller's map goes under "data"; a null map sends no parameters.
	 */
	public static String genRequestSoap(String reqCode, Map<String, Object> params) {
		Map<String, Object> request = new HashMap<String, Object>();
		if (params != null) {
			request.put("data", params);
		}
		return PostJson.genRequestSoap(reqCode, request);
	}

	/**
	 * Returns the parser's result, or null when the exchange or the parse fails.
	 */
	public static Object post(RequestVo vo) {
		String json = HttpUtil.post(vo, Constant.requsetUrl4Json);
		// A null reply and a parse failure both give null, so callers cannot tell them apart.
		if (json == null) {
			return null;
		}
		try {
			return vo.jsonParser.parseJSON(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
