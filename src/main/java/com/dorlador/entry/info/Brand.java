/*
 * Plain bean pairing a brand's id with the name that BrandAdapter shows in each row.
 */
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
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
