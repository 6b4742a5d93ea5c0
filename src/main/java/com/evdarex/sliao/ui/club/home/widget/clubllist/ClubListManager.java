/*
 * Holds the user's club list as a process-wide singleton and tells listeners when it changes.
 * refreshClubListSimple loads the list from the server, and setClubList rebuilds mClubList on the
 * main thread. Logout clears the list, and a dismiss or removal push triggers a reload. Each
 * change passes a read-only view of the same list to every listener.
 */
package com.evdarex.sliao.ui.club.home.widget.clubllist;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.ClubListBean;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The clubs the user is in, kept for the club tab: reloaded from the server on demand, emptied on
 * logout, reloaded when a club is dismissed or the user is removed from one.
 */
public class ClubListManager {
    private static volatile ClubListManager sInstance;

    private final List<ClubInfo> mClubList = new ArrayList<>();
    private final List<ClubListManagerListener> mListeners = new ArrayList<>();

    private ClubListManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        NotifyRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is built even if the first
     * calls come from several threads.
     */
    public static ClubListManager getInstance() {
        if (sInstance == null) {
            synchronized (ClubListManager.class) {
                if (sInstance == null) {
                    sInstance = new ClubListManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(ClubListManagerListener listener) {
        // A listener added twice is kept once, so it is told once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ClubListManagerListener listener) {
        mListeners.remove(listener);
    }

    public List<ClubInfo> getClubList() {
        // A read-only view, not a copy, so it follows later changes to the list.
        return Collections.unmodifiableList(mClubList);
    }

    /**
     * Reloads the list; the listeners hear of it on the main thread. A failed load keeps the old list.
     */
    public void refreshClubListSimple() {
        // When logged out, nothing is requested and the list stays as it is.
        if (!VerifyRepository.getInstance().isLogin()) {
            return;
        }
        // Errors are swallowed, so a failed load leaves both the list and the listeners untouched.
        VoiceRepository.getInstance().getClubList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setClubList, e -> { });
    }

    private void setClubList(ClubListBean bean) {
        mClubList.clear();
        // A null club array is taken as no clubs, and listeners are still notified of the empty
        // list.
        if (bean.getClubs() != null) {
            for (ClubListBean.Club club : bean.getClubs()) {
                mClubList.add(new ClubInfo(club.getId(), club.getImId(), club.getName(), club.getPortrait()));
            }
        }
        notifyChanged();
    }

    private void notifyChanged() {
        List<ClubInfo> list = getClubList();
        // Iterates a copy so a listener can unregister itself inside its callback.
        for (ClubListManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onClubListChanged(list);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        // Cleared at once rather than reloaded, so no club of the previous account is shown.
        mClubList.clear();
        notifyChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubDismissed(ClubDismissedNotify notify) {
        refreshClubListSimple();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubBeRemoved(ClubBeRemovedNotify notify) {
        refreshClubListSimple();
    }

    /**
     * Hears of every change of the list.
     */
    public interface ClubListManagerListener {
        void onClubListChanged(List<ClubInfo> clubList);
    }
}
