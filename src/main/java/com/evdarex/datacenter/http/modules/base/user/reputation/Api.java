/*
 * Four calls on the reputation endpoints: config gives the level table, info the user's level and
 * exp, withdraw claims one level's red packet and withdrawLog pages through past claims. withdraw
 * goes through postOptional, so its Single carries an Optional rather than a bare WithdrawBean.
 */
package com.evdarex.datacenter.http.modules.base.user.reputation;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.WithdrawBean;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.WithdrawLogBean;

import io.reactivex.Single;

/**
 * The user's reputation: levels reached through tasks, each worth a red packet to withdraw.
 */
public final class Api {
    private static final String PATH = "base/user/reputation/";

    private Api() {
    }

    public static Single<ConfigBean> config() {
        return HttpClient.getInstance().post(PATH + "config", ConfigBean.class);
    }

    public static Single<InfoBean> info() {
        return HttpClient.getInstance().post(PATH + "info", InfoBean.class);
    }

    public static Single<Optional<WithdrawBean>> withdraw(int level) {
        return HttpClient.getInstance().postOptional(PATH + "withdraw", WithdrawBean.class, "level", level);
    }

    /**
     * @param maxId only records older than this one; null for the newest
     */
    public static Single<WithdrawLogBean> withdrawLog(int pageSize, Long maxId) {
        // Logs come newest first, so the next page takes the last log's id as maxId; if a page
        // ends with id 40, the next call passes 40.
        return HttpClient.getInstance().post(PATH + "withdrawLog", WithdrawLogBean.class, "pageSize", pageSize, "maxId", maxId);
    }
}
