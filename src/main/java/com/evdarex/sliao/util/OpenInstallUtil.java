package com.evdarex.sliao.util;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

/**
 * What the install referral (OpenInstall) told about this install, kept after the first start.
 */
public final class OpenInstallUtil {
    private static final String KEY_DATA = "open_install_data";

    private static volatile OpenInstallUtil sInstance;

    private final Gson mGson = new Gson();

    private OpenInstallUtil() {
    }

    public static OpenInstallUtil getInstance() {
        if (sInstance == null) {
            synchronized (OpenInstallUtil.class) {
                if (sInstance == null) {
                    sInstance = new OpenInstallUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return null before the first start stored it
     */
    @Nullable
    public OpenInstallData getData() {
        return mGson.fromJson(SPUtils.getInstance().getString(KEY_DATA, null), OpenInstallData.class);
    }

    public void setData(OpenInstallData data) {
        SPUtils.getInstance().put(KEY_DATA, mGson.toJson(data));
    }

    public static class OpenInstallData {
        /** The channel the app was installed from. */
        private String channel;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
