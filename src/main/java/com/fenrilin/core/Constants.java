/*
 * Static constants only, with no state or behaviour.
 */
package com.fenrilin.core;

public class Constants {
	/** 浏览对话框的宽和高（dp），竖屏与横屏 */
	public static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	public static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
}
