// Stand-in for the app's backend (the real one is not available here): the rooms a user has
// collected (starred) from inside them. Rooms and who is in them are HomeArea's. Starts empty on
// every load.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class RoomCollectArea implements Area
{
    private static final String COLLECT = "business/voice/room/common/collect";

    private final HomeArea home;
    private final Map<Long, Set<Long>> collected = new LinkedHashMap<>();   // user -> rooms

    RoomCollectArea(HomeArea home)
    {
        this.home = home;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        collected.clear();
    }

    @Override
    public boolean handles(String path)
    {
        return path.equals(COLLECT);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        long roomId = p.get("roomId").getAsLong();
        Long in = home.roomOfUser(user.id);
        if (in == null || in != roomId)
            throw ApiError.rule("不在该房间");
        collected.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(roomId);
        return JsonNull.INSTANCE;
    }

    /** The rooms the user has collected, oldest first. */
    Set<Long> collectedBy(long userId)
    {
        return collected.getOrDefault(userId, new LinkedHashSet<>());
    }
}
