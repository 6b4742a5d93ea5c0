/*
 * Receives WeChat SDK callbacks and turns a login response into a call on the listener held by the
 * Third singleton. The SDK's handleIntent dispatches the launching intent to onReq or onResp.
 * onResp maps the error code to a message, checks the returned state, then exchanges the auth code
 * for an access token over HTTP. The result reaches the listener through onLoginSuccess or
 * onLoginFailed, each of which clears the listener before calling it, so one listener hears at
 * most one outcome.
 */
package com.evdarex.sliao.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evdarex.third.Config;
import com.evdarex.third.R;
import com.evdarex.third.Third;
import com.evdarex.third.beans.WeChatTokenBean;
import com.evdarex.third.http.HttpMethods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching intent to the SDK, which calls back onReq or onResp on this
        // activity.
        Third.getInstance().getWeChatApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery when the existing activity is reused
        // rather than recreated.
        setIntent(intent);
        Third.getInstance().getWeChatApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String msg;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msg = getString(R.string.third_login_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = getString(R.string.third_login_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = getString(R.string.third_login_deny);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msg = getString(R.string.third_login_unsupported);
                break;
            default:
                msg = getString(R.string.third_login_unknown);
                break;
        }
        // Any code other than ERR_OK, such as a user cancel, reports failure type 1 with the
        // mapped message; only ERR_OK goes on to the token exchange.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            onLoginFailed(1, msg);
        } else {
            // 1: auth (login) response
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp rsp = (SendAuth.Resp) resp;
                // The response's state must equal the one Third holds, otherwise it is rejected
                // before its code is used.
                if (!Third.getInstance().getWeChatLoginState().equals(rsp.state)) {
                    //验证失败
                    onLoginFailed(1, getString(R.string.third_login_verify_state_failed));
                } else {
                    String code = rsp.code;
                    Config config = Third.getInstance().getConfig();
                    final Map<String, String> params = new HashMap<>();
                    params.put("appid", config.getWeChatAppId());
                    params.put("secret", config.getWeChatAppSecret());
                    params.put("code", code);
                    params.put("grant_type", "authorization_code");
                    // The request and Gson parsing run on an IO thread, and the bean or error is
                    // delivered on the main thread; a network or parse error reports the
                    // access-token failure message.
                    HttpMethods.getInstance().getApi()
                            .post("https://api.weixin.qq.com/sns/oauth2/access_token", params)
                            .map(s -> new Gson().fromJson(s, WeChatTokenBean.class))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    bean -> onLoginSuccess(bean),
                                    e -> onLoginFailed(1, getString(R.string.third_login_access_token_failed))
                            );
                }
            }
        }
        // Runs right away for every response while the token request is still in flight; its
        // result reaches the listener through Third, not this activity. Successful responses of
        // other types end here with no callback.
        finish();
    }

    private void onLoginSuccess(WeChatTokenBean bean) {
        Third.WeChatLoginListener listener = Third.getInstance().getWeChatLoginListener();
        // With no listener registered, the result is dropped.
        if (listener == null) {
            return;
        }
        // Clearing before the call means a later response cannot reach the same listener again.
        Third.getInstance().clearWeChatLoginListener();

        listener.onSuccess(bean);
    }

    private void onLoginFailed(int type, String msg) {
        Third.WeChatLoginListener listener = Third.getInstance().getWeChatLoginListener();
        if (listener == null) {
            return;
        }
        Third.getInstance().clearWeChatLoginListener();

        listener.onFailed(type, msg);
    }
}
