package com.evdarex.sliao.ui.party.bean;

import java.util.List;

/**
 * One room group of the room home: its place in the server's list and its rooms.
 */
public class HomeTypeBean {
    private int flag;
    private List<HomeRoomBean> rooms;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<HomeRoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<HomeRoomBean> rooms) {
        this.rooms = rooms;
    }
}
