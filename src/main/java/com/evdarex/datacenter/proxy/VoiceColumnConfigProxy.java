/*
 * Holds the voice column config for the whole process. The single instance loads the last saved
 * value from MMKV when it is first built. setData replaces the value, writes it back under
 * KEY_DATA and posts a VoiceColumnConfigChangedEvent. getData reads the value, and both methods
 * are guarded by mDataLock.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.VoiceColumnConfigChangedEvent;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;
import com.evdarex.datacenter.utils.MMKVUtil;

public class VoiceColumnConfigProxy extends BaseProxy {
    private static final String KEY_DATA = "data_center_voice_column_config";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile VoiceColumnConfigProxy sInstance;

    private final Object mDataLock = new Object();
    private ConfigColumnBean mData;

    private VoiceColumnConfigProxy() {
        restore();
    }

    public static VoiceColumnConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (VoiceColumnConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new VoiceColumnConfigProxy();
                }
            }
        }
        return sInstance;
    }

    public void setData(ConfigColumnBean data) {
        synchronized (mDataLock) {
            // Compares by reference. The same object, or null over null, skips the save and the
            // event, while an equal but distinct bean still triggers both.
            if (mData == data) {
                return;
            }
            mData = data;
            save();
            getEventBus().post(new VoiceColumnConfigChangedEvent(mData));
        }
    }

    public ConfigColumnBean getData() {
        synchronized (mDataLock) {
            return mData;
        }
    }

    private void restore() {
        mData = MMKVUtil.getMMKV().decodeParcelable(KEY_DATA, ConfigColumnBean.class);
    }

    private void save() {
        MMKVUtil.getMMKV().encode(KEY_DATA, mData);
    }
}
