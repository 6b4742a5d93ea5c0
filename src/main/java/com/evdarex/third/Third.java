package com.evdarex.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.UUID;

/**
 * QQ and WeChat login and QQ share. Each call keeps its listener until the app's qqapi / wxapi
 * page hands the result over and clears it; a new call replaces a listener still waiting.
 */
public final class Third {
    /** The code every failure reports. */
    private static final int CODE_FAILED = 1;

    /** The app's pages that talk to the QQ SDK; named here because this package sits below the app. */
    private static final String QQ_LOGIN_ACTIVITY = "com.evdarex.sliao.qqapi.QQLoginActivity";
    private static final String QQ_SHARE_ACTIVITY = "com.evdarex.sliao.qqapi.QQShareActivity";
    private static final String QQ_SHARE_QZONE_ACTIVITY = "com.evdarex.sliao.qqapi.QQShareQZoneActivity";

    private static volatile Third sInstance;

    private Config mConfig;
    private Tencent mQQApi;
    private IWXAPI mWeChatApi;
    /** Sent with each WeChat login and checked against the answer; never null. */
    private String mWeChatLoginState = newState();

    private QQLoginListener mQQLoginListener;
    private WeChatLoginListener mWeChatLoginListener;
    private ShareListener mQQShareListener;

    private Third() {
    }

    public static Third getInstance() {
        if (sInstance == null) {
            synchronized (Third.class) {
                if (sInstance == null) {
                    sInstance = new Third();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates the QQ and WeChat APIs for the configured app ids; must come before any other call.
     */
    public void init(Config config) {
        mConfig = config;
        Context context = Utils.getApp();
        mQQApi = Tencent.createInstance(config.getQqAppId(), context);
        mWeChatApi = WXAPIFactory.createWXAPI(context, config.getWeChatAppId(), true);
        mWeChatApi.registerApp(config.getWeChatAppId());
    }

    public Config getConfig() {
        return mConfig;
    }

    public Tencent getQQApi() {
        return mQQApi;
    }

    public IWXAPI getWeChatApi() {
        return mWeChatApi;
    }

    /**
     * The state sent with the latest WeChat login.
     */
    public String getWeChatLoginState() {
        return mWeChatLoginState;
    }

    /**
     * Opens the QQ login page, which reports to the listener.
     */
    public void qqLogin(Activity activity, QQLoginListener listener) {
        mQQLoginListener = listener;
        activity.startActivity(new Intent().setClassName(activity, QQ_LOGIN_ACTIVITY));
    }

    public QQLoginListener getQQLoginListener() {
        return mQQLoginListener;
    }

    public void clearQQLoginListener() {
        mQQLoginListener = null;
    }

    /**
     * Asks WeChat for a login code (scope snsapi_userinfo); the app's WXEntryActivity exchanges it
     * for a token and reports to the listener. Without a WeChat app the listener fails at once.
     */
    public void weChatLogin(WeChatLoginListener listener) {
        Context context = Utils.getApp();
        if (mWeChatApi == null || !mWeChatApi.isWXAppInstalled()) {
            listener.onFailed(CODE_FAILED, context.getString(R.string.third_wechat_not_installed));
            return;
        }
        mWeChatLoginState = newState();
        mWeChatLoginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = mWeChatLoginState;
        if (!mWeChatApi.sendReq(req)) {
            mWeChatLoginListener = null;
            listener.onFailed(CODE_FAILED, context.getString(R.string.third_wechat_open_failed));
        }
    }

    public WeChatLoginListener getWeChatLoginListener() {
        return mWeChatLoginListener;
    }

    public void clearWeChatLoginListener() {
        mWeChatLoginListener = null;
    }

    /**
     * Shares to a QQ chat through the QQ share page; the bundle holds the QQ SDK's share
     * parameters.
     */
    public void shareToQQ(Activity activity, Bundle params, ShareListener listener) {
        share(activity, QQ_SHARE_ACTIVITY, params, listener);
    }

    /**
     * Shares to Qzone through the Qzone share page; the bundle holds the QQ SDK's share
     * parameters.
     */
    public void shareToQZone(Activity activity, Bundle params, ShareListener listener) {
        share(activity, QQ_SHARE_QZONE_ACTIVITY, params, listener);
    }

    /**
     * The listener of the pending QQ or Qzone share.
     */
    public ShareListener getQQShareListener() {
        return mQQShareListener;
    }

    public void clearQQShareListener() {
        mQQShareListener = null;
    }

    private void share(Activity activity, String page, Bundle params, ShareListener listener) {
        mQQShareListener = listener;
        Intent intent = new Intent().setClassName(activity, page);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivity(intent);
    }

    private static String newState() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public interface QQLoginListener {
        void onSuccess(QQTokenBean token);

        void onFailed(int code, String msg);
    }

    public interface WeChatLoginListener {
        void onSuccess(WeChatTokenBean token);

        void onFailed(int code, String msg);
    }

    public interface ShareListener {
        void onSuccess();

        void onFailed(int code, String msg);
    }
}
