package com.evdarex.datacenter.http.modules.business.voice.room.gift;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.gift.beans.GiftLotteryLogsBean;

import io.reactivex.Single;

/**
 * The lucky gifts of the rooms: their records.
 */
public final class Api {
    private static final String PATH = "business/voice/room/gift/";

    private Api() {
    }

    /**
     * A page of one list of lucky-gift records.
     *
     * @param key    which list of its type, 1-4
     * @param type   0 or 1
     * @param lastId the last record of the previous page, null for the first page
     */
    public static Single<GiftLotteryLogsBean> lotteryLogs(int key, int type, Long lastId, int size) {
        return HttpClient.getInstance().post(PATH + "lotteryLogs", GiftLotteryLogsBean.class,
                "key", key, "type", type, "lastId", lastId, "size", size);
    }
}
