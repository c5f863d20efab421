/*
 * Builds the popup used to report a version check, as a plain PopupWindow that the caller shows.
 * Each call sets the field back to null, so only two branches are ever taken. A nonzero isUpdate
 * inflates the message layout with title, text and buttons. Zero inflates a loading layout with a
 * spinning image sized from the parent view. Either way a dismiss listener is attached that
 * restores the window alpha of the context.
 */
package com.dorlador.entry.view.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.utils.TerminalUtils;
import com.dorlador.entry.view.activity.BaseAct;

public class UpdatePopWin {

	private PopupWindow updatePopWindow;
	private TextView updateTitle_tv;
	private TextView updateContent_tv;
	private TextView update_confirm_tv;
	private ImageButton update_confirm_ib;
	private ImageButton update_cancel_ib;
	private LinearLayout button_ll;
	private ProgressBar progress_update;
	private ImageView loading_iv;

	/**
	 * isUpdate is -1 for a failed check, 1 for a new version, 2 for already current, and 0 for a
	 * check in progress. A window from this instance that is showing is dismissed first, and each
	 * call builds a new one for its code.
	 */
	@SuppressLint("NewApi")
	public PopupWindow initPopwin(final Context context, OnClickListener clickListener,
			String title, String msg, int isUpdate, View parent) {
		if (updatePopWindow != null && updatePopWindow.isShowing()) {
			updatePopWindow.dismiss();
		}
		// After this line updatePopWindow is always null, so the null checks below always hold and
		// isUpdate alone decides the branch.
		updatePopWindow = null;
		if (updatePopWindow == null && isUpdate != 0) {
			View popView = LayoutInflater.from(context).inflate(
					R.layout.update_win, null);
			updateTitle_tv = (TextView) popView
					.findViewById(R.id.updateTitle_tv);
			updateContent_tv = (TextView) popView
					.findViewById(R.id.updateContent_tv);
			update_confirm_tv = (TextView) popView
					.findViewById(R.id.update_confirm_tv);

			button_ll = (LinearLayout) popView.findViewById(R.id.button_ll);
			progress_update = (ProgressBar) popView
					.findViewById(R.id.progress_update);

			update_confirm_ib = (ImageButton) popView
					.findViewById(R.id.update_confirm_ib);
			// Confirm and cancel share one clickListener, so the caller must tell them apart by
			// view id.
			update_confirm_ib.setOnClickListener(clickListener);

			update_cancel_ib = (ImageButton) popView
					.findViewById(R.id.update_cancel_ib);
			update_cancel_ib.setOnClickListener(clickListener);

			switch (isUpdate) {
			// The -1 and 2 cases hide the cancel button and the confirm text, which leaves a
			// single confirm button to close the popup.
			case -1:
				updateTitle_tv.setText("警告");
				progress_update.setVisibility(View.GONE);
				updateContent_tv.setText("检测更新失败，可能是网络异常，请稍候再试！");
				button_ll.setVisibility(View.VISIBLE);
				update_cancel_ib.setVisibility(View.GONE);
				update_confirm_tv.setVisibility(View.GONE);
				break;
			case 0:
				updateTitle_tv.setText("提示");
				progress_update.setVisibility(View.VISIBLE);
				updateContent_tv.setVisibility(View.GONE);
				button_ll.setVisibility(View.GONE);
				update_confirm_tv.setText("正在检测新版本，请稍候…………");
				break;
			case 1:
				updateTitle_tv.setText("检测到新版本");
				progress_update.setVisibility(View.GONE);
				// Only case 1 shows the caller's msg. The other codes use fixed text.
				updateContent_tv.setText(msg);
				button_ll.setVisibility(View.VISIBLE);
				break;
			case 2:
				updateTitle_tv.setText("提示");
				progress_update.setVisibility(View.GONE);
				updateContent_tv.setText("已是最新版本，无需更新                                  ");
				button_ll.setVisibility(View.VISIBLE);
				update_cancel_ib.setVisibility(View.GONE);
				update_confirm_tv.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			updatePopWindow = new PopupWindow(popView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			updatePopWindow.setOutsideTouchable(true);
			updatePopWindow.setFocusable(false);
		} else if (updatePopWindow == null && isUpdate == 0) {
			View popView = LayoutInflater.from(context).inflate(
					R.layout.update_loading, null);
			loading_iv = (ImageView) popView.findViewById(R.id.loading_iv);
			Resources res = context.getResources();
			// context is cast to Activity here and to BaseAct in the dismiss listener, so the
			// caller must pass an activity of that type.
			new TerminalUtils((Activity) context).getResolution();
			Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.loading);
			new BitmapDrawable(res, bm);
			loading_iv.setImageBitmap(bm);
			// Pivots at 0.5 relative to the image's own size, so it spins around its centre. A
			// repeat count of -1 means it repeats without end, 1500 ms per full turn, and the
			// linear interpolator keeps the speed constant.
			RotateAnimation rotateAnimation =new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setDuration(1500);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			loading_iv.setAnimation(rotateAnimation);
			rotateAnimation.start();

			// parent must already be laid out so that getWidth and getHeight are nonzero. For
			// example, a 1080 by 1920 parent gives a popup of 1080 by 1152, because 1920 × 0.6 =
			// 1152 and the cast truncates any fraction.
			popView.setLayoutParams(new LayoutParams(parent.getWidth(),
					(int) (parent.getHeight()*0.6)));
			updatePopWindow = new PopupWindow(popView,
					parent.getWidth(), (int) (parent.getHeight()*0.6), false);

			updatePopWindow.setOutsideTouchable(true);
			updatePopWindow.setFocusable(false);
			
		}
		// On dismiss the activity window's alpha is set back to 1, so it is drawn fully opaque
		// again whichever branch built the popup.
		updatePopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Window window = ((BaseAct)context).getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 1f;
				window.setAttributes(lp);
			}
		});
		return updatePopWindow;
	}

}
