/*
 * Bean for one product or coupon, passed between screens as a Serializable extra under "product".
 * Prices, sales and dates are kept as text. The detail screen appends 元 to actPrice and formats
 * createDate through CommonUtil.transfeTimeFormat. A className of "error" marks a failed detail
 * lookup, with the message in describe.
 */
package com.dorlador.entry.info;

import java.io.Serializable;

/**
 * 商品（优惠券）
 */
public class Product implements Serializable {
	/**
	 * Sent as the coupon id in detail requests and in the payment URL.
	 */
	private String couponId;
	private String productName;
	private String className;
	private String perPrice;
	private String actPrice;
	private String sales;
	private String createDate;
	/**
	 * The detail screen builds a tel: URI from this for its call button.
	 */
	private String customerPhone;
	private String smallUrl;
	private String describe;
	private String areaName;
	private Merchant merchant;

	/**
	 * Must be Serializable as well, or serializing a Product that holds a Merchant fails.
	 */
	public static class Merchant implements Serializable {
		private String merchantId;
		private String merchantName;

		public String getMerchantId() {
			return merchantId;
		}
		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}
		public String getMerchantName() {
			return merchantName;
		}
		public void setMerchantName(String merchantName) {
			this.merchantName = merchantName;
		}
	}

	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPerPrice() {
		return perPrice;
	}
	public void setPerPrice(String perPrice) {
		this.perPrice = perPrice;
	}
	public String getActPrice() {
		return actPrice;
	}
	public void setActPrice(String actPrice) {
		this.actPrice = actPrice;
	}
	public String getSales() {
		return sales;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
	public String getSmallUrl() {
		return smallUrl;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public Merchant getMerchant() {
		return merchant;
	}
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
}
