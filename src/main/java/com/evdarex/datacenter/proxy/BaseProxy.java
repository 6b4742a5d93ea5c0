package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.DataCenter;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the local data holders: each has its own event bus, and one single thread on which its
 * *Sync methods run, so writes of one proxy never interleave.
 */
public abstract class BaseProxy {
    private final EventBus mEventBus = DataCenter.newEventBus();
    private final Scheduler mLocalScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public EventBus getEventBus() {
        return mEventBus;
    }

    public Scheduler getLocalScheduler() {
        return mLocalScheduler;
    }
}
