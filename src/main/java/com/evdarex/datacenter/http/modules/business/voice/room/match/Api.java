package com.evdarex.datacenter.http.modules.business.voice.room.match;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;

import io.reactivex.Single;

/**
 * Voice matching: two users put together for a chat.
 */
public final class Api {
    private static final String PATH = "business/voice/room/match/";

    private Api() {
    }

    /**
     * @param lastId the last log of the previous page, null for the first page
     */
    public static Single<LogsBean> chatLogs(Long lastId, int size) {
        return HttpClient.getInstance().post(PATH + "chatLogs", LogsBean.class, "lastId", lastId, "size", size);
    }
}
