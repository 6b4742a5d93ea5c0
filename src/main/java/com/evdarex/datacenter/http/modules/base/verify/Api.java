/*
 * Two sign-in calls and a logout on base/verify/: qqLogin and weChatLogin each post the provider's
 * openId and accessToken and decode the session into LoginBean. logout posts no arguments and
 * returns an Optional through postOptional.
 */
package com.evdarex.datacenter.http.modules.base.verify;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.verify.beans.LoginBean;

import io.reactivex.Single;

/**
 * Opens a session with a third-party sign-in, and ends it.
 */
public final class Api {
    private static final String PATH = "base/verify/";

    private Api() {
    }

    public static Single<LoginBean> qqLogin(String openId, String accessToken) {
        return HttpClient.getInstance().post(PATH + "qqLogin", LoginBean.class, "openId", openId, "accessToken", accessToken);
    }

    /**
     * Same arguments as qqLogin; only the endpoint differs.
     */
    public static Single<LoginBean> weChatLogin(String openId, String accessToken) {
        return HttpClient.getInstance().post(PATH + "weChatLogin", LoginBean.class, "openId", openId, "accessToken", accessToken);
    }

    public static Single<Optional<Object>> logout() {
        return HttpClient.getInstance().postOptional(PATH + "logout", Object.class);
    }
}
