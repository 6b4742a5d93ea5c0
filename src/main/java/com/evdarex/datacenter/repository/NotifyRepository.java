/*
 * Keeps the count of unread club notices and reposts club pushes on its own bus. The singleton
 * hooks into VerifyRepository when built: pushes reach handleNotify, and login and logout events
 * refresh or clear the count. Every change to the count goes through setClubApplyUnreadNum on the
 * main thread, which posts a ClubApplyUnreadNumChangedEvent only when the number differs.
 */
package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.event.ClubApplyUnreadNumChangedEvent;
import com.evdarex.datacenter.http.modules.business.voice.im.club.Api;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.NoticesBean;

import io.reactivex.Single;

/**
 * The user's club notices (join requests, invitations) and how many of them are unread.
 */
public class NotifyRepository extends BaseRepository {
    private static volatile NotifyRepository sInstance;

    /**
     * Written only on the main thread: server answers are observed there, logout is delivered
     * there, and pushes are moved there before counting.
     */
    private int mClubApplyUnreadNum;

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    private NotifyRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this::handleNotify);
        VerifyRepository.getInstance().getEventBus().register(this);
        if (VerifyRepository.getInstance().isLogin()) {
            // A user already logged in when the singleton is first built gets no LoginEvent here,
            // so the count is fetched now; errors are dropped and the count stays at 0.
            refreshClubApplyUnreadNum().subscribe(num -> { }, e -> { });
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onLogin(com.evdarex.datacenter.event.LoginEvent e) {
        refreshClubApplyUnreadNum().subscribe(num -> { }, error -> { });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onLogout(com.evdarex.datacenter.event.LogoutEvent e) {
        // Logging out clears the count, posting an event unless it was already 0.
        setClubApplyUnreadNum(0);
    }

    public static NotifyRepository getInstance() {
        if (sInstance == null) {
            synchronized (NotifyRepository.class) {
                if (sInstance == null) {
                    sInstance = new NotifyRepository();
                }
            }
        }
        return sInstance;
    }

    public int getClubApplyUnreadNum() {
        return mClubApplyUnreadNum;
    }

    /**
     * Asks the server how many notices are unread and posts the number when it changed.
     */
    public Single<Integer> refreshClubApplyUnreadNum() {
        // The count is set after switching to the main thread, which keeps every write on one
        // thread.
        return Api.unreadNum().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::setClubApplyUnreadNum);
    }

    /**
     * A page of notices after lastId (null: the first page); reading the first page reads them all.
     */
    public Single<NoticesBean> getClubApplyList(Long lastId, int pageSize) {
        return Api.notices(lastId, pageSize).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(bean -> {
                    if (lastId == null) {
                        setClubApplyUnreadNum(0);
                    }
                });
    }

    private void setClubApplyUnreadNum(int num) {
        // Equal values post nothing: a refresh that returns 4 while the count is 4 raises no
        // event.
        if (num != mClubApplyUnreadNum) {
            mClubApplyUnreadNum = num;
            getEventBus().post(new ClubApplyUnreadNumChangedEvent(num));
        }
    }

    /**
     * Club pushes: a new request or invitation counts as unread; a dismissal or removal is posted
     * for the club list.
     */
    private void handleNotify(int type, com.evdarex.datacenter.event.MQTTEvent event) {
        Class<?> notify;
        switch (type) {
            case com.evdarex.datacenter.notify.Constants.TYPE_CLUB_APPLY_RECEIVED:
            case com.evdarex.datacenter.notify.Constants.TYPE_CLUB_INVITE_RECEIVED:
                notify = com.evdarex.datacenter.notify.ClubApplyReceivedNotify.class;
                break;
            case com.evdarex.datacenter.notify.Constants.TYPE_CLUB_DISMISSED:
                notify = com.evdarex.datacenter.notify.ClubDismissedNotify.class;
                break;
            case com.evdarex.datacenter.notify.Constants.TYPE_CLUB_BE_REMOVED:
                notify = com.evdarex.datacenter.notify.ClubBeRemovedNotify.class;
                break;
            default:
                return;
        }
        // The JSON is parsed on the calling thread; only the count update and the post run on the
        // main thread.
        Object parsed = mGson.fromJson(event.getMessage(), notify);
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (parsed instanceof com.evdarex.datacenter.notify.ClubApplyReceivedNotify) {
                // Each request or invitation push adds one, so 2 becomes 3 and an event is posted;
                // dismissals and removals leave the count alone.
                setClubApplyUnreadNum(mClubApplyUnreadNum + 1);
            }
            getEventBus().post(parsed);
        });
    }
}
