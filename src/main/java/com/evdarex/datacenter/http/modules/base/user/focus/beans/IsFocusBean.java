package com.evdarex.datacenter.http.modules.base.user.focus.beans;

/**
 * Whether the logged-in user follows each of the users asked for, in their order.
 */
public class IsFocusBean {
    private FocusBean[] focuses;

    public FocusBean[] getFocuses() {
        return focuses;
    }

    public static class FocusBean {
        private long userId;
        private boolean isFocus;

        public long getUserId() {
            return userId;
        }

        public boolean getIsFocus() {
            return isFocus;
        }
    }
}
