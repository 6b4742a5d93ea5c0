package com.evdarex.datacenter.event;

/**
 * How many club notices the user has not read.
 */
public class ClubApplyUnreadNumChangedEvent {
    private final int mNum;

    public ClubApplyUnreadNumChangedEvent(int num) {
        mNum = num;
    }

    public int getNum() {
        return mNum;
    }
}
