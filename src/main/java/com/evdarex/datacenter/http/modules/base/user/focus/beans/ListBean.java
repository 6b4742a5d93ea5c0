package com.evdarex.datacenter.http.modules.base.user.focus.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A page of fans or followed users, newest first.
 */
public class ListBean {
    private TUser[] users;

    public TUser[] getUsers() {
        return users;
    }
}
