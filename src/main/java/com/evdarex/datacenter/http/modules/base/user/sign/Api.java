package com.evdarex.datacenter.http.modules.base.user.sign;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.sign.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.sign.beans.SignBean;

import io.reactivex.Single;

/**
 * The daily sign-in: seven days of rewards in a row; a missed day starts the row again.
 */
public final class Api {
    private static final String PATH = "base/user/sign/";

    private Api() {
    }

    public static Single<InfoBean> info() {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class);
    }

    /**
     * Signs in for today and gives today's reward.
     */
    public static Single<SignBean> sign() {
        return HttpClient.getInstance().post(PATH + "sign", SignBean.class);
    }
}
