/*
 * Parcelable pair of an int flag and a list of HomeRoomBean rooms, rebuilt through CREATOR;
 * writeToParcel writes flag then rooms, and the Parcel constructor reads them back in that order.
 */
package com.evdarex.sliao.ui.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeTypeBean implements Parcelable {

    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private List<HomeRoomBean> rooms;

    public List<HomeRoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<HomeRoomBean> rooms) {
        this.rooms = rooms;
    }

    public HomeTypeBean() {
    }

    /**
     * Read order must mirror writeToParcel, flag before rooms; swapping either side misreads the
     * parcel. The list is rebuilt with HomeRoomBean.CREATOR.
     */
    protected HomeTypeBean(Parcel in) {
        this.flag = in.readInt();
        this.rooms = in.createTypedArrayList(HomeRoomBean.CREATOR);
    }

    public static final Parcelable.Creator<HomeTypeBean> CREATOR = new Creator<HomeTypeBean>() {
        @Override
        public HomeTypeBean createFromParcel(Parcel in) {
            return new HomeTypeBean(in);
        }

        @Override
        public HomeTypeBean[] newArray(int size) {
            return new HomeTypeBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        dest.writeTypedList(this.rooms);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
