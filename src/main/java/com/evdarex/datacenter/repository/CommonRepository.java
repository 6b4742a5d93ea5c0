package com.evdarex.datacenter.repository;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.base.common.Api;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.http.modules.beans.serverconfig.AndroidBean;
import com.evdarex.datacenter.http.modules.beans.serverconfig.ServerConfigBean;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

import io.reactivex.Single;

/**
 * The server's address and settings, the newest app version, and the server's clock.
 */
public class CommonRepository extends BaseRepository {
    private static final String TAG = CommonRepository.class.getSimpleName();

    private static volatile CommonRepository sInstance;

    private final Gson mGson = new Gson();
    /** Server time minus local time, in ms. */
    private volatile long mServerTimeOffset;

    private CommonRepository() {
    }

    public static CommonRepository getInstance() {
        if (sInstance == null) {
            synchronized (CommonRepository.class) {
                if (sInstance == null) {
                    sInstance = new CommonRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The last server config fetched, else the one the app ships.
     */
    public ServerConfigBean getServerConfigFromLocal() {
        ServerConfigBean stored = mGson.fromJson(MMKVUtil.getMMKV().decodeString(MMKVUtil.SERVER_CONFIG), ServerConfigBean.class);
        return stored != null ? stored : DataCenter.getInstance().getLocalConfig().getServerConfig();
    }

    public Single<ServerConfigBean> refreshServerConfig() {
        return HttpClient.getInstance().<ServerConfigBean>getJson(DataCenter.getInstance().getLocalConfig().getServerConfigUrl(), ServerConfigBean.class)
                .doOnSuccess(config -> MMKVUtil.getMMKV().encode(MMKVUtil.SERVER_CONFIG, mGson.toJson(config)));
    }

    /**
     * The newest version, when it is newer than this app.
     */
    public Single<Optional<AndroidBean>> checkVersion() {
        return refreshServerConfig().map(config -> {
            AndroidBean android = config.getAndroid();
            return android != null && android.getVersionCode() > AppUtils.getAppVersionCode() ?
                    Optional.ofNullable(android) :
                    Optional.<AndroidBean>empty();
        });
    }

    @Nullable
    public ConfigBean getApiConfigFromLocal() {
        return mGson.fromJson(MMKVUtil.getMMKV().decodeString(MMKVUtil.API_CONFIG), ConfigBean.class);
    }

    public Single<ConfigBean> refreshApiConfig() {
        return Api.config()
                .doOnSuccess(config -> MMKVUtil.getMMKV().encode(MMKVUtil.API_CONFIG, mGson.toJson(config)));
    }

    /**
     * The server's clock, in ms: the local clock moved by the offset last measured.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + mServerTimeOffset;
    }

    /**
     * Measures the offset to the server's clock, taking the answer as sent halfway through the
     * round trip. A failure keeps the offset.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void refreshServerTime() {
        final long sent = SystemClock.elapsedRealtime();
        Api.time().subscribe(time -> {
            long halfTrip = (SystemClock.elapsedRealtime() - sent) / 2;
            mServerTimeOffset = time.getTime() + halfTrip - System.currentTimeMillis();
        }, throwable -> Log.w(TAG, "refreshServerTime", throwable));
    }

    /**
     * @param position 0 the room home, 1 the world page
     */
    public Single<com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean> getBanners(int position) {
        return Api.banners(position);
    }
}
