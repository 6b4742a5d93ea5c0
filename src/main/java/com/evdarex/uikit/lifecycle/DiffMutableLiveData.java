/*
 * Extends MutableLiveData so that set and post calls are skipped when the value equals the last
 * one accepted. The last accepted value is tracked under a lock, because postValue delivers later
 * and getValue can lag behind.
 */
package com.evdarex.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

public class DiffMutableLiveData<T>
        extends MutableLiveData<T> {

    private final Object mValueLock = new Object();
    private T mDiffValue;

    /**
     * With no initial value, mDiffValue starts as null, so a first null is dropped.
     */
    public DiffMutableLiveData() {

    }

    public DiffMutableLiveData(T value) {
        super(value);
        mDiffValue = value;
    }

    public void postDiffValue(T value) {
        synchronized (mValueLock) {
            // Equal values, including two nulls, return early; for example, posting 5 twice
            // dispatches only once.
            if (isEqual(mDiffValue, value)) {
                return;
            }
            mDiffValue = value;
        }
        // The post runs outside the lock; only the comparison and the update of mDiffValue are
        // guarded.
        super.postValue(value);
    }

    public void setDiffValue(T value) {
        synchronized (mValueLock) {
            if (isEqual(mDiffValue, value)) {
                return;
            }
            mDiffValue = value;
        }
        super.setValue(value);
    }

    public T getDiffValue() {
        synchronized (mValueLock) {
            return mDiffValue;
        }
    }

    private boolean isEqual(T value1, T value2) {
        if (value1 == null) {
            return value2 == null;
        } else {
            return value1.equals(value2);
        }
    }
}
