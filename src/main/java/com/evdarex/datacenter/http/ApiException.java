package com.evdarex.datacenter.http;

/**
 * A call the server, or the app itself (code 1), turned down.
 */
public class ApiException extends Exception {
    /** A local failure. */
    public static final int CODE_LOCAL = 1;
    /** The session token is missing or no longer valid. */
    public static final int CODE_TOKEN_INVALID = 1001;
    /** The user has to pass the real-name certification first. */
    public static final int CODE_NEED_CERTIFY = 1002;
    /** This version of the app is too old for the server. */
    public static final int CODE_NEED_UPGRADE = 1003;

    private final int mCode;

    public ApiException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
