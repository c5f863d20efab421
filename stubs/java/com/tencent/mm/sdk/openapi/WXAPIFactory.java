/*
 * Stand-in for the WeChat share and sign-in SDK: the handle it makes records each app it
 * registers and each request it is sent, and reports the API level the WeChat client supports.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** The API level of the WeChat client on this device. */
	public static int supportedApi = 553779201;
	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	/**
	 * This stub ignores context, appId and checkSignature, and every handle shares the same static
	 * lists, whereas the SDK binds its handle to the given context and app id.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return registered.add(id);
			}

			public int getWXAppSupportAPI() {
				return supportedApi;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return sent.add(req);
			}
		};
	}
}
