/*
 * Lists broadcast messages. getData runs a request on a worker thread and, on the expected
 * response code, posts either the message list or an empty notice to handler, which binds the list
 * to the ListView on the UI thread. Opening the screen, or getting a new intent while it exists,
 * clears the stored unread count and fetches again. Tapping a row opens its URL in a viewer or
 * opens a product detail screen, depending on the message's jump type.
 */
package com.dorlador.entry.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.SmallSpeakerAdapter;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.parser.MessageParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.request.SpeakerMessage;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小喇叭消息列表界面
 */
public class SmallSpeakersActivity extends Activity {
	private LinearLayout headView;
	// 控件
	private ListView small_speaker_lv;
	private List<SpeakerMessage> msgs;
	private SmallSpeakerAdapter adapter;
	private Map<String, Object> requestParam;
	private RequestVo request;
	private String lastReqTime;

	/**
	 * Created as a field on the main thread, so messages posted from the worker thread run here on
	 * the UI thread. what 0 carries a non-empty list, what 1 an empty one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				msgs = (List<SpeakerMessage>) msg.obj;
				adapterData(msgs);
				break;
			case 1:
				Toast.makeText(SmallSpeakersActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.small_speaker_activity);

		MyApplication.getApp().addActivity(this);
		// 返回
		ImageView backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		small_speaker_lv = (ListView) findViewById(R.id.small_speaker_lv);

		small_speaker_lv.setOnItemClickListener(onItemClickListener);

		// 清空收到推送消息的数量
		ConfigInfo.setMsgNum(0);

		// 获取数据
		getData();
		super.onCreate(savedInstanceState);
	}

	private void getData() {

		request = new RequestVo();
		request.context = SmallSpeakersActivity.this;
		request.jsonParser = new MessageParser();

		requestParam = new HashMap<String, Object>();
		// The network call runs off the UI thread. With no network, a null response or any other
		// rspCode, nothing is posted, so the list stays as it was and no notice appears.
		new Thread() {
			@Override
			public void run() {
				if (NetUtil.hasNetwork(SmallSpeakersActivity.this)) {
					// The lastReqTime sent is always empty. The reqTime the server returns is only
					// stored in ConfigInfo and is not sent back here.
					requestParam.put("lastReqTime", "");
					request.requestSoap = NetUtil.genRequestSoap("INTER00029", requestParam);
					Map<String, Object> response = (Map<String, Object>) NetUtil.post(request);
					if (response != null && "00000000".equals(response.get("rspCode"))) {
						ArrayList<SpeakerMessage> msgs = (ArrayList<SpeakerMessage>) response.get("msgs");
						if (msgs != null && msgs.size() > 0) {
							Message msg = Message.obtain();
							msg.obj = msgs;
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = msgs;
							msg.what = 1;
							handler.sendMessage(msg);
						}
						lastReqTime = (String) response.get("reqTime");
						ConfigInfo.setPullMessageLastReqTime(lastReqTime);
					}
				}
			}
		}.start();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Clears the count and reloads when the running activity receives a new intent, so new
		// messages appear without recreating the screen.
		ConfigInfo.setMsgNum(0);
		getData();
		super.onNewIntent(intent);
	}

	/**
	 * 给listview添加adapter
	 * 
	 * @param msgs
	 */
	public void adapterData(List<SpeakerMessage> msgs) {
		// The first non-empty list creates the adapter. Later lists swap its data and notify, so
		// the ListView keeps the same adapter.
		if (msgs != null && msgs.size() != 0) {
			if (adapter == null) {
				adapter = new SmallSpeakerAdapter(SmallSpeakersActivity.this, msgs);
				small_speaker_lv.setAdapter(adapter);
			} else {
				adapter.setData(msgs);
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * listview的点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			SpeakerMessage msg = msgs.get(position);
			if (msgs != null && msgs.size() != 0) {
				if (msg != null) {
					String jumpType = msg.getJumpType().trim();
					try {
						if ("F".equals(jumpType)) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(msg.getToUrl());
							intent.setData(content_url);
							startActivity(intent);
						} else if ("I".equals(jumpType)) {
							Intent intent = new Intent(SmallSpeakersActivity.this, ProductsDetailActivity.class);
							intent.putExtra("couponId", Utils.getInfoByTag(msg.getToUrl(), "couponId"));
							startActivity(intent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
