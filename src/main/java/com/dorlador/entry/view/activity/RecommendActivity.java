/*
 * Shows a home screen of up to seven ad images, a city selector and an app update prompt.
 * processLogic starts an ad-fetch thread and a version check, and both post their results to
 * mHandler. On success the handler loads bitmaps into adsImages and caches their URLs in the
 * "adsInfo" preferences. On failure it reloads from those cached URLs, then either retries up to
 * five times or offers a restart for one response code. initPics frames each bitmap and wires its
 * click, and onClickEvent maps the clicked view to an adInfos position and opens a browser or a
 * product detail screen. The handler reads sp, which findViewById assigns.
 */
package com.dorlador.entry.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.info.AdInfo;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.VersionInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.soap.RecommendAdsUpdateThread;
import com.dorlador.entry.utils.DPAndPX;
import com.dorlador.entry.utils.GetBitMap;
import com.dorlador.entry.utils.RecommendAdInfoUtil;
import com.dorlador.entry.utils.Update;
import com.dorlador.entry.view.component.UpdatePopWin;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class RecommendActivity extends BaseAct
{

	/**
	 * msg.what codes the handler switches on for ad results; they must match what the
	 * RecommendAdsUpdateThread started with mHandler posts.
	 */
	private final int UpdateAds_Fail = 20;

	private final int UpdateAds_OK = 21;

	/**
	 * Advert type codes compared with getAdvertType: "C" opens ProductsDetailActivity with a
	 * coupon id, "O" opens the link in a VIEW intent, and any other type does nothing.
	 */
	private static final String COUPON = "C";

	private static final String WEBAD = "O";

	/**
	 * Used both as the tag searched for in the ad link, as <couponId>...</couponId>, and as the
	 * extra key passed to ProductsDetailActivity.
	 */
	private static final String ADIDTAG = "couponId";
	/**
	 * Starts empty, so ad clicks do nothing until a successful fetch replaces it with
	 * RecommendAdInfoUtil.getAdInfos("A").
	 */
	private List<AdInfo> adInfos = new ArrayList<AdInfo>();

	/**
	 * Fed by adsImages in initPics: ads1 and ads2 take slots 0 and 1, banner takes slot 2, and
	 * ads3 to ads6 take slots 3 to 6.
	 */
	private ImageView ads1_iv, ads2_iv, ads3_iv, ads4_iv, ads5_iv, ads6_iv,
			banner_iv;

	private Button curCity_bt;

	private SharedPreferences sp;

	/**
	 * recommend_top shows the current city and recommend_top_xz the select-city prompt; every
	 * branch that sets one visible sets the other GONE. recommend_ll anchors the update popup.
	 */
	private LinearLayout recommend_top, recommend_top_xz,recommend_ll;

	private ImageButton entrySet_ib;

	/**
	 * localAreaId and localAreaLeve come from the city chooser result and fall back to ConfigInfo
	 * when still null at the time HomeActivity is opened.
	 */
	private String localString, localAreaId, localAreaLeve;

	private Intent intent;

	private VersionInfo versionInfo;

	/**
	 * Holds Update.MESSAGE_UPDATE_DOWN_APK once an update message arrives; the confirm button
	 * downloads only in that case.
	 */
	private int res;

	private Dialog dialog;

	private String fileUrl;

	/**
	 * Slot i matches adInfos position i and the cached key "adInfos" + i; null slots are skipped
	 * by initPics, and the length of 7 caps how many ads are loaded.
	 */
	private Bitmap[] adsImages = new Bitmap[7];

	private PopupWindow updatePopWindow;

	/**
	 * i counts back presses since the last onResume; j counts failed fetches that started a retry
	 * and is only ever incremented.
	 */
	private int i = 0, j = 0;
	
	/**
	 * False from onDestroy until the next onResume, so late handler messages show no dialog or
	 * popup.
	 */
	private boolean isRunning = true;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	UpdatePopWin popWin = new UpdatePopWin();

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs where views may be touched.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	private Handler mHandler = new Handler()
	{
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg)
		{
			// Ad update messages carry a String code in obj, while Update.MESSAGE_UPDATE_DOWN_APK
			// carries a VersionInfo. myRspCode stays null for anything that is not a String.
			String myRspCode = null;
			if (msg.obj instanceof String){
				myRspCode = (String) msg.obj;
			}
			// Opened for every message, but only the success branch writes to it; the commit also
			// runs when no ads were returned.
			SharedPreferences.Editor editor = sp.edit();
			switch (msg.what)
			{
			case UpdateAds_OK:
				// adInfos is replaced even when the result is empty; bitmaps are refreshed only
				// when obj was a String and the list has entries.
				adInfos = RecommendAdInfoUtil.getAdInfos("A");
				if (myRspCode != null && adInfos.size() > 0)
				{
					// Bounded by both sizes: with 9 ads only the first 7 are loaded and cached;
					// with 3 ads, slots 3 to 6 keep their earlier bitmaps and cached URLs.
					for (int i = 0; i < adInfos.size()
							&& i < adsImages.length; i++)
					{
						adsImages[i] = GetBitMap.getBitmap(
								ConfigInfo.getIconPath(),
								adInfos.get(i).getAdPicUrl());
						// 缓存广告图连接
						editor.putString("adInfos" + i, adInfos.get(i)
								.getAdPicUrl());
					}
				}
				editor.commit();
				initPics();
				break;
			case UpdateAds_Fail:
				// Each cached slot with a non-empty URL is reloaded from the icon path; adInfos is
				// left as it was, so clicks still use the last list that was loaded.
				for (int i = 0; i < 7; i++)
				{
					// 取出缓存
					String imgUrl = sp.getString("adInfos" + i,"");
					if(!TextUtils.isEmpty(imgUrl)){
						adsImages[i] = GetBitMap.getBitmap(ConfigInfo.getIconPath(),imgUrl);
					}
				}
				// 用缓存图片初始化
				initPics();
				// 提示客户端重启
				if ("10100003".equals(myRspCode))
				{
					// Restart relaunches this package's launch intent with
					// FLAG_ACTIVITY_CLEAR_TOP; cancel only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RecommendActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("抱歉！服务器请求异常，请重启客户端！");
					builder.setPositiveButton("重启", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent i = getBaseContext().getPackageManager()
									.getLaunchIntentForPackage(
											getBaseContext().getPackageName());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					// The dialog is kept in a field so onDestroy can dismiss it if it is still
					// showing.
					if(isRunning){
						dialog = builder.create();
						dialog.show();
					}
				}
				else
				{
					// 最多重试5次
					if (j++ < 5)
					{
						// j++ compares the old value, so j values 0 to 4 each start a new thread:
						// five retries, after which further failures only show cached images.
						new RecommendAdsUpdateThread(mHandler, "A").start();
					}
				}
				break;
			case Update.MESSAGE_UPDATE_DOWN_APK:
				// res and versionInfo are stored even while not running, so a later confirm can
				// still use them.
				versionInfo = (VersionInfo) msg.obj;
				// res is set to Update.MESSAGE_UPDATE_DOWN_APK so that the update confirm button
				// later calls downApk.
				res = msg.what;
				if(isRunning){
				if (versionInfo == null)
				{
					LOG.LOG(LOG.TRACE, "AboutActivity", "get msg.obj error");
					return;
				}
				// The local file name is the component name plus ".apk", for example "entry" gives
				// "entry.apk".
				versionInfo
						.setLocalApkFile(versionInfo.getComponentName() + ".apk");
				fileUrl = versionInfo.getFTPFileURL();
				String updateContent = versionInfo.getDesc();
				if (updateContent == null)
				{
					updateContent = "新版本进行了部分功能优化，建议更新。";
				}
				// The description may carry HTML line breaks; each "<br>" becomes a newline for
				// the popup text.
				if(updateContent.contains("<br>")){
					updateContent = updateContent.replace("<br>", "\n");
				}
				// The popup is centred on recommend_ll; onClickEvent handles the update_confirm_ib
				// and update_cancel_ib ids for its buttons.
				updatePopWindow=popWin.initPopwin(RecommendActivity.this, RecommendActivity.this, null, updateContent, 1, recommend_ll);
				updatePopWindow.showAtLocation(recommend_ll,Gravity.CENTER,0,0);
				// Dims the activity window behind the popup by lowering its alpha.
				dimWin();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void addActivity()
	{
		MyApplication.getApp().addActivity(this);
	}

	@Override
	protected void onClickEvent(View view)
	{
		// Stays null for views that are not ad slots, so the ad section below does nothing for
		// them.
		AdInfo info = null;
		switch (view.getId())
		{
		case R.id.curCity_bt:
			Intent modifyCityIntent = new Intent();
			modifyCityIntent.setClass(this, ChooseCityMainActivity.class);
			// onActivityResult ignores the request code, so 272 and 256 are handled alike: only
			// result code 2 changes the city.
			startActivityForResult(modifyCityIntent,
					272);
			break;
		case R.id.entrySet_ib:
			// Home opens only once a city name is known; id and level are turned into strings by
			// appending "".
			if (!TextUtils.isEmpty(localString))
			{
				Intent homeIntent = new Intent();
				if (localAreaId == null)
				{
					localAreaId = ConfigInfo.getLocalAreaId() + "";
				}
				homeIntent.putExtra("localAreaId", localAreaId);
				if (localAreaLeve == null)
				{
					localAreaLeve = ConfigInfo.getLocalAreaLevel() + "";
				}
				homeIntent.putExtra("localAreaLeve", localAreaLeve);
				homeIntent.putExtra("localString", localString);
				homeIntent.setClass(this, HomeActivity.class);
				startActivity(homeIntent);
			}
			break;
		case R.id.recommend_top_xz:
			Intent selectCityIntent = new Intent();
			selectCityIntent.setClass(this, ChooseCityMainActivity.class);
			startActivityForResult(selectCityIntent,256);
			break;
		case R.id.update_confirm_ib:
			if(updatePopWindow!=null&&updatePopWindow.isShowing()){
				updatePopWindow.dismiss();
			}
			// Dismissing always happens, while the browser download only follows a received update
			// message.
			if (res == Update.MESSAGE_UPDATE_DOWN_APK)
			{
				downApk();
			}
			break;
		case R.id.update_cancel_ib:
			if(updatePopWindow!=null&&updatePopWindow.isShowing()){
				updatePopWindow.dismiss();
			}
			break;
		default:
			break;
		}
		// List positions follow initPics: ads1 is 0, ads2 is 1, the banner is 2, and ads3 to ads6
		// are 3 to 6. A slot still showing a cached ad past the end of a shorter list opens nothing.
		if (adInfos != null && !adInfos.isEmpty())
		{
			switch (view.getId())
			{
			case R.id.ads1_iv:
				info = adInfos.size() > 0 ? adInfos.get(0) : null;
				break;
			case R.id.ads2_iv:
				info = adInfos.size() > 1 ? adInfos.get(1) : null;
				break;
			case R.id.banner_iv:
				info = adInfos.size() > 2 ? adInfos.get(2) : null;
				break;
			case R.id.ads3_iv:
				info = adInfos.size() > 3 ? adInfos.get(3) : null;
				break;
			case R.id.ads4_iv:
				info = adInfos.size() > 4 ? adInfos.get(4) : null;
				break;
			case R.id.ads5_iv:
				info = adInfos.size() > 5 ? adInfos.get(5) : null;
				break;
			case R.id.ads6_iv:
				info = adInfos.size() > 6 ? adInfos.get(6) : null;
				break;
			}

			// An ad with an empty link, or a type other than "O" or "C", does nothing when
			// clicked.
			if (info != null)
			{
				String adLink = info.getAdUrl();
				String adType = info.getAdvertType();
				if (!TextUtils.isEmpty(adLink))
				{

					if (WEBAD.equals(adType))
					{
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(adLink);
						intent.setData(content_url);
						startActivity(intent);
					}
					else if (COUPON.equals(adType))
					{
						Intent intent = new Intent(this,
								ProductsDetailActivity.class);
						// For a link "x<couponId>123</couponId>" the extra is "123"; without the
						// tags it is "".
						intent.putExtra(ADIDTAG, getInfoByTag(adLink, ADIDTAG));
						startActivity(intent);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	protected void initPics()
	{
		// The frame bitmaps are decoded again on every call, since earlier calls may have recycled
		// them.
		Bitmap bitmap = null;
		Bitmap frame1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ads);
		Bitmap frame2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ads1);
		Bitmap bannerFrame = BitmapFactory.decodeResource(getResources(),
				R.drawable.ads_banner);
		// Null slots keep their layout images and get no click listener.
		for (int i = 0; i < adsImages.length; i++)
		{
			if(adsImages[i] == null)
			{
				continue;
			}
			switch (i)
			{
			case 0:
				// Each ad image is drawn into its frame at offsets of 4 dp and 5 dp converted to
				// pixels for this screen.
				bitmap = GetBitMap.montageBitmap(frame1, adsImages[i], DPAndPX.dip2px(this, 4.0f), DPAndPX.dip2px(this, 5.0f));
				ads1_iv.setImageBitmap(bitmap);
				ads1_iv.setOnClickListener(this);
				break;
			case 1:
				bitmap = GetBitMap.montageBitmap(frame1, adsImages[i], DPAndPX.dip2px(this, 4.0f), DPAndPX.dip2px(this, 5.0f));;
				ads2_iv.setImageBitmap(bitmap);
				ads2_iv.setOnClickListener(this);
				// frame1 serves slots 0 and 1, bannerFrame slot 2 and frame2 slots 3 to 6; each is
				// recycled after the last slot that uses it.
				if (!frame1.isRecycled())
				{
					frame1.recycle();
				}
				break;
			case 2:
				bitmap = GetBitMap.montageBitmap(bannerFrame, adsImages[i], DPAndPX.dip2px(this, 4.0f),DPAndPX.dip2px(this, 5.0f));
				banner_iv.setImageBitmap(bitmap);
				banner_iv.setOnClickListener(this);
				if (!bannerFrame.isRecycled())
				{
					bannerFrame.recycle();
				}
				break;
			case 3:
				bitmap = GetBitMap.montageBitmap(frame2, adsImages[i], DPAndPX.dip2px(this, 4.0f),DPAndPX.dip2px(this, 5.0f));
				// Only slot 3 clears its view's background colour before showing the image.
				ads3_iv.setBackgroundColor(Color.TRANSPARENT);
				ads3_iv.setImageBitmap(bitmap);
				ads3_iv.setOnClickListener(this);
				break;
			case 4:
				bitmap = GetBitMap.montageBitmap(frame2, adsImages[i], DPAndPX.dip2px(this, 4.0f),DPAndPX.dip2px(this, 5.0f));
				ads4_iv.setImageBitmap(bitmap);
				ads4_iv.setOnClickListener(this);
				break;
			case 5:
				bitmap = GetBitMap.montageBitmap(frame2, adsImages[i], DPAndPX.dip2px(this, 4.0f),DPAndPX.dip2px(this, 5.0f));
				ads5_iv.setImageBitmap(bitmap);
				ads5_iv.setOnClickListener(this);
				break;
			case 6:
				bitmap = GetBitMap.montageBitmap(frame2, adsImages[i], DPAndPX.dip2px(this, 4.0f),DPAndPX.dip2px(this, 5.0f));
				ads6_iv.setImageBitmap(bitmap);
				ads6_iv.setOnClickListener(this);
				if (!frame2.isRecycled())
				{
					frame2.recycle();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void findViewById()
	{
		recommend_ll=(LinearLayout) findViewById(R.id.recommend_ll);
		ads1_iv = (ImageView) findViewById(R.id.ads1_iv);
		ads2_iv = (ImageView) findViewById(R.id.ads2_iv);
		ads3_iv = (ImageView) findViewById(R.id.ads3_iv);
		ads4_iv = (ImageView) findViewById(R.id.ads4_iv);
		ads5_iv = (ImageView) findViewById(R.id.ads5_iv);
		ads6_iv = (ImageView) findViewById(R.id.ads6_iv);
		banner_iv = (ImageView) findViewById(R.id.banner_iv);
		recommend_top_xz = (LinearLayout) findViewById(R.id.recommend_top_xz);
		entrySet_ib = (ImageButton) findViewById(R.id.entrySet_ib);
		curCity_bt = (Button) findViewById(R.id.curCity_bt);
		// top
		recommend_top = (LinearLayout) findViewById(R.id.recommend_top);
		// The initial top bar comes from the city saved in ConfigInfo: its name when set,
		// otherwise the select prompt.
		localString = ConfigInfo.getChooseCityName();
		if (!TextUtils.isEmpty(localString))
		{
			curCity_bt.setText(localString);
			recommend_top.setVisibility(View.VISIBLE);
			recommend_top_xz.setVisibility(View.GONE);
		}
		else
		{
			recommend_top.setVisibility(View.GONE);
			recommend_top_xz.setVisibility(View.VISIBLE);
		}
		// sp is assigned here, and the handler relies on it for both the cache writes and reads.
		sp = getSharedPreferences("adsInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void loadViewLayout()
	{
		try
		{
			// Sets the VM target heap utilization to 0.75 and prints the previous value; any
			// exception is ignored so the layout is still set.
			final float idealHeapUtilization = TARGET_HEAP_UTILIZATION;  
	        float previousUtilization = VMRuntime.getRuntime().setTargetHeapUtilization(idealHeapUtilization);
	        VMRuntime.getRuntime().getMinimumHeapSize();  
	        System.out.println(previousUtilization);
		}
		catch (Exception ex)
		{
			
		}
		
		setContentView(R.layout.recommend);
	}

	@SuppressLint({ "ShowToast", "ShowToast" })
	@Override
	protected void processLogic()
	{
		// Both the ad thread and the version check report to mHandler: the ads with UpdateAds_OK
		// or UpdateAds_Fail, and the version check with Update.MESSAGE_UPDATE_DOWN_APK.
		new RecommendAdsUpdateThread(mHandler, "A").start();

		// 更新当前版本信息
		Update update = new Update(this);
		update.setMessageHandler(mHandler);
		update.start();

	}

	@Override
	protected void setListener()
	{
		recommend_top_xz.setOnClickListener(this);
		entrySet_ib.setOnClickListener(this);
		curCity_bt.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 2 updates the city fields; an empty name switches back to the select
		// prompt.
		if (resultCode == 2)
		{
			localString = data.getStringExtra("localString");
			localAreaId = data.getStringExtra("localAreaId");
			localAreaLeve = data.getStringExtra("localAreaLeve");
			if (!TextUtils.isEmpty(localString))
			{
				curCity_bt.setText(localString);
				recommend_top.setVisibility(View.VISIBLE);
				recommend_top_xz.setVisibility(View.GONE);
			}
			else
			{
				recommend_top.setVisibility(View.GONE);
				recommend_top_xz.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取标签之间的参数值
	 * 
	 * @param text
	 *            原文
	 * 
	 * @param tag
	 *            参数名
	 * 
	 * @return 参数值，找不到时为空串
	 */
	private static String getInfoByTag(String text, String tag)
	{
		// Wraps the name in angle brackets, for example "couponId" gives "<couponId>" and
		// "</couponId>".
		String tag1 = "<" + tag + ">";
		String tag2 = "</" + tag + ">";
		return getInfoByTags(text, tag1, tag2);
	}

	private static String getInfoByTags(String text, String tag1, String tag2)
	{
		String x = "";
		try
		{

			int start;
			int end;
			// Uses the first occurrence of each tag; if either is missing x stays "", and if the
			// closing tag comes first substring throws and the catch returns "".
			start = text.indexOf(tag1);
			end = text.indexOf(tag2);
			if (start != -1 && end != -1)
			{
				x = text.substring(start + tag1.length(), end);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return x;
	}
	/**
	 * 对npw添加屏幕变暗效果
	 * 
	 */
	private void dimWin()
	{
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 使背景变暗，一般要与背景view层的不透明度配合使用，这样效果才不会太僵硬
		params.alpha = 150 / 255f;  //0.0-1.0
		window.setAttributes(params);
	}
	
	@Override
	protected void onDestroy()
	{
		// The popup and dialog belong to this window, so both are dismissed before it is
		// destroyed, and isRunning is cleared to block new ones.
		if(updatePopWindow!=null&&updatePopWindow.isShowing()){
			updatePopWindow.dismiss();
		}
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		isRunning=false;
		super.onDestroy();
	}

	protected void downApk()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// fileUrl comes from the version info's FTP URL; any failure to start the viewer is
			// printed and otherwise ignored.
			Uri content_url = Uri.parse(fileUrl);
			intent.setData(content_url);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Starting from 0 after onResume, the first press gives i 1 and only shows the hint;
			// the second gives 2 and exits the app.
			i++;
			// The first back press since the last onResume shows a hint and consumes the event. A
			// later back press exits the app.
			if(i==1){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                return true;
			}else{
				MyApplication.getApp().exitApp();
			}
		}
		return super.onKeyDown(keyCode, event);  
	}
	
	
	@Override
	protected void onResume() {
		// Resets the back-press count and picks up a city chosen elsewhere in ConfigInfo; an empty
		// saved name leaves the current display unchanged.
		i=0;
		String localStr = ConfigInfo.getChooseCityName();
		if (!TextUtils.isEmpty(localStr) && !localStr.equals(localString))
		{
			curCity_bt.setText(localStr);
			recommend_top.setVisibility(View.VISIBLE);
			recommend_top_xz.setVisibility(View.GONE);
			localString=localStr;
		}
		isRunning=true;
		super.onResume();
	}
}
