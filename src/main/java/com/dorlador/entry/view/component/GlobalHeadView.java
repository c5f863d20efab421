/*
 * Builds the header bar at the top of an activity and returns it through getView for the caller to
 * add to its layout. The constructor stores its arguments and then calls init, which inflates the
 * layout, picks a text or image title, and uses the buttonId code to choose which buttons are
 * visible. Tapping back finishes the activity. Tapping the menu button toggles a dropdown with a
 * version-check entry and an exit entry. The fields topMenuPop and menuView are shared by the
 * three menu-related listeners: they are set when the dropdown opens and cleared on each path that
 * closes it.
 */
package com.dorlador.entry.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.utils.Update;

public class GlobalHeadView implements ITopButtonId{
	private Activity activity;
	private String titleString;
	private int button;
	protected View view;
	private ImageButton bookButton;
	
	private ImageButton ib_title;
	private TextView tv_title;
	private ImageButton menuButton;
	private ImageButton submit;
	private OnClickListener clickListener;
	private Handler handler;
	private ProgressDialog pDialog;
	private Message msg;
	/**
	 * handler and pDialog may be null and then stay unset. init runs last because it reads
	 * titleString, button and clickListener, so those must already be assigned.
	 */
	public GlobalHeadView(Activity activity, String titleString, int buttonId,
			OnClickListener clickListener, Handler handler,ProgressDialog pDialog) {
		this.activity = activity;
		this.titleString = titleString;
		this.button = buttonId;
		if (null != handler) {
			this.handler = handler;
			this.msg = handler.obtainMessage();
		}
		if (null != pDialog) {
			this.pDialog = pDialog;
		}
		this.clickListener = clickListener;
		init();
	}

	/**
	 * Because the constructor calls this, an override in a subclass runs before that subclass's
	 * own field initializers.
	 */
	protected void init() {
		view = LayoutInflater.from(activity).inflate(R.layout.headview, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ImageButton backButton = (ImageButton) view
				.findViewById(R.id.backbutton);
		backButton.setOnClickListener(backButtonListener);
		
		menuButton = (ImageButton) view.findViewById(R.id.menubutton);
		menuButton.setOnClickListener(menuButtonListener);
		
		submit = (ImageButton) view.findViewById(R.id.submit);
		// The submit and book buttons both report to the caller's clickListener, so that listener
		// has to tell them apart by view id.
		submit.setOnClickListener(clickListener);
		
		ImageButton mailButton = (ImageButton) view
				.findViewById(R.id.mailbutton);
		
		ImageView divide_line_iv = (ImageView) view.findViewById(R.id.divide_line_iv);
		
		tv_title = (TextView) view
				.findViewById(R.id.tv_title);
		
		ib_title = (ImageButton) view.findViewById(R.id.ib_title);
		
		bookButton = (ImageButton) view.findViewById(R.id.book);
		bookButton.setOnClickListener(clickListener);
		
		// titleString must be non-null here. Exactly that fixed title shows the image title and
		// hides the text title; any other string is shown as text.
		if (titleString.equals("小苗在线")) {
			ib_title.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
		} else  {
			ib_title.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(titleString);
		}
		
		// button is matched against the ITopButtonId codes. Any other value falls to default and
		// leaves every button as the layout declares it.
		switch (button) {
		case MENU_MAIL:
			menuButton.setVisibility(View.VISIBLE);
			mailButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			break;
		case BUTTON_BACK:
			menuButton.setVisibility(View.GONE);
			// INVISIBLE hides the mail button but keeps its space in the layout, unlike GONE.
			mailButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			break;
		case BUTTON_BACK_SUBMIT:
			backButton.setVisibility(View.VISIBLE);
			divide_line_iv.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			break;
		case BUTTON_BACK_BOOK:
			bookButton.setVisibility(View.VISIBLE);
			divide_line_iv.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public View getView() {
		return view;
	}
	
	OnClickListener backButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbutton:
				activity.finish();
				break;
			default:
				break;
			}
		}
	};

	private PopupWindow topMenuPop;
	private TextView back;
	private TextView check_version;
	protected View menuView;
	
	OnClickListener menuButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menubutton:
				// A tap while the dropdown is showing closes it and drops both references, so the
				// next tap inflates a fresh menu view.
				if (topMenuPop != null && topMenuPop.isShowing()) {
					topMenuPop.dismiss();
					topMenuPop = null;
					menuView = null;
				} else {
					Animation scale = new ScaleAnimation(0.4f, 1f, 0.1f, 1f);
					scale.setDuration(1000);
					menuView = LayoutInflater.from(activity).inflate(
							R.layout.top_menu, null);
					check_version = (TextView) menuView
							.findViewById(R.id.check_version);
					check_version.setOnClickListener(check_version_listener);
					back = (TextView) menuView.findViewById(R.id.back);
					back.setOnClickListener(back_xiaoListener);

					topMenuPop = new PopupWindow(menuView,
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// The transparent background is needed together with outside-touchable:
					// PopupWindow only dismisses on an outside touch when it has a background.
					topMenuPop.setOutsideTouchable(true);
					ColorDrawable dw = new ColorDrawable(0x00000000);
					topMenuPop.setBackgroundDrawable(dw);
					topMenuPop.setAnimationStyle(R.style.PopupAnimation);
					// Anchors the dropdown below the menu button.
					topMenuPop.showAsDropDown(menuButton);
					topMenuPop.update();
				}
				break;
			default:
				break;
			}
		}
	};

	OnClickListener back_xiaoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("警告");
				builder.setMessage("您确定要退出小苗程序吗？");
				// Confirming broadcasts an intent with action "exit". Any receiver registered for
				// that action handles it; this class only sends it.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setAction("exit");
								activity.sendBroadcast(intent);
							}

						});
				// The negative button has an empty handler, so it only closes the dialog.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();

				// The dropdown is closed as soon as the dialog is shown. The dialog does not
				// depend on it and stays open.
				if (topMenuPop != null && topMenuPop.isShowing()) {
					topMenuPop.dismiss();
					topMenuPop = null;
					menuView = null;
				}
				break;
			default:
				break;
			}
		}
	};

	OnClickListener check_version_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_version:
				// Update gets the handler passed to the constructor, and the same handler is used
				// directly on the next line, so this entry needs a non-null handler.
				Update update = new Update(activity);
				update.setMessageHandler(handler);
				update.start();
				handler.sendEmptyMessage(38);
				
				if (topMenuPop != null && topMenuPop.isShowing()) {
					topMenuPop.dismiss();
					topMenuPop = null;
					menuView = null;
				}
				break;
			default:
				break;
			}
		}
	};

}
