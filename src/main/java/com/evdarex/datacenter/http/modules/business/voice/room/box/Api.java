package com.evdarex.datacenter.http.modules.business.voice.room.box;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.GiftListBean;

import io.reactivex.Single;

/**
 * Treasure boxes: a user packs ten of a gift into a box in the room.
 */
public final class Api {
    private static final String PATH = "business/voice/room/box/";

    private Api() {
    }

    public static Single<GiftListBean> giftList() {
        return HttpClient.getInstance().post(PATH + "giftList", GiftListBean.class);
    }

    /**
     * Packs a box of the gift in the room; it costs ten times the gift's price in the box.
     */
    public static Single<Optional<Object>> create(long roomId, long giftId) {
        return HttpClient.getInstance().postOptional(PATH + "create", Object.class, "roomId", roomId, "giftId", giftId);
    }
}
