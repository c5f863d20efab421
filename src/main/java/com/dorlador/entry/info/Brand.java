package com.dorlador.entry.info;

/**
 * 品牌
 */
public class Brand {
	private String brandId;
	private String brandName;

	public String getBrandId() {
		return brandId;
	}
	public String getBrandName() {
		return brandName;
	}
}
