/* Stand-in for the QQ SDK's UiError (com.tencent.tauth), not served by any registry here: the
 * error handed to IUiListener.onError. */
package com.tencent.tauth;

/**
 * Why a {@link Tencent} call failed.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
