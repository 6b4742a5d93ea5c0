/*
 * Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary): the library is not in the
 * served build; this is a plain FrameLayout that only keeps the left-swipe switch.
 */
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row container whose swipe-to-reveal menu can be switched off. No swiping is done here.
 */
public class EasySwipeMenuLayout extends FrameLayout {

    private boolean canLeftSwipe = true;

    public EasySwipeMenuLayout(Context context) {
        super(context);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
    }

    public boolean isCanLeftSwipe() {
        return canLeftSwipe;
    }
}
