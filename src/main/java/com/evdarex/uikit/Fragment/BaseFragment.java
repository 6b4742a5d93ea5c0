package com.evdarex.uikit.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the fragments: initBeforeView on create (read the arguments), the view from
 * getLayoutId, then the status-bar stand-in sized and initView to bind the views.
 */
public abstract class BaseFragment extends Fragment {
    private View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeView(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View statusBar = getStatusBar();
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = ImmersionBar.getStatusBarHeight(this);
            statusBar.setLayoutParams(params);
        }
        initView();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    /**
     * @return the view that stands in for the status bar (sized to it), null for none
     */
    protected View getStatusBar() {
        return null;
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }
}
