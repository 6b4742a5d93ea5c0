/*
 * Plays announcements handed over by AnnouncementManager, which receives this view as an
 * IAnnouncementPlayer through active and drops it through deactive. playAnnouncement turns a
 * game-reward announcement into text. play then measures that text, shows it and posts one delayed
 * runnable, which hides the view and reports completion through onAnnouncementPlayed. mState is
 * the gate: play refuses while in STATE_PLAY. stop or detaching cancels the runnable and returns
 * to idle without reporting completion. mPlaying keeps the announcement on screen so a tap can
 * find its room.
 */
package com.evdarex.sliao.ui.widget.announcement;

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
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.announce.BaseAnnouncement;
import com.evdarex.sliao.manager.announce.GameRewardAnnouncement;
import com.evdarex.sliao.manager.announce.IAnnouncementPlayer;
import com.evdarex.uikit.util.SizeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows the announcements one at a time while active (the screen is resumed). Text up to 289dp
 * wide uses normal mode and hides after 3 seconds; wider text uses marquee mode and shows longer.
 * A tap on an announcement tied to a room hands the room to the listener.
 */
public class AnnouncementView extends LinearLayout implements IAnnouncementPlayer {

    public final static int MODE_NORMAL = 0;
    public final static int MODE_MARQUEE = 1;

    /**
     * STATE_PLAY lasts from a successful play until the posted runnable runs or stop is called.
     */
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
    @Nullable
    private BaseAnnouncement mPlaying;
    @Nullable
    private OnRoomClickListener mListener;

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
        initUI();
    }

    private void initUI() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.app_announcement_view, this);
        announcementTv = view.findViewById(R.id.tv_announcement);
        // selected, so that text wider than the view scrolls as a marquee
        announcementTv.setSelected(true);
        // The whole view is the tap target; a tap while idle, or on an announcement without a
        // room, does nothing because roomOf returns 0.
        setOnClickListener(v -> {
            long roomId = roomOf(mPlaying);
            if (roomId > 0 && mListener != null) {
                mListener.onRoomClick(roomId);
            }
        });
    }

    public void setListener(@Nullable OnRoomClickListener listener) {
        mListener = listener;
    }

    /**
     * Starts taking announcements.
     */
    public void active() {
        AnnouncementManager.getInstance().addPlayer(this);
    }

    /**
     * Stops taking announcements; the one showing is dropped.
     */
    public void deactive() {
        AnnouncementManager.getInstance().removePlayer(this);
        stop();
    }

    @Override
    public boolean isAnnouncementPlaying() {
        return mState != STATE_IDLE;
    }

    @Override
    public void playAnnouncement(BaseAnnouncement announcement) {
        SpannableString text = textOf(announcement);
        // Announcements with no text form are reported finished at once, without showing anything.
        if (text == null) {
            onAnnouncementPlayed();
            return;
        }
        mPlaying = announcement;
        play(text, this::onAnnouncementPlayed);
    }

    public boolean play(SpannableString text, @Nullable AnnouncementViewListener l) {
        // Returns false and changes nothing while another text is still showing.
        if (mState != STATE_IDLE) {
            return false;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(SizeUtils.sp2px(11));
        paint.setColor(0xff333333);
        StaticLayout staticLayout;
        int width;
        if (Build.VERSION.SDK_INT >= 23) {
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Integer.MAX_VALUE).build();
            // width is the text's full single-line width in pixels; it drives both the mode choice
            // and the marquee duration.
            width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        } else {
            staticLayout = new StaticLayout(text, paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        }
        // Example: if 289dp is 867px, text 600px wide uses normal mode and text 1200px wide uses
        // marquee mode.
        mMode = width <= SizeUtils.dp2px(289) ? MODE_NORMAL : MODE_MARQUEE;
        announcementTv.setText(text);
        announcementTv.setVisibility(VISIBLE);
        mState = STATE_PLAY;
        // The handler and runnable are created on the first play and then reused, so stop
        // cancels the same runnable that was posted.
        if (mHandler == null) {
            mHandler = new Handler();
            // Because the runnable is built only once, every later play runs the listener that was
            // passed on this first play.
            mRunnable = () -> {
                onPlayCompleted();
                if (l != null) {
                    l.onComplete();
                }
            };
        }
        switch (mMode) {
            case MODE_NORMAL:
                mHandler.postDelayed(mRunnable, 3000);
                break;
            // The marquee delay is 3000 ms times width over the 289dp limit, always above 3000 ms.
            // For example, with the limit at 867px, text 1734px wide shows for 6000 ms.
            case MODE_MARQUEE:
                // Marquee text shows as much longer as it is wider.
                mHandler.postDelayed(mRunnable, 3000L * width / SizeUtils.dp2px(289));
                break;
        }
        return true;
    }

    public void stop() {
        if (mState == STATE_IDLE) {
            return;
        }
        // removeCallbacks keeps the pending completion from running later, so the listener is not
        // called when playback is stopped.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        onPlayCompleted();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach cancels the posted runnable so it does not run after the view leaves
        // the window.
        stop();
    }

    private void onPlayCompleted() {
        mState = STATE_IDLE;
        mPlaying = null;
        // INVISIBLE rather than GONE keeps the view's layout size between announcements.
        announcementTv.setVisibility(INVISIBLE);
    }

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

    @Nullable
    private SpannableString textOf(BaseAnnouncement announcement) {
        if (announcement instanceof GameRewardAnnouncement) {
            GameRewardAnnouncement reward = (GameRewardAnnouncement) announcement;
            // Rewards are joined with the separator string: two rewards give the first, the
            // separator, then the second. An empty reward list leaves this empty.
            StringBuilder rewards = new StringBuilder();
            for (GameRewardAnnouncement.Reward r : reward.getRewards()) {
                if (rewards.length() > 0) {
                    rewards.append(getContext().getString(R.string.app_announcement_reward_separator));
                }
                rewards.append(getContext().getString(R.string.app_announcement_reward, r.getName(), r.getAmount()));
            }
            // Fills the game-reward template with the winner's show name, the room name and the
            // joined rewards.
            return new SpannableString(getContext().getString(R.string.app_announcement_game_reward,
                    reward.getUser().getShowName(), reward.getRoom().getName(), rewards));
        }
        return null;
    }

    private static long roomOf(@Nullable BaseAnnouncement announcement) {
        // Returns 0 for other announcement types or a missing room; the click handler forwards
        // only positive ids.
        if (announcement instanceof GameRewardAnnouncement && ((GameRewardAnnouncement) announcement).getRoom() != null) {
            return ((GameRewardAnnouncement) announcement).getRoom().getId();
        }
        return 0;
    }

    public interface AnnouncementViewListener {
        void onComplete();
    }

    /**
     * Told the room of a tapped announcement.
     */
    public interface OnRoomClickListener {
        void onRoomClick(long roomId);
    }
}
