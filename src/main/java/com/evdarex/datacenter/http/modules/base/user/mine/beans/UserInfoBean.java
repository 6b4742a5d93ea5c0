/*
 * Holds the decoded answer of mine Api.info: account data, bound sign-ins, profile fields and the
 * two levels, read through plain getters with no setters.
 */
package com.evdarex.datacenter.http.modules.base.user.mine.beans;

/**
 * The logged-in user's account and profile.
 */
public class UserInfoBean {
    /**
     * String, Long and Integer fields stay null when never set; primitive fields stay 0 or false.
     */
    private long userId;
    private String chatNo;
    private String account;
    private String phone;
    private boolean setPassword;
    private boolean bindWechat;
    private boolean bindQQ;
    private boolean bindWebo;
    /**
     * canModifyAccount is only a flag from the server; nothing in this class acts on it.
     */
    private boolean canModifyAccount;
    private boolean isCertified;
    private String nickName;
    private String portrait;
    private int gender;
    private String sign;
    private String region;
    /**
     * birthday and star are boxed, unlike gender, so a missing value shows as null rather than 0;
     * mine Api.modify takes the same Long and Integer types for them.
     */
    private Long birthday;
    private String job;
    private Integer star;
    private int level;
    private int charmLvl;

    public long getUserId() {
        return userId;
    }

    public String getChatNo() {
        return chatNo;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getSetPassword() {
        return setPassword;
    }

    public boolean getBindWechat() {
        return bindWechat;
    }

    public boolean getBindQQ() {
        return bindQQ;
    }

    public boolean getBindWebo() {
        return bindWebo;
    }

    public boolean getCanModifyAccount() {
        return canModifyAccount;
    }

    public boolean getIsCertified() {
        return isCertified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }

    public String getSign() {
        return sign;
    }

    public String getRegion() {
        return region;
    }

    public Long getBirthday() {
        return birthday;
    }

    public String getJob() {
        return job;
    }

    public Integer getStar() {
        return star;
    }

    public int getLevel() {
        return level;
    }

    public int getCharmLvl() {
        return charmLvl;
    }
}
