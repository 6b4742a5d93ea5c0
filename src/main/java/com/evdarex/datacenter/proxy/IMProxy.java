/*
 * Reads and writes TIM rows through DatabaseHelper, and announces new rows by posting an
 * IMAddEvent on the event bus. Each asynchronous method wraps one database call in a
 * Single.create, so nothing runs until a caller subscribes, and the call then runs on the io
 * scheduler. addIgnoreSync runs the same insert on the local scheduler and blocks its caller on a
 * latch until the insert ends. Callers reach all of this through the single instance from
 * getInstance.
 */
package com.evdarex.datacenter.proxy;

import android.util.Log;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TIM;
import com.evdarex.datacenter.event.IMAddEvent;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class IMProxy extends BaseProxy{
    private static final String TAG = IMProxy.class.getSimpleName();
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile IMProxy sInstance;

    private IMProxy() {
    }

    public static IMProxy getInstance() {
        if (sInstance == null) {
            synchronized (IMProxy.class) {
                if (sInstance == null) {
                    sInstance = new IMProxy();
                }
            }
        }
        return sInstance;
    }

    public Single<Optional<TIM>> getByUserId(long userId) {
        // Wraps the possibly null row in Optional, because a Single cannot emit null.
        return Single.<Optional<TIM>>create(
                emitter -> emitter.onSuccess(Optional.ofNullable(DatabaseHelper.getInstance().doDB(database -> database.imDao().selectByUserId(userId)))))
                .subscribeOn(Schedulers.io());
    }

    public Single<List<TIM>> getByUserIds(List<Long> userIds) {
        return Single.<List<TIM>>create(
                emitter -> emitter.onSuccess(DatabaseHelper.getInstance().doDB(database -> database.imDao().selectByUserIds(userIds))))
                .subscribeOn(Schedulers.io());
    }

    public Single<List<TIM>> getByIMIds(List<String> imIds) {
        return Single.<List<TIM>>create(
                emitter -> {
                    // The loop below reorders the rows to match imIds, giving one output slot per
                    // requested id whatever order the query returned.
                    List<TIM> ims = DatabaseHelper.getInstance().doDB(database -> database.imDao().selectByIMIds(imIds));
                    List<TIM> ret = new ArrayList<>();
                    for (String id : imIds) {
                        boolean find = false;
                        // Each match is removed from ims, so later searches scan fewer rows; the
                        // cached size ii stays valid only because the loop breaks right after the
                        // removal.
                        for (int i = 0, ii = ims.size(); i < ii; ++i) {
                            TIM im = ims.get(i);
                            if (im.getImId().equals(id)) {
                                find = true;
                                ret.add(ims.remove(i));
                                break;
                            }
                        }
                        // An id with no row gets a null slot, and so does a repeated id once its
                        // single row has been taken. For example, imIds [a, b, a] with one row
                        // each for a and b gives [rowA, rowB, null].
                        if (!find)
                            ret.add(null);
                    }
                    emitter.onSuccess(ret);
                })
                .subscribeOn(Schedulers.io());
    }

    public Single<Boolean> addIgnore(TIM tim) {
        return Single.<Boolean>create(
                emitter -> {
                    long id = DatabaseHelper.getInstance().doDB(database -> database.imDao().insertIgnore(tim));
                    // Only a positive returned id posts the event, so an insert that was ignored
                    // announces nothing; the Single still reports true either way.
                    if (id>0){
                        getEventBus().post(new IMAddEvent(Collections.singletonList(tim)));
                    }
                    emitter.onSuccess(true);
                })
                    .subscribeOn(Schedulers.io());
    }

    public Single<Boolean> addIgnore(List<TIM> tims) {
        return Single.<Boolean>create(
                emitter -> {
                    DatabaseHelper.getInstance().doDB(database -> database.imDao().insertIgnore(tims));
                    // The event carries the whole input list, whatever the insert did with each
                    // row.
                    getEventBus().post(new IMAddEvent(tims));
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.io());
    }

    // Runs the insert on the local scheduler and blocks until it completes.
    public void addIgnoreSync(TIM tim){
        // Counted down in both the success and the error callback, so await returns whether the
        // insert succeeds or fails.
        CountDownLatch counter = new CountDownLatch(1);
        Single.<Boolean>create(
                emitter -> {
                    long id = DatabaseHelper.getInstance().doDB(database -> database.imDao().insertIgnore(tim));
                    if (id>0){
                        getEventBus().post(new IMAddEvent(Collections.singletonList(tim)));
                    }
                    emitter.onSuccess(true);
                })
                .subscribeOn(getLocalScheduler())
                .subscribe(results -> counter.countDown(),
                        throwable -> {
                            Log.e(TAG, "getByUserId exception", throwable);
                            counter.countDown();
                        });
        try {
            // If the waiting thread is interrupted, the catch below logs it and the method returns
            // without waiting for the insert to finish.
            counter.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "addIgnoreSync exception", e);
        }
    }
}
