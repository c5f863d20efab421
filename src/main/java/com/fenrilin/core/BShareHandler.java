/*
 * Listener interface for verification and sharing events, whose methods BShareMessageDispatcher
 * calls on the main thread. It extends Parcelable, so implementations can be placed in a Bundle or
 * Intent.
 */
package com.fenrilin.core;

import android.os.Parcelable;

/**
 * 分享回调接口
 */
public interface BShareHandler extends Parcelable {
	void onVerifyLoading(PlatformType pType, int percent);
	void onVerifyStart(PlatformType pType);
	void onVerifyError(PlatformType pType);
	void onVerifySuccess(PlatformType pType, TokenInfo vResult);
	void onVerifying(PlatformType pType);
	void onBulkShareStart(long stamp);
	void onBulkShareComplete(long stamp, int successAmount, int failAmount,
            int needAuthAmount);
	void onShareStart(PlatformType pType, BSShareItem shareItem);
	void onShareComplete(PlatformType pType, ShareResult result);

}
