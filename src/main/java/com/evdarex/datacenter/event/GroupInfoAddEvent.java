package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TIMGroup;

/**
 * Carries an IM group just inserted into the local store.
 */
public final class GroupInfoAddEvent extends BaseDataEvent<TIMGroup> {
    public GroupInfoAddEvent(TIMGroup group) {
        super(group);
    }
}
