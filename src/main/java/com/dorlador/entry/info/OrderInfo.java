/*
 * Plain bean for one order from a search: id, status text and creation date as strings, plus the
 * coupon as a full Product.
 */
package com.dorlador.entry.info;

/**
 * 订单
 */
public class OrderInfo {
	private String orderId;
	private String sts;
	private String createDate;
	private Product coupon;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public Product getCoupon() {
		return coupon;
	}
	public void setCoupon(Product coupon) {
		this.coupon = coupon;
	}
}
