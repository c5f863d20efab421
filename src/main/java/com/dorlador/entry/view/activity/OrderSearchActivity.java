/*
 * Searches orders by student name and phone with a load-more list. Each request asks from 1 to
 * end, so every load-more refetches the whole list with ten more rows and replaces the adapter. A
 * new search resets end to 10.
 */
package com.dorlador.entry.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.SearchReAdapter;
import com.dorlador.entry.info.OrderInfo;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.GetSearchResultUtils;
import com.dorlador.entry.view.component.GlobalHeadView;
import com.dorlador.entry.view.component.ITopButtonId;
import com.dorlador.entry.view.component.MyListView;
import com.dorlador.entry.view.component.OrderSeListView;

import java.util.List;

/**
 * 订单查询：按学员姓名和电话查询，每次多加载十条
 */
public class OrderSearchActivity extends BaseAct implements ITopButtonId, MyListView.IXListViewListener {
	private EditText et_stuName, et_mobileNO;
	private Button bt_order_search;
	private OrderSeListView orderSeListView;
	private String stuName, stuPhone;
	/**
	 * Starts at 10 for a new search, then becomes 20, 30 and so on with each load-more. With end
	 * at 30, a reply of 24 rows closes the footer.
	 */
	private int end = 10;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.order_search);
	}

	@Override
	protected void findViewById() {
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		head.addView(new GlobalHeadView(this, "订单查询", BUTTON_BACK, this, null, null).getView());
		et_stuName = (EditText) findViewById(R.id.et_stuName);
		et_mobileNO = (EditText) findViewById(R.id.et_mobileNO);
		bt_order_search = (Button) findViewById(R.id.bt_order_search);
		orderSeListView = (OrderSeListView) findViewById(R.id.orderSeListView);
		orderSeListView.setPullLoadEnable(true);
		// Pull refresh is off, which is why onRefresh does nothing.
		orderSeListView.setPullRefreshEnable(false);
		orderSeListView.setXListViewListener(this);
	}

	@Override
	protected void setListener() {
		bt_order_search.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.bt_order_search) {
			// Name and phone are kept in fields, so load-more repeats the last search even if the
			// boxes were edited since.
			stuName = et_stuName.getText().toString().trim();
			stuPhone = et_mobileNO.getText().toString().trim();
			if (TextUtils.isEmpty(stuName) || TextUtils.isEmpty(stuPhone)) {
				Toast.makeText(this, R.string.student_info_notice, Toast.LENGTH_SHORT).show();
				return;
			}
			end = 10;
			search();
		}
	}

	private void search() {
		showProgressDialog();
		RequestVo vo = new RequestVo();
		vo.context = this;
		vo.jsonParser = new GetSearchResultUtils();
		vo.requestSoap = GetSearchResultUtils.getSoapContent(stuName, stuPhone, 1, end);
		getDataFromServer(vo, callBack);
	}

	DataCallback<List<OrderInfo>> callBack = new DataCallback<List<OrderInfo>>() {
		@Override
		public void processData(List<OrderInfo> responseObj) {
			orderSeListView.stopLoadMore();
			// An empty reply both toasts and, being shorter than end, closes the footer.
			if (responseObj.isEmpty()) {
				Toast.makeText(OrderSearchActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
			// A reply shorter than the page asked for holds every order there is.
			if (responseObj.size() < end) {
				orderSeListView.completeFooter();
			}
			// Each time, a new adapter over the full reply replaces the old one, since the reply
			// already holds the earlier rows.
			orderSeListView.setAdapter(new SearchReAdapter(orderSeListView, OrderSearchActivity.this, responseObj));
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Before any search, the name and phone fields are still null and are sent as such.
		end += 10;
		search();
	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}
}
