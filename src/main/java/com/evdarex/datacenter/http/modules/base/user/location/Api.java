/*
 * Asks how far several users are: the id list is posted once to the distance endpoint and the
 * answer is decoded into DistanceBean inside a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.location;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.location.beans.DistanceBean;

import java.util.List;

import io.reactivex.Single;

/**
 * Where the users are.
 */
public final class Api {
    private static final String PATH = "base/user/location/";

    private Api() {
    }

    public static Single<DistanceBean> distance(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "distance", DistanceBean.class, "userIds", userIds);
    }
}
