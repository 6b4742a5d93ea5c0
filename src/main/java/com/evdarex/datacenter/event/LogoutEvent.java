package com.evdarex.datacenter.event;

/**
 * The session ended.
 */
public class LogoutEvent {
    /** The user logged out. */
    public static final int CODE_USER = 0;
    /** The login is outdated (the session or the IM signature expired). */
    public static final int CODE_EXPIRED = 1;
    /** Logged in elsewhere. */
    public static final int CODE_FORCE_OFFLINE = 2;
    /** Ended for another reason, without a word to the user. */
    public static final int CODE_OTHER = 3;

    private final int mCode;

    public LogoutEvent(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
