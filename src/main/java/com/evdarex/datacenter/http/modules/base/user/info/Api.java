/*
 * Looks up several users' profiles at once: the whole id list goes to the infos endpoint in one
 * request and comes back as an InfosBean.
 */
package com.evdarex.datacenter.http.modules.base.user.info;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.info.beans.InfosBean;

import java.util.List;

import io.reactivex.Single;

/**
 * Other users' profiles.
 */
public final class Api {
    private static final String PATH = "base/user/info/";

    private Api() {
    }

    public static Single<InfosBean> infos(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "infos", InfosBean.class, "userIds", userIds);
    }
}
