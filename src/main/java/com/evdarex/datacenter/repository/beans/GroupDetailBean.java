/*
 * Holds a club's full details, with nested beans for its daily red packet and its task setting.
 * Only getters are exposed. The getters for members and managerIds turn a missing value into an
 * empty one, so callers can loop without null checks. The outer class and RedPacketDetailBean are
 * not Parcelable, but TaskInfoBean is, so a task setting can be passed through a Parcel on its
 * own.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A club (an IM group) in full: names, owner, members, managers, privacy, daily red packet and task.
 */
public class GroupDetailBean {
    private long groupId;
    private String imId;
    private String groupName;
    private String groupPic;
    private String desc;
    private TUser owner;
    private List<TUser> members;
    /**
     * Nothing in this class keeps memberNum equal to members.size().
     */
    private int memberNum;
    private long[] managerIds;
    private boolean privateMode;
    private RedPacketDetailBean packet;
    private TaskInfoBean task;

    public long getGroupId() {
        return groupId;
    }

    public String getImId() {
        return imId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPic() {
        return groupPic;
    }

    public String getDesc() {
        return desc;
    }

    public TUser getOwner() {
        return owner;
    }

    public List<TUser> getMembers() {
        // A null list is replaced by a new empty ArrayList and kept. Later calls return that same
        // list, and anything a caller adds to it stays in this bean.
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public long[] getManagerIds() {
        // Unlike getMembers, this does not store the empty array. While the field is null, each
        // call returns a new empty array, so writes into it are lost.
        return managerIds == null ? new long[0] : managerIds;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public RedPacketDetailBean getPacket() {
        return packet;
    }

    public TaskInfoBean getTask() {
        return task;
    }

    /**
     * The club's daily red packet: gift, gift count, packet count, value, send time and greeting.
     */
    public static class RedPacketDetailBean {
        private long giftId;
        private String giftIcon;
        private String giftName;
        private int giftNum;
        private int num;
        private double reward;
        private String sendTime;
        private String desc;

        public long getGiftId() {
            return giftId;
        }

        public String getGiftIcon() {
            return giftIcon;
        }

        public String getGiftName() {
            return giftName;
        }

        public int getGiftNum() {
            return giftNum;
        }

        public int getNum() {
            return num;
        }

        public double getReward() {
            return reward;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * The club's task setting: system (arrangeType 0) or custom, image (0) or video, and its text.
     */
    public static class TaskInfoBean implements Parcelable {
        private int arrangeType;
        private int type;
        private String content;

        public TaskInfoBean() {
        }

        /**
         * Reads arrangeType, type, content in writeToParcel's order. The two ints must stay in
         * this order because a Parcel carries no names.
         */
        protected TaskInfoBean(Parcel in) {
            arrangeType = in.readInt();
            type = in.readInt();
            content = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(arrangeType);
            dest.writeInt(type);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TaskInfoBean> CREATOR = new Creator<TaskInfoBean>() {
            @Override
            public TaskInfoBean createFromParcel(Parcel in) {
                return new TaskInfoBean(in);
            }

            @Override
            public TaskInfoBean[] newArray(int size) {
                return new TaskInfoBean[size];
            }
        };

        public int getArrangeType() {
            return arrangeType;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
