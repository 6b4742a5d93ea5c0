/*
 * Posts a list of gift ids to the virtual mall's giftGoods endpoint and hands back the decoded
 * GiftGoodsBean as a Single; the class only holds static calls.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.GiftGoodsBean;

import java.util.List;

import io.reactivex.Single;

/**
 * The virtual mall: what gifts cost.
 */
public final class Api {
    /**
     * With the trailing slash, PATH + "giftGoods" gives "base/paywithdraw/virtualmall/giftGoods".
     */
    private static final String PATH = "base/paywithdraw/virtualmall/";

    private Api() {
    }

    public static Single<GiftGoodsBean> giftGoods(List<Long> giftIds) {
        return HttpClient.getInstance().post(PATH + "giftGoods", GiftGoodsBean.class, "giftIds", giftIds);
    }
}
