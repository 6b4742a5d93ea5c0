/*
 * Holds a singing-round result, a player list plus an end time, and can be sent between Android
 * components as a Parcelable. Both the outer class and PlayerBean compare by value: equals and
 * hashCode cover every field, so two beans rebuilt from the same parcel compare equal. Each class
 * writes its fields in a fixed order and reads them back in that same order in a private
 * constructor, and that constructor is reached only through its CREATOR. Adding a field means
 * updating equals, hashCode, writeToParcel and the parcel constructor together.
 */
package com.evdarex.sliao.ui.room.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;
import java.util.Objects;

public class RoomSingResultBean implements Parcelable
{
    private List<PlayerBean> players;
    private long endTime;

    public RoomSingResultBean()
    {
    }

    public void setPlayers(List<PlayerBean> players)
    {
        this.players = players;
    }

    public List<PlayerBean> getPlayers()
    {
        return players;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoomSingResultBean that = (RoomSingResultBean) o;
        // Players are compared with List.equals, so order matters and each element is checked with
        // PlayerBean.equals.
        return endTime == that.endTime &&
                Objects.equals(players, that.players);
    }

    @Override
    public int hashCode() {
        return Objects.hash(players, endTime);
    }

    private RoomSingResultBean(Parcel in) {
        // Must read in the same order as writeToParcel: the list first, then endTime. A null list
        // written by writeTypedList comes back as null here.
        players = in.createTypedArrayList(PlayerBean.CREATOR);
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each player through PlayerBean.writeToParcel; the order must match the
        // constructor above.
        dest.writeTypedList(players);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances. newArray only allocates an array,
     * with every slot null.
     */
    public static final Creator<RoomSingResultBean> CREATOR = new Creator<RoomSingResultBean>() {
        @Override
        public RoomSingResultBean createFromParcel(Parcel in) {
            return new RoomSingResultBean(in);
        }

        @Override
        public RoomSingResultBean[] newArray(int size) {
            return new RoomSingResultBean[size];
        }
    };

    public static class PlayerBean implements Parcelable
    {

        private TUser user;
        private int rank;
        private int count;
        private int successCount;

        public PlayerBean()
        {
        }

        public void setUser(TUser user)
        {
            this.user = user;
        }

        public TUser getUser()
        {
            return user;
        }

        public void setRank(int rank)
        {
            this.rank = rank;
        }

        public int getRank()
        {
            return rank;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public int getCount()
        {
            return count;
        }

        public void setSuccessCount(int successCount)
        {
            this.successCount = successCount;
        }

        public int getSuccessCount()
        {
            return successCount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlayerBean that = (PlayerBean) o;
            // User equality depends on TUser.equals; the int fields are compared directly.
            return rank == that.rank &&
                    count == that.count &&
                    successCount == that.successCount &&
                    Objects.equals(user, that.user);
        }

        @Override
        public int hashCode() {
            return Objects.hash(user, rank, count, successCount);
        }

        private PlayerBean(Parcel in) {
            // Passing TUser's class loader lets the parcel find the TUser class when reading it
            // back; a null user is read back as null.
            user = in.readParcelable(TUser.class.getClassLoader());
            rank = in.readInt();
            count = in.readInt();
            successCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable also writes the class name, which readParcelable needs; the three
            // ints then follow in the order the constructor reads them.
            dest.writeParcelable(user, flags);
            dest.writeInt(rank);
            dest.writeInt(count);
            dest.writeInt(successCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PlayerBean> CREATOR = new Creator<PlayerBean>() {
            @Override
            public PlayerBean createFromParcel(Parcel in) {
                return new PlayerBean(in);
            }

            @Override
            public PlayerBean[] newArray(int size) {
                return new PlayerBean[size];
            }
        };
    }
}
