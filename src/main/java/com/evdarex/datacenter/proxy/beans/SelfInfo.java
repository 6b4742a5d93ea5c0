/*
 * Models the signed-in user's session as a Parcelable tree: a token plus nested account, IM login,
 * VIP, level and charm-level records. create builds a session from a token, an Info and an IMInfo,
 * and leaves the VIP and level slots null. Each nested record is built from its server bean
 * through fromBean or copied through its copy constructor. Every class writes and reads its fields
 * in one fixed order. SelfInfo nests its records with writeParcelable and readParcelable, so a
 * null slot survives a round trip as null.
 */
package com.evdarex.datacenter.proxy.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.business.im.iminfo.beans.LoginInfoBean;

@SuppressWarnings("unused")
public final class SelfInfo implements Parcelable
{
    String mToken;
    Info mInfo;
    IMInfo mIMInfo;
    /**
     * create leaves mVip, mLevel and mCharmLevel null. The Parcel constructor restores whatever
     * was written into them, including null.
     */
    VipInfo mVip;
    LevelInfo mLevel;
    CharmLevelInfo mCharmLevel;

    /**
     * Package-private no-arg constructor; create is the public way to build a session.
     */
    SelfInfo(){}

    /**
     * A new session: its token, the account, and the IM account.
     */
    public static SelfInfo create(String token, Info info, IMInfo imInfo)
    {
        // Nothing is copied: the passed Info and IMInfo objects are shared, so later setter calls
        // on that Info show through this session too.
        SelfInfo selfInfo = new SelfInfo();
        selfInfo.mToken = token;
        selfInfo.mInfo = info;
        selfInfo.mIMInfo = imInfo;
        return selfInfo;
    }

    public String getToken()
    {
        return mToken;
    }

    /**
     * Delegates to mInfo, so a session created with a null Info throws NullPointerException here.
     */
    public long getUserId()
    {
        return mInfo.getUserId();
    }

    public Info getInfo()
    {
        return mInfo;
    }

    public IMInfo getIMInfo()
    {
        return mIMInfo;
    }

    /**
     * Must mirror writeToParcel slot for slot. Each nested type is read with its own class loader
     * so Android can locate that type's CREATOR by the class name stored in the parcel.
     */
    private SelfInfo(Parcel in)
    {
        mToken = in.readString();
        mInfo = in.readParcelable(Info.class.getClassLoader());
        mIMInfo = in.readParcelable(IMInfo.class.getClassLoader());
        mVip= in.readParcelable(VipInfo.class.getClassLoader());
        mLevel = in.readParcelable(LevelInfo.class.getClassLoader());
        mCharmLevel = in.readParcelable(CharmLevelInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mToken);
        // writeParcelable stores the class name ahead of the fields. A null slot is written as a
        // null marker and comes back as null from readParcelable.
        dest.writeParcelable(mInfo, flags);
        dest.writeParcelable(mIMInfo, flags);
        dest.writeParcelable(mVip, flags);
        dest.writeParcelable(mLevel, flags);
        dest.writeParcelable(mCharmLevel, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android requires this public static field named CREATOR to rebuild the session.
     * createFromParcel hands off to the private Parcel constructor.
     */
    public static final Creator<SelfInfo> CREATOR = new Creator<SelfInfo>()
    {
        @Override
        public SelfInfo createFromParcel(Parcel in)
        {
            return new SelfInfo(in);
        }

        @Override
        public SelfInfo[] newArray(int size)
        {
            return new SelfInfo[size];
        }
    };

    /**
     * Account profile and binding flags for the user, built from a UserInfoBean or copied from
     * another Info.
     */
    public static final class Info implements Parcelable
    {
        long                        mUserId;
        String                      mChatNo;
        String                      mAccount;
        String                      mPhone;
        boolean                     mSetPassword;
        boolean                     mBindWechat;
        boolean                     mBindQQ;
        boolean                     mBindWeibo;
        boolean                     mCanModifyAccount;
        boolean                     mIsCertified;

        /**
         * Private, so outside code must go through fromBean, the copy constructor or CREATOR.
         */
        private Info()
        {
            // constructor private
        }

        /**
         * Field-by-field copy. The Strings are shared but immutable, so setters on the copy never
         * touch the source. A null argument throws NullPointerException.
         */
        public Info(Info info)
        {
            mUserId = info.mUserId;
            mChatNo = info.mChatNo;
            mAccount = info.mAccount;
            mPhone = info.mPhone;
            mSetPassword = info.mSetPassword;
            mBindWechat = info.mBindWechat;
            mBindQQ = info.mBindQQ;
            mBindWeibo = info.mBindWeibo;
            mCanModifyAccount = info.mCanModifyAccount;
            mIsCertified = info.mIsCertified;
        }

        public long getUserId()
        {
            return mUserId;
        }

        public String getChatNo()
        {
            return mChatNo;
        }

        public void setAccount(String account)
        {
            mAccount = account;
        }

        public String getAccount()
        {
            return mAccount;
        }

        public void setPhone(String phone)
        {
            mPhone = phone;
        }

        public String getPhone()
        {
            return mPhone;
        }

        public void setSetPassword(boolean setPassword)
        {
            mSetPassword = setPassword;
        }

        public boolean getSetPassword()
        {
            return mSetPassword;
        }

        public void setBindWechat(boolean bindWechat)
        {
            mBindWechat = bindWechat;
        }

        public boolean getBindWechat()
        {
            return mBindWechat;
        }

        public void setBindQQ(boolean bindQQ)
        {
            mBindQQ = bindQQ;
        }

        public boolean getBindQQ()
        {
            return mBindQQ;
        }

        public void setBindWeibo(boolean bindWeibo)
        {
            mBindWeibo = bindWeibo;
        }

        public boolean getBindWeibo()
        {
            return mBindWeibo;
        }

        public void setCanModifyAccount(boolean canModifyAccount)
        {
            mCanModifyAccount = canModifyAccount;
        }

        public boolean getCanModifyAccount()
        {
            return mCanModifyAccount;
        }

        public boolean getIsCertified()
        {
            return mIsCertified;
        }

        public void setIsCertified(boolean isCertified) {
            mIsCertified = isCertified;
        }

        /**
         * The bean's values are read once here; later changes to the bean do not reach this Info.
         * A new field must be added here, in the copy constructor and in both Parcel methods.
         */
        public static Info fromBean(UserInfoBean bean)
        {
            Info info = new Info();
            info.mUserId = bean.getUserId();
            info.mChatNo = bean.getChatNo();
            info.mAccount = bean.getAccount();
            info.mPhone = bean.getPhone();
            info.mSetPassword = bean.getSetPassword();
            info.mBindWechat = bean.getBindWechat();
            info.mBindQQ = bean.getBindQQ();
            info.mBindWeibo = bean.getBindWebo();
            info.mCanModifyAccount = bean.getCanModifyAccount();
            info.mIsCertified = bean.getIsCertified();
            return info;
        }

        /**
         * Layout is one long, three strings, then six flag bytes in the order mSetPassword,
         * mBindWechat, mBindQQ, mBindWeibo, mCanModifyAccount, mIsCertified. For example, an
         * account with only WeChat bound reads the bytes 0,1,0,0,0,0.
         */
        private Info(Parcel in)
        {
            mUserId = in.readLong();
            mChatNo = in.readString();
            mAccount = in.readString();
            mPhone = in.readString();
            mSetPassword = in.readByte() == 1;
            mBindWechat = in.readByte() == 1;
            mBindQQ = in.readByte() == 1;
            mBindWeibo = in.readByte() == 1;
            mCanModifyAccount = in.readByte() == 1;
            mIsCertified = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(mUserId);
            dest.writeString(mChatNo);
            dest.writeString(mAccount);
            dest.writeString(mPhone);
            // Booleans go out as 1 or 0 because the read side tests == 1.
            dest.writeByte((byte)(mSetPassword ? 1 : 0));
            dest.writeByte((byte)(mBindWechat ? 1 : 0));
            dest.writeByte((byte)(mBindQQ ? 1 : 0));
            dest.writeByte((byte)(mBindWeibo ? 1 : 0));
            dest.writeByte((byte)(mCanModifyAccount ? 1 : 0));
            dest.writeByte((byte)(mIsCertified ? 1 : 0));
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<Info> CREATOR = new Creator<Info>()
        {
            @Override
            public Info createFromParcel(Parcel in)
            {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size)
            {
                return new Info[size];
            }
        };
    }

    /**
     * Chat id and password for the IM login, taken from a LoginInfoBean and parcelled as two
     * strings in that order.
     */
    public static final class IMInfo implements Parcelable {
        String mChatId;
        String mPassword;

        private IMInfo() {}

        /**
         * Copies both strings by reference; they are immutable, so the copy stays independent. A
         * null argument throws NullPointerException.
         */
        public IMInfo(IMInfo info) {
            mChatId = info.mChatId;
            mPassword = info.mPassword;
        }

        public String getChatId() {
            return mChatId;
        }

        public String getPassword() {
            return mPassword;
        }

        public static IMInfo fromBean(LoginInfoBean bean) {
            IMInfo info = new IMInfo();
            info.mChatId = bean.getChatId();
            info.mPassword = bean.getPassword();
            return info;
        }

        private IMInfo(Parcel in) {
            mChatId = in.readString();
            mPassword = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mChatId);
            dest.writeString(mPassword);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IMInfo> CREATOR = new Creator<IMInfo>()
        {
            @Override
            public IMInfo createFromParcel(Parcel in)
            {
                return new IMInfo(in);
            }

            @Override
            public IMInfo[] newArray(int size)
            {
                return new IMInfo[size];
            }
        };
    }

    /**
     * VIP tier with its modify and expire times as longs. The values are taken from the bean as
     * they are, with no unit conversion here.
     */
    public static final class VipInfo implements Parcelable
    {
        int mVip;
        long mModifyTime;
        long mExpireTime;

        private VipInfo()
        {
            // constructor private
        }

        public VipInfo(VipInfo info)
        {
            mVip = info.mVip;
            mModifyTime = info.mModifyTime;
            mExpireTime = info.mExpireTime;
        }

        public int getVip() {
            return mVip;
        }

        public long getModifyTime() {
            return mModifyTime;
        }

        public long getExpireTime() {
            return mExpireTime;
        }

        /**
         * Written fully qualified because several bean classes share the simple name InfoBean, and
         * the import above already binds InfoBean to the charm-level one.
         */
        public static VipInfo fromBean(com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean bean)
        {
            VipInfo info = new VipInfo();
            info.mVip = bean.getVip();
            info.mModifyTime = bean.getModifyTime();
            info.mExpireTime = bean.getExpireTime();
            return info;
        }

        /**
         * Layout is int, long, long and must match writeToParcel; swapping the two longs would
         * silently exchange the modify and expire times.
         */
        private VipInfo(Parcel in)
        {
            mVip = in.readInt();
            mModifyTime = in.readLong();
            mExpireTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(mVip);
            dest.writeLong(mModifyTime);
            dest.writeLong(mExpireTime);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>()
        {
            @Override
            public VipInfo createFromParcel(Parcel in)
            {
                return new VipInfo(in);
            }

            @Override
            public VipInfo[] newArray(int size)
            {
                return new VipInfo[size];
            }
        };
    }

    /**
     * Same fields as CharmLevelInfo but built from the level module's bean. Because the two are
     * separate types, the parcel records each under its own class name and they cannot be read
     * back as each other.
     */
    public static final class LevelInfo implements Parcelable
    {
        int mLevel;
        long mModifyTime;
        int mExp;

        private LevelInfo()
        {
            // constructor private
        }

        public LevelInfo(LevelInfo info)
        {
            mLevel = info.mLevel;
            mModifyTime = info.mModifyTime;
            mExp = info.mExp;
        }

        public int getLevel() {
            return mLevel;
        }

        public long getModifyTime() {
            return mModifyTime;
        }

        public int getExp() {
            return mExp;
        }

        /**
         * Fully qualified for the same reason as VipInfo.fromBean: the bare name InfoBean refers
         * to the charm-level bean.
         */
        public static LevelInfo fromBean(com.evdarex.datacenter.http.modules.base.user.level.beans.InfoBean bean)
        {
            LevelInfo info = new LevelInfo();
            info.mLevel = bean.getLevel();
            info.mModifyTime = bean.getModifyTime();
            info.mExp = bean.getExp();
            return info;
        }

        /**
         * Layout is int, long, int. If the read order drifted from the write order, the long would
         * straddle the ints and yield wrong numbers rather than an error.
         */
        private LevelInfo(Parcel in)
        {
            mLevel = in.readInt();
            mModifyTime = in.readLong();
            mExp = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(mLevel);
            dest.writeLong(mModifyTime);
            dest.writeInt(mExp);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<LevelInfo> CREATOR = new Creator<LevelInfo>()
        {
            @Override
            public LevelInfo createFromParcel(Parcel in)
            {
                return new LevelInfo(in);
            }

            @Override
            public LevelInfo[] newArray(int size)
            {
                return new LevelInfo[size];
            }
        };
    }

    /**
     * Charm level with its experience points and modify time, built from the imported charm-level
     * InfoBean.
     */
    public static final class CharmLevelInfo implements Parcelable
    {
        int mLevel;
        long mModifyTime;
        int mExp;

        private CharmLevelInfo()
        {
            // constructor private
        }

        /**
         * Copies the three primitive fields; a null argument throws NullPointerException.
         */
        public CharmLevelInfo(CharmLevelInfo info)
        {
            mLevel = info.mLevel;
            mModifyTime = info.mModifyTime;
            mExp = info.mExp;
        }

        public int getLevel() {
            return mLevel;
        }

        public long getModifyTime() {
            return mModifyTime;
        }

        public int getExp() {
            return mExp;
        }

        /**
         * Takes the imported InfoBean, which is the charm-level bean, unlike the qualified beans
         * used by VipInfo and LevelInfo.
         */
        public static CharmLevelInfo fromBean(InfoBean bean)
        {
            CharmLevelInfo info = new CharmLevelInfo();
            info.mLevel = bean.getLevel();
            info.mModifyTime = bean.getModifyTime();
            info.mExp = bean.getExp();
            return info;
        }

        /**
         * Same int, long, int layout as LevelInfo, kept in step with writeToParcel below.
         */
        private CharmLevelInfo(Parcel in)
        {
            mLevel = in.readInt();
            mModifyTime = in.readLong();
            mExp = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(mLevel);
            dest.writeLong(mModifyTime);
            dest.writeInt(mExp);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Required public static CREATOR, which rebuilds a CharmLevelInfo through the private
         * Parcel constructor.
         */
        public static final Creator<CharmLevelInfo> CREATOR = new Creator<CharmLevelInfo>()
        {
            @Override
            public CharmLevelInfo createFromParcel(Parcel in)
            {
                return new CharmLevelInfo(in);
            }

            @Override
            public CharmLevelInfo[] newArray(int size)
            {
                return new CharmLevelInfo[size];
            }
        };
    }

}
