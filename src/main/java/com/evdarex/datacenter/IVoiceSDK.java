package com.evdarex.datacenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice engine the app hands to DataCenter: the room's audio channel, the microphone, music
 * mixing and recording.
 */
public abstract class IVoiceSDK {
    private final List<VoiceSDKListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(VoiceSDKListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(VoiceSDKListener listener) {
        mListeners.remove(listener);
    }

    protected List<VoiceSDKListener> getListeners() {
        return mListeners;
    }

    public abstract void becomeBroadcaster();

    public abstract void becomeAudience();

    public abstract void openMic();

    public abstract void closeMic();

    /**
     * @param cycle how many times to play, -1 without end
     */
    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public abstract int stopAudioMixing();

    public abstract int setAudioMixingVolume(int volume);

    public abstract int startAudioRecording(String filePath);

    public abstract int stopAudioRecording();

    /**
     * Listeners override what they need.
     */
    public static class VoiceSDKListener {
        /**
         * @param state 0 failed, 1 playing, 2 paused, 3 finished
         */
        public void onAudioMixingStateChanged(int state, int errorCode) {
        }
    }
}
