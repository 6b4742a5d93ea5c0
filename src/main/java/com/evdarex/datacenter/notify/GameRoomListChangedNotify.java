/*
 * Holds a type 2008 push as Gson parses it; rooms stays null when the message has no rooms key, so
 * check before iterating.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.GameNoticesBean;

/**
 * Game rooms whose players changed (type 2008).
 */
public class GameRoomListChangedNotify extends BaseNotify<GameRoomListChangedNotify.Data> {

    public static class Data {
        private GameNoticesBean.RoomBean[] rooms;

        public GameNoticesBean.RoomBean[] getRooms() {
            return rooms;
        }
    }
}
