/*
 * Fetches one user's gift wall by posting their id to the wall endpoint, decoded into WallBean and
 * returned as a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.gift;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.gift.beans.WallBean;

import io.reactivex.Single;

/**
 * The gifts users have received.
 */
public final class Api {
    private static final String PATH = "base/user/gift/";

    private Api() {
    }

    public static Single<WallBean> wall(long userId) {
        // The path becomes base/user/gift/wall.
        return HttpClient.getInstance().post(PATH + "wall", WallBean.class, "userId", userId);
    }
}
