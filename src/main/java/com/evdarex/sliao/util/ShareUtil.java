package com.evdarex.sliao.util;

import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.modules.beans.serverconfig.AndroidBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.third.Third;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Recommends the app (its download page) to WeChat friends or moments, QQ friends or Qzone.
 */
public final class ShareUtil {
    /** The QQ SDK's share parameters (QQShare, QzoneShare). */
    private static final String QQ_KEY_TYPE = "req_type";
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final String QQ_TITLE = "title";
    private static final String QQ_SUMMARY = "summary";
    private static final String QQ_TARGET_URL = "targetUrl";
    private static final String QQ_APP_NAME = "appName";
    private static final int CODE_FAILED = 1;

    private ShareUtil() {
    }

    public static void shareApp2WeChatSession(Third.ShareListener listener) {
        shareApp2WeChat(SendMessageToWX.Req.WXSceneSession, listener);
    }

    public static void shareApp2WeChatTimeLine(Third.ShareListener listener) {
        shareApp2WeChat(SendMessageToWX.Req.WXSceneTimeline, listener);
    }

    public static void shareApp2QQ(Third.ShareListener listener) {
        Third.getInstance().shareToQQ(ActivityUtils.getTopActivity(), qqParams(), listener);
    }

    public static void shareApp2QZone(Third.ShareListener listener) {
        Third.getInstance().shareToQZone(ActivityUtils.getTopActivity(), qqParams(), listener);
    }

    /**
     * WeChat answers a share to its entry page, which this app reads only for logins: a request
     * WeChat took counts as shared.
     */
    private static void shareApp2WeChat(int scene, Third.ShareListener listener) {
        IWXAPI api = Third.getInstance().getWeChatApi();
        if (api == null || !api.isWXAppInstalled()) {
            listener.onFailed(CODE_FAILED, Utils.getApp().getString(com.evdarex.third.R.string.third_wechat_not_installed));
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = downloadUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = Utils.getApp().getString(R.string.app_share_app_title);
        message.description = Utils.getApp().getString(R.string.app_share_app_desc);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        if (api.sendReq(req)) {
            listener.onSuccess();
        } else {
            listener.onFailed(CODE_FAILED, Utils.getApp().getString(com.evdarex.third.R.string.third_wechat_open_failed));
        }
    }

    private static Bundle qqParams() {
        Bundle params = new Bundle();
        params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
        params.putString(QQ_TITLE, Utils.getApp().getString(R.string.app_share_app_title));
        params.putString(QQ_SUMMARY, Utils.getApp().getString(R.string.app_share_app_desc));
        params.putString(QQ_TARGET_URL, downloadUrl());
        params.putString(QQ_APP_NAME, Utils.getApp().getString(R.string.app_name));
        return params;
    }

    private static String downloadUrl() {
        AndroidBean android = CommonRepository.getInstance().getServerConfigFromLocal().getAndroid();
        return android != null ? android.getDownloadUrl() : "";
    }
}
