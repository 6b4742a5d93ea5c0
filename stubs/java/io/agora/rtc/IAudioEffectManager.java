/*
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc), which no registry here serves: the sound
 * effect player, reached through RtcEngine.getAudioEffectManager().
 */
package io.agora.rtc;

/**
 * Plays short sound effects alongside the channel's audio.
 */
public interface IAudioEffectManager {

    /**
     * @param soundId   an id of the caller's choice for this effect
     * @param loopCount 0 plays once, -1 without end
     * @param pitch     0.5 to 2.0, 1.0 unchanged
     * @param pan       -1.0 (left) to 1.0 (right), 0.0 centred
     * @param gain      0.0 to 100.0
     * @param publish   whether the other users in the channel hear it too
     * @return 0 on success, a negative error code otherwise
     */
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan,
                   double gain, boolean publish);
}
