package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * A page of the users in a room.
 */
public class UserOnlineListBean {
    private List<TUser> users;
    private int total;

    public List<TUser> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }
}
