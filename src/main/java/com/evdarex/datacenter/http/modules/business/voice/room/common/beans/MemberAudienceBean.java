package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * The users in a room who are not on a seat, in the order they came in.
 */
public class MemberAudienceBean {
    private List<TUser> users;

    public List<TUser> getUsers() {
        return users;
    }
}
