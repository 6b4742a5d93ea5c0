/*
 * Lists the user's tasks and claims one task's reward. reward takes the id of a TaskInfoBean from
 * the list and returns this package's RewardBean inside an Optional.
 */
package com.evdarex.datacenter.http.modules.base.user.taskv2;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean;
import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.RewardBean;

import io.reactivex.Single;

/**
 * The user's daily, weekly and achievement tasks.
 */
public final class Api {
    private static final String PATH = "base/user/taskv2/";

    private Api() {
    }

    public static Single<ListBean> list() {
        return HttpClient.getInstance().post(PATH + "list", ListBean.class);
    }

    /**
     * Goes through postOptional, so callers unwrap the Optional first.
     */
    public static Single<Optional<RewardBean>> reward(long taskId) {
        return HttpClient.getInstance().postOptional(PATH + "reward", RewardBean.class, "taskId", taskId);
    }
}
