/*
 * Plain bean pairing a numeric category id with its display name.
 */
package com.dorlador.entry.info;

/**
 * 品类
 */
public class Sort {
	private int sortId;
	private String sortName;

	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
