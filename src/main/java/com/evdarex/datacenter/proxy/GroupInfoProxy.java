/*
 * Serves cached IM group records from the local database as RxJava Singles and posts add or update
 * events on the shared event bus whenever a write changes a row. Reads wrap one DAO query in an
 * io-scheduled Single: single lookups are wrapped in Optional, and batch lookups are reordered to
 * match the requested ids. Writes go through add and updateInternal, which post their event only
 * when the DAO reports an affected row. addOrUpdate chooses between them after first querying by
 * group id. addIgnoreSync instead runs on the local scheduler and blocks its caller until the
 * insert finishes.
 */
package com.evdarex.datacenter.proxy;

import android.util.Log;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.DatabaseException;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TIMGroup;
import com.evdarex.datacenter.event.GroupInfoAddEvent;
import com.evdarex.datacenter.event.GroupInfoUpdateEvent;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @packageName com.evdarex.datacenter.proxy
 * @description IM群数据
 */
public final class GroupInfoProxy extends BaseProxy {
    private static final String TAG = GroupInfoProxy.class.getSimpleName();
    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly built instance.
     */
    private volatile static GroupInfoProxy sInstance;

    private GroupInfoProxy() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static GroupInfoProxy getInstance() {
        if (sInstance == null) {
            synchronized (GroupInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new GroupInfoProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取IM群信息
     */
    public Single<Optional<TIMGroup>> getByGroupId(long groupId) {
        // Nothing runs until subscription. A missing row becomes an empty Optional because RxJava
        // 2 Singles cannot emit null, and an exception thrown inside this lambda is delivered to
        // onError.
        return Single.<Optional<TIMGroup>>create(emitter -> {
                    TIMGroup group = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByGroupId(groupId));
                    emitter.onSuccess(Optional.ofNullable(group));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取IM群信息
     */
    public Single<Optional<TIMGroup>> getByIMId(String imId) {
        return Single.<Optional<TIMGroup>>create(emitter -> {
                    TIMGroup group = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByIMId(imId));
                    emitter.onSuccess(Optional.ofNullable(group));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取IM群信息列表，结果与传入的id一一对应，不存在的为null
     */
    public Single<List<TIMGroup>> getByIMIds(List<String> imIds) {
        return Single.<List<TIMGroup>>create(emitter -> {
                    // The loop below rebuilds the query result in request order. Each match is
                    // removed from groups, which shortens later scans and means a repeated id is
                    // matched only as many times as rows came back. For example, requesting a, b,
                    // a when the query returns one row each for a and b yields [A, B, null].
                    List<TIMGroup> groups = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByIMIds(imIds));
                    List<TIMGroup> res = new ArrayList<>();
                    for (String imId : imIds) {
                        boolean find = false;
                        for (int i = 0, size = groups.size(); i < size; i++) {
                            if (groups.get(i).getImId().equals(imId)) {
                                // Breaking right after remove keeps the cached size from going
                                // stale within this scan.
                                res.add(groups.remove(i));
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
     * 获取IM群信息列表，结果与传入的id一一对应，不存在的为null
     */
    public Single<List<TIMGroup>> getByGroupIds(List<Long> groupIds) {
        return Single.<List<TIMGroup>>create(emitter -> {
                    // Uses the same request-order matching as getByIMIds, keyed by numeric group
                    // id.
                    List<TIMGroup> groups = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByGroupIds(groupIds));
                    List<TIMGroup> res = new ArrayList<>();
                    for (Long groupId : groupIds) {
                        boolean find = false;
                        for (int i = 0, size = groups.size(); i < size; i++) {
                            if (groups.get(i).getGroupId() == groupId) {
                                res.add(groups.remove(i));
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
     * 添加或者更新IM群信息
     */
    public Single<Boolean> addOrUpdate(TIMGroup group) {
        return Single.<Boolean>create(emitter -> {
                    // Existence is decided by a separate lookup before writing, so a new group
                    // posts an add event and an existing one posts an update event.
                    TIMGroup temp = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByGroupId(group.getGroupId()));
                    if (temp == null) {
                        add(group);
                    } else {
                        updateInternal(group);
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加更新IM群信息列表
     */
    public Single<Boolean> addOrUpdateList(List<TIMGroup> groups) {
        return Single.<Boolean>create(emitter -> {
                    // Groups are looked up and written one at a time. If a write throws, the
                    // Single fails and the remaining groups are not processed.
                    for (TIMGroup group : groups) {
                        TIMGroup temp = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().selectByGroupId(group.getGroupId()));
                        if (temp == null) {
                            add(group);
                        } else {
                            updateInternal(group);
                        }
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加IM群信息，忽略已存在
     */
    public void addIgnoreSync(TIMGroup group) {
        // The latch lets this method return only after the success or error callback has run,
        // which turns the asynchronous insert into a blocking call. Errors and interrupts are only
        // logged, so the caller cannot tell success from failure.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Single
                .<Boolean>create(emitter -> {
                    long rowId = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().insertIgnore(group));
                    // Only a positive row id posts the add event; any other result posts nothing.
                    if (rowId > 0) {
                        getEventBus().post(new GroupInfoAddEvent(group));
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
     * 添加IM群信息，忽略已存在
     */
    public Single<Boolean> addIgnore(TIMGroup group) {
        return Single.<Boolean>create(emitter -> {
                    long rowId = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().insertIgnore(group));
                    if (rowId > 0) {
                        getEventBus().post(new GroupInfoAddEvent(group));
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 更新IM群信息
     */
    public Single<Boolean> update(TIMGroup group) {
        return Single.<Boolean>create(emitter -> {
                    updateInternal(group);
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    private void add(TIMGroup group) throws DatabaseException {
        long rowId = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().insert(group));
        if (rowId > 0) {
            getEventBus().post(new GroupInfoAddEvent(group));
        }
    }

    private void updateInternal(TIMGroup group) throws DatabaseException {
        // rowNum counts updated rows. Zero means no stored group matched, and then no update event
        // is posted.
        int rowNum = DatabaseHelper.getInstance().doDB(db -> db.imGroupDao().update(group));
        if (rowNum > 0) {
            getEventBus().post(new GroupInfoUpdateEvent(group));
        }
    }

}
