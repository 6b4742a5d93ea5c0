/*
 * Holds the room returned by the common join calls: the room block, its owner, the mode, an
 * optional game and the caller's own part. Setters for mode, game and several room fields let
 * callers change this object in place instead of fetching it again. The nested types follow the
 * shape of the response.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;

/**
 * A room as the user in it sees it: the room, its owner, its mode (0 normal, 1 game) and game,
 * and the user's own part (role 0 owner, 1 manager, 2 member).
 */
public class DetailBean {
    private RoomBean room;
    private UserBaseBean owner;
    private int mode;
    /**
     * setMode and setGame are separate calls, so a mode change should also set or clear game;
     * otherwise a normal room would still report a game.
     */
    private GameBean game;
    private MyBean my;

    public RoomBean getRoom() {
        return room;
    }

    public UserBaseBean getOwner() {
        return owner;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Null in a normal room.
     */
    @Nullable
    public GameBean getGame() {
        return game;
    }

    public MyBean getMy() {
        return my;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setGame(GameBean game) {
        this.game = game;
    }

    /**
     * type: 0 personal, 1 party, 2 anchor; micUseType: 0 free, 1 in order.
     */
    public static class RoomBean {
        private long id;
        private String name;
        private String cover;
        private int type;
        private String notice;
        private String desc;
        /**
         * This is only a flag saying the room has a password; the password itself is never held
         * here.
         */
        private boolean hasPassword;
        /**
         * Unlike the other fields this one is boxed and may be null, so check for null before
         * comparing it with 0 or 1.
         */
        private Integer micUseType;
        /**
         * setOnlineNum lets the count shown for the room be updated without fetching the room
         * again.
         */
        private int onlineNum;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getDesc() {
            return desc;
        }

        public boolean getHasPassword() {
            return hasPassword;
        }

        public Integer getMicUseType() {
            return micUseType;
        }

        public int getOnlineNum() {
            return onlineNum;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setMicUseType(Integer micUseType) {
            this.micUseType = micUseType;
        }

        public void setHasPassword(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        public void setOnlineNum(int onlineNum) {
            this.onlineNum = onlineNum;
        }
    }

    /**
     * id: 1 rob-sing, 2 draw and guess.
     */
    public static class GameBean {
        private int id;

        /**
         * The no-argument constructor leaves id at 0, which is neither game; the int constructor
         * builds one directly, so new GameBean(2) means draw and guess.
         */
        public GameBean() {
        }

        public GameBean(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class MyBean {
        private int role;
        private boolean isBlack;

        public int getRole() {
            return role;
        }

        public boolean getIsBlack() {
            return isBlack;
        }
    }
}
