/*
 * Turns a server ListV2Bean into GroupBeans, one per server group and in the server's order,
 * copying each group's id, name and rooms when constructed.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV2Bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rooms by group: the hot group (id -1), then one group per column.
 */
public class VoiceRoomListV2Bean {
    /**
     * Filled only by the constructor; getGroups returns this same list.
     */
    private final List<GroupBean> mGroups = new ArrayList<>();

    public VoiceRoomListV2Bean(ListV2Bean bean) {
        for (ListV2Bean.GroupBean group : bean.getGroups()) {
            mGroups.add(new GroupBean(group));
        }
    }

    public List<GroupBean> getGroups() {
        return mGroups;
    }

    public static class GroupBean {
        private final long mId;
        private final String mName;
        private final List<ListV2Bean.RoomBean> mRooms;

        GroupBean(ListV2Bean.GroupBean group) {
            mId = group.getId();
            mName = group.getName();
            // The rooms arrive as an array; copying them into a new ArrayList gives a resizable
            // list, so adding or removing rooms later leaves the server bean's array unchanged.
            mRooms = new ArrayList<>(Arrays.asList(group.getRooms()));
        }

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public List<ListV2Bean.RoomBean> getRooms() {
            return mRooms;
        }
    }
}
