/*
 * Serializable bean for one pushed message. PullMessageService reads lists of these from the reply
 * map, counts them toward the stored unread total and raises a notification for them.
 */
package com.dorlador.entry.request;

import java.io.Serializable;

public class SpeakerMessage implements Serializable {
	/**
	 * Held as a plain string, so any parsing or formatting of the date is left to whoever reads
	 * it.
	 */
	private String createDate;
	/**
	 * Boxed, so it is null until a setter fills it.
	 */
	private Integer bbwTrumpetId;
	private String title;
	private String toUrl;
	private String jumpType;
	
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public Integer getBbwTrumpetId() {
		return bbwTrumpetId;
	}
	public void setBbwTrumpetId(Integer bbwTrumpetId) {
		this.bbwTrumpetId = bbwTrumpetId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getToUrl() {
		return toUrl;
	}
	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}
	public String getJumpType() {
		return jumpType;
	}
	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}
}
