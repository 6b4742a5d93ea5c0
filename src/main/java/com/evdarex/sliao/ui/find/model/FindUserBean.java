package com.evdarex.sliao.ui.find.model;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;

/**
 * A row of the find lists: the user, whether the logged-in user follows them, how far away they
 * are (metres) and the room they are in (null: none).
 */
public class FindUserBean {
    private UserBaseBean user;
    private boolean fcous;
    private double distance;
    @Nullable
    private Long roomId;

    public UserBaseBean getUser() {
        return user;
    }

    public void setUser(UserBaseBean user) {
        this.user = user;
    }

    public void setFcous(boolean fcous) {
        this.fcous = fcous;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Nullable
    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
