/*
 * Collects feedback text of at most 300 characters and sends it in a request built by
 * FeedbackUtil. The header built by GlobalHeadView gets this activity as a handler, and
 * onClickEvent sends the request on R.id.submit. isSubmitting blocks a second request until
 * callBack runs. callBack shows a result dialog, and on success pressing OK closes the activity.
 */
package com.dorlador.entry.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.FeedbackUtil;
import com.dorlador.entry.view.component.GlobalHeadView;
import com.dorlador.entry.view.component.ITopButtonId;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseAct implements ITopButtonId{
	private LinearLayout headView;
	private EditText advises_et;
	private TextView tv_num;
	private String advices;
	/**
	 * One RequestVo is reused; each submit overwrites its fields.
	 */
	private RequestVo reqVo = new RequestVo();
	private final String RESSUC="00000000";
	private Dialog dialog;
	/**
	 * Set just before a request is sent and cleared in callBack.
	 */
	private boolean isSubmitting;
	
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.submit:
			advices = advises_et.getText().toString();
			// Empty text sends nothing; text of only spaces isn't empty and is sent.
			if(TextUtils.isEmpty(advices)){
				Toast.makeText(this, "请输入您的意见，再点击提交，谢谢", Toast.LENGTH_LONG).show();
				break;
			}
			if(isSubmitting){
				Toast.makeText(this, "正在提交数据，请不要重复提交", Toast.LENGTH_LONG).show();
				break;
			}
			showProgressDialog();
			reqVo.context = this;
			reqVo.requestSoap = FeedbackUtil.getSoapContent(advices);
			reqVo.jsonParser = new FeedbackUtil();
			isSubmitting = true;
			super.getDataFromServer(reqVo, callBack);
			break;
			default:
				break;
		}
	}
	
	@Override
	protected void findViewById() {
		headView = (LinearLayout) findViewById(R.id.head);
		// BUTTON_BACK_SUBMIT gives the header back and submit buttons, with this activity passed
		// in as a handler.
		GlobalHeadView gHeadView=new GlobalHeadView(this,"意见反馈",BUTTON_BACK_SUBMIT, this, null, null);
		headView.addView(gHeadView.getView());
		advises_et = (EditText) findViewById(R.id.advises_et);
		tv_num = (TextView) findViewById(R.id.tv_num);
		advises_et.addTextChangedListener(new TextChangedListener());

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.feedback);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onDestroy() {
		// The result dialog is dismissed here and in onPause so it isn't left showing over a
		// closing activity.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Keeps the text within 300 characters and updates the counter. onTextChanged saves the text,
	 * and afterTextChanged checks its length.
	 */
	private class TextChangedListener implements TextWatcher{
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		
		@Override
		public void afterTextChanged(Editable s) {
			// The remaining count can briefly go negative; for example, 301 characters show -1
			// before the trim below.
			int number=300-s.length();
			tv_num.setText(setEtNum(number+""));
			selectionStart = advises_et.getSelectionStart();
			selectionEnd = advises_et.getSelectionEnd();
			if (temp.length() > 300) {
				// Deletes from the character before the cursor through the selection end, which
				// removes the character just typed. The cursor is then put back at the old
				// selection end.
				s.delete(selectionStart-1, selectionEnd);
				int tempSelection = selectionEnd;
				advises_et.setText(s);
				advises_et.setSelection(tempSelection);
				
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Saved for the length check in afterTextChanged; the counter becomes visible on the
			// first edit.
			temp = s;
			tv_num.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The fixed prefix has 7 characters, so the span [7, 7 + num length) colours only the number.
	 * For example, "20" colours characters 7 to 8.
	 */
	public SpannableString setEtNum(String num){
		SpannableString spannable = new SpannableString("你还可以再输入"+num+"字");
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), 7, num.length()+7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannable;
		
	}
	
	/**
	 * Any reply other than the string "00000000", including null, shows the warning dialog, whose
	 * button only closes it. The dialog is kept so onPause and onDestroy can dismiss it.
	 */
	private BaseAct.DataCallback callBack = new BaseAct.DataCallback() {
		@Override
		public void processData(Object responseObj) {
			closeProgressDialog();
			isSubmitting = false;
			String res = (String) responseObj;
			AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
			if("00000000".equals(res)){
				builder.setMessage("提交成功，感谢您的参与！！");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FeedbackActivity.this.finish();
					}
				});
			}else {
				builder.setMessage("抱歉，提交失败，请稍候再试！！");
				builder.setTitle("警告");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}	
				});
			}
			dialog = builder.create();
			dialog.show();
		}
	};

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}

}
