package com.evdarex.datacenter.http.modules.base.user.mine;

import com.evdarex.datacenter.base.Optional;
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

    /**
     * Changes the profile fields given; null ones stay as they are.
     */
    public static Single<Optional<Object>> modify(String nickName, Integer gender, String sign, String region,
                                                  Long birthday, String job, Integer star) {
        return HttpClient.getInstance().postOptional(PATH + "modify", Object.class, "nickName", nickName,
                "gender", gender, "sign", sign, "region", region, "birthday", birthday, "job", job, "star", star);
    }

    /**
     * @param portrait the uploaded file's path on the file server
     */
    public static Single<Optional<Object>> modifyPortrait(String portrait) {
        return HttpClient.getInstance().postOptional(PATH + "modifyPortrait", Object.class, "portrait", portrait);
    }

    /**
     * Binds a third-party account to the user's.
     *
     * @param type 0 WeChat
     */
    public static Single<Optional<Object>> bindTripartite(int type, String unionId, String openId) {
        return HttpClient.getInstance().postOptional(PATH + "bindTripartite", Object.class, "type", type,
                "unionId", unionId, "openId", openId);
    }
}
