package com.evdarex.uikit.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evdarex.uikit.UIKit;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the screens. onCreate runs the hooks in this order: initBeforeView (read the intent),
 * the content view from getLayoutId, the status bar, initView and onViewCreated (bind views),
 * initAfterView (start loading). onDestroyView runs as the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private boolean mStatusBarDark = true;
    private boolean mViewCreated;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UIKit.getInstance().checkStarted(this)) {
            return;
        }
        initBeforeView(savedInstanceState);
        // a screen that closed itself while reading its intent goes no further
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        mViewCreated = true;
        applyStatusBar();
        initView();
        onViewCreated(savedInstanceState);
        initAfterView();
    }

    @Override
    protected void onDestroy() {
        if (mViewCreated) {
            onDestroyView();
        }
        super.onDestroy();
    }

    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * @return the id of the view that stands in for the status bar (sized to it), 0 for none
     */
    protected int getStatusBarId() {
        return 0;
    }

    protected void initView() {
    }

    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
    }

    protected void initAfterView() {
    }

    protected void onDestroyView() {
    }

    /**
     * @param dark dark status bar text, for a light screen
     */
    protected void setStatusBarDark(boolean dark) {
        mStatusBarDark = dark;
        if (getWindow().peekDecorView() != null) {
            applyStatusBar();
        }
    }

    private void applyStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(mStatusBarDark).init();
        View statusBar = getStatusBarId() != 0 ? findViewById(getStatusBarId()) : null;
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = ImmersionBar.getStatusBarHeight(this);
            statusBar.setLayoutParams(params);
        }
    }
}
