package com.evdarex.datacenter.http.modules.business.voice.gift;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.BagBean;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.SendBean;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.ShopBean;

import java.util.List;

import io.reactivex.Single;

/**
 * The gift shop, the user's backpack, and sending gifts from either to other users.
 */
public final class Api {
    private static final String PATH = "business/voice/gift/";

    private Api() {
    }

    public static Single<ShopBean> shop() {
        return HttpClient.getInstance().post(PATH + "shop", ShopBean.class);
    }

    public static Single<BagBean> bag() {
        return HttpClient.getInstance().post(PATH + "bag", BagBean.class);
    }

    /**
     * Buys num of the gift for each user with coins.
     */
    public static Single<SendBean> sendShop(List<Long> toUserIds, long giftId, int num) {
        return HttpClient.getInstance().post(PATH + "sendShop", SendBean.class,
                "toUserIds", toUserIds, "giftId", giftId, "num", num);
    }

    /**
     * Gives num of the gift from the backpack to each user.
     */
    public static Single<SendBean> sendBag(List<Long> toUserIds, long giftId, int num) {
        return HttpClient.getInstance().post(PATH + "sendBag", SendBean.class,
                "toUserIds", toUserIds, "giftId", giftId, "num", num);
    }
}
