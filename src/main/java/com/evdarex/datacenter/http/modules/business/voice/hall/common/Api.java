/*
 * Wraps the voice hall's requests. Each static method posts to one endpoint under PATH through the
 * shared HttpClient instance and returns a Single of the bean the reply maps to. The calls are
 * independent, and none needs another to run first. The three user lists take the same gender
 * filter.
 */
package com.evdarex.datacenter.http.modules.business.voice.hall.common;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.SystemNoticesBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserActiveBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNearbyBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNewComerBean;

import io.reactivex.Single;

/**
 * The voice hall's settings.
 */
public final class Api {
    /**
     * Joined in front of each endpoint name; for example, config posts to
     * business/voice/hall/common/config.
     */
    private static final String PATH = "business/voice/hall/common/";

    private Api() {
    }

    /**
     * The reply includes the gift list. ConfigBean.getGiftById looks up one gift by id and gives
     * null for an unknown id.
     */
    public static Single<ConfigBean> config() {
        return HttpClient.getInstance().post(PATH + "config", ConfigBean.class);
    }

    /**
     * @param gender 0 women, 1 men, 2 everyone
     */
    public static Single<UserNearbyBean> userNearby(int gender) {
        return HttpClient.getInstance().post(PATH + "userNearby", UserNearbyBean.class, "gender", gender);
    }

    /**
     * Takes the same gender codes as userNearby: 0 for women, 1 for men, 2 for everyone.
     */
    public static Single<UserNewComerBean> userNewComer(int gender) {
        return HttpClient.getInstance().post(PATH + "userNewComer", UserNewComerBean.class, "gender", gender);
    }

    /**
     * Uses the same gender codes. The reply lists users by how recently they were active.
     */
    public static Single<UserActiveBean> userActive(int gender) {
        return HttpClient.getInstance().post(PATH + "userActive", UserActiveBean.class, "gender", gender);
    }

    /**
     * The system notices shown in turn.
     */
    public static Single<SystemNoticesBean> systemNotices() {
        return HttpClient.getInstance().post(PATH + "systemNotices", SystemNoticesBean.class);
    }
}
