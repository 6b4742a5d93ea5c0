/*
 * The token and user id returned by qqLogin or weChatLogin in the verify Api.
 */
package com.evdarex.datacenter.http.modules.base.verify.beans;

/**
 * A session the server opened.
 */
public class LoginBean {
    private String token;
    private long userId;

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }
}
