/*
 * A recording file is run through the shared speech engine after it initializes, with the work
 * done on an io thread. The engine pulls the file's bytes through the listener until the file
 * ends. The last text it heard is then checked for the song name, with spaces, punctuation and
 * case stripped from both.
 */
package com.evdarex.datacenter.manager;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IAudioIdentifySDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Tells whether a sing-game recording is the song: the recording goes through the speech engine,
 * and the song matches when the heard text holds the song's name.
 */
public class SongIdentifyManager {
    private static volatile SongIdentifyManager sInstance;

    private SongIdentifyManager() {
    }

    public static SongIdentifyManager getInstance() {
        if (sInstance == null) {
            synchronized (SongIdentifyManager.class) {
                if (sInstance == null) {
                    sInstance = new SongIdentifyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param audioFilePath the recording; null or unreadable fails
     * @return true when the heard text holds the song's name
     */
    public Single<Boolean> identify(String audioFilePath, String songName) {
        final IAudioIdentifySDK sdk = DataCenter.getInstance().getAudioIdentifySDK();
        // The map step runs only after sdkInitialize succeeds; if it fails, the error ends the
        // Single without the file ever being opened.
        return sdk.sdkInitialize()
                .observeOn(Schedulers.io())
                .map(ok -> {
                    if (audioFilePath == null) {
                        throw new IOException("no recording");
                    }
                    // A one-element array lets the anonymous listener write the heard text; it
                    // stays null if the engine never reports a result, and then the check below
                    // gives false.
                    final String[] heard = new String[1];
                    // Counted down when the file is used up or a read fails, which lets the await
                    // below return.
                    final CountDownLatch audioDone = new CountDownLatch(1);
                    try (InputStream in = new FileInputStream(audioFilePath)) {
                        sdk.setListener(new IAudioIdentifySDK.Listener() {
                            @Override
                            public void onResult(String text) {
                                heard[0] = text;
                            }

                            @Override
                            public int onNeedAudioData(byte[] buffer, int len) {
                                try {
                                    int read = in.read(buffer, 0, len);
                                    // A negative read marks the end of the file and is passed on
                                    // to the engine as well.
                                    if (read < 0) {
                                        audioDone.countDown();
                                    }
                                    return read;
                                } catch (IOException e) {
                                    audioDone.countDown();
                                    return -1;
                                }
                            }
                        });
                        sdk.start();
                        // Blocks the io thread until the file has been read through, and only then
                        // stops the engine.
                        audioDone.await();
                        sdk.stop();
                    } finally {
                        // Cleared even when opening or reading throws, so the engine no longer
                        // holds a listener bound to the closed stream.
                        sdk.setListener(null);
                    }
                    // For example, "Now singing: Let It Be!" becomes "nowsingingletitbe" and "Let
                    // it be" becomes "letitbe", which it contains, so the result is true.
                    return heard[0] != null && songName != null && normalize(heard[0]).contains(normalize(songName));
                });
    }

    /**
     * Removes whitespace, ASCII punctuation and the listed full-width marks, then lower-cases, the
     * same way the guess-game scorer does.
     */
    private static String normalize(String text) {
        return text.replaceAll("[\\s\\p{Punct}，。！？、]", "").toLowerCase();
    }
}
