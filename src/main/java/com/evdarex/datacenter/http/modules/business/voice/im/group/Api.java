/*
 * Wraps the club's IM group endpoints as RxJava Singles, each one a single post through the shared
 * HttpClient instance, with the endpoint name added to a common path and the arguments given as
 * alternating key and value pairs. Only detail decodes a body, into GroupDetailBean. The other
 * calls go through postOptional with Object as the type, so callers get an Optional and use it
 * only to learn that the call finished. The class holds no state, and no call depends on another
 * being made first.
 */
package com.evdarex.datacenter.http.modules.business.voice.im.group;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;

import java.util.List;

import io.reactivex.Single;

/**
 * A club as an IM group: detail, members, managers, changes, dismiss and exit.
 */
public final class Api {
    /**
     * Every endpoint name is added to this prefix; for example detail posts to
     * "business/voice/im/group/detail".
     */
    private static final String PATH = "business/voice/im/group/";

    /**
     * The private constructor means the class cannot be instantiated, so it is used only through
     * its static calls.
     */
    private Api() {
    }

    public static Single<GroupDetailBean> detail(long groupId) {
        return HttpClient.getInstance().post(PATH + "detail", GroupDetailBean.class, "groupId", groupId);
    }

    /**
     * The operate code and the whole userIds list are each sent under a single key; nothing here
     * gives operate a meaning.
     */
    public static Single<Optional<Object>> setManagers(long groupId, int operate, List<Long> userIds) {
        return HttpClient.getInstance().postOptional(PATH + "setManagers", Object.class, "groupId", groupId,
                "operate", operate, "userIds", userIds);
    }

    public static Single<Optional<Object>> deleteMembers(long groupId, List<Long> userIds) {
        return HttpClient.getInstance().postOptional(PATH + "deleteMembers", Object.class, "groupId", groupId,
                "userIds", userIds);
    }

    public static Single<Optional<Object>> dismiss(long groupId) {
        return HttpClient.getInstance().postOptional(PATH + "dismiss", Object.class, "groupId", groupId);
    }

    public static Single<Optional<Object>> exit(long groupId) {
        return HttpClient.getInstance().postOptional(PATH + "exit", Object.class, "groupId", groupId);
    }

    /**
     * Because privateMode is a Boolean, a caller can pass null; null, like every other argument,
     * goes to HttpClient unchanged.
     */
    public static Single<Optional<Object>> modify(long groupId, String name, String portrait, Boolean privateMode,
                                                  String desc) {
        return HttpClient.getInstance().postOptional(PATH + "modify", Object.class, "groupId", groupId, "name", name,
                "portrait", portrait, "privateMode", privateMode, "desc", desc);
    }
}
