/*
 * Builds JSON request bodies with Gson: genReqSoap nests named fields under a parent key, and
 * genRequestSoap adds a reqHeader carrying the request code, current time in milliseconds, the
 * token from ConfigInfo and a random UUID transaction id before serialising.
 */
package com.dorlador.entry.parser;

import com.google.gson.Gson;
import com.dorlador.entry.info.ConfigInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发送json
 * 
 */
public class PostJson {

	/**
	 * 构成完整请求报文
	 * 
	 * @param reqCode
	 * @param reqContent
	 * @return
	 */
	public static String genRequestSoap(String reqCode,
			Map<String, Object> reqContent) {
		Gson gson = new Gson();
		Map<String, Object> mPostSoap = new HashMap<String, Object>();
		// The caller's map itself receives reqHeader, replacing any existing one; the HashMap
		// created above is discarded.
		mPostSoap = reqContent;
		Map<String, Object> mReqHeader = PostJson.getReqHeader(reqCode);
		mPostSoap.put("reqHeader", mReqHeader);
		String reqSoap = gson.toJson(mPostSoap);
		return reqSoap;
	}

	/**
	 * 获得RequestHeader
	 * 
	 * @param reqCode
	 * @return
	 */
	private static Map<String, Object> getReqHeader(String reqCode) {
		Map<String, Object> mReqHeader = new HashMap<String, Object>();
		mReqHeader.put("reqCode", reqCode);
		mReqHeader.put("reqTime", "" + System.currentTimeMillis());
		mReqHeader.put("tokenId", ConfigInfo.getTokenId());
		mReqHeader.put("transactionId", UUID.randomUUID().toString());
		return mReqHeader;
	}

	/**
	 * 构成reqContent
	 * 
	 * @param parentName
	 *            请求内容的名字
	 * @param childerName
	 *            内容之内含有内容
	 * @param content
	 *            内容的内容
	 * @return
	 */
	public static Map<String, Object> genReqSoap(String parentName,
			String[] childerName, List<Object> content) {
		Map<String, Object> mReqSoap = new HashMap<String, Object>();
		Map<String, Object> mReqContent = new HashMap<String, Object>();
		// Names and values pair by index, so content needs at least as many entries; e.g. names a,
		// b with values 1, 2 under parent p give {p:{a:1,b:2}}.
		for (int i = 0; i < childerName.length; i++) {
			mReqContent.put(childerName[i], content.get(i));
		}
		mReqSoap.put(parentName, mReqContent);
		return mReqSoap;
	}

}
