package com.evdarex.datacenter.notify;

/**
 * A push message parsed: its type (numbers in Constants), the server time it was sent, and its
 * data.
 */
public class BaseNotify<T> {
    private int type;
    private long time;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
