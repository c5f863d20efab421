/*
 * Lets the user pick a region in up to three steps (province, city, area) or jump straight to a
 * hot city. On start it requests the hot-city list (INTER00024) and adds one tappable TextView per
 * entry. Tapping a level's label sets chooseLevel, resets the labels below it and requests that
 * level's children (INTER00023); callBack2 then shows them in a popup list. The popup's item
 * listener stores the picked id, name and level in the fields for chooseLevel, so the level must
 * be set before each request goes out. Submit writes the choice to ConfigInfo and returns it as
 * the activity result.
 */
package com.dorlador.entry.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.PopAddressInfoAdapter;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.parser.CityInfoParser;
import com.dorlador.entry.request.AddressInfo;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.CommonUtil;
import com.dorlador.entry.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区
 * 
 */
public class ChooseCityMainActivity extends BaseAct{
	
	private ImageButton backbutton;
	private TextView add_address_province_tv,add_address_city_tv,add_address_area_tv;
	private ImageButton choose_city_submit;
	private LinearLayout hot_city_ll;
	
	private PopupWindow popupWindow;
	private View view;
	private RelativeLayout headView;

	private String[] addresseNames;
	private Context context;

	/**
	 * Current step: 0 province, 1 city, 2 area. It is read again when the response arrives, both
	 * for the popup title and by the item listener, so it links each popup to the label click that
	 * asked for it.
	 */
	private int chooseLevel = 0;
	
	/**
	 * Ids of the picked province, city and area; localAreaIdP and localAreaIdC are sent as parent
	 * ids for the city and area requests.
	 */
	private Integer localAreaIdP,localAreaIdC,localAreaIdA;
	/**
	 * localAreaLevel holds the level of the most recent pick; localAreaLevelC keeps the city's
	 * level so it can be restored after the area is cleared.
	 */
	private Integer localAreaLevel, localAreaLevelC;
	
	private String provinceName,cityName,areaName;
	
	private boolean checked;//是否已选择城市，可以提交

	/**
	 * Handles a child-list response: a null map means no response came back, a rspCode other than
	 * "00000000" shows the server's rspDesc, and an empty or missing list shows a no-data toast.
	 */
	BaseAct.DataCallback<Map<String, Object>> callBack2 = new BaseAct.DataCallback<Map<String, Object>>() {
		@Override
		public void processData(Map<String, Object> responseObj) {
			if (responseObj == null) {
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				String rspCode = (String) responseObj.get("rspCode");
				if ("00000000".equals(rspCode)) {
					@SuppressWarnings("unchecked")
					ArrayList<AddressInfo> addressInfos = (ArrayList<AddressInfo>) responseObj.get("localAreas");
					if(addressInfos != null && addressInfos.size() != 0){
						showPopupWindow4Address(addressInfos);
					}else {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					String rspDesc = (String) responseObj.get("rspDesc");
					Toast.makeText(context, rspDesc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Only the popup title depends on the step; any value outside 0 to 2 shows no popup.
	 */
	private void showPopupWindow4Address(ArrayList<AddressInfo> addressInfos){
		switch (chooseLevel) {
		case 0:
			pop("请选择省份", addressInfos);
			break;
		case 1:
			pop("请选择城市", addressInfos);
			break;
		case 2:
			pop("请选择地区", addressInfos);
			break;

		default:
			break;
		}
	}

	private void pop(String title, ArrayList<AddressInfo> addressInfos){
		try {
			view = View.inflate(this, R.layout.address_info_popup, null);
			TextView titleTv = (TextView) view.findViewById(R.id.choose_city_table_title);
			ListView choose_city_table_lv = (ListView) view.findViewById(R.id.choose_city_table_lv);
			PopAddressInfoAdapter popAdapter = new PopAddressInfoAdapter(this);
			popAdapter.inflateData(addressInfos);
			choose_city_table_lv.setAdapter(popAdapter);
			
			titleTv.setText(title);
			
			// The popup fills the width, is the display height minus 26dp tall and is focusable.
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, CommonUtil.getDisplayHeight(context) - CommonUtil.dip2px(context, 26), true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// It is centred on headView's window and moved down by 120dp.
			popupWindow.showAtLocation(headView, Gravity.CENTER, 0, CommonUtil.dip2px(context, 120));
			// The listener gets the same list the adapter was filled with, so a clicked position
			// indexes straight into it.
			choose_city_table_lv.setOnItemClickListener(new AddressItemClickListener(popupWindow, addressInfos));

		} catch (Exception e) {
			// Any failure while building the popup is only logged, and nothing is shown.
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed here so it is not left attached to the window of a finished
		// activity.
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
			view = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.backbutton:
				this.finish();
				break;
			// Choosing again from the province resets city and area. The result can't be submitted
			// until a new city is picked, and the list with parent id 1 is requested as the
			// province list.
			case R.id.add_address_province_tv:
				chooseLevel = 0;
				add_address_city_tv.setText("请选择");
				add_address_area_tv.setText("请选择");
				add_address_city_tv.setTextColor(Color.GRAY);
				add_address_area_tv.setTextColor(Color.GRAY);
				// The city label stays usable only if a province was picked before, so the city
				// request below never goes out without localAreaIdP.
				if(add_address_province_tv.getText().equals("请选择")){
					add_address_city_tv.setClickable(false);
					
				}else{
					add_address_city_tv.setClickable(true);
				}
				add_address_area_tv.setClickable(false);
				checked=false;
				requsetAddressInfo(1);
				break;
			// Re-opening the city list clears the area. If a city was already picked, submit stays
			// allowed for that city.
			case R.id.add_address_city_tv:
				chooseLevel = 1;
				add_address_area_tv.setText("请选择");
				add_address_area_tv.setTextColor(Color.GRAY);
				if(add_address_city_tv.getText().equals("请选择")){
					add_address_area_tv.setClickable(false);
					checked=false;
				}else{
					add_address_area_tv.setClickable(true);
					checked=true;
					// The area was cleared, so the city's level goes with the city's id.
					localAreaLevel = localAreaLevelC;
				}
				// Children of the picked province; with chooseLevel 1 the pick lands in the city
				// fields.
				requsetAddressInfo(localAreaIdP);
				break;
			case R.id.add_address_area_tv:
				chooseLevel = 2;
				// The area list is the children of the picked city.
				requsetAddressInfo(localAreaIdC);
				break;
			case R.id.choose_city_submit:
				submit();				
				break;
		}
    }


	/**
	 * Without a city (checked false) the toast names the missing step. Otherwise the result is
	 * built from the stored picks.
	 */
	private void submit(){
		if(!checked){
			if("请选择".equals(add_address_province_tv.getText())){
				Toast.makeText(context, "请选择省份和城市", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "请选择城市", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Intent data = new Intent();
			// If either name is empty, the Intent goes back with no extras but still with result
			// code 2.
			if(!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)){
				// Level of the last pick: the area's if one was chosen, otherwise the city's
				// (restored when the area was cleared).
				data.putExtra("localAreaLeve", "" + localAreaLevel);
				ConfigInfo.setLocalAreaLevel(localAreaLevel);
				// With an area, the area id is used and the text is "city,area"; without one, the
				// city id is used with "province,city". For example, province A and city B with no
				// area give localString "A,B".
				if(!add_address_area_tv.getText().equals("请选择")){
					ConfigInfo.setLocalAreaId(localAreaIdA);
					data.putExtra("localAreaId", "" + localAreaIdA);
					data.putExtra("localString", cityName + "," + areaName);
					ConfigInfo.setChooseCityName(cityName + "," + areaName);
				}
				else{
					ConfigInfo.setLocalAreaId(localAreaIdC);
					data.putExtra("localAreaId", "" + localAreaIdC);
					data.putExtra("localString", provinceName + "," + cityName);
					ConfigInfo.setChooseCityName(provinceName + "," + cityName);
				}
			}
			// The caller gets result code 2 whether or not extras were added.
			setResult(2, data);
			finish();	
		}
			
	}

	private class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow popupWindow;
		private ArrayList<AddressInfo> addressInfos;
		public AddressItemClickListener(PopupWindow popupWindow, ArrayList<AddressInfo> addressInfos){
			this.popupWindow = popupWindow;
			this.addressInfos = addressInfos;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the list given to this listener for its own popup.
			AddressInfo addressInfo = addressInfos.get(position);
			switch (chooseLevel) {
				case 0:
					// A province alone never sets checked, so it can't be submitted.
					localAreaLevel = addressInfo.getLocalAreaLevel();
					localAreaIdP = addressInfo.getLocalAreaId();
					provinceName = addressInfo.getLocalAreaName();
					add_address_province_tv.setText(provinceName);
					add_address_province_tv.setTextColor(Color.BLACK);
					add_address_city_tv.setClickable(true);

					break;
					
				case 1:
					// Picking a city is what allows submit, and its level is saved in
					// localAreaLevelC for later restoring.
					localAreaLevel = addressInfo.getLocalAreaLevel();
					localAreaLevelC = localAreaLevel;
					localAreaIdC = addressInfo.getLocalAreaId();
					cityName = addressInfo.getLocalAreaName();
					add_address_city_tv.setText(cityName);
					add_address_city_tv.setTextColor(Color.BLACK);
					add_address_area_tv.setClickable(true);
					checked=true;
					break;
					
				case 2:
					// An area pick leaves checked unchanged; it is already true from the city
					// step.
					localAreaLevel = addressInfo.getLocalAreaLevel();
					localAreaIdA = addressInfo.getLocalAreaId();
					areaName = addressInfo.getLocalAreaName();
					add_address_area_tv.setText(areaName);
					add_address_area_tv.setTextColor(Color.BLACK);
					break;
					
				default:
					break;
				}
			// The popup is dismissed only after the pick has been stored.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Sends INTER00023 with the given parent id. CityInfoParser turns the reply into the map that
	 * callBack2 reads.
	 */
	private void requsetAddressInfo(Integer localAreaPid){
		showProgressDialog();
		RequestVo reqest2 = new RequestVo();
	     reqest2.context = this;//上下文
	     reqest2.jsonParser=new CityInfoParser();//获取地点解析类
	     Map<String, Object> requestParam = new HashMap<String, Object>(); 
	     requestParam.put("localAreaPid", localAreaPid);
	     reqest2.requestSoap = NetUtil.genRequestSoap("INTER00023",requestParam);
	     getDataFromServer(reqest2, callBack2);

	}
	

	/**
	 * Fills hot_city_ll with one TextView per hot city. Tapping one saves it to ConfigInfo, opens
	 * RecommendActivity and finishes, without going through submit or setting a result.
	 */
	BaseAct.DataCallback<Map<String, Object>> callBack1=new BaseAct.DataCallback<Map<String, Object>>() {
		@Override
		public void processData(Map<String, Object> responseObj) {
			if (responseObj == null) {
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				String rspCode = (String) responseObj.get("rspCode");
				if ("00000000".equals(rspCode)) {
					@SuppressWarnings("unchecked")
					List<AddressInfo> hotAddressInfos = (List<AddressInfo>)responseObj.get("localAreas");
					if(hotAddressInfos != null && hotAddressInfos.size() > 0){
						// final so the click listener below can capture the entry.
						for (final AddressInfo addressInfo : hotAddressInfos) {
							// Entries with empty names get no view. The shown name is trimmed, but
							// ConfigInfo and the extras get it untrimmed.
							if(!TextUtils.isEmpty(addressInfo.getLocalAreaName())){
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 20, 0, 0);
								TextView hotcityTv = new TextView(context);
								hotcityTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, RecommendActivity.class);
										// Here the extras carry the values AddressInfo returns,
										// not strings as in submit.
										intent.putExtra("localAreaLeve", addressInfo.getLocalAreaLevel());
										intent.putExtra("localAreaId",  addressInfo.getLocalAreaId());
										intent.putExtra("localString", addressInfo.getLocalAreaName());
										ConfigInfo.setLocalAreaLevel(addressInfo.getLocalAreaLevel());
										ConfigInfo.setChooseCityName(addressInfo.getLocalAreaName());
										ConfigInfo.setLocalAreaId(addressInfo.getLocalAreaId());
										startActivity(intent);
										finish();
									}
								});
								hotcityTv.setLayoutParams(lp);
								hotcityTv.setTextColor(context.getResources().getColor(R.color.font_color));
								hotcityTv.setTextSize(18);
								hotcityTv.setText(addressInfo.getLocalAreaName().trim());
								hot_city_ll.addView(hotcityTv);
							}
						}
					}else {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					String rspDesc = (String) responseObj.get("rspDesc");
					Toast.makeText(context, rspDesc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void findViewById() {
		headView = (RelativeLayout) findViewById(R.id.head);
    	backbutton = (ImageButton) findViewById(R.id.backbutton);
    	add_address_province_tv=(TextView)findViewById(R.id.add_address_province_tv);
    	add_address_city_tv=(TextView)findViewById(R.id.add_address_city_tv);
    	add_address_area_tv=(TextView)findViewById(R.id.add_address_area_tv);
    	choose_city_submit=(ImageButton)findViewById(R.id.choose_city_submit);
		hot_city_ll = (LinearLayout) findViewById(R.id.hot_city_ll);
	    
	}

	@Override
	protected void loadViewLayout() {
		// context is this activity and is used by the callbacks for toasts and new views.
		context = this;
		setContentView(R.layout.choosecity_activity);
	}

	@Override
	protected void processLogic() {
		//默认加载热门城市list
		showProgressDialog();
	    RequestVo reqest1 = new RequestVo();
	    reqest1.context = this;//上下文
	    reqest1.jsonParser=new CityInfoParser();//获取地点解析类
	    reqest1.requestSoap = NetUtil.genRequestSoap("INTER00024",null);
	    // The hot-city request has no parameters; callBack1 handles its reply.
	    super.getDataFromServer(reqest1, callBack1);
	}

	@Override
	protected void setListener() {
		// setOnClickListener makes every label clickable, so city and area are switched off
		// afterwards. Only the province is usable until picks unlock the rest.
		backbutton.setOnClickListener(this);
		add_address_province_tv.setOnClickListener(this);
		add_address_city_tv.setOnClickListener(this);
		add_address_area_tv.setOnClickListener(this);
		choose_city_submit.setOnClickListener(this);
		add_address_province_tv.setClickable(true);
		add_address_city_tv.setClickable(false);
		add_address_area_tv.setClickable(false);

	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submit();
		}
	};

}
