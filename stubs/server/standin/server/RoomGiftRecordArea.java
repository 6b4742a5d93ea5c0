// Stand-in for the app's backend (the real one is not available here): two lists of a voice room.
// The room's gift record: every gift sent (GiftArea) while its sender is in a room (HomeArea) is
// logged for that room, one line per receiver, and broadcast on the room's topic (the banner and
// the chat line); the record starts empty on every load. And the other game
// rooms recommended from a room: the open game rooms without a password, fullest first.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RoomGiftRecordArea implements Area
{
    /** Push type on the room's topic: a gift sent in the room; data {sender, gift:{id}, amount, receiver, price, lottery}. */
    static final int PUSH_ROOM_SEND_GIFT = 4000;

    private static final String ROOM = "business/voice/room/common/";
    private static final Set<String> PATHS = Set.of(ROOM + "incomeLogs", ROOM + "recommend");

    /** One receiver's share of a gift sent in a room. */
    private static final class Log
    {
        long id;
        long senderId;
        long receiverId;
        long giftId;
        int num;
        long income;
        long time;
    }

    private final HomeArea home;
    private State state;
    private final Map<Long, List<Log>> logs = new LinkedHashMap<>();   // room -> logs, oldest first
    private final List<Long> roomIds = new ArrayList<>();              // the seed's rooms, in order
    private long nextId;

    RoomGiftRecordArea(Push push, List<Area> areas)
    {
        home = areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow();
        GiftArea gift = areas.stream().filter(GiftArea.class::isInstance).map(GiftArea.class::cast).findFirst().orElseThrow();
        gift.addSendListener((from, to, giftId, num) -> {
            Long roomId = home.roomOfUser(from.id);
            if (roomId == null)
                return;
            long income = (long) Math.ceil(gift.price(giftId) * num);
            for (State.User u : to)
            {
                Log log = new Log();
                log.id = ++nextId;
                log.senderId = from.id;
                log.receiverId = u.id;
                log.giftId = giftId;
                log.num = num;
                log.income = income;
                log.time = System.currentTimeMillis();
                logs.computeIfAbsent(roomId, id -> new ArrayList<>()).add(log);
                JsonObject giftJson = new JsonObject();
                giftJson.addProperty("id", giftId);
                JsonObject data = new JsonObject();
                data.add("sender", State.brief(from));
                data.add("gift", giftJson);
                data.addProperty("amount", num);
                data.add("receiver", State.brief(u));
                data.addProperty("price", gift.price(giftId));
                data.addProperty("lottery", 0);
                push.publish("room/" + roomId, PUSH_ROOM_SEND_GIFT, data);
            }
        });
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        logs.clear();
        nextId = 0;
        roomIds.clear();
        for (JsonElement e : seed.getAsJsonObject("home").getAsJsonArray("rooms"))
            roomIds.add(e.getAsJsonObject().get("id").getAsLong());
    }

    @Override
    public boolean handles(String path)
    {
        return PATHS.contains(path);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        if (path.equals(ROOM + "recommend"))
            return recommend(user);
        long roomId;
        try
        {
            roomId = p.get("roomId").getAsLong();
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误: roomId");
        }
        Long in = home.roomOfUser(user.id);
        if (in == null || in != roomId)
            throw ApiError.rule("不在该房间");
        JsonArray array = new JsonArray();
        List<Log> list = logs.getOrDefault(roomId, List.of());
        for (int i = list.size() - 1; i >= 0; i--)
        {
            Log log = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", log.id);
            o.add("senderInfo", State.brief(state.user(log.senderId)));
            o.add("receiverInfo", State.brief(state.user(log.receiverId)));
            o.addProperty("giftId", log.giftId);
            o.addProperty("num", log.num);
            o.addProperty("income", log.income);
            o.addProperty("time", log.time);
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("logs", array);
        return o;
    }

    private JsonObject recommend(State.User user)
    {
        Long in = home.roomOfUser(user.id);
        List<HomeArea.Room> rooms = new ArrayList<>();
        for (long id : roomIds)
        {
            HomeArea.Room room = home.roomById(id);
            if (room != null && room.isOpen && room.mode != null && room.mode == HomeArea.MODE_GAME && room.game != null
                    && (room.password == null || room.password.isEmpty()) && (in == null || in != id))
                rooms.add(room);
        }
        rooms.sort(Comparator.comparingInt((HomeArea.Room r) -> home.membersOf(r.id).size()).reversed());
        JsonArray array = new JsonArray();
        for (HomeArea.Room room : rooms)
        {
            JsonObject r = new JsonObject();
            r.addProperty("id", room.id);
            r.addProperty("name", room.name);
            array.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("rooms", array);
        return o;
    }
}
