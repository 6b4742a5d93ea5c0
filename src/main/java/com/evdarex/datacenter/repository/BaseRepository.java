package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.DataCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the repositories: each posts its events on a bus of its own.
 */
public abstract class BaseRepository {
    private final EventBus mEventBus = DataCenter.newEventBus();

    public EventBus getEventBus() {
        return mEventBus;
    }
}
