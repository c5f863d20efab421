/*
 * Fixed settings for the payment integration: partner and seller account values, RSA key strings
 * and the file name of the payment plugin package.
 */
package com.dorlador.entry.pay;

public class PartnerConfig {

	// 合作伙伴ID
	public static final String PARTNER = "";

	// 收款支付宝帐号
	public static final String SELLER = "";

	// 私钥 pkcs8格式的
	public static final String RSA_PRIVATE = "";

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "";

	// 支付控件名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin224_0602.apk";

}
