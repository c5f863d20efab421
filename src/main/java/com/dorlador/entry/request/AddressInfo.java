/*
 * Serializable bean describing one area: its id, display name and level, each held in a boxed or
 * reference type so that null can mean "not set".
 */
package com.dorlador.entry.request;

import java.io.Serializable;

public class AddressInfo implements Serializable{
	private Integer localAreaId;
	private String localAreaName;
	/**
	 * Boxed Integer like the id, so an unset level reads as null rather than zero.
	 */
	private Integer localAreaLevel;

	
	public Integer getLocalAreaId() {
		return localAreaId;
	}
	public void setLocalAreaId(Integer localAreaId) {
		this.localAreaId = localAreaId;
	}
	public String getLocalAreaName() {
		return localAreaName;
	}
	public void setLocalAreaName(String localAreaName) {
		this.localAreaName = localAreaName;
	}
	public Integer getLocalAreaLevel() {
		return localAreaLevel;
	}
	public void setLocalAreaLevel(Integer localAreaLevel) {
		this.localAreaLevel = localAreaLevel;
	}
}
