/*
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc), which no registry here serves: a device with
 * no audio hardware and no network. It keeps what it is told (channel profile, role, whether the
 * local audio is muted, the music being mixed and its volume, the recording) and fires its
 * callbacks on its own event thread, as the SDK does. Music plays until it is stopped: the
 * stand-in never reaches the end of a file. A recording is a short silent file, written when it
 * starts so it can be read at once. The microphone hears the level set with setHeardVolume,
 * which the volume indication reports for the local user.
 */
package io.agora.rtc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The voice engine: role, microphone, music mixing, volume indication and recording.
 */
public class RtcEngine {
    /** 100 ms of 32 kHz 16-bit mono silence, the body of every recording. */
    private static final int RECORDING_SAMPLE_RATE = 32000;
    private static final int RECORDING_SILENCE_BYTES = RECORDING_SAMPLE_RATE / 10 * 2;

    /** What the microphone hears, 0 (silence) to 255. */
    private static volatile int sHeardVolume;

    private final IRtcEngineEventHandler handler;
    private final ScheduledExecutorService events =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "RtcEngine-events");
                thread.setDaemon(true);
                return thread;
            });

    private int channelProfile;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;
    /** PLAYING, or STOPPED when no music is mixed. */
    private int mixingState = Constants.AUDIO_MIXING_STATE_STOPPED;
    private int mixingVolume = 100;
    private String recordingPath;
    private ScheduledFuture<?> volumeIndication;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * @throws Exception for a null context or an empty app id
     */
    public static synchronized RtcEngine create(Context context, String appId,
                                                IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        if (appId == null || appId.isEmpty()) {
            throw new Exception("appId is empty");
        }
        return new RtcEngine(handler);
    }

    /**
     * Stand-in only (not in the SDK): stands for the microphone, the level it hears from now on,
     * 0 (silence) to 255.
     */
    public static void setHeardVolume(int volume) {
        sHeardVolume = volume;
    }

    /**
     * @param profile 0 communication, 1 live broadcasting, 2 game
     */
    public synchronized int setChannelProfile(int profile) {
        if (profile < 0 || profile > 2) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        channelProfile = profile;
        return 0;
    }

    /**
     * @param role Constants.CLIENT_ROLE_BROADCASTER or CLIENT_ROLE_AUDIENCE
     */
    public synchronized int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    /** Stops (true) or resumes (false) sending the microphone's audio. */
    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    /**
     * Starts mixing a music file, replacing the one mixed before without a callback. A local
     * file that exists, or an http(s) url, reports PLAYING; anything else reports FAILED with
     * CAN_NOT_OPEN. Both come through the handler; the return only checks the arguments.
     *
     * @param cycle how many times to play, -1 without end
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace,
                                             int cycle) {
        if (filePath == null || filePath.isEmpty() || cycle == 0 || cycle < -1) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (canOpen(filePath)) {
            mixingState = Constants.AUDIO_MIXING_STATE_PLAYING;
            postMixingState(Constants.AUDIO_MIXING_STATE_PLAYING,
                    Constants.AUDIO_MIXING_REASON_STARTED_BY_USER);
        } else {
            mixingState = Constants.AUDIO_MIXING_STATE_STOPPED;
            postMixingState(Constants.AUDIO_MIXING_STATE_FAILED,
                    Constants.AUDIO_MIXING_REASON_CAN_NOT_OPEN);
        }
        return 0;
    }

    /** Stops the music playing, which reports STOPPED; with none, does nothing. */
    public synchronized int stopAudioMixing() {
        if (mixingState != Constants.AUDIO_MIXING_STATE_STOPPED) {
            mixingState = Constants.AUDIO_MIXING_STATE_STOPPED;
            postMixingState(Constants.AUDIO_MIXING_STATE_STOPPED,
                    Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER);
        }
        return 0;
    }

    /**
     * @param volume 0 to 100
     */
    public synchronized int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingVolume = volume;
        return 0;
    }

    /**
     * Starts recording to a .wav or .aac file, ending any recording before. The stand-in writes
     * the file at once: a .wav gets a PCM header and 100 ms of silence, any other name just the
     * silent samples (it does not encode AAC). Fails for an empty path, an unknown quality or a
     * file that cannot be written.
     *
     * @param quality Constants.AUDIO_RECORDING_QUALITY_*
     */
    public synchronized int startAudioRecording(String filePath, int quality) {
        if (filePath == null || filePath.isEmpty()
                || quality < Constants.AUDIO_RECORDING_QUALITY_LOW
                || quality > Constants.AUDIO_RECORDING_QUALITY_HIGH) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        recordingPath = null;
        try (OutputStream out = new FileOutputStream(filePath)) {
            if (filePath.toLowerCase(Locale.ROOT).endsWith(".wav")) {
                out.write(wavHeader(RECORDING_SILENCE_BYTES));
            }
            out.write(new byte[RECORDING_SILENCE_BYTES]);
        } catch (IOException e) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        recordingPath = filePath;
        return 0;
    }

    /** Ends the recording; with none, does nothing. */
    public synchronized int stopAudioRecording() {
        recordingPath = null;
        return 0;
    }

    /**
     * Reports the volume through onAudioVolumeIndication every interval ms; 0 or less stops the
     * reports. The stand-in hears only its own microphone: it reports the local user (uid 0) at
     * the level the microphone hears, while it is a broadcaster with its audio unmuted.
     *
     * @param smooth    0 to 10, how much the level is smoothed (the stand-in reports it as heard)
     * @param reportVad whether to report voice activity (the stand-in doesn't)
     */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        if (volumeIndication != null) {
            volumeIndication.cancel(false);
            volumeIndication = null;
        }
        if (interval > 0 && handler != null) {
            volumeIndication = events.scheduleAtFixedRate(this::reportVolume, interval, interval,
                    TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private void reportVolume() {
        synchronized (this) {
            if (clientRole != Constants.CLIENT_ROLE_BROADCASTER || localAudioMuted) {
                return;
            }
        }
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        local.uid = 0;
        local.volume = sHeardVolume;
        handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local},
                local.volume);
    }

    private void postMixingState(int state, int reason) {
        if (handler != null) {
            events.execute(() -> handler.onAudioMixingStateChanged(state, reason));
        }
    }

    /** An http(s) url, which the stand-in never fetches, or a readable local file. */
    private static boolean canOpen(String filePath) {
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            return true;
        }
        File file = new File(filePath);
        return file.isFile() && file.canRead();
    }

    /** A 44-byte RIFF/WAVE header for 16-bit mono PCM of dataBytes bytes. */
    private static byte[] wavHeader(int dataBytes) {
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        putLittleEndian(header, 4, 36 + dataBytes, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putLittleEndian(header, 16, 16, 4);
        putLittleEndian(header, 20, 1, 2);
        putLittleEndian(header, 22, 1, 2);
        putLittleEndian(header, 24, RECORDING_SAMPLE_RATE, 4);
        putLittleEndian(header, 28, RECORDING_SAMPLE_RATE * 2, 4);
        putLittleEndian(header, 32, 2, 2);
        putLittleEndian(header, 34, 16, 2);
        putAscii(header, 36, "data");
        putLittleEndian(header, 40, dataBytes, 4);
        return header;
    }

    private static void putAscii(byte[] bytes, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            bytes[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putLittleEndian(byte[] bytes, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            bytes[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
