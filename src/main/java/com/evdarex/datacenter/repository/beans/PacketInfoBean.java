/*
 * Carries a club red packet through an Android Parcel. writeToParcel flattens its fields and the
 * nested gift, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order. The gift classes are not Parcelable, so their fields are written inline, with a presence
 * byte before each nullable object. Unlike AdventurePacketInfoBean, this stream also holds a type
 * int after id and a remain count after num, so the two layouts cannot be swapped.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A club red packet as its chat message carries it: id, kind (0 normal, 1 daily), greeting,
 * sender, whether it has expired, and the gift it holds with how many are left.
 */
public class PacketInfoBean implements Parcelable {
    private long id;
    private int type;
    private String desc;
    private TUser sender;
    private boolean isExpire;
    private GiftBean gift;

    public PacketInfoBean() {
    }

    /**
     * Every read mirrors a write. When a byte says an object is absent, the matching field stays
     * null, so getGift() or getGift().getGift() can return null.
     */
    protected PacketInfoBean(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        desc = in.readString();
        sender = in.readParcelable(TUser.class.getClassLoader());
        isExpire = in.readByte() != 0;
        if (in.readByte() != 0) {
            gift = new GiftBean();
            gift.num = in.readInt();
            gift.remain = in.readInt();
            if (in.readByte() != 0) {
                gift.gift = new GiftBean.GiftInfoBean();
                gift.gift.id = in.readLong();
                gift.gift.icon = in.readString();
                gift.gift.name = in.readString();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as PacketInfoBean(Parcel).
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(desc);
        dest.writeParcelable(sender, flags);
        // The boolean goes as one byte, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isExpire ? 1 : 0));
        // Example: a gift of num 10 with 4 remaining and gift info present writes 1, 10, 4, 1,
        // then id, icon and name. With gift null, only a single 0 byte is written after isExpire.
        dest.writeByte((byte) (gift != null ? 1 : 0));
        if (gift != null) {
            dest.writeInt(gift.num);
            dest.writeInt(gift.remain);
            dest.writeByte((byte) (gift.gift != null ? 1 : 0));
            if (gift.gift != null) {
                dest.writeLong(gift.gift.id);
                dest.writeString(gift.gift.icon);
                dest.writeString(gift.gift.name);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PacketInfoBean> CREATOR = new Creator<PacketInfoBean>() {
        @Override
        public PacketInfoBean createFromParcel(Parcel in) {
            return new PacketInfoBean(in);
        }

        @Override
        public PacketInfoBean[] newArray(int size) {
            return new PacketInfoBean[size];
        }
    };

    public long getId() {
        return id;
    }

    /** 0 normal, 1 daily. */
    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public TUser getSender() {
        return sender;
    }

    public boolean getIsExpire() {
        return isExpire;
    }

    public GiftBean getGift() {
        return gift;
    }

    /**
     * The gift in the packet: which, how many in all, how many are left.
     */
    public static class GiftBean {
        private GiftInfoBean gift;
        private int num;
        private int remain;

        public GiftInfoBean getGift() {
            return gift;
        }

        public int getNum() {
            return num;
        }

        public int getRemain() {
            return remain;
        }

        public static class GiftInfoBean {
            private long id;
            private String icon;
            private String name;

            public long getId() {
                return id;
            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }
        }
    }
}
