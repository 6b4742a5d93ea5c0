package com.evdarex.datacenter.event;

/**
 * An event that carries one piece of data.
 */
public class BaseDataEvent<T> {
    private final T mData;

    public BaseDataEvent(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }
}
