/*
 * Adds nothing to MyListView and only gives the order results list a type of its own.
 */
package com.dorlador.entry.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 订单查询结果列表
 */
public class OrderSeListView extends MyListView {
	public OrderSeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
