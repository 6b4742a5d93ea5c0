/*
 * Remembers the latest value passed to postValue, which getPostValue can read before the main
 * thread applies it.
 */
package com.evdarex.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

public class HoldMutableLiveData<T> extends MutableLiveData<T> {

    private T mPostValue;

    public HoldMutableLiveData(T value) {
        super(value);
        mPostValue = value;
    }

    public HoldMutableLiveData() {

    }

    @Override
    public void postValue(T value) {
        // This field is not synchronized, and setValue does not update it.
        mPostValue = value;
        super.postValue(value);
    }

    public T getPostValue() {
        return mPostValue;
    }
}
