package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Carries a user whose stored row was just updated.
 */
public final class UserInfoUpdateEvent extends BaseDataEvent<TUser> {
    public UserInfoUpdateEvent(TUser user) {
        super(user);
    }
}
