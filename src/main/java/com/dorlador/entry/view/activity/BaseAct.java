/*
 * Base activity that fixes the setup order for its subclasses and offers background server
 * requests. onCreate removes the title bar and then calls the layout, registration, view lookup,
 * listener and logic hooks in that order. All clicks are forwarded to onClickEvent.
 * getDataFromServer queues a BaseTask on a shared thread pool. The task posts SUCCESS or NO_NET to
 * a Handler, and BaseHandler then closes the progress dialog and either calls the callback or
 * shows an error dialog. Resume and pause are also reported to TCAgent.
 */
package com.dorlador.entry.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.dorlador.entry.Constant;
import com.dorlador.entry.R;
import com.dorlador.entry.request.RequestVo;
import com.dorlador.entry.utils.CommonUtil;
import com.dorlador.entry.utils.NetUtil;
import com.dorlador.entry.utils.ThreadPoolManager;
import com.tendcloud.tenddata.TCAgent;

public abstract class BaseAct extends Activity implements View.OnClickListener {

	protected int activityCase;
    protected ProgressDialog progressDialog;
    /**
     * Shared singleton pool, so tasks from all activities run on the same threads.
     */
    private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

    /**
     * The only button closes the whole activity, not just the dialog.
     */
    public void showSetNetWorkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置网络");
        builder.setMessage("网络连接错误,请检查网络设置");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseAct.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which loadViewLayout calls inside initView; Android
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        // The layout must exist before findViewById, and views must be found before setListener
        // and processLogic use them.
        loadViewLayout();
        if (isLoadBottomTab()){
        }
        addActivity();
        findViewById();
        setListener();
        processLogic();
    }

    protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
        // The handler is created on the calling thread, so a call from the main thread gets its
        // dialogs and callback there.
        BaseHandler handler = new BaseHandler(this, callBack);
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }

    /**
     * With a caller-supplied handler, the raw SUCCESS or NO_NET message goes straight to it, with
     * no dialog closing or error handling.
     */
    protected void getDataFromServer(RequestVo reqVo, Handler handler) {
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }

    protected void showProgressDialog() {
    	 // One dialog is reused across calls. A new one is never created once the activity is
    	 // finishing; if none exists then, nothing is shown.
    	 if (!isFinishing() && progressDialog == null) {
             progressDialog = new ProgressDialog(this);
         }
         if (progressDialog == null) {
             return;
         }
         progressDialog.setTitle(getString(R.string.loadTitle));
         progressDialog.setMessage(getString(R.string.LoadContent));
         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();

    protected abstract void onClickEvent(View view);

    protected abstract void loadViewLayout();

    protected abstract void addActivity();

    @Override
    public void onClick(View view) {
        onClickEvent(view);
    }

    /**
     * Runs on a pool thread and sends exactly one message per run.
     */
    class BaseTask implements Runnable {
        private Context context;
        private RequestVo reqVo;
        private Handler handler;

        public BaseTask(Context context, RequestVo reqVo, Handler handler) {
            this.context = context;
            this.reqVo = reqVo;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object responseVO = null;
            Message msg = new Message();
            // With a network, SUCCESS carries the post result, which may be null. Without one,
            // NO_NET carries null.
            if (NetUtil.hasNetwork(context)) {
                responseVO = NetUtil.post(reqVo);
                msg.what = Constant.SUCCESS;
                msg.obj = responseVO;
                handler.sendMessage(msg);
            } else {
                // 无网络
                msg.what = Constant.NO_NET;
                msg.obj = responseVO;
                handler.sendMessage(msg);
            }
        }
    }

    class BaseHandler extends Handler {
        private Context context;
        private DataCallback callBack;

        public BaseHandler(Context context, DataCallback callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            // Closed for every message, before its type is checked.
            closeProgressDialog();
            if (msg.what == Constant.SUCCESS) {
                // A post that returned null counts as a network error and never reaches the
                // callback.
                if (msg.obj == null) {
                    CommonUtil.showInfoDialog(context, getString(R.string.net_error));
                } else {
                    if (callBack != null) {
                        callBack.processData(msg.obj);
                    }
                }
            } else if (msg.what == Constant.NO_NET) {
                // Message types other than SUCCESS and NO_NET are ignored.
                showSetNetWorkDialog();
            }
        }
    }

    /**
     * BaseHandler passes msg.obj through unchecked, so the caller's type parameter must match what
     * NetUtil.post returns for that request.
     */
    public interface DataCallback<T> {
        void processData(T responseObj);
    }

    /**
     * Subclasses may override this; initView is the only caller.
     */
    protected Boolean isLoadBottomTab(){
        return true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Resume and pause are reported in pairs so the analytics agent can track each screen
    	// session.
    	TCAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	TCAgent.onPause(this);
    }
}
