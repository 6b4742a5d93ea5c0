package com.evdarex.datacenter.http.modules.base.user.info.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * The profiles of the users asked for, in their order; users that don't exist are left out.
 */
public class InfosBean {
    private TUser[] users;

    public TUser[] getUsers() {
        return users;
    }
}
