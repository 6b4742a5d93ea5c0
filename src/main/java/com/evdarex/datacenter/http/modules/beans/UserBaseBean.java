package com.evdarex.datacenter.http.modules.beans;

import java.io.Serializable;

/**
 * A user as lists and ranks show one: id, name, portrait and gender (0 female, 1 male, 2 unset).
 */
public class UserBaseBean implements Serializable {
    private long userId;
    private String nickName;
    private String portrait;
    private int gender;

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }
}
