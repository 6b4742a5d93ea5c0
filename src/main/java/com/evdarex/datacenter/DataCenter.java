/*
 * Holds the data layer's process-wide setup in a lazily created singleton: init stores the config,
 * modules and SDKs the app passes in, while a static list of EventBus subscriber indexes feeds
 * every bus that newEventBus builds. init fills the fields first and only then asks the common
 * repository to refresh server time and the verify repository to restore a stored session. The
 * channel code is kept here and is also sent as the "channel" header on the shared HTTP client. An
 * index counts for a bus only if it was added before newEventBus builds that bus.
 */
package com.evdarex.datacenter;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.proxy.beans.LocalConfig;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Entry point of the data layer: the app hands in its config and SDKs once at start.
 */
public final class DataCenter {
    /**
     * Static and copy-on-write, so addIndex may run from any thread while newEventBus iterates.
     */
    private static final List<SubscriberInfoIndex> sIndexes = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the unlocked check in getInstance sees a fully constructed instance.
     */
    private static volatile DataCenter sInstance;

    private LocalConfig mLocalConfig;
    /**
     * An empty immutable list until init, so getModules does not return null before init.
     */
    private List<BaseModule> mModules = Collections.emptyList();
    private IVoiceSDK mVoiceSDK;
    private IAudioIdentifySDK mAudioIdentifySDK;
    private DefaultToneBean mDefaultTone;
    private AppInfo mAppInfo;
    /**
     * Stays null until setChannelCode or init; init reads it so that a code set earlier is kept.
     */
    private String mChannelCode;

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        if (sInstance == null) {
            synchronized (DataCenter.class) {
                if (sInstance == null) {
                    sInstance = new DataCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * A bus for a repository or proxy, with the subscriber indexes added so far; subscribers the
     * indexes don't name are found by reflection.
     */
    public static EventBus newEventBus() {
        EventBusBuilder builder = EventBus.builder();
        // Copies the indexes present now; an index added later reaches only buses built after it.
        for (SubscriberInfoIndex index : sIndexes) {
            builder.addIndex(index);
        }
        return builder.build();
    }

    /**
     * Takes the app's config and SDKs, then brings back a stored session.
     */
    public void init(LocalConfig localConfig,
                     List<BaseModule> modules,
                     IVoiceSDK voiceSDK,
                     IIMSDK imSDK,
                     IAudioIdentifySDK audioIdentifySDK,
                     DefaultToneBean defaultTone,
                     AppInfo appInfo) {
        mLocalConfig = localConfig;
        // A copy, so later changes to the caller's list leave the modules unchanged.
        mModules = new ArrayList<>(modules);
        mVoiceSDK = voiceSDK;
        mAudioIdentifySDK = audioIdentifySDK;
        mDefaultTone = defaultTone;
        mAppInfo = appInfo;
        // For example, setChannelCode("a") before init with a config code of "b" keeps "a".
        if (mChannelCode == null) {
            setChannelCode(localConfig.getChannelCode());
        }
        CommonRepository.getInstance().refreshServerTime();
        VerifyRepository.getInstance().restoreSession();
    }

    public void addIndex(SubscriberInfoIndex index) {
        sIndexes.add(index);
    }

    public void addHttpHeader(String name, @Nullable String value) {
        HttpClient.getInstance().setHeader(name, value);
    }

    /**
     * Each call also hands the code to HttpClient under the "channel" header.
     */
    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
        addHttpHeader("channel", channelCode);
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public LocalConfig getLocalConfig() {
        return mLocalConfig;
    }

    public List<BaseModule> getModules() {
        return mModules;
    }

    @Nullable
    public IVoiceSDK getVoiceSDK() {
        return mVoiceSDK;
    }

    @Nullable
    public IAudioIdentifySDK getAudioIdentifySDK() {
        return mAudioIdentifySDK;
    }

    public DefaultToneBean getDefaultTone() {
        return mDefaultTone;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * The tone played when a user enters a room, used until the user picks one.
     */
    public static class DefaultToneBean {
        private String name;
        private String path;
        private int duration;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
