/*
 * Lets the user drag a button by changing the left and top margins in its layout params, so it
 * only moves inside a parent that places children by those margins. On a down, it records the raw
 * screen point and the current margins. Once a move goes farther than the touch slop, the touch
 * becomes a drag: the press and long press are dropped, and each later move sets the margins to
 * the starting ones plus the finger's offset, clamped by moveTo. A touch that never passes the
 * slop goes to the button's own handling, so it still clicks.
 */
package com.evdarex.sliao.ui.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that can be dragged around inside its move area (screen coordinates) by its margins;
 * a touch that doesn't move it is a click.
 */
public class FloatingButton extends AppCompatButton {
    @Nullable
    private RectF mMoveArea;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownLeft;
    private int mDownTop;
    private boolean mDragging;

    public FloatingButton(Context context) {
        this(context, null);
    }

    public FloatingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Where the button may go, in screen coordinates; null: anywhere in its parent.
     */
    public void setMoveArea(@Nullable RectF moveArea) {
        mMoveArea = moveArea;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without margin params there is nothing to move, so the touch is handled as a plain
        // button touch.
        if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return super.onTouchEvent(event);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDownLeft = lp.leftMargin;
                mDownTop = lp.topMargin;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Example: with a slop of 16 px, a move of dx 10, dy 10 is about 14.1 px and stays
                // a press; dx 12, dy 12 is about 17 px and starts the drag.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    cancelLongPress();
                    setPressed(false);
                }
                if (mDragging) {
                    // Offsets are measured from the down point, not from the last move, so
                    // rounding errors don't add up over many moves.
                    moveTo(mDownLeft + (int) dx, mDownTop + (int) dy, lp);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag is consumed and not passed to the button, so no click follows
                // it.
                if (mDragging) {
                    mDragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts the button's top left at the margins, kept inside the move area.
     */
    private void moveTo(int left, int top, ViewGroup.MarginLayoutParams lp) {
        int[] parentOnScreen = new int[2];
        ((ViewGroup) getParent()).getLocationOnScreen(parentOnScreen);
        if (mMoveArea != null) {
            // The area is in screen coordinates but margins are relative to the parent, so the
            // parent's screen position is subtracted. Example: parent at x 0, area left 20 and
            // right 300, button width 80: left may go from 20 to 220.
            left = (int) Math.max(mMoveArea.left - parentOnScreen[0], Math.min(left, mMoveArea.right - parentOnScreen[0] - getWidth()));
            top = (int) Math.max(mMoveArea.top - parentOnScreen[1], Math.min(top, mMoveArea.bottom - parentOnScreen[1] - getHeight()));
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            // Without an area, the button stays within the parent's inner width and height; if the
            // button is wider than that space, the outer max makes the margin 0.
            left = Math.max(0, Math.min(left, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - getWidth()));
            top = Math.max(0, Math.min(top, parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() - getHeight()));
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        // Setting the params again makes the parent lay the button out at its new margins.
        setLayoutParams(lp);
    }
}
