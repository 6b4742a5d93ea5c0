/*
 * A Parcelable pair of seat number and user, so that a list of seated receivers can be carried in
 * a Bundle.
 */
package com.evdarex.sliao.ui.widget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A seated user the gift dialog offers as a receiver: the seat number (0 the host) and the user.
 */
public class SendGiftSeatBean implements Parcelable {
    private int seatNo;
    private TUser user;

    public SendGiftSeatBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: seat number, then user. Changing one order
     * without the other garbles the data that is read back.
     */
    protected SendGiftSeatBean(Parcel in) {
        seatNo = in.readInt();
        // TUser's class loader lets the nested parcelable be rebuilt; a user written as null reads
        // back as null.
        user = in.readParcelable(TUser.class.getClassLoader());
    }

    public static final Creator<SendGiftSeatBean> CREATOR = new Creator<SendGiftSeatBean>() {
        @Override
        public SendGiftSeatBean createFromParcel(Parcel in) {
            return new SendGiftSeatBean(in);
        }

        @Override
        public SendGiftSeatBean[] newArray(int size) {
            return new SendGiftSeatBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seatNo);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags.
        return 0;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }
}
