package com.evdarex.uikit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * A countdown ring: an arc from the top, clockwise, over the part of the time that has passed.
 * Set the whole time with setDuration and the part passed with setProgress, then resume() runs
 * the ring on to full in the time left; stop() holds it where it is.
 */
public class CircleProgress extends View {
    private static final int TRACK_COLOR = 0x33FFFFFF;
    private static final int PROGRESS_COLOR = Color.parseColor("#EB5780");
    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /** The whole time, in seconds. */
    private float mDuration;
    /** The part of the time passed, 0 to 1. */
    private float mProgress;
    @Nullable
    private ValueAnimator mAnimator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * @param seconds the time a ring from empty to full takes
     */
    public void setDuration(float seconds) {
        mDuration = seconds;
    }

    /**
     * Stops the ring and sets how full it is.
     *
     * @param progress 0 (empty) to 1 (full); other values are clamped, NaN gives 0
     */
    public void setProgress(float progress) {
        stop();
        mProgress = Float.isNaN(progress) ? 0f : Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * Runs the ring from where it is to full, in the part of the duration left.
     */
    public void resume() {
        stop();
        long remainingMs = (long) ((1f - mProgress) * mDuration * 1000);
        if (remainingMs <= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, 1f);
        animator.setDuration(remainingMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Holds the ring where it is.
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        if (mProgress > 0) {
            canvas.drawArc(mOval, -90, 360 * mProgress, false, mProgressPaint);
        }
    }
}
