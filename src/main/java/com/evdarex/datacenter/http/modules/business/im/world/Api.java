package com.evdarex.datacenter.http.modules.business.im.world;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.im.world.beans.InfoBean;

import io.reactivex.Single;

/**
 * The small world's chat: an IM group every user may join.
 */
public final class Api {
    private static final String PATH = "business/im/world/";

    private Api() {
    }

    public static Single<InfoBean> info() {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class);
    }
}
