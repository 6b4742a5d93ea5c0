/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the title bar's interface, with the members the app calls.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A title bar: a back group on the left, a title in the middle, a text and an icon on the right.
 */
public interface ITitleBarLayout {

    /** Where a title goes. */
    enum POSITION {
        LEFT,
        MIDDLE,
        RIGHT
    }

    /** Clicks on the left group (the back icon and text). */
    void setOnLeftClickListener(View.OnClickListener listener);

    /** Clicks on the right group (the right text and icon). */
    void setOnRightClickListener(View.OnClickListener listener);

    /** Sets the text at that position; a left or right text shows only when it is not empty. */
    void setTitle(String title, POSITION position);

    ImageView getRightIcon();

    TextView getRightTitle();
}
