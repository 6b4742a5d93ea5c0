/*
 * Parcelable holder for a voice room to share: its id, name and cover. The fields are filled
 * through setters after the no-argument constructor and are written to and read from a parcel in a
 * fixed order.
 */
package com.evdarex.sliao.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voice room to share with friends.
 */
public class ShareRoomBean implements Parcelable {
    private long roomId;
    private String roomName;
    private String cover;

    /**
     * The fields start as 0 and null until the setters run.
     */
    public ShareRoomBean() {
    }

    protected ShareRoomBean(Parcel in) {
        // The field order here must match writeToParcel exactly.
        roomId = in.readLong();
        roomName = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null name or cover is written as a null string and read back as null.
        dest.writeLong(roomId);
        dest.writeString(roomName);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareRoomBean> CREATOR = new Creator<ShareRoomBean>() {
        @Override
        public ShareRoomBean createFromParcel(Parcel in) {
            return new ShareRoomBean(in);
        }

        @Override
        public ShareRoomBean[] newArray(int size) {
            return new ShareRoomBean[size];
        }
    };

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
