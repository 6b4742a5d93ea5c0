package com.evdarex.datacenter;

import io.reactivex.Single;

/**
 * The speech recognition engine the app hands to DataCenter. It pulls audio from its listener and
 * hands the recognised text back.
 */
public abstract class IAudioIdentifySDK {
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public abstract Single<Boolean> sdkInitialize();

    public abstract int start();

    public abstract int stop();

    public abstract int sdkRelease();

    protected void notifyResult(String text) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onResult(text);
        }
    }

    /**
     * @return how many bytes were put into the buffer, -1 when there is no audio
     */
    protected int notifyNeedAudioData(byte[] buffer, int len) {
        Listener listener = mListener;
        return listener != null ? listener.onNeedAudioData(buffer, len) : -1;
    }

    public interface Listener {
        void onResult(String text);

        int onNeedAudioData(byte[] buffer, int len);
    }
}
