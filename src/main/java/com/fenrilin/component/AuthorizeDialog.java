/*
 * Turns the browser dialog into an authorization screen. When the web view starts loading a URL
 * that begins with the platform's callback URL, it reports the step and exchanges the callback URI
 * for a token on a worker thread. It then stores the token on the platform and triggers the share.
 * Returning true from the hook makes the base class stop loading and dismiss the dialog at once,
 * while the worker thread carries on.
 */
package com.fenrilin.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.fenrilin.core.BShareMessageDispatcher;
import com.fenrilin.core.TokenInfo;
import com.fenrilin.core.UserInfo;
import com.fenrilin.platform.Platform;

public class AuthorizeDialog extends BrowserDialog
{

    public AuthorizeDialog(Context context, Platform platform)
    {
        super(context,platform);
    }


    public AuthorizeDialog(Context context, Platform platform,boolean autoClose)
    {
        super(context,platform,autoClose);
    }

    @Override
    protected boolean onPageStart(WebView view, String url,Bitmap favicon) {
        boolean isAuthorizeCallbackUrl = false;
        // An empty or null URL is never treated as the callback.
        if(TextUtils.isEmpty(url)){
            return isAuthorizeCallbackUrl;
        }
        else if(url.startsWith(getPlatform().getCallbackUrl())){
            progressBar.setVisibility(View.VISIBLE);
            final Uri uri=Uri.parse(url);
            new Thread(new Runnable(){

                @Override
                public void run() {
                    BShareMessageDispatcher.fireVerifying(platform.getPlatformType());
                    // Token retrieval runs on this worker thread rather than the UI thread; a null
                    // token skips both the user lookup and the share.
                    TokenInfo tokenInfo= getPlatform().retrieveTokenInfo(getContext(), uri);
                    if (tokenInfo != null) {
                        UserInfo userInfo = getPlatform().retrieveUserInfo(getContext(),tokenInfo);
                        System.out.println(userInfo);
                    }
                    if (tokenInfo != null) {

                        // The token is stored first, so it is already on the platform when share()
                        // starts the platform's share.
                        getPlatform().setAccessTokenAndSecret(tokenInfo.getToken(),tokenInfo.getTokenSecret(),tokenInfo.getExpiredTime());
                        share();
                    }
                    // With no token the dialog still closes and no share is attempted. The view
                    // changes on the UI thread.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            dismiss();
                        }
                    });
                }


            }).start();
            isAuthorizeCallbackUrl = true;
        }
        return isAuthorizeCallbackUrl;
    }
}
