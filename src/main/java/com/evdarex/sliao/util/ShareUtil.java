/*
 * Recommends the app or a voice room on WeChat or QQ, sending every result to the given listener.
 * App shares use fixed title and description strings; room shares use the room's name, the room
 * description string and its cover. The WeChat path checks the WeChat API first, then share2WeChat
 * sends a webpage message linking to the download url. For a room, the cover is first loaded off
 * the main thread and the message is sent back on it. The QQ path builds a parameter Bundle in
 * qqParams and hands it, with the top activity, to Third.
 */
package com.evdarex.sliao.util;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.modules.beans.serverconfig.AndroidBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;
import com.evdarex.third.Third;
import com.evdarex.uikit.util.ImageUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Recommends the app, or a voice room, to WeChat friends or moments, QQ friends or Qzone; both
 * link to the download page the server config gives.
 */
public final class ShareUtil {
    /** The QQ SDK's share parameters (QQShare, QzoneShare). */
    private static final String QQ_KEY_TYPE = "req_type";
    /**
     * The same share type goes to both QQ and Qzone.
     */
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final String QQ_TITLE = "title";
    private static final String QQ_SUMMARY = "summary";
    private static final String QQ_TARGET_URL = "targetUrl";
    private static final String QQ_APP_NAME = "appName";
    /** A string for a QQ chat, a list of them for Qzone. */
    private static final String QQ_IMAGE_URL = "imageUrl";
    /**
     * The only failure code passed to onFailed, both for missing WeChat and for a refused request.
     */
    private static final int CODE_FAILED = 1;
    /** Side of a WeChat message's thumbnail, in px (WeChat takes up to 32 KB). */
    private static final int THUMB_SIZE = 120;

    /**
     * Only static methods; never instantiated.
     */
    private ShareUtil() {
    }

    public static void shareApp2WeChatSession(Third.ShareListener listener) {
        shareApp2WeChat(SendMessageToWX.Req.WXSceneSession, listener);
    }

    public static void shareApp2WeChatTimeLine(Third.ShareListener listener) {
        shareApp2WeChat(SendMessageToWX.Req.WXSceneTimeline, listener);
    }

    public static void shareApp2QQ(Third.ShareListener listener) {
        // The app share to QQ carries no image; the SDK gets the current top activity to share
        // from.
        Third.getInstance().shareToQQ(ActivityUtils.getTopActivity(), qqParams(), listener);
    }

    public static void shareApp2QZone(Third.ShareListener listener) {
        Third.getInstance().shareToQZone(ActivityUtils.getTopActivity(), qqParams(), listener);
    }

    public static void shareRoom2WeChatSession(ShareRoomBean room, Third.ShareListener listener) {
        shareRoom2WeChat(SendMessageToWX.Req.WXSceneSession, room, listener);
    }

    public static void shareRoom2WeChatTimeLine(ShareRoomBean room, Third.ShareListener listener) {
        shareRoom2WeChat(SendMessageToWX.Req.WXSceneTimeline, room, listener);
    }

    /**
     * The room's name, its cover and the link.
     */
    public static void shareRoom2QQ(ShareRoomBean room, Third.ShareListener listener) {
        // Built like the app share, but with the room's name as title.
        Bundle params = qqParams(room.getRoomName(), Utils.getApp().getString(R.string.app_share_room_desc));
        // QQ chat takes the image url as one string.
        params.putString(QQ_IMAGE_URL, coverUrl(room));
        Third.getInstance().shareToQQ(ActivityUtils.getTopActivity(), params, listener);
    }

    public static void shareRoom2QZone(ShareRoomBean room, Third.ShareListener listener) {
        Bundle params = qqParams(room.getRoomName(), Utils.getApp().getString(R.string.app_share_room_desc));
        // Qzone wants an ArrayList of image urls. The single cover is copied into one because
        // putStringArrayList takes only an ArrayList, which singletonList is not.
        params.putStringArrayList(QQ_IMAGE_URL, new ArrayList<>(Collections.singletonList(coverUrl(room))));
        Third.getInstance().shareToQZone(ActivityUtils.getTopActivity(), params, listener);
    }

    private static void shareApp2WeChat(int scene, Third.ShareListener listener) {
        // On failure the listener has already been told, so nothing else runs.
        if (weChatMissing(listener)) {
            return;
        }
        // The app share to WeChat has no thumbnail.
        share2WeChat(scene, Utils.getApp().getString(R.string.app_share_app_title),
                Utils.getApp().getString(R.string.app_share_app_desc), null, listener);
    }

    /**
     * The room's cover is loaded first, as the message's thumbnail; a cover that can't be had
     * leaves the message without one.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void shareRoom2WeChat(int scene, ShareRoomBean room, Third.ShareListener listener) {
        if (weChatMissing(listener)) {
            return;
        }
        // Glide's get() blocks, so the load runs on the io scheduler and the send is moved back to
        // the main thread. A failed or interrupted load becomes an empty Optional, so subscribe
        // never sees an error. Optional is needed because an RxJava Single cannot emit null. The
        // cover is asked for at 120 × 120, and the returned subscription is not kept.
        Single.fromCallable(() -> Optional.ofNullable(Glide.with(Utils.getApp()).asBitmap().load(coverUrl(room))
                        .submit(THUMB_SIZE, THUMB_SIZE).get()))
                .onErrorReturnItem(Optional.<Bitmap>empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cover -> share2WeChat(scene, room.getRoomName(),
                        Utils.getApp().getString(R.string.app_share_room_desc), cover.isPresent() ? cover.get() : null, listener));
    }

    private static boolean weChatMissing(Third.ShareListener listener) {
        IWXAPI api = Third.getInstance().getWeChatApi();
        // No API object, or WeChat not installed, counts as missing: the listener gets CODE_FAILED
        // and true is returned.
        if (api == null || !api.isWXAppInstalled()) {
            listener.onFailed(CODE_FAILED, Utils.getApp().getString(com.evdarex.third.R.string.third_wechat_not_installed));
            return true;
        }
        return false;
    }

    /**
     * WeChat answers a share to its entry page, which this app reads only for logins: a request
     * WeChat took counts as shared.
     */
    private static void share2WeChat(int scene, String title, String description, @Nullable Bitmap thumb,
                                     Third.ShareListener listener) {
        WXWebpageObject page = new WXWebpageObject();
        // Both app and room shares link to the download page, not to the room itself.
        page.webpageUrl = downloadUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        // With no thumbnail the message goes without one.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "share" followed by the current time in milliseconds, so requests sent in different
        // milliseconds get different transactions.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // sendReq's true only means WeChat took the request, and success is reported then rather
        // than after the user finishes sharing.
        if (Third.getInstance().getWeChatApi().sendReq(req)) {
            listener.onSuccess();
        } else {
            listener.onFailed(CODE_FAILED, Utils.getApp().getString(com.evdarex.third.R.string.third_wechat_open_failed));
        }
    }

    private static Bundle qqParams() {
        // The app share's fixed title and description strings.
        return qqParams(Utils.getApp().getString(R.string.app_share_app_title), Utils.getApp().getString(R.string.app_share_app_desc));
    }

    private static Bundle qqParams(String title, String summary) {
        Bundle params = new Bundle();
        params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
        params.putString(QQ_TITLE, title);
        params.putString(QQ_SUMMARY, summary);
        params.putString(QQ_TARGET_URL, downloadUrl());
        // The app's own name goes along with every QQ share.
        params.putString(QQ_APP_NAME, Utils.getApp().getString(R.string.app_name));
        return params;
    }

    private static String coverUrl(ShareRoomBean room) {
        // Builds the full image url from the cover's stored path through ImageUtil.
        return ImageUtil.getInstance().buildImageFullUrl(room.getCover(), 0, 0);
    }

    private static String downloadUrl() {
        // With no android section in the local config the link is an empty string.
        AndroidBean android = CommonRepository.getInstance().getServerConfigFromLocal().getAndroid();
        return android != null ? android.getDownloadUrl() : "";
    }
}
