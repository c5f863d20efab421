/*
 * Stand-in for the UnionPay payment plugin (billing), which ships inside the app. It answers
 * unpaid; only a test's own call to setPaid makes it answer paid. It takes the order under "xml",
 * returns to the merchant's action ("merchantPackageName") with its reply under "xml", and finishes.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle given = getIntent().getExtras();
		String order = new String(given.getByteArray("xml")).replace("&", "&amp;");
		String reply = "<upomp><paid>" + paid + "</paid><order>" + order + "</order></upomp>";
		startActivity(new Intent(given.getString("merchantPackageName")).putExtra("xml", reply.getBytes()));
		finish();
	}
}
