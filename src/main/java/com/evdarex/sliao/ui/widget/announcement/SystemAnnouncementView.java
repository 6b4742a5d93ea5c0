/*
 * Steps through notices on a main-thread Handler, taking them one at a time from the shared
 * SystemAnnouncementManager. active() shows one at once and then reposts itself every SHOW_MS;
 * deactive() and detaching from the window cancel the cycle. When the manager returns null the
 * view hides but keeps polling, so a later notice appears within SHOW_MS.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.SystemNoticesBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager;

/**
 * Shows the system notices in turn while active (the screen is resumed), each for SHOW_MS; hidden
 * while there is none. A tap on a notice tied to a room hands the room to the listener.
 */
public class SystemAnnouncementView extends LinearLayout {
    static final long SHOW_MS = 5000;

    private TextView noticeTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks can find and cancel the pending post.
     */
    private final Runnable mShowNext = this::showNext;
    @Nullable
    private SystemNoticesBean.NoticeBean mShown;
    @Nullable
    private AnnouncementView.OnRoomClickListener mListener;

    public SystemAnnouncementView(Context context) {
        super(context);
        initUI();
    }

    public SystemAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public SystemAnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_system_announcement_view, this);
        noticeTv = findViewById(R.id.tv_system_announcement);
        // Stays hidden until the first showNext finds a notice.
        setVisibility(GONE);
        setOnClickListener(v -> {
            // Only a notice with a positive room id leads anywhere; no notice, an id of 0 or
            // below, or no listener ignores the tap.
            if (mShown != null && mShown.getRoomId() > 0 && mListener != null) {
                mListener.onRoomClick(mShown.getRoomId());
            }
        });
    }

    public void setListener(@Nullable AnnouncementView.OnRoomClickListener listener) {
        mListener = listener;
    }

    public void active() {
        // Removing the pending post first stops repeated active() calls from stacking two timers,
        // which would double the pace.
        mHandler.removeCallbacks(mShowNext);
        showNext();
    }

    public void deactive() {
        mHandler.removeCallbacks(mShowNext);
    }

    private void showNext() {
        mShown = SystemAnnouncementManager.getInstance().next();
        if (mShown != null) {
            noticeTv.setText(mShown.getContent());
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // Posted whether or not a notice was found, which keeps the cycle alive while the view is
        // hidden.
        mHandler.postDelayed(mShowNext, SHOW_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending post so the Handler stops calling showNext on a detached view.
        deactive();
    }
}
