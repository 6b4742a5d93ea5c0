/*
 * Touch moves at the top of the scroll range stretch the header by half the pull, and release or
 * cancel restores the rest height. setHeaderHeight looks for the header as the first child of the
 * single content child and does nothing when that structure is missing. Zoom stays off until
 * setTopViewHeight sets a positive height.
 */
package com.evdarex.sliao.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scroll view whose header (the first view in its content) grows while the page is pulled
 * down at the top, and goes back to its height on release.
 */
public class PullToZoomScrollView extends ScrollView {
    /** How much of the pull the header follows. */
    private static final float PULL_RATIO = 0.5f;

    private int mTopViewHeight;
    /**
     * -1 means no pull has started. The start point comes from the first move at the top, not from
     * the down event.
     */
    private float mDownY = -1;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header's height at rest, in pixels.
     */
    public void setTopViewHeight(int px) {
        mTopViewHeight = px;
        setHeaderHeight(px);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && mTopViewHeight > 0) {
                    if (mDownY < 0) {
                        mDownY = ev.getY();
                    }
                    float pulled = ev.getY() - mDownY;
                    if (pulled > 0) {
                        // Half the distance is added, so a rest height of 200 pulled 60 pixels
                        // becomes 230. Returning true keeps the scroll view from also handling
                        // this move.
                        setHeaderHeight(mTopViewHeight + (int) (pulled * PULL_RATIO));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mTopViewHeight > 0) {
                    setHeaderHeight(mTopViewHeight);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        if (content.getChildCount() == 0) {
            return;
        }
        View header = content.getChildAt(0);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Skips setLayoutParams, and the relayout it requests, when the height is already the
        // same.
        if (lp != null && lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
        }
    }
}
