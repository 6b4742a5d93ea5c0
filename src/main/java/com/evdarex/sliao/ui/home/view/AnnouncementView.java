package com.evdarex.sliao.ui.home.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows one announcement at a time. Text up to 289dp wide uses normal mode and hides after 3
 * seconds; wider text uses marquee mode.
 */
public class AnnouncementView extends LinearLayout {

    public final static int MODE_NORMAL = 0;
    public final static int MODE_MARQUEE = 1;

    public final static int STATE_IDLE = 0;
    public final static int STATE_PLAY = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_NORMAL, MODE_MARQUEE})
    public @interface Mode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_IDLE, STATE_PLAY})
    public @interface State {
    }

    private View view;
    private TextView announcementTv;
    @Mode
    private int mMode;
    @State
    private int mState;
    private Handler mHandler;
    private Runnable mRunnable;

    public AnnouncementView(Context context) {
        super(context);
        initUI();
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public AnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public AnnouncementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initUI() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.app_announcement_view, this);
        announcementTv = view.findViewById(R.id.tv_announcement);
    }

    public boolean play(SpannableString text, @Nullable AnnouncementViewListener l) {
        // While an announcement is playing, another call returns false and leaves the current text
        // unchanged.
        if (mState != STATE_IDLE) {
            return false;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(SizeUtils.sp2px(11));
        paint.setColor(0xff333333);
        StaticLayout staticLayout;
        int width;
        // StaticLayout.Builder exists only from API 23, so older versions use the constructor.
        if (Build.VERSION.SDK_INT >= 23) {
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Integer.MAX_VALUE).build();
            width = staticLayout.getWidth();
        } else {
            staticLayout = new StaticLayout(text, paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            width = staticLayout.getWidth();
        }
        mMode = width <= SizeUtils.dp2px(289) ? MODE_NORMAL : MODE_MARQUEE;
        announcementTv.setText(text);
        announcementTv.setVisibility(VISIBLE);
        // The state is set before scheduling, so a second play during the 3 seconds is rejected.
        mState = STATE_PLAY;
        switch (mMode) {
            case MODE_NORMAL:
                // The handler and runnable are created on the first normal play and then reused,
                // so stop cancels the same runnable that was posted.
                if (mHandler == null) {
                    mHandler = new Handler();
                    mRunnable = () -> {
                        onPlayCompleted();
                        if (l != null) {
                            l.onComplete();
                        }
                    };
                }
                // Normal-mode text hides after 3000 ms, and then the listener is notified.
                mHandler.postDelayed(mRunnable, 3000);
                break;
            case MODE_MARQUEE:
                mRunnable.run();
                break;
        }
        return true;
    }

    public void stop() {
        if (mState == STATE_IDLE) {
            return;
        }
        // Cancels the pending hide before resetting, so it cannot fire after stop. The listener is
        // not notified on this path.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        onPlayCompleted();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops on detach so no delayed callback touches the view after it leaves the window.
        stop();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the text keeps its space while idle.
     */
    private void onPlayCompleted() {
        mState = STATE_IDLE;
        announcementTv.setVisibility(INVISIBLE);
    }

    /**
     * Shows the text when the animation starts and sets it GONE when it ends. The given duration
     * replaces the one in the anim resource.
     */
    private void playAnim(long duration) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.app_home_text_enter);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                announcementTv.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                announcementTv.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        announcementTv.startAnimation(anim);
    }

    private void stopAnim() {
        announcementTv.clearAnimation();
    }

    public interface AnnouncementViewListener {
        void onComplete();
    }
}
