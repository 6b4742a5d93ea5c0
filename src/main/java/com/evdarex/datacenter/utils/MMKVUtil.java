/*
 * Gives access to one MMKV store with the id "data_center", a fixed set of key names for cached
 * data, and a per-user key built from the signed-in user's id.
 */
package com.evdarex.datacenter.utils;

import com.tencent.mmkv.MMKV;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.SelfRepository;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class MMKVUtil {
    /**
     * These strings are the stored key names, so renaming one leaves values saved under the old
     * name unreachable.
     */
    public static final String API_CONFIG = "data_center_api_config";
    public static final String CHARM_LEVEL_CONFIG = "data_center_charm_level_config";
    public static final String LEVEL_CONFIG = "data_center_level_config";
    public static final String PRIVILEGE_CONFIG = "data_center_privilege_config";
    public static final String SERVER_CONFIG = "data_center_server_config";
    public static final String SEARCH_HISTORY = "data_center_search_history";
    public static final String SELF_INFO = "data_center_self_info";
    public static final String TEEN_PASSWORD = "data_center_teen_password";
    public static final String VOICE_CONFIG = "data_center_voice_config_1";
    public static final String VOICE_ROOM_CONFIG = "data_center_voice_room_config";

    /**
     * Asks MMKV for the "data_center" instance on each call rather than keeping it in a field.
     */
    public static MMKV getMMKV() {
        return MMKV.mmkvWithID("data_center");
    }

    /**
     * 与用户相关的缓存key，格式为 data_center_ 加用户id。
     */
    public static Single<String> getCurrentUserKey() {
        // Takes self info from getSelfInfoPreferLocal and appends its user id, so user id 42 gives
        // the key "data_center_42". Any error from the repository passes through unchanged.
        return SelfRepository.getInstance()
                .getSelfInfoPreferLocal()
                .map(new Function<SelfInfo, String>() {
                    @Override
                    public String apply(SelfInfo selfInfo) throws Exception {
                        return "data_center_" + selfInfo.getUserId();
                    }
                });
    }
}
