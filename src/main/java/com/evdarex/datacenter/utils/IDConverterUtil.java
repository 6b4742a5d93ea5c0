package com.evdarex.datacenter.utils;

import androidx.annotation.Nullable;

/**
 * Between a user's server id and his IM id: the server gives every user the IM account
 * "im_" + his user id (10001 is "im_10001").
 */
public final class IDConverterUtil {
    private static final String IM_ID_PREFIX = "im_";

    private IDConverterUtil() {
    }

    public static String getIMIdByServerId(long serverId) {
        return IM_ID_PREFIX + serverId;
    }

    /**
     * The user id in an IM id, or null when the id is not a user's ("@TGS#..", a group, null).
     */
    @Nullable
    public static Long getUserIdByIMId(@Nullable String imId) {
        if (imId == null || !imId.startsWith(IM_ID_PREFIX)) {
            return null;
        }
        try {
            return Long.parseLong(imId.substring(IM_ID_PREFIX.length()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The user id in an IM id, or 0 when the id is not a user's.
     */
    public static long getServerIdByIMId(@Nullable String imId) {
        Long userId = getUserIdByIMId(imId);
        return userId == null ? 0 : userId;
    }
}
