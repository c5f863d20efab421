/*
 * Lets a share platform travel in a Parcel. It writes its name, and createFromParcel rebuilds it
 * with valueOf, so an unknown name throws IllegalArgumentException.
 */
package com.fenrilin.core;

import android.os.Parcel;
import android.os.Parcelable;

/** 分享平台 */
public enum PlatformType implements Parcelable {
	WECHAT;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Creator<PlatformType> CREATOR = new Creator<PlatformType>() {
		@Override
		public PlatformType createFromParcel(Parcel source) {
			return PlatformType.valueOf(source.readString());
		}

		@Override
		public PlatformType[] newArray(int size) {
			return new PlatformType[size];
		}
	};
}
