package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4037) when the room's mode or game changed.
 */
public class RoomModeChangedNotify extends BaseNotify<RoomModeChangedNotify.Data> {

    public static class Data {
        private int mode;
        private Integer game;

        /**
         * 0 normal, 1 game.
         */
        public int getMode() {
            return mode;
        }

        /**
         * 1 rob-sing, 2 draw and guess; null in a normal room.
         */
        public Integer getGame() {
            return game;
        }
    }
}
