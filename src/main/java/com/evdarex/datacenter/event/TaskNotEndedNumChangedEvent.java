package com.evdarex.datacenter.event;

/**
 * How many of the user's tasks are not claimed yet.
 */
public class TaskNotEndedNumChangedEvent {
    private final int mNum;

    public TaskNotEndedNumChangedEvent(int num) {
        mNum = num;
    }

    public int getNum() {
        return mNum;
    }
}
