/*
 * Fetches the logged-in user's IM account by posting to business/im/iminfo/loginInfo through the
 * shared HttpClient and mapping the reply to LoginInfoBean.
 */
package com.evdarex.datacenter.http.modules.business.im.iminfo;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.im.iminfo.beans.LoginInfoBean;

import io.reactivex.Single;

/**
 * The user's IM account.
 */
public final class Api {
    private static final String PATH = "business/im/iminfo/";

    private Api() {
    }

    public static Single<LoginInfoBean> loginInfo() {
        return HttpClient.getInstance().post(PATH + "loginInfo", LoginInfoBean.class);
    }
}
