/*
 * Immutable countdown compared by value. Two instances with the same duration and start time are
 * equal and hash alike, so a countdown sent again equals the one already held.
 */
package com.evdarex.sliao.ui.room.model.beans;

import java.util.Objects;

/**
 * The performer's turn countdown: how long the turn lasts and when it started (server time, ms).
 */
public class RoomGuessOncePlayCountdown {
    private final long duration;
    private final long startTime;

    public RoomGuessOncePlayCountdown(long duration, long startTime) {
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
        RoomGuessOncePlayCountdown that = (RoomGuessOncePlayCountdown) o;
        // Both fields must match: the same duration started at another time counts as a new
        // countdown.
        return duration == that.duration && startTime == that.startTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, startTime);
    }
}
