package com.evdarex.sliao.ui.splash;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.InstallUtil;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's start: puts the bundled files in place and fetches the server config, then goes on to
 * the main screen when a session is stored, else to login.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        UIKit.getInstance().setStartActivityLaunched();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_splash;
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        InstallUtil.getInstance().install()
                .doOnError(throwable -> Log.e(TAG, "install", throwable))
                .onErrorReturnItem(false)
                // the screens after this one read the fetched config (sign-up page, share link)
                .flatMap(installed -> CommonRepository.getInstance().refreshServerConfig())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(config -> next(), throwable -> {
                    Log.e(TAG, "server config", throwable);
                    next();
                });
    }

    private void next() {
        if (VerifyRepository.getInstance().isLogin()) {
            RouterUtil.getInstance().toMain(this);
        } else {
            RouterUtil.getInstance().toLogin(this);
        }
        finish();
    }
}
