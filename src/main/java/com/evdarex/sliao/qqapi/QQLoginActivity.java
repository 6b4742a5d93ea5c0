/*
 * Starts QQ login as soon as this transient screen is created, and closes the screen once the SDK
 * reports a result. The same listener serves both steps: login registers it for the SDK flow, and
 * onActivityResult passes the returned result through Tencent.onActivityResultData to it. On
 * success the token is parsed with Gson and stored on the QQ API before the waiting login listener
 * is cleared and told. Errors and cancels both report code 1.
 */
package com.evdarex.sliao.qqapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdarex.third.R;
import com.evdarex.third.Third;
import com.evdarex.third.beans.QQTokenBean;

/**
 * QQ登录中间页
 */
public class QQLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Third.getInstance().getQQApi().login(this, "get_simple_userinfo", mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    /**
     * Declared as a field so that the same instance is passed to login and to
     * onActivityResultData.
     */
    private final IUiListener mListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // Gson parses the response's string form into QQTokenBean. The openid and the access
            // token with its expiry are then saved on the QQ API before any caller is notified.
            QQTokenBean token = new Gson().fromJson(o.toString(), QQTokenBean.class);
            Third.getInstance().getQQApi().setOpenId(token.getOpenid());
            Third.getInstance().getQQApi().setAccessToken(token.getAccessToken(), token.getExpiresIn());
            Third.QQLoginListener listener = Third.getInstance().getQQLoginListener();
            if (listener != null) {
                // The listener is cleared before its callback runs, so the stored listener is
                // released even if onSuccess throws.
                Third.getInstance().clearQQLoginListener();
                listener.onSuccess(token);
            }
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            Third.QQLoginListener listener = Third.getInstance().getQQLoginListener();
            if (listener != null) {
                Third.getInstance().clearQQLoginListener();
                listener.onFailed(1, uiError.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            Third.QQLoginListener listener = Third.getInstance().getQQLoginListener();
            if (listener != null) {
                Third.getInstance().clearQQLoginListener();
                // A user cancel is reported through onFailed with the same code 1 as an error, and
                // with the localized cancel text instead of an SDK message.
                listener.onFailed(1, getString(R.string.third_login_cancel));
            }
            finish();
        }
    };
}
