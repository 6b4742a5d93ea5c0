/*
 * Gives ViewModels a shared toast channel. Subclasses call the protected toast overloads, which
 * delegate to a ToastLiveData, while the UI observes getToast() and may call clearToast().
 */
package com.evdarex.uikit;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToastViewModel extends ViewModel {

    private final ToastLiveData mToast = new ToastLiveData();

    public MutableLiveData<String> getToast() {
        return mToast.getToast();
    }

    public void clearToast() {
        mToast.clearToast();
    }

    /**
     * A lone string is passed as the tag with an empty message, so it is posted unchanged.
     */
    protected void toast(String tag) {
        mToast.toast(tag);
    }

    protected void toast(Throwable e) {
        mToast.toast(e);
    }

    protected void toast(Throwable e, String tag) {
        mToast.toast(e, tag);
    }

    protected void toast(String msg, String tag) {
        mToast.toast(msg, tag);
    }
}
