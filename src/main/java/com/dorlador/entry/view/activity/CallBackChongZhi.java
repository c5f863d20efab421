/*
 * Closes itself as soon as it is created, so launching it shows no screen of its own.
 */
package com.dorlador.entry.view.activity;

import android.app.Activity;
import android.os.Bundle;

public class CallBackChongZhi extends Activity {

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        finish();
	 }
}
