/*
 * Holds one user's profile as a Room row in the user table keyed by userId, and carries it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * fields in the same order and with matching calls, since a Parcel holds no field names; CREATOR
 * hands that constructor to Android. equals and hashCode cover the same fourteen fields, so two
 * copies of a profile are equal only when every column matches.
 */
package com.evdarex.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * A user's profile, stored locally in the `user` table and also parsed from server replies.
 * Parcelable so screens can pass it in bundles; equals compares every column.
 */
@Entity(tableName = "user")
public class TUser implements Parcelable {
    @PrimaryKey
    private long userId;
    private String nickName;
    /** Display id; may be empty. */
    private String chatNo;
    private String portrait;
    /** 0 female, 1 male, other values unknown. */
    private int gender;
    private String sign;
    private String region;
    /** Epoch milliseconds; null when not set. */
    private Long birthday;
    private String job;
    private Integer star;
    /** The remark the current user gave this user. */
    private String remark;
    /** Wealth level. */
    private int level;
    private int charmLvl;
    private boolean isCertified;

    /**
     * Room builds rows with this no-argument constructor; the Parcel constructor is marked Ignore
     * so Room does not consider it.
     */
    public TUser() {
    }

    @Ignore
    protected TUser(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        chatNo = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        sign = in.readString();
        region = in.readString();
        // birthday and star are boxed so they can be null. readValue and writeValue carry a type
        // tag, so a null written by writeToParcel comes back as null, which readLong and readInt
        // could not represent.
        birthday = (Long) in.readValue(Long.class.getClassLoader());
        job = in.readString();
        star = (Integer) in.readValue(Integer.class.getClassLoader());
        remark = in.readString();
        level = in.readInt();
        charmLvl = in.readInt();
        // The flag travels as one byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        isCertified = in.readByte() != 0;
    }

    /**
     * A new field needs its write here and its read in TUser(Parcel) at the same position; a
     * mismatch shifts every field read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as TUser(Parcel).
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(chatNo);
        dest.writeString(portrait);
        dest.writeInt(gender);
        dest.writeString(sign);
        dest.writeString(region);
        dest.writeValue(birthday);
        dest.writeString(job);
        dest.writeValue(star);
        dest.writeString(remark);
        dest.writeInt(level);
        dest.writeInt(charmLvl);
        dest.writeByte((byte) (isCertified ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing here writes a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Android calls this to rebuild a TUser from a Parcel, or to make an array when a list of them
     * is unparcelled.
     */
    public static final Creator<TUser> CREATOR = new Creator<TUser>() {
        @Override
        public TUser createFromParcel(Parcel in) {
            return new TUser(in);
        }

        @Override
        public TUser[] newArray(int size) {
            return new TUser[size];
        }
    };

    /**
     * The remark if one is set, else the nickname.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty remark falls back to nickName,
        // which may itself be null.
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatNo() {
        return chatNo;
    }

    public void setChatNo(String chatNo) {
        this.chatNo = chatNo;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCharmLvl() {
        return charmLvl;
    }

    public void setCharmLvl(int charmLvl) {
        this.charmLvl = charmLvl;
    }

    public boolean getIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean isCertified) {
        this.isCertified = isCertified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain TUser, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        TUser that = (TUser) o;
        return userId == that.userId
                && gender == that.gender
                && level == that.level
                && charmLvl == that.charmLvl
                && isCertified == that.isCertified
                && Objects.equals(nickName, that.nickName)
                && Objects.equals(chatNo, that.chatNo)
                && Objects.equals(portrait, that.portrait)
                && Objects.equals(sign, that.sign)
                && Objects.equals(region, that.region)
                && Objects.equals(birthday, that.birthday)
                && Objects.equals(job, that.job)
                && Objects.equals(star, that.star)
                && Objects.equals(remark, that.remark);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal users get equal hashes; Objects.hash
        // boxes the primitives and accepts the null ones.
        return Objects.hash(userId, nickName, chatNo, portrait, gender, sign, region, birthday, job,
                star, remark, level, charmLvl, isCertified);
    }
}
