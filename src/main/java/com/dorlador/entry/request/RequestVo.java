/*
 * Groups what one network request needs: context, reply parser and body text.
 */
package com.dorlador.entry.request;

import android.content.Context;

import com.dorlador.entry.parser.BaseParser;

public class RequestVo {
	public Context context;
	public BaseParser<?> jsonParser;
	public String requestSoap;
}
