/*
 * Runs the splash screen, which decides at launch whether the device must register before the main
 * screen opens. A certificate file named DeviceCert under the configured certificate path is the
 * only test: if it is missing and a network is up, RegisterCA is started with mHandler; if it is
 * present, SplashThread makes sure a token exists. RegisterCA and both worker threads report back
 * only by posting integer codes to mHandler. mHandler either opens RecommendActivity or replaces
 * the shared dialog field with an error alert.
 */
package com.dorlador.entry.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.service.PullMessageService;
import com.dorlador.entry.soap.RegisterCA;
import com.dorlador.entry.soap.TokenIdUtil;
import com.dorlador.entry.utils.TerminalUtils;

import java.io.File;

public class SplashActivity extends BaseAct {
	/**
	 * Screen resolution read once in onCreate and handed to RegisterCA before it starts.
	 */
	private String sResolution;
	/**
	 * The alert currently owned by this screen. Every handler case dismisses a showing one before
	 * assigning a new one, so this field tracks at most one visible alert. onDestroy dismisses it.
	 */
	private Dialog dialog;
	private ProgressDialog myDialog = null;
	/**
	 * Local message codes share the msg.what space with RegisterCA's SW_ codes in one switch, so
	 * their values must not equal any of those codes.
	 */
	static final private int INITEND = 1;
	static final private int TOKENID_INVALID = 104;
	static final private int NETWORK_ERROR = 50001;
	static final private  int LOGIN_OK              = 50000;
	static final private  int LOGIN_FAIL            = 50002;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the UI thread. Codes posted from worker threads are therefore handled here, where dialogs
	 * and activity calls are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("the msg.what is " + msg.what);
			switch (msg.what) {
			// These seven server-side codes share one alert that shows the code in decimal. "继续"
			// finishes and still opens RecommendActivity, while "关闭" only finishes.
			case RegisterCA.SW_SERVER_URL:
			case RegisterCA.SW_SERVER_FORMAT:
			case RegisterCA.SW_SERVER_NULL:
			case RegisterCA.SW_SERVER_FAIL:
			case RegisterCA.SW_SERVER_DB:
			case RegisterCA.SW_SERVER_PLAT:
			case RegisterCA.SW_SERVER_PACKAGE:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();
			
				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("初始化失败,错误码为:"+msg.what)
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								}).create();
				dialog.show();
				// The listener is attached after show(). Because a button click dismisses the
				// dialog too, the isFinishing guard stops a second finish(). Dismissal by any
				// other means, such as the back key, still ends the splash.
				dialog.setOnDismissListener(new OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;
			// Posted by SplashThread and GetTokenThread whenever the token fetch does not return
			// the success string.
			case RegisterCA.SW_NET_ERROR:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();
				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("初始化失败，网络连接异常，请稍后重试！")
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						})

						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;
				// Shows the same no-network text and buttons as the offline branch in onCreate.
				case RegisterCA.SW_REGISTER_INVALID:

				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();

				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("您没有连接网络，无法获取最新信息，请联网后重试！")
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;

			// A successful registration leads to the token check rather than straight to the main
			// screen, because a token may still be needed.
			case RegisterCA.SW_REGISTER_SUCCESS:
				checkTokenAndStartMain();
				break;

			case RegisterCA.SW_REGISTER_FAILED:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();
				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("初始化失败，请稍后重试:"+Integer.toHexString(msg.what))
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;

			// The only crypto case with a hint to the user: it asks them to check the system time.
			case RegisterCA.SW_SWCRYPTO_INIT_ERROR:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();
				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("初始化失败，请检查一下系统时间是否正确.")
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;

			// These four exception and crypto codes share one hex-code alert with the usual two
			// buttons.
			case RegisterCA.SW_EXCEPTION_ERROR:
			case RegisterCA.SW_SWCRYPTO_PACKAGE_ERROR:
			case RegisterCA.SW_GET_SWCRYPTO_ERROR:
			case RegisterCA.SW_SWCRYPTO_UNPACKAGE_ERROR:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				if(dialog!=null&&dialog.isShowing())
					dialog.dismiss();
				dialog = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("提示")
						.setMessage("初始化失败,请稍后重试:"+Integer.toHexString(msg.what))
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
				break;

			// The token is fetched again in the background, and GetTokenThread then posts INITEND
			// or the network failure code.
			case TOKENID_INVALID:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				new GetTokenThread().start();
				break;
			// The activity is started only if the user has not already backed out. finish() runs
			// either way, so the splash never stays behind RecommendActivity.
			case INITEND:
				if (!isFinishing())
					startActivity();
				finish();
				break;
			// Unlike SW_NET_ERROR, this code opens the main screen without asking the user.
			case NETWORK_ERROR:
				if(myDialog!=null&&myDialog.isShowing())
					myDialog.dismiss();
				startActivity();
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// ----------设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both the no-title request above and these flags must come before setContentView, because
		// Android rejects window features requested after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);



		TerminalUtils terminalUtils = new TerminalUtils(SplashActivity.this);
		sResolution = terminalUtils.getResolution();
		LOG.LOG(LOG.INFO, "手机分辨率  ", sResolution);



		// -------判断是否有数字证书
		String sCertPath = ConfigInfo.getCertBasePath() + "/DeviceCert";
		// Whether this file exists alone decides between registration and the token path; its
		// contents are not read here.
		File certFile = new File(sCertPath);
		// -------不存在证书
		if (!certFile.exists()) {
			//--------检查网络状态
			if (isConnectNetwork()) {
				// The resolution and handler are set before start() so that every result code
				// RegisterCA reports reaches mHandler.
				RegisterCA regis = new RegisterCA();
				regis.setResolution(sResolution);
				regis.setMessageHandler(mHandler);
				regis.start();
			} else {
				// Same alert and buttons as the handler's SW_REGISTER_INVALID case, shown before any
				// registration is tried.
				dialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您没有连接网络，无法获取最新信息，请联网后重试！")
						.setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								startActivity();
							}
						}).setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								}).create();
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						if(SplashActivity.this!=null&&!SplashActivity.this.isFinishing())
							finish();
					}
				});
			}
		}
		// ----检测到证书
		else {
			// A certificate already exists, so registration is skipped.
			goToHomeActivity();
		}
	}

	/*
     * 跳转到主界面
     */
	private void goToHomeActivity() {
		new SplashThread().start();
	}


	/**
	 * 判断是否联网
	 */
	private boolean isConnectNetwork() {
		// Starts as false and becomes true only when the active network is both connected and in
		// the CONNECTED state. A null manager, no active network or any exception leaves it false.
		boolean bFlag = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (!networkInfo.isConnected()) {
						bFlag = false;
					} else {
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							bFlag = true;
						} else {
							bFlag = false;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFlag;
	}


	/**
	 * The token is held in ConfigInfo. A non-empty value opens the main screen at once; null or ""
	 * starts SplashThread to fetch one, and its result returns through mHandler.
	 */
	private void checkTokenAndStartMain(){
		if (ConfigInfo.getTokenId() != null                     //tokenId 是内存中缓存的临时数据
				&& !ConfigInfo.getTokenId().equals("")) {
			startActivity();                                    //已有 TokenId，直接跳到 RecommendActivity 界面
			finish();
			return;
		}
		new SplashThread().start();               //没有 TokenId，先去获取
	}


	/**
	 * Can be called from any thread; the message is queued to mHandler and handled on the UI
	 * thread.
	 */
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		mHandler.sendMessage(msg);
	}

	/*
	 * 启动入口类
	 */
	private void startActivity() {
		// This no-argument overload sits beside Activity.startActivity(Intent). Each call opens
		// one RecommendActivity, and callers pair it with finish() so that the splash closes.
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, RecommendActivity.class);

		startActivity(intent);
	}

	/**
	 * Showing dialogs are dismissed before the activity goes away; otherwise Android reports a
	 * leaked window.
	 */
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the splash at once, including while registration or a token fetch is running.
		// Their later codes may still reach mHandler, where INITEND checks isFinishing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	//线程类GetTokenThread实现
	class GetTokenThread extends Thread {
		@Override
		public void run() {

			// "00000000" from getTokenId means success and becomes INITEND. Any other value, null
			// included, becomes SW_NET_ERROR, and equals on the literal handles null.
			String sFlag = TokenIdUtil.getTokenId();          //主要工作获取Token值
			super.run();
			sendMsg("00000000".equals(sFlag) ? INITEND : RegisterCA.SW_NET_ERROR);
		}
	}

	//线程类SplashThread实现
	private class SplashThread extends Thread {
		public void run() {
			super.run();
			// The same non-empty test as checkTokenAndStartMain, so a token cached between the two
			// checks still takes the delayed path.
			if (ConfigInfo.getTokenId() != null
					&& !ConfigInfo.getTokenId().equals("")) {         //Token值不为空  休眠一下之后发送INITEND消息
				try {
					// A three-second pause keeps the splash visible when no network work is
					// needed. If interrupted, the thread logs the exception and still sends
					// INITEND.
					Thread.sleep(3000);              //等待三秒再跳转
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMsg(INITEND);                 //发送消息 跳转到 RecommendActivity 界面

			} else {
				String sFlag = TokenIdUtil.getTokenId();        //令牌为空 调用函数去取令牌，返回 "00000000" 表示获取成功
				// Same success rule as GetTokenThread: only the exact string "00000000" leads to
				// the main screen, and anything else is reported as a network error.
				if (sFlag != null && "00000000".equals(sFlag)) {
					sendMsg(INITEND);            //发送消息 跳转到 RecommendActivity 界面
				} else {

					sendMsg(RegisterCA.SW_NET_ERROR);            //提示界面  网络不通
				}
			}
		}

	}

	@Override
	protected void addActivity() {
		// Adds this activity to the application-wide list kept by MyApplication.
		MyApplication.getApp().addActivity(this);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void onClickEvent(View view) {

	}

	@Override
	protected void processLogic() {
		// Each call sends a start request to PullMessageService. Android delivers repeat requests
		// to the running service instead of creating a second one.
		Intent intent = new Intent(SplashActivity.this,PullMessageService.class);
		startService(intent);
	}

	@Override
	protected void setListener() {


	}



}
