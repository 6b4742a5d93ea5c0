/*
 * Parcelable holder for a party to be shared: the starting user's id, the party id, and the
 * party's name and cover, written and read back in a fixed field order.
 */
package com.evdarex.sliao.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A party to share with friends, with the user who started it.
 */
public class SharePartyBean implements Parcelable {
    /**
     * Boxed so it can be null. writeValue and readValue carry the null through a parcel, which
     * writeLong could not.
     */
    private Long userId;
    private long partyId;
    private String partyName;
    private String partyCover;

    public SharePartyBean(Long userId, long partyId, String partyName, String partyCover) {
        this.userId = userId;
        this.partyId = partyId;
        this.partyName = partyName;
        this.partyCover = partyCover;
    }

    protected SharePartyBean(Parcel in) {
        // Reads in the same order writeToParcel writes, so the two must change together.
        userId = (Long) in.readValue(Long.class.getClassLoader());
        partyId = in.readLong();
        partyName = in.readString();
        partyCover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userId);
        dest.writeLong(partyId);
        dest.writeString(partyName);
        dest.writeString(partyCover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild the bean from a parcel, or to make an array of it.
     */
    public static final Creator<SharePartyBean> CREATOR = new Creator<SharePartyBean>() {
        @Override
        public SharePartyBean createFromParcel(Parcel in) {
            return new SharePartyBean(in);
        }

        @Override
        public SharePartyBean[] newArray(int size) {
            return new SharePartyBean[size];
        }
    };

    /**
     * The user who started the party.
     */
    public Long getUserId() {
        return userId;
    }

    public long getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPartyCover() {
        return partyCover;
    }
}
