/*
 * A mutable success flag. BasePlatform starts every share with it set to false.
 */
package com.fenrilin.core;

/** 分享结果 */
public class ShareResult {
	private boolean success;

	public ShareResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
