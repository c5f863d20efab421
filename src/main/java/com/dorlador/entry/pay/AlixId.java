/*
 * Request codes for the payment flow, each an offset from a shared base value.
 */
package com.dorlador.entry.pay;

public final class AlixId {
	public final static int BASE_ID = 0;
	public final static int RQF_PAY = BASE_ID + 1;// 订单支付
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;// 重新安装支付控件
}
