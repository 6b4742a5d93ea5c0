/*
 * Immutable rush countdown with value equality on duration and start time. A repeated rush with
 * identical fields equals the earlier one; a new start time does not.
 */
package com.evdarex.sliao.ui.room.model.beans;

import java.util.Objects;

/**
 * The rush countdown: how long it runs and when it started (server time).
 */
public class RoomSingRushBean {
    private final long duration;
    private final long startTime;

    public RoomSingRushBean(long duration, long startTime) {
        this.duration = duration;
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RoomSingRushBean that = (RoomSingRushBean) o;
        // Equal only when both the length and the start time match, so each fresh rush compares as
        // new.
        return duration == that.duration && startTime == that.startTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, startTime);
    }
}
