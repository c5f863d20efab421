/*
 * Hosts a platform's web page inside a dialog. onCreate sizes the window and builds a WebView with
 * a centered progress bar, then fetches the page URL from the platform off the UI thread and loads
 * it. Page events go through a WebViewClient that shows or hides the progress bar, dismisses on
 * load errors and lets subclasses intercept a URL through onPageStart. When the dialog is an
 * AuthorizeDialog, load progress, start and cancellation are also reported through
 * BShareMessageDispatcher. share() hands the platform's share to a background thread at most once
 * per dialog.
 */
package com.fenrilin.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrilin.core.BShareMessageDispatcher;
import com.fenrilin.core.Constants;
import com.fenrilin.platform.Platform;
import com.fenrilin.utils.BSUtils;

public class BrowserDialog extends Dialog {


    protected Button backButton;

    protected ProgressBar progressBar;

    protected boolean autoClose;

    protected WebView browser;

    protected RelativeLayout content;

    protected Platform platform;

    /**
     * Set by the first share() call so that later calls are ignored; it is read and written only
     * under the dialog's monitor.
     */
    private boolean hasShared=false;

    public BrowserDialog(Context context,Platform platform)
    {
        this(context,platform,false);
    }

    public BrowserDialog(Context context,Platform platform,boolean autoClose)
    {
        super(context);
        this.platform=platform;
        this.autoClose=autoClose;
    }

    public synchronized  Platform getPlatform(){
        return platform;
    }

    protected WebViewClient createWebViewClient() {
        WebViewClient client = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the authorization subclass reports load percentages, and a finished page
                // counts as 100.
                if (BrowserDialog.this instanceof AuthorizeDialog) {
                    BShareMessageDispatcher.fireVerifyLoading(platform.getPlatformType(), 100);
                }
                progressBar.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (BrowserDialog.this instanceof AuthorizeDialog) {
                    BShareMessageDispatcher.fireVerifyLoading(platform.getPlatformType(), 0);
                }
                progressBar.setVisibility(View.VISIBLE);
                // Subclasses see each URL before the base handling runs; returning true stops the
                // load, hides the progress bar and closes the dialog right away.
                boolean intercept = onPageStart(view, url,favicon);
                if (!intercept) {
                    super.onPageStarted(view, url, favicon);
                }
                else {
                    browser.stopLoading();
                    progressBar.setVisibility(View.INVISIBLE);
                    dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error closes the dialog, but an authorization dialog first reports the
                // load as complete so listeners stop showing progress.
                if (BrowserDialog.this instanceof AuthorizeDialog) {
                    BShareMessageDispatcher.fireVerifyLoading(platform.getPlatformType(), 100);
                }
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("bshare::receivedError", description);
                dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load on any certificate error instead of
                // proceeding.
                handler.cancel();

            }
        };
        return client;

    }

    /**
     * Requires content and progressBar to exist already, since both are added here; onCreate
     * creates them before calling this.
     */
    @SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
        browser = new WebView(getContext());
        // Password and form-data saving are turned off, so the WebView does not keep what is typed
        // into the page.
        browser.getSettings().setSavePassword(false);
        browser.getSettings().setSaveFormData(false);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setSupportZoom(true);
        // The initial scale is a percentage, so pages open at 70% zoom.
        browser.setInitialScale(70);
        browser.setWebViewClient(createWebViewClient());
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Shows JavaScript alerts as a native, non-cancelable dialog. The page's script
                // stays paused until OK confirms the result, and returning true tells the WebView
                // the alert was handled.
                new AlertDialog.Builder(getContext())
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // As everywhere else, only an AuthorizeDialog reports verification progress.
                if (BrowserDialog.this instanceof AuthorizeDialog) {
                    BShareMessageDispatcher.fireVerifyLoading(platform.getPlatformType(), newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        FrameLayout.LayoutParams browserLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        browser.setLayoutParams(browserLayout);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The WebView is added before the progress bar so the bar draws on top of it, with both
        // centered in content.
        this.content.addView(browser, webViewParams);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.content.addView(this.progressBar, progressParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(getContext());
        content = new RelativeLayout(getContext());
        // Must come before addContentView below, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // A display that is narrower than it is tall uses the portrait dimensions; a square
        // display falls through to landscape.
        float[] dim = display.getWidth() < display.getHeight() ? Constants.DIMENSIONS_PORTRAIT
                : Constants.DIMENSIONS_LANDSCAPE;
        // Dimensions are scaled by density and rounded by adding 0.5 before truncating. For
        // example, 320 at density 1.5 gives 480.5, which becomes 480 pixels.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int) (dim[0] * density + 0.5f),
                (int) (dim[1] * density + 0.5f));
        initWebView();
        this.addContentView(this.content, layout);
        this.setCanceledOnTouchOutside(true);

        // Started last, once the WebView exists, because onPostExecute loads the URL into it.
        new AsynOpenUrl(platform).execute();
    }

    /**
     * Fetches the page URL in the background, where platform.getUrl() runs off the UI thread, then
     * loads it on the UI thread.
     */
    class AsynOpenUrl extends AsyncTask<Object,Object,String>{

        private final Platform platform;

        public AsynOpenUrl(Platform platform){
            this.platform=platform;
        }

        @Override
        protected String doInBackground(Object... params) {
            if(BrowserDialog.this instanceof AuthorizeDialog){
                // Reports the start of verification from the worker thread; the dispatcher
                // delivers it to listeners on the main thread.
                BShareMessageDispatcher.fireVerfiyStart(platform.getPlatformType());
            }
            return platform.getUrl();
        }

        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String url) {
            // An empty URL only hides the progress bar and leaves the dialog open with nothing
            // loaded.
            if(!TextUtils.isEmpty(url)){
                if (BSUtils.isOnline(getContext())) {
                    browser.loadUrl(url);
                }
                else {
                    // Offline: notify the user and close the dialog
                    BSUtils.showNotificationToast(getContext().getString(BSUtils.getResourseIdByName(getContext(), "string", "bshare_error_msg_offline")), getContext());
                    dismiss();
                }
            }else{
                progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it stops the load, reports 100% for an authorization dialog and
        // closes the dialog if it is shown. Other keys go to the default handling.
        boolean isBackEvent = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackEvent = true;
             browser.stopLoading();
             if (BrowserDialog.this instanceof AuthorizeDialog) {
                 BShareMessageDispatcher.fireVerifyLoading(platform.getPlatformType(), 100);
             }
             if (isShowing()) {
                 dismiss();
             }
        }
        if (!isBackEvent) {
            isBackEvent = super.onKeyDown(keyCode, event);
        }
        return isBackEvent;
    }

    /**
     * Intercept the buttons pressed directly on the webview
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on release also closes the dialog; any other key returns false without calling the
        // default handler.
        boolean isBackEvent = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            progressBar.setVisibility(View.INVISIBLE);
            browser.stopLoading();
            this.dismiss();
            isBackEvent = true;
        }
        return isBackEvent;
    }

    /**
     * Hook called from onPageStarted with each URL; returning true stops loading and closes the
     * dialog. The base class never intercepts.
     */
    protected boolean onPageStart(WebView view, String url,Bitmap favicon) {
        return false;
    }

    public void share(){
        // The check and the set happen under one lock, so two threads calling at once start only
        // one share.
        synchronized(this){
            if(hasShared){
                return;
            }
            hasShared=true;
        }
        Log.d("bshare::share",platform.toString());
        // platform.share() runs on a new thread, so share() returns at once and can be called from
        // a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                platform.share();
            }
        }).start();
    }
}
