/* Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), not served by any registry here: the
 * callback through which sign-in and share calls report back. */
package com.tencent.tauth;

/**
 * Receives the outcome of a {@link Tencent} call.
 */
public interface IUiListener {

    /** The call succeeded; for sign-in and share this is an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
