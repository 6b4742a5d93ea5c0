/* Stand-in for the Aliyun NUI speech SDK's Constants (com.alibaba.idst.nui), not served by any
 * registry here: the enums the app and the stand-in NativeNui use. */
package com.alibaba.idst.nui;

/**
 * Enums of the speech SDK.
 */
public final class Constants {

    private Constants() {
    }

    /** How much the SDK logs. */
    public enum LogLevel {
        LOG_LEVEL_VERBOSE
    }

    /** How a dialog decides speech has ended; push-to-talk ends it on stopDialog. */
    public enum VadMode {
        TYPE_P2T
    }

    /** Events reported through INativeNuiCallback.onNuiEventCallback. */
    public enum NuiEvent {
        EVENT_ASR_PARTIAL_RESULT,
        EVENT_ASR_RESULT,
        EVENT_SENTENCE_END
    }

    /** State of the audio source the SDK asks the app to open or close. */
    public enum AudioState {
        STATE_OPEN,
        STATE_CLOSE
    }

    /** Voiceprint events; the app uses none. */
    public enum NuiVprEvent {
    }
}
