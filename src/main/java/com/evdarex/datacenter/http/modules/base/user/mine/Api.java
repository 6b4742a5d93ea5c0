package com.evdarex.datacenter.http.modules.base.user.mine;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;

import io.reactivex.Single;

/**
 * The logged-in user's own data.
 */
public final class Api {
    private static final String PATH = "base/user/mine/";

    private Api() {
    }

    public static Single<UserInfoBean> info() {
        return HttpClient.getInstance().post(PATH + "info", UserInfoBean.class);
    }
}
