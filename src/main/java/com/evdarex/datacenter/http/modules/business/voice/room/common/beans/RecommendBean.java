/*
 * Holds the rooms from the common recommend call as a list, in the same VoiceRoomBaseInfo form
 * that userCurrentRoom returns.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;

import java.util.List;

/**
 * Other rooms to go to.
 */
public class RecommendBean {
    private List<VoiceRoomBaseInfo> rooms;

    public List<VoiceRoomBaseInfo> getRooms() {
        return rooms;
    }
}
