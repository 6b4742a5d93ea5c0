package com.evdarex.datacenter.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IAudioIdentifySDK;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Listens for the guess game's word. While a session runs, the speech engine hears the
 * microphone in short stretches; after each stretch the heard text is scored against the word
 * (0–100: the share of the word's characters that were said, 100 when the whole word was), and the
 * first stretch scoring {@link #PASS_SCORE} or more is reported to the listener and ends the
 * session. Mode 0 listens to the performer (did they say the word?), mode 1 to an answerer (did
 * they guess it?).
 */
public class AudioIdentifyManager {
    private static final String TAG = AudioIdentifyManager.class.getSimpleName();
    public static final int MODE_SHOW = 0;
    public static final int MODE_ANSWER = 1;
    /**
     * The lowest score reported.
     */
    public static final int PASS_SCORE = 60;
    /**
     * How long one stretch of listening lasts.
     */
    static final long SEGMENT_MS = 1000;
    private static final int SAMPLE_RATE = 16000;

    private static volatile AudioIdentifyManager sInstance;

    private final Scheduler mScheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "audio-identify");
        thread.setDaemon(true);
        return thread;
    }));
    private volatile AudioIdentifyManagerListener mListener;
    /**
     * Bumped by every start and stop; a stretch of an older session is dropped.
     */
    private volatile int mSession;
    private Single<Boolean> mInitialize;
    private boolean mListening;
    private String mHeard;
    private AudioRecord mRecord;

    private AudioIdentifyManager() {
    }

    public static AudioIdentifyManager getInstance() {
        if (sInstance == null) {
            synchronized (AudioIdentifyManager.class) {
                if (sInstance == null) {
                    sInstance = new AudioIdentifyManager();
                }
            }
        }
        return sInstance;
    }

    public void setListener(AudioIdentifyManagerListener listener) {
        mListener = listener;
    }

    /**
     * Ends any running session and starts listening for the word.
     *
     * @param mode 0 the performer, 1 an answerer
     */
    public void startIdentify(int mode, String topic, long topicId) {
        final int session;
        synchronized (this) {
            session = ++mSession;
        }
        mScheduler.scheduleDirect(this::endListening);
        initialize()
                .observeOn(mScheduler)
                .subscribe(ok -> listen(session, mode, topic),
                        e -> Log.e(TAG, "speech engine not ready", e));
    }

    /**
     * Ends the running session; what it heard so far is dropped.
     */
    public void stopIdentify() {
        synchronized (this) {
            mSession++;
        }
        mScheduler.scheduleDirect(this::endListening);
    }

    /**
     * The engine is set up once; a failed set-up is tried again by the next session.
     */
    private synchronized Single<Boolean> initialize() {
        if (mInitialize == null) {
            mInitialize = DataCenter.getInstance().getAudioIdentifySDK().sdkInitialize()
                    .doOnError(e -> {
                        synchronized (AudioIdentifyManager.this) {
                            mInitialize = null;
                        }
                    })
                    .cache();
        }
        return mInitialize;
    }

    /**
     * Runs on mScheduler: one stretch of listening, scored when it ends.
     */
    private void listen(int session, int mode, String topic) {
        if (session != mSession) {
            return;
        }
        IAudioIdentifySDK sdk = DataCenter.getInstance().getAudioIdentifySDK();
        sdk.setListener(new IAudioIdentifySDK.Listener() {
            @Override
            public void onResult(String text) {
                mHeard = text;
            }

            @Override
            public int onNeedAudioData(byte[] buffer, int len) {
                return readAudio(buffer, len);
            }
        });
        mHeard = null;
        openRecord();
        if (sdk.start() != 0) {
            Log.e(TAG, "speech engine did not start");
            endListening();
            return;
        }
        mListening = true;
        mScheduler.scheduleDirect(() -> {
            if (session != mSession || !mListening) {
                return;
            }
            endListening();
            String heard = mHeard;
            int score = score(heard, topic);
            AudioIdentifyManagerListener listener = mListener;
            if (score >= PASS_SCORE && listener != null && session == mSession) {
                if (mode == MODE_SHOW) {
                    listener.onShowed(heard, score);
                } else {
                    listener.onAnswered(heard, score);
                }
            } else {
                listen(session, mode, topic);
            }
        }, SEGMENT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on mScheduler: the engine stops (handing over what it heard) and the microphone closes.
     */
    private void endListening() {
        if (mListening) {
            mListening = false;
            DataCenter.getInstance().getAudioIdentifySDK().stop();
        }
        if (mRecord != null) {
            try {
                mRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mRecord.release();
            mRecord = null;
        }
    }

    private void openRecord() {
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 3200);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            mRecord.startRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone not available", e);
            if (mRecord != null) {
                mRecord.release();
            }
            mRecord = null;
        }
    }

    private int readAudio(byte[] buffer, int len) {
        AudioRecord record = mRecord;
        if (record == null) {
            return -1;
        }
        try {
            return record.read(buffer, 0, len);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 0–100: the share of the word's characters found in the heard text (each heard character
     * counts once), 100 when the text holds the whole word; 0 for no text or no word. Spaces,
     * punctuation and letter case are ignored.
     */
    static int score(String heard, String topic) {
        if (heard == null || topic == null) {
            return 0;
        }
        String text = normalize(heard);
        String word = normalize(topic);
        if (word.isEmpty() || text.isEmpty()) {
            return 0;
        }
        if (text.contains(word)) {
            return 100;
        }
        StringBuilder left = new StringBuilder(text);
        int found = 0;
        for (int i = 0; i < word.length(); i++) {
            int at = left.indexOf(String.valueOf(word.charAt(i)));
            if (at >= 0) {
                left.deleteCharAt(at);
                found++;
            }
        }
        return found * 100 / word.length();
    }

    private static String normalize(String text) {
        return text.replaceAll("[\\s\\p{Punct}，。！？、]", "").toLowerCase();
    }

    public interface AudioIdentifyManagerListener {
        /**
         * The performer said the word (mode 0).
         */
        void onShowed(String text, int score);

        /**
         * An answerer said the word (mode 1).
         */
        void onAnswered(String text, int score);
    }
}
