package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;
import com.evdarex.datacenter.proxy.VoiceColumnConfigProxy;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

import io.reactivex.Single;

/**
 * The voice hall: its settings (gifts) and the room columns, kept from the last fetch.
 */
public class VoiceRepository extends BaseRepository {
    private static volatile VoiceRepository sInstance;

    private final Gson mGson = new Gson();

    private VoiceRepository() {
    }

    public static VoiceRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRepository();
                }
            }
        }
        return sInstance;
    }

    @Nullable
    public ConfigBean getConfigFromLocal() {
        return mGson.fromJson(MMKVUtil.getMMKV().decodeString(MMKVUtil.VOICE_CONFIG), ConfigBean.class);
    }

    public Single<ConfigBean> getConfigFromServer() {
        return Api.config()
                .doOnSuccess(config -> MMKVUtil.getMMKV().encode(MMKVUtil.VOICE_CONFIG, mGson.toJson(config)));
    }

    public Single<ConfigBean> getConfigPreferLocal() {
        ConfigBean config = getConfigFromLocal();
        return config != null ? Single.just(config) : getConfigFromServer();
    }

    @Nullable
    public ConfigColumnBean getRoomConfigFromLocal() {
        return VoiceColumnConfigProxy.getInstance().getData();
    }

    public Single<ConfigColumnBean> getRoomConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.configColumn()
                .doOnSuccess(config -> VoiceColumnConfigProxy.getInstance().setData(config));
    }

    public Single<ConfigColumnBean> getRoomConfigPreferLocal() {
        ConfigColumnBean config = getRoomConfigFromLocal();
        return config != null ? Single.just(config) : getRoomConfigFromServer();
    }
}
