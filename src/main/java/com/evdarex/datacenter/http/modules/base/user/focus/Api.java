package com.evdarex.datacenter.http.modules.base.user.focus;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.ListBean;

import java.util.List;

import io.reactivex.Single;

/**
 * Following users: the counts, the lists, following and unfollowing.
 */
public final class Api {
    private static final String PATH = "base/user/focus/";

    private Api() {
    }

    public static Single<InfoBean> info(long userId) {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class, "userId", userId);
    }

    /**
     * @param type 0 follows the user, 1 unfollows
     */
    public static Single<Optional<Object>> focus(long userId, int type) {
        return HttpClient.getInstance().postOptional(PATH + "focus", Object.class, "userId", userId, "type", type);
    }

    public static Single<IsFocusBean> isFocus(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "isFocus", IsFocusBean.class, "userIds", userIds);
    }

    /**
     * @param lastUserId the last user of the previous page, null for the first page
     */
    public static Single<ListBean> fansList(long userId, Long lastUserId, int size) {
        return HttpClient.getInstance().post(PATH + "fansList", ListBean.class,
                "userId", userId, "lastUserId", lastUserId, "size", size);
    }

    /**
     * @param lastUserId the last user of the previous page, null for the first page
     */
    public static Single<ListBean> focusList(long userId, Long lastUserId, int size) {
        return HttpClient.getInstance().post(PATH + "focusList", ListBean.class,
                "userId", userId, "lastUserId", lastUserId, "size", size);
    }
}
