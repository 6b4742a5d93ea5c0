package com.evdarex.datacenter.http.modules.base.user.sign.beans;

/**
 * The row of sign-in days: signCount days of it are signed; the next one is today's when today
 * is not signed yet.
 */
public class InfoBean {
    private int signCount;
    private boolean signedToday;
    private DayBean[] days;

    public int getSignCount() {
        return signCount;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public DayBean[] getDays() {
        return days;
    }

    /**
     * A day's reward. type: 0 coins, 1 a gift into the backpack.
     */
    public static class DayBean {
        private int type;
        private String icon;
        private String desc;
        private boolean signed;

        public int getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isSigned() {
            return signed;
        }
    }
}
