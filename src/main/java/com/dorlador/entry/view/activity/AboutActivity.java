/*
 * Shows the app's version name and a configured code, and runs an update check on request. A click
 * on the check button starts an Update worker that reports back through mHandler and shows a
 * waiting popup. Each result message replaces that popup with one for the outcome and dims the
 * window. The popup's confirm button opens the download link only when the last result was a new
 * version, which is tracked in res. In onDestroy, pending messages are removed and isRunning is
 * cleared, so late results do not touch a closed screen.
 */
package com.dorlador.entry.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.VersionInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.utils.Update;
import com.dorlador.entry.view.component.GlobalHeadView;
import com.dorlador.entry.view.component.ITopButtonId;
import com.dorlador.entry.view.component.UpdatePopWin;

public class AboutActivity extends BaseAct implements
		ITopButtonId {
	private LinearLayout about_ll;
	private ImageButton checkUpdate_ib;
	private TextView version_id;
	private TextView apkcode_tv;
	/**
	 * Cleared in onDestroy; mHandler ignores any message that arrives after that.
	 */
	private boolean isRunning = true;
	private VersionInfo versionInfo;
	private int res;
	/**
	 * Set from the new-version result and read by downApk when the user confirms.
	 */
	private String fileUrl;
	private static final int Updating = 38;
	private PopupWindow updatePopWindow;
	UpdatePopWin popWin = new UpdatePopWin(); // 更新提示弹出框
	/**
	 * Built during activity construction, so it uses that thread's looper; the Update worker's
	 * results are therefore handled on the thread that can show popups.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Updating:
					// 检测更新提示框初始化显示
					dimWin();
					// The numeric argument picks the popup's mode: 0 here and for the check click,
					// 1 for a new version, 2 for already latest, -1 for an error.
					updatePopWindow = popWin.initPopwin(
							AboutActivity.this, AboutActivity.this, null, null,
							0, about_ll);
					updatePopWindow.showAtLocation(about_ll,
							Gravity.CENTER, 0, 0);
					break;

				// Only this branch sets res, and each new check clears it. The confirm button checks
				// res before it opens the download link.
				case Update.MESSAGE_UPDATE_DOWN_APK:
					res = msg.what;
					versionInfo = (VersionInfo) msg.obj;
					// With no VersionInfo attached, the message is only logged and no popup is
					// shown.
					if (null == versionInfo) {
						LOG.LOG(LOG.TRACE, "AboutActivity",
								"get msg.obj error");
						break;
					}
					// The local file name is the component name plus ".apk", so a component
					// "entry" gives "entry.apk".
					versionInfo.setLocalApkFile(versionInfo
							.getComponentName() + ".apk");
					fileUrl = versionInfo.getFTPFileURL();
					// 版本日志信息提取
					String versionlog = versionInfo.getDesc();
					// A result without a description still gets a default changelog text to show.
					if (versionlog == null) {
						versionlog = "新版本进行了部分功能优化，建议更新。";
					}
					// 版本日志内容进行排版,在客户端需转换成行如：换行
					if (versionlog.contains("<br>")) {
						versionlog = versionlog.replace("<br>", "\n");
					}

					// 检测到新版本提示框初始化显示
					updatePopWindow = popWin.initPopwin(
							AboutActivity.this, AboutActivity.this, null, versionlog,
							1,
							about_ll);
					updatePopWindow.showAtLocation(about_ll,
							Gravity.CENTER, 0, 0);
					dimWin();
					break;
				case Update.MESSAGE_LATEST_APK:
					// 检测到已经是最新版本提示框初始化显示
					updatePopWindow = popWin.initPopwin(
							AboutActivity.this, AboutActivity.this, null, null,
							2, about_ll);
					updatePopWindow.showAtLocation(about_ll,
							Gravity.CENTER, 0, 0);
					dimWin();
					break;
				// This message only closes the current popup, if one is showing.
				case 44:
					if (null != updatePopWindow
							&& updatePopWindow.isShowing()) {
						updatePopWindow.dismiss();
					}
					break;
				case Update.SW_GET_VERSIONINFO_ERROR:
					updatePopWindow = popWin.initPopwin(
							AboutActivity.this, AboutActivity.this, null, null,
							-1, about_ll);
					updatePopWindow.showAtLocation(about_ll,
							Gravity.CENTER, 0, 0);
					dimWin();
					break;
				}
			}
		}
	};

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.checkUpdate_ib:
			// Clearing res first means a confirm pressed before the new result arrives cannot
			// start a download left over from an earlier check.
			res = 0;
			// A fresh Update is made per click; every result it sends lands in mHandler above.
			Update update = new Update(this);
			update.setMessageHandler(mHandler);
			update.start();
			// 检测升级提示框初始化显示
			dimWin();
			// This waiting popup is replaced when a result message assigns a new updatePopWindow.
			updatePopWindow = popWin.initPopwin(this, this, null,
					null, 0,
					about_ll);
			updatePopWindow.showAtLocation(about_ll, Gravity.CENTER,
					0, 0);
			break;
		case R.id.update_confirm_ib:
			if (null != updatePopWindow
					&& updatePopWindow.isShowing()) {
				updatePopWindow.dismiss();
			}
			if (res == Update.MESSAGE_UPDATE_DOWN_APK) {
				downApk();
			}
			break;
		case R.id.update_cancel_ib:
			if (null != updatePopWindow
					&& updatePopWindow.isShowing()) {
				updatePopWindow.dismiss();
			}
			break;
		}
	}

	@Override
	protected void findViewById() {
		LinearLayout head = (LinearLayout) findViewById(R.id.top_head);
		GlobalHeadView headView = new GlobalHeadView(this, "关于",
				BUTTON_BACK, null, null, null);
		head.addView(headView.getView());
		version_id = (TextView) findViewById(R.id.version_id);
		apkcode_tv = (TextView) findViewById(R.id.apkcode_tv);
		checkUpdate_ib = (ImageButton) findViewById(R.id.checkUpdate_ib);
		about_ll = (LinearLayout) findViewById(R.id.about_ll);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.about);
	}

	@Override
	protected void processLogic() {
		String version = "版本号：                 ";
		PackageInfo pi;
		try {
			// The package is looked up by its literal name; a versionName "1.2" is shown as
			// "V1.2". If the lookup fails, the placeholder label above stays.
			pi = getPackageManager().getPackageInfo("com.dorlador.entry",
					0);
			version = pi.versionName;
			version = "V" + version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version_id.setText(version);

		String apkCode = ConfigInfo.getApkCode();
		// An empty or null code leaves the text view as the layout defined it.
		if (!TextUtils.isEmpty(apkCode)) {
			apkcode_tv.setText(apkCode);
		}
	}

	@Override
	protected void setListener() {
		checkUpdate_ib.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity goes away. Queued messages are then removed,
		// and isRunning blocks any message that is already being handled.
		if (null != updatePopWindow && updatePopWindow.isShowing()) {
			updatePopWindow.dismiss();
			updatePopWindow = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		isRunning = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first closes an open popup and consumes the key. Only when no popup is showing does
		// the default back handling run.
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			if (null != updatePopWindow && updatePopWindow.isShowing()) {
				updatePopWindow.dismiss();
				updatePopWindow = null;
				handled = true;
			}
		}
		if (!handled)
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	// 背景变黑
	private void dimWin() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 150/255 is about 0.59, so the whole window is drawn partly transparent behind the popup.
		lp.alpha = 150 / 255f;
		window.setAttributes(lp);
	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}

	/**
	 * The URL is handed to whichever app handles a VIEW intent, usually the browser. Any
	 * exception, such as no app being able to open the link, is printed and ignored.
	 */
	protected void downApk() {
		try {
			// 启动手机浏览器，使用系统自带的下载功能来下载新版
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(fileUrl);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
