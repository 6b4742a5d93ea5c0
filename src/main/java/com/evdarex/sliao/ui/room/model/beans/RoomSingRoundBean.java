/*
 * Immutable round counter compared by value. For example, new RoomSingRoundBean(3, 10) equals
 * another (3, 10) but neither (4, 10) nor (3, 12).
 */
package com.evdarex.sliao.ui.room.model.beans;

import java.util.Objects;

/**
 * The song round shown on the board, e.g. "3/10".
 */
public class RoomSingRoundBean {
    private final int current;
    private final int total;

    public RoomSingRoundBean(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RoomSingRoundBean that = (RoomSingRoundBean) o;
        // Both numbers take part, so a change in the total alone also makes a different round.
        return current == that.current && total == that.total;
    }

    @Override
    public int hashCode() {
        return Objects.hash(current, total);
    }
}
