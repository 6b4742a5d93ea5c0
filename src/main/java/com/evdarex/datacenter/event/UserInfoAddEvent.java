package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Carries a user just inserted into the local store.
 */
public final class UserInfoAddEvent extends BaseDataEvent<TUser> {
    public UserInfoAddEvent(TUser user) {
        super(user);
    }
}
