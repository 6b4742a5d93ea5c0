/*
 * Carries a game red packet through an Android Parcel. writeToParcel flattens the fields and the
 * nested gift into the parcel, and the Parcel constructor, reached through CREATOR, reads them
 * back in the same order. The nested gift classes are not Parcelable, so the outer class writes
 * their fields itself, with a presence byte before each object that may be null. The class exposes
 * getters and no setters.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A club adventure game's red packet as its chat message carries it: id, the task, sender,
 * whether it has expired, and the gift it holds.
 */
public class AdventurePacketInfoBean implements Parcelable {
    private long id;
    private String content;
    private TUser sender;
    private boolean isExpire;
    private GiftBean gift;

    public AdventurePacketInfoBean() {
    }

    /**
     * Reads in writeToParcel's order, so a reordered or added read shifts every later value. A
     * presence byte of 0 leaves gift, or gift.gift, null. A packet sent without a gift therefore
     * comes back with getGift() null, not an empty GiftBean.
     */
    protected AdventurePacketInfoBean(Parcel in) {
        id = in.readLong();
        content = in.readString();
        sender = in.readParcelable(TUser.class.getClassLoader());
        isExpire = in.readByte() != 0;
        if (in.readByte() != 0) {
            gift = new GiftBean();
            gift.num = in.readInt();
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
        // Same order as AdventurePacketInfoBean(Parcel).
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeParcelable(sender, flags);
        // A boolean goes as one byte, 1 or 0, and the reader takes any non-zero byte as true.
        dest.writeByte((byte) (isExpire ? 1 : 0));
        // The stream has a presence byte for gift, then one for gift.gift. For example, a gift of
        // num 3 with no gift info writes 1, the int 3, then 0, and the reader stops after num.
        dest.writeByte((byte) (gift != null ? 1 : 0));
        if (gift != null) {
            dest.writeInt(gift.num);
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

    public static final Creator<AdventurePacketInfoBean> CREATOR = new Creator<AdventurePacketInfoBean>() {
        @Override
        public AdventurePacketInfoBean createFromParcel(Parcel in) {
            return new AdventurePacketInfoBean(in);
        }

        @Override
        public AdventurePacketInfoBean[] newArray(int size) {
            return new AdventurePacketInfoBean[size];
        }
    };

    public long getId() {
        return id;
    }

    /** The task the players do. */
    public String getContent() {
        return content;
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
     * The gift in the packet and how many.
     */
    public static class GiftBean {
        private GiftInfoBean gift;
        private int num;

        public GiftInfoBean getGift() {
            return gift;
        }

        public int getNum() {
            return num;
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
