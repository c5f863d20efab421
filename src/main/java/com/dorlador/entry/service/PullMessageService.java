/*
 * Background service that polls the server every five minutes for new messages and raises a
 * status-bar notification when some arrive. onCreate loads the last request time from ConfigInfo
 * and starts a worker thread running task; onDestroy clears flag and saves lastReqTime back. Each
 * cycle builds a RequestVo with a MessageParser and sends lastReqTime as its only parameter. On a
 * success code it adds the new messages to the unread count kept in ConfigInfo, shows a
 * notification and stores the reply's reqTime for the next cycle.
 */
package com.dorlador.entry.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.parser.MessageParser;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.request.SpeakerMessage;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.view.activity.SmallSpeakersActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提醒小喇叭显示的service
 * */
public class PullMessageService extends Service{
	/**
	 * Loop guard for task, cleared in onDestroy; the worker checks it only at the top of each
	 * cycle, so it exits once its current sleep ends.
	 */
	private boolean flag = true;
	private RequestVo request;
	private String lastReqTime;
	private Map<String, Object> requestParam;
	/**
	 * Reloaded from ConfigInfo at the start of every cycle that has network, then written back
	 * after adding new messages.
	 */
	public int msgNum;

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; returning null refuses any bind request.
		return null;
	}
	@Override
	public void onCreate() {
		LOG.LOG(Log.DEBUG, "PullMessageService", "小喇叭服务开启了");
		lastReqTime = ConfigInfo.getPullMessageLastReqTime();
		LOG.LOG(Log.DEBUG, "", "上次请求时间" + lastReqTime);
		new Thread(task).start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		flag = false;
		// Saves the last time the worker read or received, so the next onCreate starts from it.
		ConfigInfo.setPullMessageLastReqTime(lastReqTime);
		super.onDestroy();
	}
	
	Runnable task = new Runnable() {
		
		@Override
		public void run() {
			while (flag) {
				try {
					// Without network the request is skipped but the sleep below still runs, so an
					// offline device is checked again five minutes later instead of looping.
					if (NetUtil.hasNetwork(PullMessageService.this)) {
						request = new RequestVo();
						request.context = PullMessageService.this;
						request.jsonParser = new MessageParser();

						requestParam = new HashMap<String, Object>();
						lastReqTime = ConfigInfo.getPullMessageLastReqTime();
						msgNum = ConfigInfo.getMsgNum(); //未读消息数
						requestParam.put("lastReqTime", lastReqTime);

						request.requestSoap = NetUtil.genRequestSoap("INTER00029", requestParam);
						LOG.LOG(Log.DEBUG, "PullMessageService", "小喇叭请求报文===" + request.requestSoap);
						@SuppressWarnings("unchecked")
						Map<String, Object> response = (Map<String, Object>) NetUtil
								.post(request);

						if (null != response
								&& "00000000"
										.equals(response.get("rspCode"))) {
							@SuppressWarnings("unchecked")
							ArrayList<SpeakerMessage> msgs = (ArrayList<SpeakerMessage>) response.get("msgs");

							// The cap is checked before adding: with 10 stored and 5 new the count
							// becomes 15 and a notification shows; with 15 stored, later batches
							// are neither counted nor shown.
							if (null != msgs && msgs.size() > 0
								&& msgNum <= 12) { // 未读数超过12条后不再提醒
								msgNum += msgs.size();
								
								ConfigInfo.setMsgNum(msgNum);
								
								LOG.LOG(Log.DEBUG, "下喇叭 msgNum===", msgNum + "");
								showNotification(msgs);
							}
							// Taken from every success reply, even when there were no messages or
							// the cap blocked them, so the next poll sends the server's time
							// rather than the old one.
							lastReqTime = (String) response.get("reqTime");
							ConfigInfo.setPullMessageLastReqTime(lastReqTime);
						}
					}
					
					 Thread.sleep(5 * 60 * 1000); //5分钟轮询拉新消息一次
					
				} catch (Exception e) {
					e.printStackTrace();
					// SystemClock.sleep does not throw InterruptedException, so no second
					// exception can escape the loop from here.
					SystemClock.sleep(5 * 60 * 1000); // a failed cycle waits too
				}
			}
		}
	};
	
	/**
	 * 通知栏提示新消息
	 * */
	public void showNotification(ArrayList<SpeakerMessage> msgs) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = "您有新的消息";
		// The text shows the stored unread total, which the worker has just updated before calling
		// this method.
		CharSequence news = "您有"+ConfigInfo.getMsgNum()+"条未读消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Context context = getApplicationContext();
		CharSequence contentTitle = "随学报班王";
		
		Intent notificationIntent = new Intent(this, SmallSpeakersActivity.class);
		
		// Needed because the activity is started from a service context, not from another
		// activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, contentTitle, news,
				contentIntent);
		// The fixed id 1 makes each new notice replace the previous one instead of stacking.
		mNotificationManager.notify(1, notification);
	}
}
