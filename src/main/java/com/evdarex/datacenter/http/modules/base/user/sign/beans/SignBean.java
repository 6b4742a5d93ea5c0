package com.evdarex.datacenter.http.modules.base.user.sign.beans;

/**
 * What signing in gave: type 0 num coins, type 1 num of a gift (into the backpack).
 */
public class SignBean {
    private int type;
    private int num;
    private String desc;

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getDesc() {
        return desc;
    }
}
