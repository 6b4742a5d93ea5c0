package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.announce.BaseAnnouncement;
import com.evdarex.sliao.manager.announce.GameRewardAnnouncement;
import com.evdarex.sliao.manager.announce.IAnnouncementPlayer;
import com.evdarex.uikit.util.SizeUtils;

/**
 * Shows the announcements one at a time while active (the screen is resumed). Text up to 289dp
 * wide shows for 3 seconds; wider text scrolls as a marquee, longer. A tap on an announcement
 * tied to a room hands the room to the listener.
 */
public class AnnouncementView extends LinearLayout implements IAnnouncementPlayer {
    /** How long a line of normal width shows. */
    static final long SHOW_MS = 3000;

    private TextView announcementTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompleted = this::onPlayCompleted;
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
        LayoutInflater.from(getContext()).inflate(R.layout.app_announcement_view, this);
        announcementTv = findViewById(R.id.tv_announcement);
        announcementTv.setVisibility(INVISIBLE);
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
        return mPlaying != null;
    }

    @Override
    public void playAnnouncement(BaseAnnouncement announcement) {
        CharSequence text = textOf(announcement);
        if (text == null) {
            onAnnouncementPlayed();
            return;
        }
        mPlaying = announcement;
        TextPaint paint = announcementTv.getPaint();
        float width = paint.measureText(text, 0, text.length());
        float maxWidth = SizeUtils.dp2px(289);
        boolean marquee = width > maxWidth;
        announcementTv.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        announcementTv.setText(text);
        announcementTv.setSelected(marquee);
        announcementTv.setVisibility(VISIBLE);
        mHandler.postDelayed(mCompleted, marquee ? (long) (SHOW_MS * width / maxWidth) : SHOW_MS);
    }

    /**
     * Hides what shows without telling anyone.
     */
    private void stop() {
        mHandler.removeCallbacks(mCompleted);
        mPlaying = null;
        announcementTv.setVisibility(INVISIBLE);
    }

    private void onPlayCompleted() {
        stop();
        onAnnouncementPlayed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        deactive();
    }

    @Nullable
    private CharSequence textOf(BaseAnnouncement announcement) {
        if (announcement instanceof GameRewardAnnouncement) {
            GameRewardAnnouncement reward = (GameRewardAnnouncement) announcement;
            StringBuilder rewards = new StringBuilder();
            for (GameRewardAnnouncement.Reward r : reward.getRewards()) {
                if (rewards.length() > 0) {
                    rewards.append(getContext().getString(R.string.app_announcement_reward_separator));
                }
                rewards.append(getContext().getString(R.string.app_announcement_reward, r.getName(), r.getAmount()));
            }
            return getContext().getString(R.string.app_announcement_game_reward,
                    reward.getUser().getShowName(), reward.getRoom().getName(), rewards);
        }
        return null;
    }

    private static long roomOf(@Nullable BaseAnnouncement announcement) {
        if (announcement instanceof GameRewardAnnouncement && ((GameRewardAnnouncement) announcement).getRoom() != null) {
            return ((GameRewardAnnouncement) announcement).getRoom().getId();
        }
        return 0;
    }

    /**
     * Told the room of a tapped announcement.
     */
    public interface OnRoomClickListener {
        void onRoomClick(long roomId);
    }
}
