/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the custom sticker settings; the app uses the defaults.
 */
package com.tencent.qcloud.tim.uikit.config;

/**
 * Custom sticker groups; none are set.
 */
public class CustomFaceConfig {

    public CustomFaceConfig() {
    }
}
