/*
 * Shows QQ and WeChat login buttons only when the local config enables third-party login. A tap
 * runs that platform's sign-in through Third. On success, the returned openid and access token go
 * to VerifyRepository, and login() subscribes to the resulting Single. login() shows the loading
 * spinner and takes the result on the main thread. It hides the spinner once the call ends, ties
 * the subscription to this activity's lifecycle, and on success routes to the main screen and
 * closes itself; on error it toasts.
 */
package com.evdarex.sliao.ui.verify;

import android.view.View;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.third.Third;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import es.dmoral.toasty.Toasty;

/**
 * Login with QQ or WeChat: the sign-in's token is verified by the server, which opens the session.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The layout that initView searches for the two login buttons.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        View qq = findViewById(R.id.btn_login_qq);
        View weChat = findViewById(R.id.btn_login_wechat);
        // third-party login is off unless the app's config enables it
        int visibility = DataCenter.getInstance().getLocalConfig().getEnableThirdLogin() ? View.VISIBLE : View.GONE;
        // Both buttons share one visibility; their listeners are set either way.
        qq.setVisibility(visibility);
        weChat.setVisibility(visibility);
        // The cast makes the lambda a ThrottleClickListener, so the tap is handled by that type
        // rather than a plain OnClickListener; QQ's sign-in is given this activity, WeChat's is
        // not.
        qq.setOnClickListener((ThrottleClickListener) v -> Third.getInstance().qqLogin(this, new Third.QQLoginListener() {
            @Override
            public void onSuccess(QQTokenBean token) {
                // Only the openid and access token from the platform's token reach the server.
                login(VerifyRepository.getInstance().loginByQQ(token.getOpenid(), token.getAccessToken()));
            }

            @Override
            public void onFailed(int type, String msg) {
                // The failure type is not used; the platform's message is shown as it is.
                Toasty.normal(LoginActivity.this, msg).show();
            }
        }));
        weChat.setOnClickListener((ThrottleClickListener) v -> Third.getInstance().weChatLogin(new Third.WeChatLoginListener() {
            @Override
            public void onSuccess(WeChatTokenBean token) {
                login(VerifyRepository.getInstance().loginByWeChat(token.getOpenid(), token.getAccessToken()));
            }

            @Override
            public void onFailed(int type, String msg) {
                Toasty.normal(LoginActivity.this, msg).show();
            }
        }));
    }

    /**
     * Runs one server login: loading first, then navigation or an error toast.
     */
    private void login(Single<Boolean> login) {
        // Shown before subscribing; doFinally hides it after success, error or disposal alike.
        LoadingManager.getInstance().showLoading();
        // Results are delivered on the main thread, since routing, finish() and toasts touch the
        // UI.
        login.observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> LoadingManager.getInstance().hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(ok -> {
                    // finish() takes the login screen off the back stack, so Back from the main
                    // screen does not return here.
                    RouterUtil.getInstance().toMain(this);
                    finish();
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }
}
