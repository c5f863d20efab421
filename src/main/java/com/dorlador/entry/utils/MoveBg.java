/*
 * Slides a view from the start offsets to the end offsets over 200 ms; fill-after keeps it drawn
 * at the end once done.
 */
package com.dorlador.entry.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 标签背景滑动
 */
public class MoveBg {
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
