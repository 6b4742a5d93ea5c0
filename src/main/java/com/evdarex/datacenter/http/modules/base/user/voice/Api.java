/*
 * Fetches voice introductions for several users in one request, posting the id list to the info
 * endpoint and decoding the answer into InfoBean inside a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.voice;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;

import java.util.List;

import io.reactivex.Single;

/**
 * The users' voice introductions.
 */
public final class Api {
    private static final String PATH = "base/user/voice/";

    private Api() {
    }

    public static Single<InfoBean> info(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class, "userIds", userIds);
    }
}
