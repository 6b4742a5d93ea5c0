/*
 * Funnels plain text and exception messages into one LiveData of strings for observers to display.
 * Every write goes through postValue, so callers on any thread can use it.
 */
package com.evdarex.uikit;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.LogUtils;

public class ToastLiveData {
    private MutableLiveData<String> mToast = new MutableLiveData<>();

    public MutableLiveData<String> getToast() {
        return mToast;
    }

    public void clearToast() {
        mToast.postValue(null);
    }

    public void toast(String tag) {
        toast("", tag);
    }

    public void toast(Throwable e) {
        toast(e, "");
    }

    public void toast(Throwable e, String tag) {
        LogUtils.e(tag, e);
        toast(e.getMessage(), tag);
    }

    public void toast(String msg, String tag) {
        // An empty or null msg falls back to tag, so an exception whose getMessage() returns null
        // posts the tag instead.
        if (TextUtils.isEmpty(msg)) {
            mToast.postValue(tag);
        } else {
            mToast.postValue(msg);
        }
    }
}
