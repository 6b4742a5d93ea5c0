/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the general settings; the app uses the defaults.
 */
package com.tencent.qcloud.tim.uikit.config;

/**
 * General kit settings; none are set.
 */
public class GeneralConfig {

    public GeneralConfig() {
    }
}
