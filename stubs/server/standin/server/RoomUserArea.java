// Stand-in for the app's backend (the real one is not available here): what a room holds against
// its users, as a room member's card shows it: mic bans, chat bans and the room's black list, each
// kept per room. Rooms and who is in them are HomeArea's. Loaded from the seed's "roomUser"
// section.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class RoomUserArea implements Area
{
    private static final String USER_INFO = "business/voice/room/common/userInfo";

    private final HomeArea home;
    private State state;
    /** "micBan", "chatBan", "black" -> room -> users. */
    private final Map<String, Map<Long, Set<Long>>> lists = new LinkedHashMap<>();

    RoomUserArea(HomeArea home)
    {
        this.home = home;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        lists.clear();
        for (Map.Entry<String, JsonElement> kind : seed.getAsJsonObject("roomUser").entrySet())
        {
            if (!kind.getValue().isJsonObject())
                continue;                                             // the section's comment
            Map<Long, Set<Long>> rooms = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> room : kind.getValue().getAsJsonObject().entrySet())
            {
                Set<Long> users = new LinkedHashSet<>();
                for (JsonElement u : room.getValue().getAsJsonArray())
                    users.add(u.getAsLong());
                rooms.put(Long.parseLong(room.getKey()), users);
            }
            lists.put(kind.getKey(), rooms);
        }
    }

    @Override
    public boolean handles(String path)
    {
        return path.equals(USER_INFO);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        if (!p.has("roomId") || p.get("roomId").isJsonNull() || !p.has("userIds") || !p.get("userIds").isJsonArray())
            throw ApiError.rule("参数错误");
        long roomId = p.get("roomId").getAsLong();
        if (home.roomById(roomId) == null)
            throw ApiError.rule("房间不存在");
        Long in = home.roomOfUser(user.id);
        if (in == null || in != roomId)
            throw ApiError.rule("不在该房间");
        JsonArray users = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("userIds"))
        {
            long id = e.getAsLong();
            if (state.user(id) == null)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("userId", id);
            o.addProperty("isMicBan", holds("micBan", roomId, id));
            o.addProperty("isChatBan", holds("chatBan", roomId, id));
            o.addProperty("isBlack", holds("black", roomId, id));
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        return o;
    }

    private boolean holds(String kind, long roomId, long userId)
    {
        return lists.getOrDefault(kind, Map.of()).getOrDefault(roomId, Set.of()).contains(userId);
    }
}
