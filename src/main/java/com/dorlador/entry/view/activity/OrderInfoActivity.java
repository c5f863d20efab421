/*
 * Order form for the product passed as the "product" extra; it shows the product's name and price.
 * On the header's submit button it checks the student name and phone. It then builds the payment
 * URL from both, URL-encoded, plus the coupon id and token, and loads it in a SansecWebView. The
 * refresh button reloads that URL, and the pay result is toasted on the main thread.
 */
package com.dorlador.entry.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.Constant;
import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.view.component.GlobalHeadView;
import com.dorlador.entry.view.component.ITopButtonId;
import com.dorlador.entry.web.SansecWebView;

import java.net.URLEncoder;

/**
 * 订单信息：填写学员姓名和电话后打开支付页面
 */
public class OrderInfoActivity extends BaseAct implements ITopButtonId {
	private TextView productName_tv, price_tv;
	private EditText et_stuName, et_mobileNO;
	private ImageButton refresh_ib;
	private WebView webview_content;
	private Product product;
	private SansecWebView sansecWebView;
	private String payUrl;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.payment_center_activity);
		product = (Product) getIntent().getSerializableExtra("product");
	}

	@Override
	protected void findViewById() {
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		head.addView(new GlobalHeadView(this, "订单信息", BUTTON_BACK_SUBMIT, this, null, null).getView());
		productName_tv = (TextView) findViewById(R.id.productName_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		et_stuName = (EditText) findViewById(R.id.et_stuName);
		et_mobileNO = (EditText) findViewById(R.id.et_mobileNO);
		refresh_ib = (ImageButton) findViewById(R.id.refresh_ib);
		webview_content = (WebView) findViewById(R.id.webview_content);
	}

	@Override
	protected void setListener() {
		refresh_ib.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		productName_tv.setText(product.getProductName());
		price_tv.setText(product.getActPrice() + "元");
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.submit:
			String stuName = et_stuName.getText().toString().trim();
			String stuPhone = et_mobileNO.getText().toString().trim();
			// Both fields must be non-empty after trimming; otherwise a notice is shown and
			// nothing is loaded.
			if (TextUtils.isEmpty(stuName) || TextUtils.isEmpty(stuPhone)) {
				Toast.makeText(this, R.string.student_info_notice, Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				// URLEncoder turns spaces into + and non-ASCII characters into UTF-8 percent
				// escapes, so the name Li Lei is sent as Li+Lei.
				payUrl = Constant.payUrl + "couponId=" + product.getCouponId() + "&stuName="
						+ URLEncoder.encode(stuName, "UTF-8") + "&stuPhone=" + URLEncoder.encode(stuPhone, "UTF-8")
						+ "&tokenId=" + ConfigInfo.getTokenId();
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sansecWebView = new SansecWebView(this, webview_content, null, payUrl, false, payCallBack);
			// A non-zero error code only shows a notice; the view is still kept for refresh.
			if (sansecWebView.getErrCode() != 0) {
				Toast.makeText(this, R.string.pay_error_notice, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.refresh_ib:
			// Before any submit there is no view, so refresh does nothing.
			if (sansecWebView != null) {
				sansecWebView.reLoadUrl(payUrl);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A field set when the activity is constructed, so it is ready before submit passes it along.
	 */
	SansecWebView.PayResultCallBack payCallBack = new SansecWebView.PayResultCallBack() {
		@Override
		public void result(final boolean state) {
			// runOnUiThread posts the toast to the main thread, or runs it at once if the callback
			// is already there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OrderInfoActivity.this, state ? "支付成功" : "支付未完成", Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}
}
