/*
 * Keeps two sources of system notices and serves them through next(). One is a rotating list that
 * fetch() loads on login and setCycle swaps wholesale when the server pushes a change. The other
 * is a FIFO of one-off notices, pushed one at a time. next() drains the one-off queue before it
 * advances the rotation, and logout cancels any pending fetch and empties both lists.
 */
package com.evdarex.sliao.manager.announce.system;

import android.util.Log;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.SystemNoticesBean;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The system notices: the ones shown in turn (fetched on login, replaced when the server changes
 * them), and one-off ones shown once before the next in turn. Runs on the main thread.
 */
public class SystemAnnouncementManager {
    private static final String TAG = SystemAnnouncementManager.class.getSimpleName();

    private static SystemAnnouncementManager sInstance;

    private final List<SystemNoticesBean.NoticeBean> mCycle = new ArrayList<>();
    private final LinkedList<SystemNoticesBean.NoticeBean> mOnce = new LinkedList<>();
    /**
     * Index of the next rotating notice. It may point past the end after the list shrinks, which
     * next() wraps.
     */
    private int mNext;
    @Nullable
    private Disposable mFetch;

    private SystemAnnouncementManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        VoiceRepository.getInstance().getEventBus().register(this);
        // A manager first created after login gets no LoginEvent, so it loads the rotation now.
        if (VerifyRepository.getInstance().isLogin()) {
            fetch();
        }
    }

    public static SystemAnnouncementManager getInstance() {
        if (sInstance == null) {
            sInstance = new SystemAnnouncementManager();
        }
        return sInstance;
    }

    /**
     * The notice to show now: a one-off one if any, else the next in turn; null when there is
     * none.
     */
    @Nullable
    public SystemNoticesBean.NoticeBean next() {
        if (!mOnce.isEmpty()) {
            return mOnce.removeFirst();
        }
        if (mCycle.isEmpty()) {
            return null;
        }
        // Wraps the index before reading: with 3 notices, an mNext of 3 becomes 0, so the rotation
        // restarts after the last one. This also keeps the index in range after the list shrinks
        // without a reset, as on logout.
        mNext %= mCycle.size();
        return mCycle.get(mNext++);
    }

    private void setCycle(SystemNoticesBean.NoticeBean[] notices) {
        mCycle.clear();
        mCycle.addAll(Arrays.asList(notices));
        // A new list always starts from its first notice.
        mNext = 0;
    }

    private void fetch() {
        // Cancels an older request so its late reply cannot overwrite the list from the newer one.
        if (mFetch != null) {
            mFetch.dispose();
        }
        // A failed load is only logged, and the previous rotation stays.
        mFetch = Api.systemNotices()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> setCycle(bean.getNotices()), throwable -> Log.w(TAG, "systemNotices", throwable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        fetch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Dropping the in-flight request keeps a reply for the old account from refilling the
        // list.
        if (mFetch != null) {
            mFetch.dispose();
            mFetch = null;
        }
        mCycle.clear();
        mOnce.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotice(SystemNoticeNotify notify) {
        mOnce.add(notify.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCycleSystemNoticeChanged(CycleSystemNoticeChangedNotify notify) {
        setCycle(notify.getData().getNotices());
    }
}
