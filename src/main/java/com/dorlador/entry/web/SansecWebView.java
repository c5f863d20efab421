/*
 * Hosts a web page in a WebView and gives its JavaScript a native object named "sansec" that reads
 * terminal configuration, signs registration requests with the SWCrypto terminal, reads and stores
 * auth codes, can set the system clock, and starts payments. The constructor sets everything up
 * only if the config file exists, its certificate file is present and initTerminal succeeds;
 * otherwise it records a negative errCode and the page is never loaded. The JavaScript object
 * shares the SWCrypto singleton, the certificate password and userCertType with the constructor.
 * For payment type 1, pay blocks its calling thread until mHandler receives the payer's result
 * message. Callers should release the crypto handle with destoryConnection when done.
 */
package com.dorlador.entry.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.pay.MobileSecurePayHelper;
import com.dorlador.entry.pay.MobileSecurePayer;
import com.dorlador.entry.utils.Base64;
import com.dorlador.entry.utils.DownloadListInfoUtils;
import com.dorlador.entry.view.activity.MyApplication;
import com.sansec.SWCrypto.Envelop;
import com.sansec.SWCrypto.SWCrypto;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Built once per WebView; the no-arg constructor leaves browsers null and errCode 0, so reLoadUrl
 * and getBrowser then do nothing useful.
 */
public class SansecWebView {

    static final String CMD_USERS_PLUGIN = "cmd_user_plugin";
    private static final String CMD_PAY_PLUGIN = "cmd_pay_plugin";

    private WebView browsers = null;
    private String terminalId;
    private String specId;
    private String apkCode;
    private String tokenId;

    private static final String LOG_TAG = "JsClient";

    private LOG logger = LOG.getLogger("JsClient");

    /**
     * 是否正常导航
     */
    private boolean navigateSuccess = false;

    /**
     * Shared singleton handle: the constructor initialises it, the JavaScript object reads its
     * handle key and signs with it, and destoryConnection releases it.
     */
    private SWCrypto swCrypto = SWCrypto.getInstance();

    /**
     * Set only on the path where the certificate file exists; signTerminalRequest passes it to the
     * signer as the certificate password.
     */
    private String userpass = null;

    //联机用户证书为0
    private int userCertType = 0;

    // 初始化错误码
    private int errCode = 0;
    /**
     * The pay result string and its ready flag pass the result from the handler's thread to the
     * thread blocked in pay; volatile makes the flag's change visible to that polling thread.
     */
    private String m_sPayRet = null;
    volatile boolean m_bPayReturn = false;

    private DBHelper mDB;

    /**
     * Runs on the looper of the thread that built this object, so pay's polling loop must not run
     * on that same thread or the message would never be handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LOG.LOG(LOG.TRACE, "JsClient", "handleMessage msg.what is : " + Integer.toHexString(msg.what));
            switch (msg.what) {
                case SW_PAY_RETURN_MSG:
                    // The result is stored before the flag is raised, so the poller sees the
                    // string as soon as it sees the flag.
                    m_sPayRet = (String) msg.obj;
                    m_bPayReturn = true;
                    LOG.LOG(LOG.TRACE, "JsClient", "handleMessage m_sPayRet : " + m_sPayRet);

                    LOG.LOG(LOG.TRACE, "JsClient", "lock.notify ");
                default:
                    break;
            }

        }

    };

    // 插件支付常量
    private static final int SW_PAY_RETURN_MSG = 0xf0090001;

    private String m_sUnionReturn = null;
    private boolean m_bIsUnionReturn = false;
    // 广播接收常量
    private String MAIN_ACTION = "android.intent.gq.lthj";
    private ProgressBar prg;

    /**
     * Stores a union-pay result and raises its flag; nothing in the pay method shown waits on
     * these fields.
     */
    public void setUnionReturn(String sValue) {
        LOG.LOG(LOG.TRACE, "JsClient", "SansecJavaScriptInterface unionpay return " + sValue);
        m_sUnionReturn = sValue;
        m_bIsUnionReturn = true;
    }

    /**
     * 0 means the page load was issued; -1 loadUrl threw, -2 initTerminal failed, -3 the
     * certificate file is missing, -4 the config names no certificate, -5 there is no config file.
     */
    public int getErrCode() {
        return errCode;
    }

    public SansecWebView() {

    }

    /**
     * Same as the full constructor with useFilter false and no payment callback, so onPayCompleted
     * returns without doing anything.
     */
    public SansecWebView(Activity ActivityContext, WebView browser, ProgressBar prg, String navigateTo) {
        this(ActivityContext, browser, prg, navigateTo, false, null);
    }

    /**
     * @param ActivityContext
     * @param browser       webview
     * @param prg           加载进度条
     * @param navigateTo    页面url
     * @param useFilter     仅用于日志输出
     * @param reCallBak     支付返回回调
     */
    @SuppressLint("NewApi")
    public SansecWebView(Activity ActivityContext, WebView browser, ProgressBar prg, String navigateTo, boolean useFilter, PayResultCallBack reCallBak) {

        Log.d(LOG_TAG, "begin->browser:" + browser + ",navigateTo:" + navigateTo + ";useFilter:" + useFilter);
        this.browsers = browser;
        this.ActivityContext = ActivityContext;
        this.reCallBak = reCallBak;

        mspHelper = new MobileSecurePayHelper(ActivityContext);

        m_pActivity = ActivityContext;

        // Every later step, including WebView setup and the JavaScript bridge, sits inside this
        // check, so a missing config leaves the WebView unconfigured and errCode -5.
        boolean canGetConfigFile = ConfigInfo.isCfgExist();

        // The bar is kept only when given; onProgressChanged checks for null before using it.
        if (prg != null) {
            prg.setProgress(0);
            this.prg = prg;
        }

        // 沙盒配置文件是存在的
        if (canGetConfigFile) {
            String platFormCertPath = ConfigInfo.getCertFile();
            if (platFormCertPath != null) {
                File platCertFile = new File(platFormCertPath);
                if (!platCertFile.exists()) {
                    errCode = -3;
                    System.out.println("the certificate file does not exist.");
                } else {
                    System.out.println("platFormCertPath:" + platFormCertPath);

                    // 设置联机用户标识
                    // 证书口令（指联机注册中用到的证书的保护口令．）
                    userpass = "123456";
                    // 0代表网厅用户，1代表pin
                    userCertType = 0;

                    // 执行联机用户的初始化
                    if (!swCrypto.initTerminal((ConfigInfo.getCertBasePath() + "DeviceKey").getBytes(),
                            (ConfigInfo.getCertBasePath() + "DeviceCert").getBytes(),
                            (ConfigInfo.getCertBasePath() + "Root.der").getBytes(), "123456".getBytes(),
                            userCertType)) {
                        // Failed init returns before any settings are applied, so the page is
                        // never loaded and no "sansec" object is added.
                        errCode = -2;
                        System.out.println("------------------init terminal failed.---------------------------");
                    } else {

                        // WebView settings are applied only after the terminal is ready, because
                        // the page relies on the bridge object added below.
                        WebSettings settings = browser.getSettings();
                        settings.setJavaScriptEnabled(true);
                        browser.setInitialScale(10);

                        // 设置可以支持缩放
                        settings.setBuiltInZoomControls(true);
                        settings.setUseWideViewPort(true);

                        //支持本地存储
                        settings.setDatabaseEnabled(true);
                        // 可以由window.open方法打开
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setSaveFormData(false);
                        settings.setSavePassword(false);
                        settings.setSupportZoom(false);

                        //设置DOM存储API
                        settings.setDomStorageEnabled(true);
                        //设置支持多窗口
                        settings.setSupportMultipleWindows(true);
                        //设置默认编码
                        settings.setDefaultTextEncodingName("UTF-8");

                        settings.setAppCacheMaxSize(1024 * 1024);

                        // Web database files go into the app's private "database" directory, which
                        // is created if missing.
                        String dir = ActivityContext.getDir("database", Context.MODE_PRIVATE).getPath();
                        settings.setDatabasePath(dir);
                        browsers.getSettings().setDefaultTextEncodingName("UTF-8");

                        // Page navigation stays inside this WebView; the client only logs pages
                        // and swaps failed loads for a local message.
                        browser.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                                LOG.LOG(LOG.TRACE, "JsClient", "[onPageStarted]begin to load:" + url);
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                System.out.println("------web error----");
                                // Replaces the failed page with an inline notice, so the user sees
                                // that message instead of the WebView's default error page.
                                browsers.loadData("网络异常，无法获取数据。请检查网络后重试。", "text/html; charset=UTF-8",
                                        "utf-8");
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                logger.info("[shouldOverrideUrlLoading]URL:" + url);
                                // Returning false lets this WebView load every link itself, so no
                                // link ever goes to an external browser.
                                super.shouldOverrideUrlLoading(view, url);

                                // false lets this WebView load the link itself.
                                return false;
                            }

                            @Override
                            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                                super.onFormResubmission(view, dontResend, resend);
                            }

                        });
                        // The chrome client shows JavaScript alerts and confirms as native dialogs
                        // and drives the progress bar.
                        browser.setWebChromeClient(new MyWebChromeClient());

                        System.out.println("--------setwebChromeClient-------");

                        // Exposes a new bridge object to page scripts as window.sansec; its handle
                        // key and certificate bytes are read now, after initTerminal has
                        // succeeded.
                        browser.addJavascriptInterface(new SansecJavaScriptInterface(), "sansec");

                        System.out.println("--------addJavascriptInterface-------");

                        // 根据屏幕密度调整默认缩放
                        DisplayMetrics dm = new DisplayMetrics();
                        ActivityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Only exact densities 240 and 160 get FAR and MEDIUM; every other
                        // density, such as 320, falls through to CLOSE.
                        if (dm.densityDpi == 240) {
                            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                        } else if (dm.densityDpi == 160) {
                            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                        } else {
                            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                        }


                        try {
                            browser.loadUrl(navigateTo);
                            // loadUrl only queues the load, so this flag means the call did not
                            // throw, not that the page finished loading.
                            navigateSuccess = true;

                            System.out.println("--------navigateSuccess-------");

                        } catch (Exception e) {
                            errCode = -1;
                            System.out.println("-----------------load url failed.-------------------");
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                errCode = -4;
                System.out.println("the config does not exist paltform certificate info.");
            }
        } else {
            errCode = -5;
            System.out.println("----------can not find config file.------------------");
        }
    }

    /**
     * Ignored when there is no WebView or the url is null or empty; exceptions from loading are
     * printed and swallowed.
     */
    public void reLoadUrl(String url) {
        if (browsers != null && !TextUtils.isEmpty(url)) {
            try {
                browsers.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前的webView
     *
     * @return
     */
    public WebView getBrowser() {
        return browsers;
    }

    /**
     * 判断webview是否可以导航
     *
     * @return
     */
    public boolean isNavigateSuccess() {
        return navigateSuccess;
    }

    /**
     * 销毁连接，和并释放资源
     *
     * @return
     */
    public boolean destoryConnection() {
        // Releases the handle set up by initTerminal; bridge calls made after this still hold the
        // old handle key.
        return swCrypto.destoryOne();
    }

    private Context ActivityContext;
    private PayResultCallBack reCallBak;

    /**
     * Updates one item's download status to "1" on its own thread, so the call stays off the
     * caller's thread.
     */
    private class updateThread extends Thread {

        private ContentInfo cInfo;

        public updateThread(ContentInfo cInfo) {
            this.cInfo = cInfo;
        }

        @Override
        public void run() {
            super.run();
            DownloadListInfoUtils.updateDownloadStatus(cInfo, "1");
        }
    }

    // 支付部分变量
    MobileSecurePayHelper mspHelper;
    private Activity m_pActivity;

    /**
     * Alerts and confirms are shown with the constructor's Activity as their context.
     */
    final class MyWebChromeClient extends WebChromeClient {

        /**
         * Returns true only if the dialog was shown, so on a failure such as a bad window token
         * the WebView falls back to its own handling of the alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            boolean isFinish = false;
            Log.d(LOG_TAG, message);
            AlertDialog dia = null;
            try {
                dia = new AlertDialog.Builder(ActivityContext).setTitle("提示").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).create();

                dia.show();

                // Set only after show() succeeds; the page's script stays paused until OK calls
                // result.confirm().
                isFinish = true;
            } catch (Exception e) {
                e.printStackTrace();

                if (dia != null) {
                    dia.dismiss();
                }

                System.out.println("bad tokenexception.");
            }
            return isFinish;
        }

        /**
         * OK confirms, and Cancel or backing out of the dialog cancels; it returns false only when
         * building or showing the dialog threw.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            boolean isFinish = true;

            Log.d(LOG_TAG, "onJsConfirm:" + message);

            try {
                new AlertDialog.Builder(ActivityContext).setTitle("提示").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(true).create().show();

            } catch (Exception e) {
                e.printStackTrace();

                isFinish = false;
            }
            // 返回布尔值：判断点击时是否触发默认行为
            return isFinish;
        }

        /**
         * The bar stays visible below 100 and is hidden at exactly 100; a page that stops at, say,
         * 90 leaves it showing.
         */
        public void onProgressChanged(WebView view, int progress) {

            if (prg != null) {
                prg.setProgress(progress);

                if (progress != 100) {
                    prg.setVisibility(View.VISIBLE);
                    prg.setProgress(progress);
                } else {
                    prg.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Grants twice the size the page asked for, so an estimate of 512 KB gets a quota of 1024
         * KB, leaving room before the next quota request.
         */
        @SuppressLint("NewApi")
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    }

    /**
     * Public methods here are called from page JavaScript on the WebView's bridge thread, not the
     * UI thread, and most return single-quoted JSON-like strings.
     */
    final class SansecJavaScriptInterface {

        // 定义错误返回的模板
        private static final String errEnvelopReturn = "{"
                + "'ret':{'code':-1,'errDesc':'system error.'},"
                + "'certID':'',"
                + "'signResult':''}";

        private static final String errEnvelopInit = "{"
                + "'ret':{'code':-2,'errDesc':'the teminal has not inited.'},"
                + "'certID':'',"
                + "'signResult':''}";

        private static final String errObjectReturn = "{'code':0,"
                + "'errDesc':'the teminal has not inited.'}";

        /**
         * The handle key is read once when the bridge is created; every method treats -1 as
         * "terminal not initialised" and returns its error form instead.
         */
        private long id = swCrypto.getHkey();

        /**
         * The platform certificate bytes are read once here and passed to signTerminalRequest and
         * setAuthCode.
         */
        private byte[] platCert = TerminalUtil.getByteArrayFromFile(ConfigInfo.getCertFile());

        public void viewDownInfo() {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityContext.startActivity(intent);
        }

        /**
         * Passes the page's payment outcome to the callback given to the constructor; with no
         * callback it does nothing.
         */
        public void onPayCompleted(boolean isSuccess) {
            if (reCallBak == null) {
                return;
            }
            if (isSuccess) {
                System.out.println("支付成功了===");
                reCallBak.result(true);
            } else {
                System.out.println("支付失败了===");
                reCallBak.result(false);
            }
        }

        /**
         * @description 提供给js调用
         */
        public void show(String data) {
            if (data.indexOf("订购成功") != -1
                    && data.indexOf("portal.example:9100") != -1) {
            }
        }

        /**
         * @description获得终端(沙盒)的机型标识
         * @return  机型标识
         */
        public String getTerminalSpec() {
            // Each getter re-reads ConfigInfo on every call and caches the value in the outer
            // field it shares with the other getters.
            specId = ConfigInfo.getTerminalSpecID();
            System.out.println("---------this spec is " + specId + "------------------");
            return specId;
        }

        /**
         * @description 获得终端(沙盒)ID
         * @return    返回终端编号
         */
        public String getTerminalId() {
            terminalId = ConfigInfo.getTerminalID();
            System.out.println("----------the terminaid is " + terminalId + "------------------");
            return terminalId;
        }

        /**
         * @description 获得插件的ID
         * @return  返回unique唯一码
         */
        public String getApkCode() {
            apkCode = ConfigInfo.getApkCode();
            System.out.println("----------the apkCode is " + apkCode + "------------------");
            return apkCode;
        }

        /**
         * @description 获得沙盒的标识
         * @return  返回tokenId
         */
        public String getTokenId() {
            System.out.println("----------the tokenId is " + tokenId + "------------------");
            return tokenId;
        }

        public void invokeLoginPage() {

        }

        /**
         * @description获得环境数据
         * @see ConfigInfo
         * @return  返回APK相关的环境数据(OS,getVersion,PATH)
         */
        public String getTerminalEnv() {
            // Returns null when the terminal is not initialised; otherwise it expects at least
            // three elements: OS, version and path, in that order.
            byte[][] envElements = null;

            String s = null;
            if (id != -1) {
                envElements = swCrypto.getTerminalEnv();
                s = "{'OS' : '" + new String(envElements[0]) + "','Version' : '" + new String(envElements[1]) + "','PATH' : '"
                        + new String(envElements[2]) + "'}";
            }
            return s;
        }

        /**
         * 获得指定APK的版本号
         *
         * @see ConfigInfo
         * @param apk APK的标识，具体参加各个APK插件配置特定的ID
         * @return 包名的APK版本号
         */
        public String getTerminalAppVersion(String apk) {
            // Returns an empty string when the terminal is not initialised; apk is sent to the
            // native call as raw bytes.
            String version = "";
            if (id != -1) {
                version = new String(swCrypto.getTerminalAppVersion(apk.getBytes()));
            }

            return version;
        }

        /**
         * 设置沙盒的时间，此时间会覆盖系统的时间精确到秒级
         *
         * @param newTime 日期格式为yyyyMMddHHmmss
         * @return 日期设置成功的状态
         */
        public String setTerminalTime(String newTime) {
            // Returns code 1 on success, -1 if the clock could not be set, -2 if the time is too
            // large for a 32-bit seconds count, -3 for a wrong length, and -4 if not initialised.
            int code = 1;
            String errDesc = "success";

            System.out.println("set Terminal Time.");
            if (id != -1) {
                if (newTime == "" || newTime.length() != 14) {
                    code = -3;
                    errDesc = "Illegal time format.";
                } else {
                    Calendar canlendar = Calendar.getInstance();
                    // java月份从0，0代表一月，11代表十二月
                    String year = newTime.substring(0, 4);
                    // Fixed positions in the 14-digit string: 0-3 year, 4-5 month, 6-7 day, 8-9
                    // hour, 10-11 minute and 12-13 second; non-digits make parseInt throw.
                    String month = newTime.substring(4, 6);
                    String day = newTime.substring(6, 8);

                    String hour = newTime.substring(8, 10);
                    String minute = newTime.substring(10, 12);
                    String second = newTime.substring(12, 14);

                    // Calendar months start at 0, so "01" becomes 0; milliseconds are kept from
                    // the current time, since set() does not reset them.
                    canlendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute),
                            Integer.parseInt(second));

                    // Dividing by 1000 gives seconds, which must stay below Integer.MAX_VALUE so
                    // the value fits a signed 32-bit count.
                    long when = canlendar.getTimeInMillis();
                    // 防止2038年爆炸问题
                    if (when / 1000 < Integer.MAX_VALUE) {
                        // 精确度到秒
                        if (!SystemClock.setCurrentTimeMillis(when)) {
                            code = -1;
                            errDesc = "set time failed";
                        }
                    } else {
                        code = -2;
                        errDesc = "Illegal time value.";
                        System.out.println("error time.");
                    }
                }
            } else {
                code = -4;
                errDesc = "init terminal failed.";
            }
            // Reply shape, for example {'code':-3,'errDesc':'Illegal time format.'}.
            return "{'code':" + code + "," + "'errDesc':'" + errDesc + "'}";
        }

        /**
         *
         * @description　网址导航调用联机注册，向沙盒服务器传信息
         *
         * @param request   联机注册服务的请求报文
         * @return  返回联机注册服务的响应报文
         */
        public String signTerminalRequest(String request) {

            // Signs the page's request with the platform certificate and the configured password,
            // and returns the cert ID and the signature together.
            String certID = null;
            int code = 1;
            String errDesc = "";
            byte[] certIDbytes = null;
            byte[] signResult = null;

            String s = null;

            System.out.println("-----------------signTerminalRequest----------------");
            System.out.println(request);

            if (id != -1) {
                System.out.println(request);
                // Returns null on a hard failure; otherwise the envelope carries its own status
                // code along with an optional cert ID and result.
                Envelop envelop = swCrypto.signTerminalRequest(platCert, 0, userCertType, userpass.getBytes(),
                        request.getBytes());

                // A null envelope gives the fixed code -1 template; a missing handle key gives the
                // code -2 template instead.
                if (envelop == null) {
                    System.out.println("-----------------signTerminalRequest error1----------------");
                    return errEnvelopReturn;
                }

                certIDbytes = envelop.getCertID();

                // Null parts become empty strings, so the reply always has both keys.
                if (certIDbytes == null) {
                    certID = "";
                } else {
                    certID = new String(certIDbytes);
                }
                System.out.println("the certID is--------------- " + certID);

                signResult = envelop.getResult();

                String resultStr;
                if (signResult == null) {
                    resultStr = "";
                } else {
                    resultStr = new String(signResult);
                }
                System.out.println("-----------------signTerminalRequest resultStr----------------");
                System.out.println(resultStr);

                // Native 0 maps to 1 for success; any other code is negated, so native 5 becomes
                // -5 in the reply.
                if (envelop.getCode() == 0) {
                    code = 1;
                } else {
                    code = -envelop.getCode();
                }

                s = "{'ret':{'code':" + code + "," + "'errDesc':'" + errDesc + "'}," + "'certID':'" + certID + "',"
                        + "'signResult':'" + resultStr + "'}";

            } else {
                return errEnvelopInit;
            }
            return s;
        }

        /**
         *
         * @description 分析联机注册上层传递参数的
         *
         * @param requestStr	联机注册服务的请求报文，格式如 userName=...&userPwd=...
         * @return	用户名和密码
         */
        private String[] getUserInfoFromPlat(String requestStr) {
            // Expects exactly two &-separated pairs, each with exactly one '='; for example
            // "userName=a&userPwd=b" gives [a, b], while "x=1=2&y=3" or three pairs leave both
            // entries null.
            Pattern p = Pattern.compile("&");
            Pattern q = Pattern.compile("=");
            String[] userAccount = new String[2];
            String[] userInfo = p.split(requestStr);
            if (userInfo != null && userInfo.length == 2) {
                String[] username = q.split(userInfo[0]);
                String[] password = q.split(userInfo[1]);

                if (username != null && password != null
                        && username.length == 2 && password.length == 2) {

                    userAccount[0] = username[1];
                    userAccount[1] = password[1];
                }
            }

            return userAccount;
        }

        /**
         * @description 获得联机注册证书的信息
         * @return  返回联机注册证书的信息
         */
        public String getCertInfo() {
            // Prefixes the native cert info with "CERTID1=" and Base64-encodes the whole string;
            // it returns an empty string when not initialised.
            String s = "";
            if (id != -1) {
                byte[] certInfoByte = swCrypto.getCertInfo();
                String certInfoStr = new String(certInfoByte);
                System.out.println(certInfoStr);
                certInfoStr = "CERTID1=" + certInfoStr;
                s = new String(Base64.encode(certInfoStr.getBytes()));
            }
            return s;
        }

        /**
         * @description  获得AuthCode信息
         * @return
         */
        public String getAuthCode() {

            // Calls the native getter twice, once to test for null and once to build the string;
            // both null and not-initialised give an empty string.
            if (id != -1) {
                if (swCrypto.getAuthCode() == null) {
                    return "";
                } else {
                    return new String(swCrypto.getAuthCode());
                }
            } else {
                return "";
            }
        }

        /**
         * @description  将网页传出来的AuthCode存入沙盒
         * @param authCode  授权认证码
         * @return   返回执行状态
         */
        public String setAuthCode(String authCode) {

            String object;

            // Stores the code against the platform certificate and returns getObject's reply; when
            // not initialised it returns a fixed reply with code 0.
            if (id != -1) {
                byte[] response = authCode.getBytes();
                int result = swCrypto.setAuthCode(platCert, 0, response);
                object = getObject(result);
            } else {
                object = errObjectReturn;
            }
            return object;
        }

        /**
         * Native 0 becomes code 1 with an empty errDesc; for example, native 3 becomes code -3
         * with errDesc "error".
         */
        private String getObject(int result) {
            int ret;
            String errDesc = "";
            if (result == 0) {
                ret = 1;
            } else {
                ret = 0 - result;
                errDesc = "error";
            }
            return "{'code' : " + ret + "," + "'errDesc' : '" + errDesc + "'}";
        }

        /**
         * value is JSON with payType and sign; the method returns null for every failure, for the
         * union-pay path, and when parsing throws.
         */
        public String pay(String value) {
            LOG.LOG(LOG.TRACE, "JsClient", "SansecJavaScriptInterface pay : " + value);
            try {
                Map<String, String> task = TerminalUtil.getMapFromJson(value);
                // payType： 1：移动支付宝支付； 2：银联手机支付
                String sPayType = task.get("payType");
                LOG.LOG(LOG.TRACE, "JsClient", "SansecJavaScriptInterface sPayType : " + sPayType);
                String sSign = task.get("sign");
                LOG.LOG(LOG.TRACE, "JsClient", "SansecJavaScriptInterface sSign : " + sSign);

                // Only "1" and "2" are handled; any other payType is logged and returns null.
                if (sPayType == null) {
                    LOG.LOG(LOG.ERROR, "JsClient", "get payType return null");
                    return null;
                } else if (sPayType.equals("1")) {

                    if (mspHelper == null) {
                        LOG.LOG(LOG.ERROR, "JsClient", "mspHelper is null");
                        return null;
                    }

                    // If the payer check fails, this returns null at once without starting a
                    // payment.
                    boolean isMobile_spExist = mspHelper.detectMobile_sp();
                    if (!isMobile_spExist)
                        return null;

                    MobileSecurePayer msp = new MobileSecurePayer();
                    LOG.LOG(LOG.TRACE, "JsClient", "call MobileSecurePayer pay");
                    if (sSign == null) {
                        LOG.LOG(LOG.ERROR, "JsClient", "get sSign return null");
                        return null;
                    }

                    // The payer posts SW_PAY_RETURN_MSG to mHandler, which stores the result and
                    // raises m_bPayReturn.
                    msp.pay(sSign, mHandler, SW_PAY_RETURN_MSG, m_pActivity);
                    try {
                        LOG.LOG(LOG.TRACE, "JsClient", "lock.wait");

                        // Polls every 100 ms with no timeout, holding this bridge thread until the
                        // handler raises the flag; the flag is cleared so the next pay call waits
                        // again.
                        while (true) {
                            if (m_bPayReturn) {
                                m_bPayReturn = false;
                                break;
                            }
                            Thread.sleep(100);
                        }

                    } catch (InterruptedException e) {
                        LOG.LOG(LOG.ERROR, "JsClient", "pay exception : " + e.toString());
                        e.printStackTrace();
                    }
                    LOG.LOG(LOG.TRACE, "JsClient", "pay return " + m_sPayRet);

                    // The result is copied and the field cleared, so a later payment cannot return
                    // this stale value.
                    String s = new String(m_sPayRet);
                    m_sPayRet = null;
                    return s;

                } else if (sPayType.equals("2")) {
                    LOG.LOG(LOG.TRACE, "JsClient", "SansecJavaScriptInterface pay : " + value);

                    if (sSign == null) {
                        LOG.LOG(LOG.ERROR, "JsClient", "get union sSign return null");
                        return null;
                    }
                    // The union-pay branch sends the sign text as raw bytes to an activity
                    // addressed by class name inside this app's own package.
                    byte[] to_upomp = sSign.getBytes();
                    System.out.println(sSign);
                    String serverAppPackageName = MyApplication.getInstance().getPackageName();
                    String serverAppActivity = "com.unionpay.upomp.lthj.plugin.ui.MainActivity";
                    ComponentName com1 = new ComponentName(serverAppPackageName, serverAppActivity);
                    LOG.LOG(LOG.TRACE, "JsClient", "merchantpackage is  " + MyApplication.getInstance().getPackageName());
                    Intent intent = new Intent();
                    intent.setComponent(com1);
                    intent.putExtra("action_cmd", CMD_PAY_PLUGIN);
                    Bundle mbundle = new Bundle();
                    mbundle.putByteArray("xml", to_upomp);
                    // Tells the plugin where to return; the value is this app's package name
                    // joined with the callback activity path.
                    String action = MyApplication.getInstance().getPackageName() + ".com.dorlador.entry.view.activity.CallBackChongZhi";
                    mbundle.putString("merchantPackageName", action);//商户包名
                    System.out.println("the action is " + action);
                    intent.putExtras(mbundle);
                    ActivityContext.startActivity(intent);
                    // The union-pay result does not come back through this return value; the call
                    // returns null right after starting the activity.
                    return null;
                } else {
                    LOG.LOG(LOG.ERROR, "JsClient", "not support payType");
                    return null;
                }
            } catch (Exception e) {
                LOG.LOG(LOG.ERROR, "JsClient", "getMapFromJson exception");
                e.printStackTrace();
            }

            return null;
        }

        public void otherAuth(String mid) {
            logger.info("otherAuth");
        }

    }

    /**
     * Gets true or false from onPayCompleted, following what the page reports.
     */
    public interface PayResultCallBack {
        public void result(boolean state);
    }

}
