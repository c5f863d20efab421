/*
 * Product detail screen, opened either with a Product as the "product" extra or with only a
 * "couponId" string. A passed product is shown at once and supplies the coupon id; in both cases
 * the detail is fetched again by coupon id. DetailParser also collects screenshot URLs and starts
 * their download into the product picture cache. The callback shows the fresh product and a grid
 * of those screenshots, or toasts an error reply's message.
 */
package com.dorlador.entry.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.PicShotsAdapter;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.soap.HttpUtil;
import com.dorlador.entry.utils.CommonUtil;
import com.dorlador.entry.utils.FileDirectory;
import com.dorlador.entry.utils.GetProductDetailUtils;
import com.dorlador.entry.view.component.GlobalHeadView;
import com.dorlador.entry.view.component.ITopButtonId;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：由商品列表（"product"）、广告或小喇叭消息（"couponId"）打开
 */
public class ProductsDetailActivity extends BaseAct implements ITopButtonId {
	private TextView productName_tv, className_tv, areaName_tv, actPrice_tv, perPrice_tv, sales_tv, createDate_tv, describe_tv;
	private ImageButton consultBycall_bt;
	private GridView picsGrid;
	private Product product;
	private List<String> screenShots = new ArrayList<String>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.product_detail);
	}

	@Override
	protected void findViewById() {
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		head.addView(new GlobalHeadView(this, "商品详情", BUTTON_BACK_BOOK, this, null, null).getView());
		productName_tv = (TextView) findViewById(R.id.productName_tv);
		className_tv = (TextView) findViewById(R.id.className_tv);
		areaName_tv = (TextView) findViewById(R.id.areaName_tv);
		actPrice_tv = (TextView) findViewById(R.id.actPrice_tv);
		perPrice_tv = (TextView) findViewById(R.id.perPrice_tv);
		sales_tv = (TextView) findViewById(R.id.sales_tv);
		createDate_tv = (TextView) findViewById(R.id.createDate_tv);
		describe_tv = (TextView) findViewById(R.id.describe_tv);
		consultBycall_bt = (ImageButton) findViewById(R.id.consultBycall_bt);
		// Built in code, not in the layout, and appended to the content area with three pictures
		// per row.
		picsGrid = new GridView(this);
		picsGrid.setNumColumns(3);
		((LinearLayout) findViewById(R.id.product_content_ll)).addView(picsGrid);
	}

	@Override
	protected void setListener() {
		consultBycall_bt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle extras = getIntent().getExtras();
		String couponId = getIntent().getStringExtra("couponId");
		// The product extra wins: its own coupon id is used and any couponId extra is ignored.
		if (extras != null && extras.getSerializable("product") != null) {
			product = (Product) extras.getSerializable("product");
			couponId = product.getCouponId();
			showProduct();
		}
		showProgressDialog();
		RequestVo vo = new RequestVo();
		vo.context = this;
		vo.jsonParser = new DetailParser();
		vo.requestSoap = GetProductDetailUtils.getSoapContent(couponId);
		getDataFromServer(vo, callBack);
	}

	/**
	 * Besides the product, keeps the screenshots of the reply and fetches them into the
	 * picture cache, off the main thread.
	 */
	class DetailParser extends GetProductDetailUtils {
		@Override
		public Product parseJSON(String json) throws JSONException {
			Product info = super.parseJSON(json);
			// On an "error" reply, screenshots are neither parsed nor downloaded, so screenShots
			// keeps its previous value.
			if (!"error".equals(info.getClassName())) {
				List<String> shots = parseJSONString(json);
				for (String url : shots) {
					// Each picture is stored under the file name taken from its URL, in the
					// directory from ConfigInfo.getProductPic.
					HttpUtil.downPic(url, ConfigInfo.getProductPic(), FileDirectory.getFileNameByURL(url), HttpUtil.PIC_SRC);
				}
				// Set here and read by the callback, which receives this parser's returned
				// Product.
				screenShots = shots;
			}
			return info;
		}
	}

	DataCallback<Product> callBack = new DataCallback<Product>() {
		@Override
		public void processData(Product responseObj) {
			// On error, any product already shown from the extra stays on screen and remains
			// usable for calling and booking.
			if ("error".equals(responseObj.getClassName())) {
				Toast.makeText(ProductsDetailActivity.this, responseObj.getDescribe(), Toast.LENGTH_LONG).show();
				return;
			}
			product = responseObj;
			showProduct();
			picsGrid.setAdapter(new PicShotsAdapter(ProductsDetailActivity.this, screenShots, 0, screenShots.size()));
		}
	};

	private void showProduct() {
		productName_tv.setText(product.getProductName());
		className_tv.setText(product.getClassName());
		areaName_tv.setText(product.getAreaName());
		actPrice_tv.setText(product.getActPrice() + "元");
		perPrice_tv.setText("原价：" + product.getPerPrice());
		sales_tv.setText("销量：" + product.getSales());
		// The server's yyyyMMddHHmmss time is shown as its year, month and day followed by 年, 月
		// and 日.
		createDate_tv.setText("上架时间：" + CommonUtil.transfeTimeFormat(product.getCreateDate(), "yyyy年MM月dd日"));
		describe_tv.setText(product.getDescribe());
	}

	@Override
	protected void onClickEvent(View view) {
		// When opened by couponId alone, both buttons do nothing until a successful reply sets
		// product.
		if (product == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.consultBycall_bt:
			// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
			// permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + product.getCustomerPhone())));
			break;
		case R.id.book:
			Intent intent = new Intent(this, OrderInfoActivity.class);
			Bundle bundle = new Bundle();
			// OrderInfoActivity reads this back with getSerializableExtra("product").
			bundle.putSerializable("product", product);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}
}
