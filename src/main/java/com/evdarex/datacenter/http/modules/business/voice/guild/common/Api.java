package com.evdarex.datacenter.http.modules.business.voice.guild.common;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.ApplyListBean;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.IdsBean;

import java.util.List;

import io.reactivex.Single;

/**
 * Families (guilds): who belongs where, and the requests to join.
 */
public final class Api {
    private static final String PATH = "business/voice/guild/common/";

    private Api() {
    }

    public static Single<IdsBean> userGuildId(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "userGuildId", IdsBean.class, "userIds", userIds);
    }

    /**
     * @param lastId the last request of the previous page, null for the first page
     */
    public static Single<ApplyListBean> applyList(long guildId, Long lastId, int size) {
        return HttpClient.getInstance().post(PATH + "applyList", ApplyListBean.class,
                "guildId", guildId, "lastId", lastId, "size", size);
    }

    /**
     * @param operate 0 agrees (the user joins), 2 deletes the request
     */
    public static Single<Optional<Object>> operateApply(long applyId, int operate) {
        return HttpClient.getInstance().postOptional(PATH + "operateApply", Object.class,
                "applyId", applyId, "operate", operate);
    }

    /**
     * Deletes every request to the family the logged-in user heads.
     */
    public static Single<Optional<Object>> clearApply() {
        return HttpClient.getInstance().postOptional(PATH + "clearApply", Object.class);
    }

    /**
     * The family's card, head and members.
     */
    public static Single<com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.DetailBean> detail(long guildId) {
        return HttpClient.getInstance().post(PATH + "detail",
                com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.DetailBean.class, "guildId", guildId);
    }

    /**
     * Asks to join the family; its head answers the request.
     */
    public static Single<Optional<Object>> apply(long guildId, String message) {
        return HttpClient.getInstance().postOptional(PATH + "apply", Object.class, "guildId", guildId, "message", message);
    }
}
