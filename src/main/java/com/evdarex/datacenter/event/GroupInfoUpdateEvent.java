package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TIMGroup;

/**
 * Carries an IM group whose stored row was just updated.
 */
public final class GroupInfoUpdateEvent extends BaseDataEvent<TIMGroup> {
    public GroupInfoUpdateEvent(TIMGroup group) {
        super(group);
    }
}
