/*
 * Holds sign-in progress as a mutable bean: an outer count, today's flag, and a list with one
 * entry per day, each with its own signed flag and reward type. Every field has a setter. No code
 * here keeps signCount in step with the number of entries marked signed.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * The sign-in row as the sign-in dialog shows it: signCount days signed, one InfoBean a day.
 */
public class SignInfoBean {
    private int signCount;
    private boolean signedToday;
    private List<InfoBean> infos;

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public void setSignedToday(boolean signedToday) {
        this.signedToday = signedToday;
    }

    /**
     * May return null if no list was set, since nothing here creates an empty one.
     */
    public List<InfoBean> getInfos() {
        return infos;
    }

    public void setInfos(List<InfoBean> infos) {
        this.infos = infos;
    }

    /**
     * A day's reward. type: 0 coins, 1 a gift.
     */
    public static class InfoBean {
        /**
         * type is a bare int, and values other than 0 and 1 are not rejected.
         */
        private int type;
        private String icon;
        private String desc;
        private boolean signed;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isSigned() {
            return signed;
        }

        public void setSigned(boolean signed) {
            this.signed = signed;
        }
    }
}
