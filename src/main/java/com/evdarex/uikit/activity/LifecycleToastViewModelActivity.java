package com.evdarex.uikit.activity;

import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;


import es.dmoral.toasty.Toasty;

/**
 * A screen run by a view model: the model is made once the views are bound (after
 * onViewCreated), then
 * onViewModelCreate lets the screen observe it. The model's toasts are shown, and it hears when
 * the screen resumes and pauses.
 */
public abstract class LifecycleToastViewModelActivity<VM extends LifecycleToastViewModel> extends BaseActivity {
    private VM mViewModel;

    @Override
    protected void initAfterView() {
        super.initAfterView();
        mViewModel = new ViewModelProvider(this).get(getViewModelClass());
        mViewModel.getToast().observe(this, toast -> {
            if (!TextUtils.isEmpty(toast)) {
                Toasty.normal(this, toast).show();
                mViewModel.clearToast();
            }
        });
        onViewModelCreate();
    }

    protected abstract Class<VM> getViewModelClass();

    protected void onViewModelCreate() {
    }

    public VM getViewModel() {
        return mViewModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewModel.onResume();
    }

    @Override
    protected void onPause() {
        mViewModel.onPause();
        super.onPause();
    }
}
