/*
 * Relays verification and sharing events from any thread to registered BShareHandler listeners on
 * the main thread. Each fire method packs an event into a Message on a main-looper Handler. The
 * platform type and numeric fields go into a Bundle and any result object into msg.obj. The what
 * code selects which callback handleMessage invokes on every registered listener. Listeners live
 * in one static list shared by the whole process until they are unregistered or cleared.
 */
package com.fenrilin.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发单元
 */
public class BShareMessageDispatcher {
    /**
     * Message codes; each must stay distinct because handleMessage switches on them.
     */
    private static final int BULK_COMPLETE = 6;
    private static final int BULK_START = 5;
    private static final int SHARE_COMPLETE = 2;
    private static final int SHARE_START = 1;
    private static final int AUTH_SUC = 3;
    private static final int AUTH_FAILED = 4;
    private static final int AUTH_PRE = 7;
    private static final int AUTH_LOADING = 8;
    private static final int AUTH_DOING = 9;

    /**
     * Bundle keys shared by the fire methods and handleMessage; renaming a key on one side makes
     * the other side read its default.
     */
    private static final String KEY_BULK_STAMP = "stamp";
    private static final String KEY_BULK_SUCCESS = "success";
    private static final String KEY_BULK_FAILURE = "failure";
    private static final String KEY_BULK_NEEDAUTH = "needauth";
    private static final String KEY_PLATFORM_TYPE = "platformType";
    private static final String KEY_LOADING_PERCENT = "loading_percent";

    /**
     * The list is static, so registration outlasts any single dialog. A listener added twice gets
     * every event twice, and one unregister removes just one copy.
     */
    private static final List<BShareHandler> handlers = new ArrayList<BShareHandler>();
    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread posted
     * the message.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every field is read for every message, and absent ones come back null or 0. For
            // example, bulk messages carry no platform type, so pType is null for them.
            PlatformType pType = (PlatformType) msg.getData().getParcelable(KEY_PLATFORM_TYPE);
            long stamp = msg.getData().getLong(KEY_BULK_STAMP, 0);
            int success = msg.getData().getInt(KEY_BULK_SUCCESS, 0);
            int failure = msg.getData().getInt(KEY_BULK_FAILURE, 0);
            int needauth = msg.getData().getInt(KEY_BULK_NEEDAUTH, 0);
            int percent = msg.getData().getInt(KEY_LOADING_PERCENT, 0);
            switch (msg.what) {
                // Object payloads travel in msg.obj and are cast back here, so each case must
                // match the type its fire method stores.
                case SHARE_START:
                    for (BShareHandler handler : handlers) {
                        handler.onShareStart(pType, (BSShareItem) msg.obj);
                    }
                    break;
                case SHARE_COMPLETE:
                    for (BShareHandler handler : handlers) {
                        handler.onShareComplete(pType, (ShareResult) msg.obj);
                    }
                    break;
                case AUTH_SUC:
                    for (BShareHandler handler : handlers) {
                        handler.onVerifySuccess(pType, (TokenInfo) msg.obj);
                    }
                    break;
                case AUTH_FAILED:
                    for (BShareHandler handler : handlers) {
                        handler.onVerifyError(pType);
                    }
                    break;
                case AUTH_PRE:
                    for (BShareHandler handler : handlers) {
                        handler.onVerifyStart(pType);
                    }
                    break;
                case AUTH_LOADING:
                    for (BShareHandler handler : handlers) {
                        handler.onVerifyLoading(pType, percent);
                    }
                    break;
                case BULK_START:
                    for (BShareHandler handler : handlers) {
                        handler.onBulkShareStart(stamp);
                    }
                    break;
                case BULK_COMPLETE:
                    for (BShareHandler handler : handlers) {
                        handler.onBulkShareComplete(stamp, success, failure, needauth);
                    }
                    break;
                case AUTH_DOING:
                    for (BShareHandler handler : handlers) {
                        handler.onVerifying(pType);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Removes every listener at once, including ones registered by other callers.
     */
    public static void clearHandler() {
        handlers.clear();
    }

    public static void fireBulkShareComplete(long stamp, int successAmount, int failAmount,
                                             int needAuthAmount) {
        // obtainMessage takes a pooled Message already targeted at HANDLER, and sendMessage queues
        // it. The callback therefore runs later on the main thread, not inside this call.
        Message msg = HANDLER.obtainMessage(BULK_COMPLETE);
        Bundle data = new Bundle();
        data.putLong(KEY_BULK_STAMP, stamp);
        data.putInt(KEY_BULK_SUCCESS, successAmount);
        data.putInt(KEY_BULK_FAILURE, failAmount);
        data.putInt(KEY_BULK_NEEDAUTH, needAuthAmount);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    public static void fireBulkShareStart(long stamp) {
        Message msg = HANDLER.obtainMessage(BULK_START);
        Bundle data = new Bundle();
        data.putLong(KEY_BULK_STAMP, stamp);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    public static void fireShareComplete(PlatformType pType, ShareResult shareResult) {
        Message msg = HANDLER.obtainMessage(SHARE_COMPLETE);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        // The result is handed over by reference rather than parceled, so listeners receive the
        // same object.
        msg.obj = shareResult;
        HANDLER.sendMessage(msg);
    }

    public static void fireShareStart(PlatformType pType, BSShareItem shareItem) {
        Message msg = HANDLER.obtainMessage(SHARE_START);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        msg.obj = shareItem;
        HANDLER.sendMessage(msg);
    }

    public static void fireVerfiyStart(PlatformType pType) {
        Message msg = HANDLER.obtainMessage(AUTH_PRE);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    public static void fireVerifyError(PlatformType pType) {
        Message msg = HANDLER.obtainMessage(AUTH_FAILED);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    /**
     * percent is passed through unchecked; the dialogs send 0, 100 and WebView progress values.
     */
    public static void fireVerifyLoading(PlatformType pType, int percent) {
        Message msg = HANDLER.obtainMessage(AUTH_LOADING);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        data.putInt(KEY_LOADING_PERCENT, percent);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    public static void fireVerifySuccess(PlatformType pType, TokenInfo vResult) {
        Message msg = HANDLER.obtainMessage(AUTH_SUC);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        msg.obj = vResult;
        HANDLER.sendMessage(msg);
    }

    /**
     * Sent from the authorization worker thread once the callback URL is caught, before the token
     * is requested.
     */
    public static void fireVerifying(PlatformType pType){
        Message msg = HANDLER.obtainMessage(AUTH_DOING);
        Bundle data = new Bundle();
        data.putParcelable(KEY_PLATFORM_TYPE, pType);
        msg.setData(data);
        HANDLER.sendMessage(msg);
    }

    /**
     * Each call appends, even for a listener already present, and listeners are notified in
     * registration order.
     */
    public static void registerHandler(BShareHandler handler) {
        handlers.add(handler);
    }

    /**
     * Removes only the first matching entry, compared with equals.
     */
    public static void unregisterHandler(BShareHandler handler) {
        handlers.remove(handler);
    }
}
