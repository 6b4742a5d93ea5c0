package com.evdarex.datacenter.repository.beans;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;

/**
 * The room the user is in, as last answered by the server.
 */
public class VoiceRoomDetailBean {
    private final DetailBean mDetail;

    public VoiceRoomDetailBean(DetailBean detail) {
        mDetail = detail;
    }

    /**
     * The server's answer, which the room's pushes keep up to date.
     */
    public DetailBean getDetail() {
        return mDetail;
    }

    public DetailBean.RoomBean getRoom() {
        return mDetail.getRoom();
    }

    public UserBaseBean getOwner() {
        return mDetail.getOwner();
    }

    /**
     * 0 normal, 1 game.
     */
    public int getMode() {
        return mDetail.getMode();
    }

    /**
     * Null in a normal room.
     */
    @Nullable
    public DetailBean.GameBean getGame() {
        return mDetail.getGame();
    }

    public DetailBean.MyBean getMy() {
        return mDetail.getMy();
    }
}
