/* Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth), not served by any registry
 * here: no QQ app exists on this machine, so sign-in answers at once for a local account (set with
 * setLocalAccount), with an openid and token derived from the app id and that account, and shares
 * succeed at once. Nothing goes through an activity result. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * QQ sign-in and sharing for one app id.
 */
public class Tencent {

    /** Lifetime in seconds reported for a new access token (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

    private static volatile String localAccount = "qq_user";

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private String expires;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Stands for the QQ account signed in on the device; null or empty means none. */
    public static void setLocalAccount(String account) {
        localAccount = account;
    }

    /**
     * Signs in the local account. onComplete gets a JSONObject with ret (0), openid,
     * access_token and expires_in (seconds).
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        String account = localAccount;
        if (account == null || account.isEmpty()) {
            listener.onError(new UiError(-1, "no QQ account on this device", null));
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", hex("MD5", appId + ":" + account).toUpperCase());
            response.put("access_token", hex("SHA-256", appId + ":" + account + ":" + scope)
                    .substring(0, 32).toUpperCase());
            response.put("expires_in", EXPIRES_IN);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @param expires lifetime of the token in seconds
     */
    public void setAccessToken(String token, String expires) {
        this.accessToken = token;
        this.expires = expires;
    }

    /** Shares the given content to a QQ chat. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** Shares the given content to Qzone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * Routes an activity result to the listener. Always false here: the stand-in answers at once
     * and never starts an activity.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }

    private static void share(Bundle params, IUiListener listener) {
        if (params == null || params.isEmpty()) {
            listener.onError(new UiError(-1, "nothing to share", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
