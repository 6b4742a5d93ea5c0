/*
 * Same three calls as the charm-level Api but on base/user/level/: info and detail send no
 * arguments, and rankList sends a ranking period. Each decodes into this package's own InfoBean,
 * DetailBean or RankListBean inside a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.level;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.level.beans.DetailBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;

import io.reactivex.Single;

/**
 * The logged-in user's wealth level.
 */
public final class Api {
    private static final String PATH = "base/user/level/";

    /**
     * Private: the class only holds static calls.
     */
    private Api() {
    }

    public static Single<InfoBean> info() {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class);
    }

    public static Single<DetailBean> detail() {
        return HttpClient.getInstance().post(PATH + "detail", DetailBean.class);
    }

    /**
     * @param rankPos 0 today, 1 this week, 2 this month, 3 yesterday
     */
    public static Single<RankListBean> rankList(int rankPos) {
        return HttpClient.getInstance().post(PATH + "rankList", RankListBean.class, "rankPos", rankPos);
    }
}
