/* Stand-in for the Aliyun NUI speech SDK's INativeNuiCallback (com.alibaba.idst.nui), not served
 * by any registry here: how NativeNui reports events and pulls audio from the app. */
package com.alibaba.idst.nui;

/**
 * Callback given to {@link NativeNui#initialize}.
 */
public interface INativeNuiCallback {

    /** An event, with its result where it carries one. */
    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2,
                            KwsResult kwsResult, AsrResult asrResult);

    /**
     * Asks for audio: fill {@code buffer} with up to {@code len} bytes of 16 kHz 16-bit mono PCM.
     *
     * @return the number of bytes written, or a negative value on error
     */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float rms);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
