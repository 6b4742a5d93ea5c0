package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import java.io.Serializable;

/**
 * The game rooms looking for players, most recently changed first.
 */
public class GameNoticesBean {
    private RoomBean[] rooms;

    public RoomBean[] getRooms() {
        return rooms;
    }

    public static class RoomBean {
        private long roomId;
        private String name;
        private String topic;
        private String cover;
        private OwnerBean owner;
        private GameBean game;

        public long getRoomId() {
            return roomId;
        }

        public String getName() {
            return name;
        }

        public String getTopic() {
            return topic;
        }

        public String getCover() {
            return cover;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        public GameBean getGame() {
            return game;
        }
    }

    /**
     * The room's owner: the name to show and the gender (0 female, 1 male, 2 unset).
     */
    public static class OwnerBean implements Serializable {
        private String showName;
        private int gender;

        public String getShowName() {
            return showName;
        }

        public int getGender() {
            return gender;
        }
    }

    /**
     * The room's game: id 1 rob-sing, 2 draw and guess; players seated of seats.
     */
    public static class GameBean implements Serializable {
        private int id;
        private int players;
        private int seats;

        public int getId() {
            return id;
        }

        public int getPlayers() {
            return players;
        }

        public int getSeats() {
            return seats;
        }
    }
}
