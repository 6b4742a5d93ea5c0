package com.evdarex.sliao;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.event.VoiceRoomAudioStateChangedEvent;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice engine handed to DataCenter: Agora RTC in live-broadcasting mode. The engine's music
 * mixing states reach the listeners as IVoiceSDK states, on the engine's event thread; its volume
 * indication reaches the room as VoiceRoomAudioStateChangedEvent.
 */
public final class VoiceSDKAgora extends IVoiceSDK {
    private static final String TAG = VoiceSDKAgora.class.getSimpleName();

    /** Returned negated, like the engine's own errors, by every call made without an engine. */
    private static final int ERR_NOT_INITIALIZED = 7;

    // The listener states of IVoiceSDK.VoiceSDKListener.onAudioMixingStateChanged.
    private static final int MIXING_STATE_FAILED = 0;
    private static final int MIXING_STATE_PLAYING = 1;
    private static final int MIXING_STATE_PAUSED = 2;
    private static final int MIXING_STATE_FINISHED = 3;

    /** How often the engine reports who is speaking; the room's seats look once a second. */
    private static final int VOLUME_INDICATION_INTERVAL_MS = 500;
    private static final int VOLUME_INDICATION_SMOOTH = 3;

    private static VoiceSDKAgora sInstance;

    private final IRtcEngineEventHandler mEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioMixingStateChanged(int state, int reason) {
            // A stop, by the user or at the end of all loops, reads as finished; the reason is
            // passed on as the error code only for a failure.
            final int listenerState;
            int errorCode = 0;
            switch (state) {
                case Constants.AUDIO_MIXING_STATE_PLAYING:
                    listenerState = MIXING_STATE_PLAYING;
                    break;
                case Constants.AUDIO_MIXING_STATE_PAUSED:
                    listenerState = MIXING_STATE_PAUSED;
                    break;
                case Constants.AUDIO_MIXING_STATE_STOPPED:
                    listenerState = MIXING_STATE_FINISHED;
                    break;
                case Constants.AUDIO_MIXING_STATE_FAILED:
                    listenerState = MIXING_STATE_FAILED;
                    errorCode = reason;
                    break;
                default:
                    Log.w(TAG, "unknown audio mixing state " + state + ", reason " + reason);
                    return;
            }
            for (VoiceSDKListener listener : getListeners()) {
                listener.onAudioMixingStateChanged(listenerState, errorCode);
            }
        }

        /**
         * The users speaking (a volume above zero) go to the room's bus; the local user comes as
         * uid 0.
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            List<Long> speaking = new ArrayList<>();
            for (AudioVolumeInfo speaker : speakers) {
                if (speaker.volume > 0) {
                    speaking.add(speaker.uid == 0
                            ? SelfRepository.getInstance().getSelfInfoFromLocal().getUserId()
                            : speaker.uid & 0xFFFFFFFFL);
                }
            }
            VoiceRoomRepository.getInstance().getEventBus().post(new VoiceRoomAudioStateChangedEvent(speaking));
        }
    };
    private volatile RtcEngine mRtcEngine;

    private VoiceSDKAgora() {
    }

    public static synchronized VoiceSDKAgora getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceSDKAgora();
        }
        return sInstance;
    }

    /**
     * Creates the engine in live-broadcasting mode, as audience, reporting who speaks twice a
     * second. Once an engine exists later calls do nothing. A failure, such as an empty app id,
     * is logged, and every call below then returns -7 (not initialized) or does nothing.
     */
    public synchronized void init(String appId) {
        if (mRtcEngine != null) {
            return;
        }
        try {
            final RtcEngine engine = RtcEngine.create(Utils.getApp(), appId, mEventHandler);
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            engine.enableAudioVolumeIndication(VOLUME_INDICATION_INTERVAL_MS, VOLUME_INDICATION_SMOOTH, false);
            mRtcEngine = engine;
        } catch (Exception e) {
            Log.e(TAG, "RtcEngine create failed", e);
        }
    }

    @Override
    public void becomeBroadcaster() {
        final RtcEngine engine = engine();
        if (engine != null) {
            engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        }
    }

    @Override
    public void becomeAudience() {
        final RtcEngine engine = engine();
        if (engine != null) {
            engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        }
    }

    @Override
    public void openMic() {
        final RtcEngine engine = engine();
        if (engine != null) {
            engine.muteLocalAudioStream(false);
        }
    }

    @Override
    public void closeMic() {
        final RtcEngine engine = engine();
        if (engine != null) {
            engine.muteLocalAudioStream(true);
        }
    }

    /**
     * The outcome arrives through the listeners: playing, or failed when the file cannot be
     * opened.
     */
    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        final RtcEngine engine = engine();
        return engine != null ? engine.startAudioMixing(filePath, loopback, replace, cycle) : -ERR_NOT_INITIALIZED;
    }

    /**
     * A stop reaches the listeners as finished, the same as a track that ended.
     */
    @Override
    public int stopAudioMixing() {
        final RtcEngine engine = engine();
        return engine != null ? engine.stopAudioMixing() : -ERR_NOT_INITIALIZED;
    }

    /**
     * @param volume 0 to 100; anything else is refused by the engine
     */
    @Override
    public int setAudioMixingVolume(int volume) {
        final RtcEngine engine = engine();
        return engine != null ? engine.adjustAudioMixingVolume(volume) : -ERR_NOT_INITIALIZED;
    }

    /**
     * Records in medium quality; the file's name ends in .wav or .aac.
     */
    @Override
    public int startAudioRecording(String filePath) {
        final RtcEngine engine = engine();
        return engine != null
                ? engine.startAudioRecording(filePath, Constants.AUDIO_RECORDING_QUALITY_MEDIUM)
                : -ERR_NOT_INITIALIZED;
    }

    @Override
    public int stopAudioRecording() {
        final RtcEngine engine = engine();
        return engine != null ? engine.stopAudioRecording() : -ERR_NOT_INITIALIZED;
    }

    private RtcEngine engine() {
        final RtcEngine engine = mRtcEngine;
        if (engine == null) {
            Log.w(TAG, "the engine is not initialized");
        }
        return engine;
    }
}
