/*
 * Stand-in for the WeChat share and sign-in SDK's API handle (WXAPIFactory makes the stand-in).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	/**
	 * The SDK's sendReq accepts any BaseReq, but this stub accepts only SendMessageToWX.Req.
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
