// Stand-in for the app's backend (the real one is not available here): what the game rooms (sing,
// guess) share, their numbered seats and the players on them.
package standin.server;

import java.util.Map;
import java.util.TreeMap;

class SeatedGame<P extends SeatedGame.Seated>
{
    /** A player on a seat. */
    static class Seated
    {
        long userId;
    }

    int seats;
    final TreeMap<Integer, P> players = new TreeMap<>();   // seat (1-based) -> player

    /** The user's seat, or -1. */
    int seatOf(long userId)
    {
        for (Map.Entry<Integer, P> e : players.entrySet())
        {
            if (e.getValue().userId == userId)
                return e.getKey();
        }
        return -1;
    }

    /** The user's player, or the "not on a seat" error. */
    P player(long userId)
    {
        int seat = seatOf(userId);
        if (seat < 0)
            throw ApiError.rule("不在座位上");
        return players.get(seat);
    }

    /** The first free seat, or -1. */
    int freeSeat()
    {
        for (int i = 1; i <= seats; i++)
        {
            if (!players.containsKey(i))
                return i;
        }
        return -1;
    }

    void checkFree(int seat)
    {
        if (seat < 1 || seat > seats)
            throw ApiError.rule("没有空座位");
        if (players.containsKey(seat))
            throw ApiError.rule("座位已有人");
    }
}
