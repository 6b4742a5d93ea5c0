package com.evdarex.datacenter.http.modules.business.im.iminfo.beans;

/**
 * The user's IM account: id and signature.
 */
public class LoginInfoBean {
    private String chatId;
    private String password;

    public String getChatId() {
        return chatId;
    }

    public String getPassword() {
        return password;
    }
}
