package com.dorlador.entry.info;

import java.io.Serializable;

/**
 * 商品（优惠券）
 */
public class Product implements Serializable {
	private String couponId;
	private String productName;
	private String className;
	private String perPrice;
	private String actPrice;
	private String sales;
	private String createDate;
	private String customerPhone;
	private String smallUrl;
	private String describe;
	private String areaName;
	private Merchant merchant;

	public static class Merchant implements Serializable {
		private String merchantId;
		private String merchantName;

		public String getMerchantId() {
			return merchantId;
		}
		public String getMerchantName() {
			return merchantName;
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
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPerPrice() {
		return perPrice;
	}
	public String getActPrice() {
		return actPrice;
	}
	public String getSales() {
		return sales;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public String getSmallUrl() {
		return smallUrl;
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
	public Merchant getMerchant() {
		return merchant;
	}
}
