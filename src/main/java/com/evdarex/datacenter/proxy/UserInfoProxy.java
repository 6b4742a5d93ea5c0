/*
 * Reads and writes cached user records in the local database as RxJava Singles, posting user add
 * or update events on the shared event bus whenever a write changes a row. Each asynchronous read
 * runs one DAO query on the io scheduler, and batch results are reordered to the requested ids.
 * getByUserIdSync runs a lookup on the local scheduler and blocks until it finishes. addOrUpdate
 * and addOrUpdateList call it from io threads to decide between insert and update.
 */
package com.evdarex.datacenter.proxy;

import android.util.Log;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.DatabaseException;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.UserInfoAddEvent;
import com.evdarex.datacenter.event.UserInfoUpdateEvent;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @packageName com.evdarex.datacenter.proxy
 * @description 用户信息
 */
public final class UserInfoProxy extends BaseProxy {
    private static final String TAG = UserInfoProxy.class.getSimpleName();
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private volatile static UserInfoProxy sInstance;

    private UserInfoProxy() {
    }

    public static UserInfoProxy getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * 同步获取用户信息，不存在或出错时返回null
     */
    public TUser getByUserIdSync(long userId) {
        // The latch and the one-slot list carry the result out of the callbacks, since a lambda
        // cannot assign a local variable. Each callback adds exactly one entry before counting
        // down, so get(0) below always has a value.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        List<TUser> userList = new ArrayList<>(1);
        Single
                .<Optional<TUser>>create(emitter -> {
                    TUser user = DatabaseHelper.getInstance().doDB(db -> db.userDao().selectByUserId(userId));
                    // A Single cannot emit null, so an absent user becomes an empty Optional here
                    // and then a null entry in the list.
                    emitter.onSuccess(Optional.ofNullable(user));
                })
                .subscribeOn(getLocalScheduler())
                .subscribe(
                        result -> {
                            if (result.isPresent()) {
                                userList.add(result.get());
                            } else {
                                userList.add(null);
                            }
                            countDownLatch.countDown();
                        },
                        error -> {
                            Log.e(TAG, "getByUserId exception", error);
                            // A failed query is reported as null, just like a missing user, so
                            // callers cannot tell the two cases apart.
                            userList.add(null);
                            countDownLatch.countDown();
                        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "getByUserIdSync exception", e);
            // Restoring the interrupt flag lets code further up the stack see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            return null;
        }
        return userList.get(0);
    }

    /**
     * 获取用户信息
     */
    public Single<Optional<TUser>> getByUserId(long userId) {
        return Single.<Optional<TUser>>create(emitter -> {
                    TUser user = DatabaseHelper.getInstance().doDB(db -> db.userDao().selectByUserId(userId));
                    emitter.onSuccess(Optional.ofNullable(user));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取用户信息列表，结果与传入的id一一对应，不存在的为null
     */
    public Single<List<TUser>> getByUserIds(List<Long> userIds) {
        return Single.<List<TUser>>create(emitter -> {
                    // Results are matched back to request order, and each match is removed from
                    // users. For ids 7, 9, 7, when the query returns users 7 and 9 once each, the
                    // output is [U7, U9, null].
                    List<TUser> users = DatabaseHelper.getInstance().doDB(db -> db.userDao().selectByUserIds(userIds));
                    List<TUser> res = new ArrayList<>();
                    for (Long userId : userIds) {
                        boolean find = false;
                        for (int i = 0, size = users.size(); i < size; i++) {
                            if (users.get(i).getUserId() == userId) {
                                res.add(users.remove(i));
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            res.add(null);
                        }
                    }
                    emitter.onSuccess(res);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加或者更新用户信息
     */
    public Single<Boolean> addOrUpdate(TUser user) {
        return Single.<Boolean>create(emitter -> {
                    // This blocks the io thread until the local scheduler runs the lookup. A
                    // lookup error also yields null, so that case falls through to an insert.
                    TUser temp = getByUserIdSync(user.getUserId());
                    if (temp == null) {
                        add(user);
                    } else {
                        updateInternal(user);
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 更新用户信息
     */
    public Single<Boolean> update(TUser user) {
        return Single.<Boolean>create(emitter -> {
                    updateInternal(user);
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加或者更新用户信息列表
     */
    public Single<Boolean> addOrUpdateList(List<TUser> users) {
        return Single.<Boolean>create(emitter -> {
                    // Users are processed one by one; an exception from add or updateInternal ends
                    // the loop and fails the Single.
                    for (TUser user : users) {
                        TUser temp = getByUserIdSync(user.getUserId());
                        if (temp == null) {
                            add(user);
                        } else {
                            updateInternal(user);
                        }
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加用户信息，忽略已存在
     */
    public void addIgnoreSync(TUser user) {
        // Blocks until the insert callback runs. Errors are logged and swallowed, and on interrupt
        // the method only logs and returns.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Single
                .<Boolean>create(emitter -> {
                    long rowId = DatabaseHelper.getInstance().doDB(db -> db.userDao().insertIgnore(user));
                    if (rowId > 0) {
                        getEventBus().post(new UserInfoAddEvent(user));
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(getLocalScheduler())
                .subscribe(
                        success -> {
                            countDownLatch.countDown();
                        },
                        error -> {
                            Log.e(TAG, "addIgnore exception", error);
                            countDownLatch.countDown();
                        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "addIgnoreSync exception", e);
        }
    }

    /**
     * 添加用户信息，忽略已存在
     */
    public Single<Boolean> addIgnore(TUser user) {
        return Single.<Boolean>create(emitter -> {
                    long rowId = DatabaseHelper.getInstance().doDB(db -> db.userDao().insertIgnore(user));
                    if (rowId > 0) {
                        getEventBus().post(new UserInfoAddEvent(user));
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }


    private void add(TUser user) throws DatabaseException {
        long rowId = DatabaseHelper.getInstance().doDB(db -> db.userDao().insert(user));
        if (rowId > 0) {
            getEventBus().post(new UserInfoAddEvent(user));
        }
    }

    private void updateInternal(TUser user) throws DatabaseException {
        int rowNum = DatabaseHelper.getInstance().doDB(db -> db.userDao().update(user));
        // No event is posted when the update touches no row, for example when the user id is not
        // stored.
        if (rowNum > 0) {
            getEventBus().post(new UserInfoUpdateEvent(user));
        }
    }

}
