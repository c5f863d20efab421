/*
 * Shows a paged product search list. getDataFormNet packs an area, a search word and a category
 * list into a parameter map and hands it to the base class's getDataFromServer with
 * ProductListParser, naming callBack as the receiver. callBack creates the adapter or refreshes
 * it. The first word, area and city come from the launching intent. The search button, the city
 * chooser result, refresh and load-more each resend the request with the screen's current fields.
 * Paging keeps start at 1 and grows end by 10, so each response replaces the previous list instead
 * of adding to it.
 */
package com.dorlador.entry.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.ProductListAdapter;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.parser.ProductListParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.view.component.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此功用途为列表主要功能
 */
public class SearchResultActivity extends BaseAct implements MyListView.IXListViewListener {
	private ImageButton ib_back;
	private Intent intent;
	private MyListView myListView;
	private ProductListAdapter productListAdapter;
	/**
	 * Size of the previous non-empty response. When a later load returns the same count, the
	 * footer is marked complete, because growing end brought no new rows.
	 */
	private int lastListSize = 0;
	private List<Product> products;
	private Handler mHandler;
	/**
	 * Category, brand, sort name and order keep these defaults here. An empty sortIds sends an
	 * empty categoryIds list.
	 */
	private String[] sortIds = {};
	private String brand = null;
	/**
	 * Paging window, sent as text. start stays 1 while end grows by 10 per load-more, so the
	 * requests ask for 1–10, then 1–20, then 1–30.
	 */
	private int start = 1;
	private int end = 10;
	private EditText et_search;
	private ImageButton ib_search;
	private String searchInfo;
	private LinearLayout ll_address;
	private ImageButton ib_address;
	private TextView tv_address;
	private String sName = null;
	private String sType = null;
	private String AreaId;
	private String AreaLevel;
	private String localCity;
	/**
	 * Stays false until the first non-empty result arrives, so only that first result moves focus
	 * and scroll to the list.
	 */
	private boolean isOpenSearch = false;

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.ll_address:
			intent = new Intent(this, ChooseCityMainActivity.class);
			startActivityForResult(intent, 2);
			break;
		// A typed word that isn't empty becomes the screen's word, which refresh, load-more and a
		// city change send from then on.
		case R.id.ib_search:
			String searchInfo = et_search.getText().toString();
			// The keyboard is hidden before the empty check, so it closes even when the toast is
			// shown.
			KeyBoardCancle();
			if (TextUtils.isEmpty(searchInfo)) {
				Toast.makeText(this, "搜索的内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				this.searchInfo = searchInfo;
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, searchInfo,
						sName, sType, start + "", end + "");
			}
			break;
		case R.id.ib_back:
			finish();
			break;
		}
	}

	/**
	 * Request code 2 pairs with the city chooser started from ll_address. The extra keys must
	 * match the ones the chooser puts, including "localAreaLeve". This reload sends the screen's
	 * search word.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (data != null) {
				AreaId = data.getStringExtra("localAreaId");
				AreaLevel = data.getStringExtra("localAreaLeve");
				localCity = data.getStringExtra("localString");
				if (!TextUtils.isEmpty(localCity)) {
					tv_address.setText(localCity);
				}
				showProgressDialog();
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, searchInfo, sName,
						sType, start + "", end + "");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		myListView = (MyListView) findViewById(R.id.MyListView);
		myListView.setPullLoadEnable(true);
		myListView.setPullRefreshEnable(false);
		myListView.setXListViewListener(this);
		View searchView = LayoutInflater.from(this).inflate(R.layout.search_top,
				null);
		myListView.addHeaderView(searchView);
		myListView.setDivider(null);
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setSelectionFromTop(2, 0);
		mHandler = new Handler();
		et_search = (EditText) findViewById(R.id.et_search);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ib_address = (ImageButton) findViewById(R.id.ib_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText(localCity);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.searchresult);
		final Intent homeiIntent = getIntent();
		searchInfo = homeiIntent.getStringExtra("searchInfo");
		AreaId = homeiIntent.getStringExtra("AreaId");
		AreaLevel = homeiIntent.getStringExtra("AreaLevel");
		localCity = homeiIntent.getStringExtra("localCity");
	}

	@Override
	protected void processLogic() {
		getDataFormNet(AreaId, AreaLevel, sortIds, brand, searchInfo, sName,
				sType, start + "", end + "");
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		ll_address.setOnClickListener(this);
	}

	// 此处值需要刷新
	@Override
	public void onRefresh() {
		// After a 2000 ms delay the query is resent with the current end, so a refresh reloads
		// everything shown so far. onLoad then stops both the refresh and load-more indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, searchInfo,
						sName, sType, start + "", end + "");
				onLoad();
			}
		}, 2000);
	}

	// 此处值需要刷新
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// end grows only when the delayed task runs. The load-more indicator is stopped
				// later, in callBack, not here.
				end += 10;
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, searchInfo,
						sName, sType, start + "", end + "");
			}
		}, 2000);
	}

	private void onLoad() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
		myListView.setRefreshTime("刷新时间");
	}

	/**
	 * Each non-empty response replaces products rather than appending to it, which works because
	 * every request starts at index 1. Example: loads returning 10, 14 and 14 rows set
	 * lastListSize to 10, then 14, and the third sees 14 == 14 and completes the footer. A null or
	 * empty response keeps the current list and adapter, shows a no-match toast and also completes
	 * the footer.
	 */
	DataCallback<List<Product>> callBack = new DataCallback<List<Product>>() {
		@Override
		public void processData(List<Product> responseObj) {
			if (responseObj != null && responseObj.size() > 0) {
				products = responseObj;
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(
							SearchResultActivity.this, products, myListView);
					myListView.setAdapter(productListAdapter);
					myListView.stopLoadMore();
				} else {
					productListAdapter.setData(products);
					myListView.stopLoadMore();
				}
				if (!isOpenSearch) {
					myListView.requestFocus();
					myListView.setSelection(2);
				}
				isOpenSearch = true;
				if (lastListSize == products.size()) {
					myListView.completeFooter();
				}
				lastListSize = products.size();
			} else {
				Toast.makeText(SearchResultActivity.this, "未找到与之匹配的结果",
						Toast.LENGTH_SHORT).show();
				myListView.stopLoadMore();
				myListView.completeFooter();
			}
		}
	};

	/**
	 * cateIds must not be null, since its length is read. localArea holds the two area values,
	 * brandId and searchWord may be null, orderBys is an empty list, and pageInfo holds the two
	 * index strings. NetUtil.genRequestSoap wraps the map with a fixed interface code before it is
	 * sent.
	 */
	public void getDataFormNet(final String localAreaId,
			final String localAreaLevel, final String[] cateIds,
			final String brandId, final String searchWord,
			final String sortName, final String orderwhy,
			final String startIndex, final String endIndex) {
		RequestVo vo = new RequestVo();
		vo.context = this;
		vo.jsonParser = new ProductListParser();
		Map<String, Object> requestParam = new HashMap<String, Object>();
		Map<String, Object> localAreaMap = new HashMap<String, Object>();
		List<String> categoryIdsList = new ArrayList<String>();
		Map<String, Object> pageInfoMap = new HashMap<String, Object>();
		List<Object> orderBysList = new ArrayList<Object>();
		localAreaMap.put("localAreaId", localAreaId);
		localAreaMap.put("localAreaLevel", localAreaLevel);
		requestParam.put("localArea", localAreaMap);
		for (int x = 0; x < cateIds.length; x++) {
			categoryIdsList.add(cateIds[x]);
		}
		requestParam.put("categoryIds", categoryIdsList);
		requestParam.put("brandId", brandId);
		requestParam.put("searchWord", searchWord);
		requestParam.put("orderBys", orderBysList);
		pageInfoMap.put("startIndex", startIndex);
		pageInfoMap.put("endIndex", endIndex);
		requestParam.put("pageInfo", pageInfoMap);
		vo.requestSoap = NetUtil.genRequestSoap("INTER00027", requestParam);
		super.getDataFromServer(vo, callBack);
	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}

	/**
	 * 搜索收起键盘
	 */
	@SuppressLint("NewApi")
	public void KeyBoardCancle() {
		// peekDecorView returns null before the window's decor exists. In that case there is no
		// window token and nothing is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
