/*
 * Asks the server for the balance of one coin id through coinNum and returns the decoded
 * CoinNumBean as a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.account;

import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;

import io.reactivex.Single;

/**
 * The user's coin balances.
 */
public final class Api {
    private static final String PATH = "base/user/account/";

    private Api() {
    }

    public static Single<CoinNumBean> coinNum(int coinId) {
        // The id goes out as the name-value pair "coinId", coinId.
        return HttpClient.getInstance().post(PATH + "coinNum", CoinNumBean.class, "coinId", coinId);
    }
}
