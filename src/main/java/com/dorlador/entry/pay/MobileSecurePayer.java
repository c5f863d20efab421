/*
 * Runs the Alipay client's pay call on a new thread. Its result string is sent to the handler as
 * the message's obj, with the given what.
 */
package com.dorlador.entry.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlipayClient;

/**
 * 把订单签名交给支付宝客户端，结果以 what 发回 handler
 */
public class MobileSecurePayer {

	public void pay(final String sign, final Handler handler, final int what, Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String result = AlipayClient.pay(sign);
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}.start();
	}
}
