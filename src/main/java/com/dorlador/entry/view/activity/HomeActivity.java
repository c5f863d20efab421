/*
 * Home screen that loads a paged product list from the server and lets the user filter it by area,
 * category ids and brand, sorted by time, sales or price. Every filter or sort change goes through
 * getDataFormNet, and callBack replaces the whole list with each response. The shared fields
 * AreaId, AreaLevel, sortIds, brand, sName, sType, start and end hold the current query. Clicks on
 * the title tabs, buttons and popup items all come back to onClickEvent. loadViewLayout must run
 * before findViewById, which reads intentAddress and issues the first request, and findViewById
 * must run before setListener, which uses the views it finds.
 */
package com.dorlador.entry.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.BrandAdapter;
import com.dorlador.entry.adapter.ProductListAdapter;
import com.dorlador.entry.info.Brand;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.parser.BrandParser;
import com.dorlador.entry.parser.ProductListParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.MoveBg;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.view.component.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeActivity extends BaseAct 
implements MyListView.IXListViewListener{
	/**
	 * Brand list inside the brand popup. It is reassigned each time the popup is inflated, and
	 * brandCallBack binds its adapter to whichever list is current.
	 */
	private ListView brandListView;
	private Handler mHandler;
	private ImageView iv_square;
	private TextView tv_front;
	private ImageButton ib_sort;
	private ImageButton ib_address;
	private ImageButton ib_loudspeaker;
	private ImageButton ib_search;
	private RelativeLayout layout,layout2;
	private LinearLayout ll_address;
	private LinearLayout ll_home;
	private LinearLayout ll_item_topbrand;
	private LinearLayout ll_item_allbrand;
	private RelativeLayout rl_title_bar_time;
	private RelativeLayout rl_title_bar_sales;
	private RelativeLayout rl_title_bar_price;
	private RelativeLayout rl_title_bar_brand;
	private TextView tv_loudspeaker;//扩音
	private TextView tv_query;	//查询
	private TextView tv_idea;//意见
	private TextView tv_recommend;//推荐
	private TextView tv_about;//关于
	private TextView tv_exit;//退出
	private TextView tv_address;
	private EditText et_search;
	private View menuView;//topmenu布局
	private View brandView;
	private WindowManager.LayoutParams layoutP;
	private PopupWindow topMenuPop;//扩音pop
	private PopupWindow brandPop;//品牌pop
	private Window window;
	private Intent intent; 
	private Intent intentAddress;
	/**
	 * Takes one of three values: 10 for the time tab, avg_width for sales, or avg_width*2-10 for
	 * price.
	 */
	private int startX;//布局动画开始位置
	/**
	 * Recomputed on every click from the time tab's width plus 10, and 0 before the first click.
	 * Example: a tab 100 px wide gives 110, so the sales tab sits at 110 and the price tab at 210.
	 */
	private int avg_width = 0;
	/**
	 * Records which tab is active and its shown direction: 1 is time DESC, 2 is sales DESC, 3 is
	 * price ASC, and 0 means the last press flipped a tab to its other direction. Pressing the
	 * same tab again reads this value to choose the opposite order.
	 */
	private int pressType;
	/**
	 * Sort key and direction last chosen by a tab. Filter changes and paging reuse them so the
	 * order is kept.
	 */
	private String sName;
	private String sType;
	private MyListView myListView;
	//品类和地址数据及其请求参数
	private int lastListSize = 0;
	private String localCity;
	/**
	 * These defaults are overwritten in loadViewLayout by intent extras, and become null when the
	 * extras are absent.
	 */
	private String AreaId = "291";
	private String AreaLevel = "2";
	/**
	 * An empty array sends an empty categoryIds list. getDataFormNet loops over it, so it has to
	 * hold an array.
	 */
	private int[] sortIds = new int[0];
	/**
	 * null sends no brand filter.
	 */
	private String brand = null;
	/**
	 * Page range sent as strings. start stays 1 and only end grows, so every request fetches the
	 * list from the first item.
	 */
	private int start = 1;
	private int end = 10;
	/**
	 * Stays false until the first click or the first non-empty response. While false, a non-empty
	 * response focuses the list and selects position 2.
	 */
	private boolean isOpenSearch = false;
	private List<Product> products;
	private List<Brand> brands;
	private ProductListAdapter productListAdapter;
	private BrandAdapter brandAdapter;
	@Override
	@SuppressLint("NewApi")
	protected void onClickEvent(View view) {
		// Runs before the switch, so any click, popup items included, resets paging to items
		// 1..10. lastListSize becomes 11, which differs from a 10-item first page, so the first
		// response after a click does not close the footer through the size check.
		isOpenSearch = true;
		avg_width = findViewById(R.id.rl_title_bar_time).getWidth()+10;
		start = 1;
		end = 10;
		lastListSize = 11;
		switch (view.getId()) {
		case R.id.ib_sort://点击品类列表图标
			intent = new Intent(this, SortActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_address://点击地区选择条目
			intent = new Intent(this, ChooseCityMainActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.ib_loudspeaker://点击扩音按钮
			// Toggle: a second press dismisses the menu and drops both references, so the next
			// press rebuilds it.
			if(null!=topMenuPop&&topMenuPop.isShowing()){
				topMenuPop.dismiss();
				topMenuPop = null;
				menuView = null;
			}else{
			layoutP = window.getAttributes();
			// Dims the activity to 150/255 (about 0.59) while the menu is open. The dismiss
			// listener restores 1.0.
			layoutP.alpha = 150 / 255f;
			window.setAttributes(layoutP); 
			
			ScaleAnimation sa = new ScaleAnimation(0.4f,1.0f,0.1f,1.0f);
			sa.setDuration(1000);
			LayoutInflater inflater = (LayoutInflater)this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menuView=inflater.inflate(R.layout.topmenu, null,true);
			tv_loudspeaker = (TextView) menuView.findViewById(R.id.tv_loudspeaker);
			tv_query = (TextView) menuView.findViewById(R.id.tv_query);
			tv_idea = (TextView) menuView.findViewById(R.id.tv_idea);
			tv_recommend = (TextView) menuView.findViewById(R.id.tv_recommend);
			tv_about = (TextView) menuView.findViewById(R.id.tv_about);
			tv_exit = (TextView) menuView.findViewById(R.id.tv_exit);
			// Each menu entry routes back into onClickEvent through its own id case below.
			tv_loudspeaker.setOnClickListener(this);
			tv_query.setOnClickListener(this);
			tv_idea.setOnClickListener(this);
			tv_recommend.setOnClickListener(this);
			tv_about.setOnClickListener(this);
			tv_exit.setOnClickListener(this);
			// Focusable popup. The transparent background together with outside-touchable lets a
			// touch outside the popup dismiss it.
			topMenuPop = new PopupWindow(menuView,
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,true);
			topMenuPop.setOutsideTouchable(true);
			topMenuPop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					layoutP = window.getAttributes();
					layoutP.alpha = 1.0f;
					window.setAttributes(layoutP); 
				}
			});
			topMenuPop.setBackgroundDrawable(new ColorDrawable(0));
			// Drops the menu below the button, shifted 80 px to the left.
			topMenuPop.showAsDropDown(ib_loudspeaker, -80, 0);
			topMenuPop.update();
			}
			break;
		case R.id.rl_title_bar_time:
			MoveBg.moveFrontBg(tv_front, startX, 10, 0, 0);
			MoveBg.moveFrontBg(iv_square, startX+18, 28, 0, 0);
			startX = 10;//tv_front移动的起点，也为上一次移到结束点
			// Time tab. The first press after another tab gives DESC and sets pressType to 1. A
			// repeat press gives ASC and clears pressType, so a third press returns to DESC.
			if(pressType==1){
				tv_front.setText("按时间");
				tv_front.setBackgroundResource(R.drawable.sort_asc_bg);
				pressType = 0;
				sName = "T";
				sType = "ASC";
				showProgressDialog();
				getDataFormNet(AreaId,AreaLevel,sortIds,brand,null,"T","ASC",""+start,""+end);
			}else{
				tv_front.setText("按时间");
				tv_front.setBackgroundResource(R.drawable.sort_desc_bg);
				pressType =1;
				sName = "T";
				sType = "DESC";
				showProgressDialog();
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "T", "DESC", ""+start, ""+end);
			}
			break;
		case R.id.rl_title_bar_sales:
			MoveBg.moveFrontBg(tv_front, startX, avg_width, 0, 0);
			MoveBg.moveFrontBg(iv_square, startX+18, avg_width+18, 0, 0);
			startX = avg_width;//tv_front移动的起点，也为上一次移到结束点
			// Sales tab, which follows the same DESC-first toggle, keyed on pressType 2.
			if(pressType==2){
				tv_front.setText("按销量");
				tv_front.setBackgroundResource(R.drawable.sort_asc_bg);
				pressType = 0;
				sName = "S";
				sType = "ASC";
				showProgressDialog();
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "S", "ASC", ""+start, ""+end);
			}else{
			tv_front.setText("按销量");
			tv_front.setBackgroundResource(R.drawable.sort_desc_bg);
			pressType =2;
			sName = "S";
			sType = "DESC";
			showProgressDialog();
			getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "S", "DESC", ""+start, ""+end);
			}
			break;
		case R.id.rl_title_bar_price:			
			MoveBg.moveFrontBg(tv_front,startX, (avg_width*2-10), 0, 0);
			MoveBg.moveFrontBg(iv_square,startX+18, (avg_width*2-10+18), 0, 0);
			startX = avg_width*2-10;//tv_front移动的起点，也为上一次移到结束点
			// Price tab, which is reversed: the first press gives ASC (pressType 3) and a repeat
			// press gives DESC.
			if(pressType==3){
				tv_front.setText("按价格");
				tv_front.setBackgroundResource(R.drawable.sort_desc_bg);
				pressType = 0;
				sName = "P";
				sType = "DESC";
				showProgressDialog();
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "P", "DESC", ""+start, ""+end);
			}else{
				tv_front.setText("按价格");
				tv_front.setBackgroundResource(R.drawable.sort_asc_bg);
				pressType =3;
				sName = "P";
				sType = "ASC";
				showProgressDialog();
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "P", "ASC", ""+start, ""+end);
			}
			break;
		case R.id.rl_title_bar_brand:
			// A second press closes the brand popup and drops its references.
			if(null!=brandPop&&brandPop.isShowing()){
				brandPop.dismiss();
				brandPop = null;
				brandView = null;
			}else{			
			layoutP = window.getAttributes();
			layoutP.alpha = 150 / 255f;
			window.setAttributes(layoutP); 
			LayoutInflater mLayoutInflater = (LayoutInflater)this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			brandView=mLayoutInflater.inflate(R.layout.brand_popup, null,true);
			brandListView = (ListView) brandView.findViewById(R.id.lv_brand);
			brandListView.setDivider(null);//去掉分割线
			//-------------------------------------------------------
			View brandTop = mLayoutInflater.inflate(R.layout.brandtop, null);
			View brandFrist = mLayoutInflater.inflate(R.layout.brandfrist, null);
			ll_item_topbrand = (LinearLayout) brandTop.findViewById(R.id.ll_item_topbrand);
			// The top-brand header has an empty click handler, so taps on it do nothing.
			ll_item_topbrand.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			ll_item_allbrand = (LinearLayout) brandFrist.findViewById(R.id.ll_item_allbrand);
			// This header clears the brand, so this and every later request goes without one,
			// keeping the current sort.
			ll_item_allbrand.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					brand = null;
					showProgressDialog();
					getDataFormNet(AreaId, AreaLevel, sortIds, null, null, sName, sType, ""+start, ""+end);
					brandPop.dismiss();
				}
			});
			brandListView.addHeaderView(brandTop);
			brandListView.addHeaderView(brandFrist);
			//--------------------------------------------------------
			brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Positions count the two headers. Example: tapping position 5 picks
				// brands.get(3), then reloads with the current sort and dismisses the popup.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 列表前有两个头部视图
					brand = brands.get(position-2).getBrandId();
					showProgressDialog();
					getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, sName, sType, ""+start, ""+end);
					brandPop.dismiss();
				}
			});
			brandPop = new PopupWindow(brandView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,true);
			brandPop.setOutsideTouchable(true);
			// Restores full opacity and clears the references. The null check stops the nested
			// dismiss from repeating, because the fields are already cleared on the second pass.
			brandPop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					layoutP = window.getAttributes();
					layoutP.alpha = 1.0f;
					window.setAttributes(layoutP);
					if (brandPop != null) {
						brandPop.dismiss();
						brandPop = null;
						brandView = null;
					}
				}
			});
			// The popup is not shown here. brandCallBack shows it once brand data arrives.
			brandPop.setBackgroundDrawable(new ColorDrawable(0));
			}
			// The brand request runs on every press of the brand tab, including a press that just
			// closed the popup. In that case brandPop is null, so the callback only rebinds the
			// adapter and shows nothing.
			showProgressDialog();
			RequestVo vo = new RequestVo();
			vo.context = this;
			vo.jsonParser = new BrandParser();
			vo.requestSoap = NetUtil.genRequestSoap("INTER00025", null);
			getDataFromServer(vo, brandCallBack);
			break;
		case R.id.ib_search:
			// Hides the keyboard before validating. A non-empty query opens the search screen with
			// the current area and city.
			String searchInfo = et_search.getText().toString();
			KeyBoardCancle();
			if (TextUtils.isEmpty(searchInfo)) {
				Toast.makeText(this, "搜索的内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent searchResultIntent = new Intent(this, SearchResultActivity.class);
				searchResultIntent.putExtra("searchInfo", searchInfo);
				searchResultIntent.putExtra("AreaId", AreaId);
				searchResultIntent.putExtra("AreaLevel", AreaLevel);
				searchResultIntent.putExtra("localCity", localCity);
				startActivity(searchResultIntent);
			}
			break;
		case R.id.tv_loudspeaker://扩音popup点击事件
			// Menu entries dismiss the popup, which restores the window opacity, before
			// navigating. topMenuPop is not nulled here, but the next loudspeaker press rebuilds
			// it because isShowing is false.
			topMenuPop.dismiss();
			intent = new Intent(this,SmallSpeakersActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_query:
			topMenuPop.dismiss();
			intent = new Intent(this, OrderSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_idea:
			topMenuPop.dismiss();
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_recommend://点击扩音之推荐
			topMenuPop.dismiss();
			intent = new Intent(this, RecommendActivity.class);
			// Brings an existing Recommend instance to the front instead of stacking a new one,
			// then finishes the home screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_about:	
			topMenuPop.dismiss();
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_exit:
			topMenuPop.dismiss();
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("确定退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
					// Confirming exit delegates to the application object, where this activity was
					// registered by addActivity.
					MyApplication.getApp().exitApp();
					}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
		                           dialog.dismiss();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		// Builds the sliding highlight views in code, then issues the initial product request.
		layout = (RelativeLayout) findViewById(R.id.layout_title_bar);
		layout2 = (RelativeLayout)findViewById(R.id.layout_title_square);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		rl_title_bar_time = (RelativeLayout) findViewById(R.id.rl_title_bar_time);
		rl_title_bar_sales = (RelativeLayout) findViewById(R.id.rl_title_bar_sales);
		rl_title_bar_price = (RelativeLayout) findViewById(R.id.rl_title_bar_price);
		rl_title_bar_brand = (RelativeLayout) findViewById(R.id.rl_title_bar_brand);
		//动画和文本---tv_front真正操作的对象
		tv_front = new TextView(this);
		tv_front.setBackgroundResource(R.drawable.slide);
		tv_front.setTextColor(Color.WHITE);
		tv_front.setText("按时间");
		tv_front.setGravity(Gravity.CENTER);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layout.addView(tv_front, param);
		//小方块图标
		iv_square = new ImageView(this);
		iv_square.setBackgroundResource(R.drawable.slidebar);
		LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layout2.addView(iv_square,param2);
		// Slides the highlight from startX (0 at this point) to the time tab at 10.
		MoveBg.moveFrontBg(tv_front, startX, 10, 0, 0);
		startX = 10;//tv_front移动的起点，也为上一次移到结束点
		// pressType starts at 0 here, so the else branch runs and the first load is time DESC with
		// pressType set to 1.
		if(pressType==1){
			tv_front.setText("按时间");
			tv_front.setBackgroundResource(R.drawable.sort_asc_bg);
			pressType = 0;
			sName = "T";
			sType = "ASC";
			showProgressDialog();
			getDataFormNet(AreaId,AreaLevel,sortIds,brand,null,"T","ASC",""+start,""+end);
		}else{
			tv_front.setText("按时间");
			tv_front.setBackgroundResource(R.drawable.sort_desc_bg);
			pressType =1;
			sName = "T";
			sType = "DESC";
			showProgressDialog();
			getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, "T", "DESC", ""+start, ""+end);
		}
		MoveBg.moveFrontBg(iv_square, startX+18, 28, 0,0);
		//按钮
		ib_sort = (ImageButton) findViewById(R.id.ib_sort);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ib_address = (ImageButton) findViewById(R.id.ib_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		// intentAddress is set in loadViewLayout, so that method must already have run.
		localCity = intentAddress.getStringExtra("localString");
		if (!TextUtils.isEmpty(localCity)) {
			tv_address.setText(localCity);
		}
		ib_loudspeaker = (ImageButton) findViewById(R.id.ib_loudspeaker);
		//listview
		myListView = (MyListView) findViewById(R.id.MyListView);
		// Only load-more is enabled, so the list drives onLoadMore, not pull-to-refresh.
		myListView.setPullLoadEnable(true);
		myListView.setPullRefreshEnable(false);
		myListView.setXListViewListener(this);
		//定义头部此图
		View searchView = LayoutInflater.from(this).inflate(R.layout.search_top, null);
		myListView.addHeaderView(searchView);
		myListView.setDivider(null);
		myListView.setVerticalScrollBarEnabled(false);
		mHandler = new Handler();
		et_search = (EditText) findViewById(R.id.et_search);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		// Kept for the opacity changes made when popups open and close.
		window = getWindow();
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.home);
		intentAddress = getIntent();
		// Replaces the default area with the caller's extras. Missing extras leave these null.
		AreaId = intentAddress.getStringExtra("localAreaId");
		AreaLevel = intentAddress.getStringExtra("localAreaLeve");
	}
	
	@Override
	protected void processLogic() {
	}
	@Override
	protected void setListener() {
		rl_title_bar_time.setOnClickListener(this);
		rl_title_bar_sales.setOnClickListener(this);
		rl_title_bar_price.setOnClickListener(this);
		rl_title_bar_brand.setOnClickListener(this);		
		ib_sort.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ib_loudspeaker.setOnClickListener(this);
		ib_search.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any returned data reloads the list, and a null intent leaves
		// everything unchanged. Paging was already reset by the click that started the activity.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// Category ids chosen in SortActivity replace the current filter, and the brand
				// and sort are kept.
				sortIds = data.getIntArrayExtra("sortType");
				showProgressDialog();
				getDataFormNet(AreaId,AreaLevel,sortIds,brand,null,sName,sType,""+start,""+end); 
			}
			break;
		case 2:
			if (data != null) {
				// The new area and city replace the old ones and drive all later requests,
				// searches included.
				AreaId = data.getStringExtra("localAreaId");
				AreaLevel = data.getStringExtra("localAreaLeve");
				localCity = data.getStringExtra("localString");
				if (!TextUtils.isEmpty(localCity)) {
					tv_address.setText(localCity);
				}
				showProgressDialog();
				getDataFormNet(AreaId,AreaLevel,sortIds,brand,null,sName,sType,""+start,""+end);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}
	
	/**
	 * Builds the nested request map: localArea with id and level, a categoryIds list, brandId,
	 * searchWord (always null from this class), orderBys holding one entry, and pageInfo. Example:
	 * sortIds {3,7} with P/ASC over 1..10 gives categoryIds [3,7], orderBys [{sortOrder "1",
	 * sortName "P", sortType "ASC"}], pageInfo {startIndex "1", endIndex "10"}. The request is
	 * sent with code INTER00027 and parsed by ProductListParser into callBack.
	 */
	public void getDataFormNet(String localAreaId,String localAreaLevel,
			int[] cateIds,String brandId,String searchWord,String sortName,
			String sortType,String startIndex,String endIndex) {

		RequestVo vo = new RequestVo();
		vo.context = this;
		vo.jsonParser = new ProductListParser();

		Map<String, Object> requestParam = new HashMap<String, Object>();
	    Map<String, Object> localAreaMap = new HashMap<String, Object>();
	    List<Integer> categoryIdsList = new ArrayList<Integer>();
	    Map<String, Object> orderBysMap = new HashMap<String, Object>();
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
	    
	    orderBysMap.put("sortOrder", "1");
	    orderBysMap.put("sortName", sortName);
	    orderBysMap.put("sortType", sortType);
	    orderBysList.add(orderBysMap);
	    requestParam.put("orderBys", orderBysList);
	    
	    pageInfoMap.put("startIndex", startIndex);
	    pageInfoMap.put("endIndex", endIndex);
	    requestParam.put("pageInfo", pageInfoMap);
		
		vo.requestSoap = NetUtil.genRequestSoap("INTER00027", requestParam);
		super.getDataFromServer(vo, callBack);
	}
	DataCallback<List<Product>> callBack = new DataCallback<List<Product>>() {
		
		@Override
		public void processData(List<Product> responseObj) {
			// Each response replaces the adapter data instead of appending, which matches requests
			// always starting at item 1. The adapter is created once and then reused.
			if (responseObj != null) {
				products = responseObj;
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(HomeActivity.this, products,myListView);
					myListView.setAdapter(productListAdapter);
					myListView.stopLoadMore();
				} else {
					productListAdapter.setData(products);
					myListView.stopLoadMore();
				}
				if (responseObj.size() > 0) {
					if (!isOpenSearch) {
						myListView.requestFocus();
						myListView.setSelection(2);
					}
					isOpenSearch = true;
					// Example: the previous load had 14 items and a load-more asking for 1..24
					// returns 14 again, so no more items exist and the footer is closed.
					if (lastListSize == products.size()) {
						myListView.completeFooter();
					}
					lastListSize = products.size();
				} else {
					myListView.completeFooter();
				}
			} else {
				// A null response ends the loading state and closes the footer.
				myListView.stopLoadMore();
				myListView.completeFooter();
			}
		}
	};
	
	DataCallback<List<Brand>> brandCallBack = new DataCallback<List<Brand>>() {
		
		@Override
		@SuppressLint("NewApi")
		public void processData(List<Brand> responseObj) {
			// Rebuilds the brand adapter for each response, then shows the popup centred over the
			// home layout, but only if it is still open. Empty or null data shows a toast instead.
			if (responseObj != null && responseObj.size() > 0) {
				brands = responseObj;
				brandAdapter = new BrandAdapter(HomeActivity.this, brands);
				brandListView.setAdapter(brandAdapter);
				if (brandPop != null) {
					brandPop.showAtLocation(ll_home, Gravity.CENTER, 0, 0);
					brandPop.update();
				}		
			} else {
				Toast.makeText(HomeActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Dismisses both popups so that no popup window outlives the activity.
		if(null!=topMenuPop){
			topMenuPop.dismiss();
			topMenuPop = null;
			menuView = null;
		}
		if (null != brandPop) {
			brandPop.dismiss();
			brandPop = null;
			brandView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// After 2 s, re-requests the current query and page. onLoad runs as soon as the request is
		// issued, not when the response arrives.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, sName, sType, ""+start, ""+end);
		        onLoad();
			}
		},2000);
	}

	@Override
	public void onLoadMore() {
		// The 2 s delay runs on the main thread. end becomes the count shown plus 10 before the
		// request: 10 shown asks for items 1..20, even after a click has reset the paging.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				end = (products == null ? end : products.size()) + 10;
				getDataFormNet(AreaId, AreaLevel, sortIds, brand, null, sName, sType, ""+start, ""+end);
			}
		},2000);
	}

	/**
	 * Stops both list indicators and sets the refresh label to fixed text.
	 */
	private void onLoad() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
		myListView.setRefreshTime("刷新时间");
	}
	@SuppressLint("NewApi")
	//隐藏键盘
	public void KeyBoardCancle() {
		 // peekDecorView returns null before the window's decor exists. In that case there is no
		 // keyboard to hide.
		 View view=getWindow().peekDecorView();
	     if(view!=null){  
	            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	           inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);                         
	    }
	}
	
}
