/*
 * A room item that is carried between screens as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR rebuilds single items and
 * arrays from that. The two booleans travel as bytes, and owner and game travel as Serializable
 * objects. The id has two getter names, getId and getRoomId, and setRoomId is its one setter.
 */
package com.evdarex.sliao.ui.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.GameNoticesBean;

/**
 * A room cell of the home lists: cover, name, topic, hot and PK badge for the room grids; owner,
 * game and highlight for the game-room rows of the talk page.
 */
public class HomeRoomBean implements Parcelable {
    private long id;
    private String name;
    private String cover;
    private String topic;
    private long hot;
    private boolean pk;
    private boolean highlight;
    private GameNoticesBean.OwnerBean owner;
    private GameNoticesBean.GameBean game;

    public HomeRoomBean() {
    }

    /**
     * This must read with the same order and types as writeToParcel; moving or adding a field on
     * one side only shifts every later read. Any byte other than 0 reads as true.
     */
    protected HomeRoomBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        cover = in.readString();
        topic = in.readString();
        hot = in.readLong();
        pk = in.readByte() != 0;
        highlight = in.readByte() != 0;
        // Casts back whatever readSerializable returns; an owner or game written as null reads
        // back as null.
        owner = (GameNoticesBean.OwnerBean) in.readSerializable();
        game = (GameNoticesBean.GameBean) in.readSerializable();
    }

    /**
     * Parcelable requires this static field: the platform uses it to build items from a Parcel.
     */
    public static final Creator<HomeRoomBean> CREATOR = new Creator<HomeRoomBean>() {
        @Override
        public HomeRoomBean createFromParcel(Parcel in) {
            return new HomeRoomBean(in);
        }

        @Override
        public HomeRoomBean[] newArray(int size) {
            return new HomeRoomBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(topic);
        dest.writeLong(hot);
        // A boolean is sent as one byte, 1 for true and 0 for false, and the constructor reads it
        // back with readByte() != 0.
        dest.writeByte((byte) (pk ? 1 : 0));
        dest.writeByte((byte) (highlight ? 1 : 0));
        dest.writeSerializable(owner);
        dest.writeSerializable(game);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptor is in the flattened data.
        return 0;
    }

    public long getId() {
        return id;
    }

    /**
     * The room's id, as the game-room rows name it (the same as getId).
     */
    public long getRoomId() {
        return id;
    }

    /**
     * The only setter of id; there is no setId.
     */
    public void setRoomId(long roomId) {
        this.id = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getHot() {
        return hot;
    }

    public void setHot(long hot) {
        this.hot = hot;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public GameNoticesBean.OwnerBean getOwner() {
        return owner;
    }

    public void setOwner(GameNoticesBean.OwnerBean owner) {
        this.owner = owner;
    }

    public GameNoticesBean.GameBean getGame() {
        return game;
    }

    public void setGame(GameNoticesBean.GameBean game) {
        this.game = game;
    }
}
