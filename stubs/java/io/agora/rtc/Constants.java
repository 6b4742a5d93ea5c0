/*
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc), which no registry here serves: the constants
 * the app and the stand-in engine use, with the SDK's values.
 */
package io.agora.rtc;

/**
 * Constants of the engine.
 */
public class Constants {

    /** Returned negated by a call given a bad argument. */
    public static final int ERR_INVALID_ARGUMENT = 2;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int AUDIO_MIXING_STATE_PLAYING = 710;
    public static final int AUDIO_MIXING_STATE_PAUSED = 711;
    public static final int AUDIO_MIXING_STATE_STOPPED = 713;
    public static final int AUDIO_MIXING_STATE_FAILED = 714;

    /** The music file does not exist, cannot be read or is not a supported format. */
    public static final int AUDIO_MIXING_REASON_CAN_NOT_OPEN = 701;
    public static final int AUDIO_MIXING_REASON_STARTED_BY_USER = 720;
    public static final int AUDIO_MIXING_REASON_STOPPED_BY_USER = 724;

    public static final int AUDIO_RECORDING_QUALITY_LOW = 0;
    public static final int AUDIO_RECORDING_QUALITY_MEDIUM = 1;
    public static final int AUDIO_RECORDING_QUALITY_HIGH = 2;

    private Constants() {
    }
}
