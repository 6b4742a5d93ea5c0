/*
 * Carries a club-apply unread count and three notification switches as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order: one int, then three bytes.
 */
package com.evdarex.datacenter.proxy;

import android.os.Parcel;
import android.os.Parcelable;

public class UserExtendInfo implements Parcelable {
    int mClubApplyUnreadNum;
    boolean isFocusNotifyOpen;
    boolean isSingleChatNotifyOpen;
    boolean isSystemNotifyOpen;

    /**
     * Package-private, so instances come only from this package or through CREATOR.
     */
    UserExtendInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Any byte other than 1 becomes false.
     */
    private UserExtendInfo(Parcel in) {
        mClubApplyUnreadNum = in.readInt();
        isFocusNotifyOpen = in.readByte() == 1;
        isSingleChatNotifyOpen = in.readByte() == 1;
        isSystemNotifyOpen = in.readByte() == 1;
    }

    public static final Creator<UserExtendInfo> CREATOR = new Creator<UserExtendInfo>() {
        @Override
        public UserExtendInfo createFromParcel(Parcel in) {
            return new UserExtendInfo(in);
        }
        @Override
        public UserExtendInfo[] newArray(int size) {
            return new UserExtendInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mClubApplyUnreadNum);
        dest.writeByte((byte)(isFocusNotifyOpen ? 1 : 0));
        dest.writeByte((byte)(isSingleChatNotifyOpen ? 1 : 0));
        dest.writeByte((byte)(isSystemNotifyOpen ? 1 : 0));
    }


}
