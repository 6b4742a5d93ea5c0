/*
 * Pairs a user with an integer role for a voice-room user search result, as a mutable bean with no
 * validation of either field.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class VoiceRoomSearchUserBean {
    private TUser user;
    private int role;

    public void setUser(TUser user) {
        this.user = user;
    }

    public TUser getUser() {
        return user;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
