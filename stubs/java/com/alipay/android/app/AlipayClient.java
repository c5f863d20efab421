/*
 * Stand-in for the Alipay client app (billing). It answers unpaid; only a test's own call to
 * setPaid makes it answer paid.
 */
package com.alipay.android.app;

public class AlipayClient {
	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String pay(String sign) {
		String status = paid ? "9000" : "6001";
		return "resultStatus={" + status + "};memo={};result={" + sign + "}";
	}
}
