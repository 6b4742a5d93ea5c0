package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import android.os.Parcel;

import com.evdarex.sliao.ui.home.bean.HomeRoomBean;

/**
 * The rooms by group, as the older room list gave them; only the group's rooms are read. A room
 * is the home lists' room cell, so the room grids bind it as it comes.
 */
public class ListBean {

    public static class GroupBean {

        public static class RoomBean extends HomeRoomBean {
            public RoomBean() {
            }

            protected RoomBean(Parcel in) {
                super(in);
            }

            public static final Creator<RoomBean> CREATOR = new Creator<RoomBean>() {
                @Override
                public RoomBean createFromParcel(Parcel in) {
                    return new RoomBean(in);
                }

                @Override
                public RoomBean[] newArray(int size) {
                    return new RoomBean[size];
                }
            };
        }
    }
}
