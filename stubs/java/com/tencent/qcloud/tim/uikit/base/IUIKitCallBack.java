/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the result callback of the kit's calls.
 */
package com.tencent.qcloud.tim.uikit.base;

/**
 * Result of a kit call.
 */
public interface IUIKitCallBack {

    void onSuccess(Object data);

    /**
     * @param module the part of the kit that failed
     */
    void onError(String module, int errCode, String errMsg);
}
