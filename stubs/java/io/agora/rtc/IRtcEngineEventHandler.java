/*
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc), which no registry here serves: the engine's
 * event handler, with the callbacks the stand-in engine fires.
 */
package io.agora.rtc;

/**
 * Engine events; every method does nothing, so a handler overrides only what it needs. The
 * engine calls them on its own event thread.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * @param state  Constants.AUDIO_MIXING_STATE_*
     * @param reason Constants.AUDIO_MIXING_REASON_*
     */
    public void onAudioMixingStateChanged(int state, int reason) {
    }

    /**
     * The speakers' volumes, every interval set with RtcEngine.enableAudioVolumeIndication.
     *
     * @param totalVolume the mixed volume, 0 to 255
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /**
     * One speaker's volume.
     */
    public static class AudioVolumeInfo {
        /** The user's id; 0 for the local user. */
        public int uid;
        /** 0 to 255. */
        public int volume;
    }
}
