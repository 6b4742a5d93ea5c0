package com.evdarex.datacenter.http.modules.base.user.photo;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.photo.beans.ListBean;

import io.reactivex.Single;

/**
 * The users' photo walls.
 */
public final class Api {
    private static final String PATH = "base/user/photo/";

    private Api() {
    }

    public static Single<ListBean> list(long userId) {
        return HttpClient.getInstance().post(PATH + "list", ListBean.class, "userId", userId);
    }

    /**
     * Adds an uploaded file to the own wall.
     *
     * @param url the file's path on the file server
     */
    public static Single<ListBean.PhotoBean> upload(String url) {
        return HttpClient.getInstance().post(PATH + "upload", ListBean.PhotoBean.class, "url", url);
    }

    public static Single<Optional<Object>> delete(long photoId) {
        return HttpClient.getInstance().postOptional(PATH + "delete", Object.class, "photoId", photoId);
    }
}
