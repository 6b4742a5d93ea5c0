// Stand-in for the app's backend (the real one is not available here): a room's extras. Who in a
// room is off the seats (for holding one onto a seat), the family card (families are MineArea's;
// their portrait and intro are kept here) and the requests to join one, treasure boxes packed
// from ten of a gift (coins are GiftArea's), and the lucky-gift records. Rooms and who is in them
// are HomeArea's. Loaded from the seed's "roomExtras" section.
package standin.server;

import static standin.server.Params.has;
import static standin.server.Params.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RoomExtrasArea implements Area
{
    /** A box holds ten of its gift. */
    static final int BOX_GIFTS = 10;

    private static final String ROOM = "business/voice/room/common/";
    private static final String GUILD = "business/voice/guild/common/";
    private static final String BOX = "business/voice/room/box/";
    private static final String LUCKY = "business/voice/room/gift/";
    private static final Set<String> PATHS = Set.of(ROOM + "memberAudience", GUILD + "detail", GUILD + "apply",
            BOX + "giftList", BOX + "create", LUCKY + "lotteryLogs");

    /** One lucky-gift record. */
    private static final class LuckyLog
    {
        long id;
        int key;
        int type;
        long userId;
        long num;
    }

    /** A packed box, in the room it was packed in. */
    private static final class Box
    {
        long id;
        long roomId;
        long userId;
        long giftId;
    }

    private final HomeArea home;
    private final GiftArea gift;
    private final MineArea mine;
    private State state;
    private final Map<Long, JsonObject> guildCards = new LinkedHashMap<>();   // family -> {portrait, desc}
    private final Map<Long, Double> boxGifts = new LinkedHashMap<>();         // gift -> price in a box
    private final List<Box> boxes = new ArrayList<>();                         // ids ascending
    private final List<LuckyLog> luckyLogs = new ArrayList<>();                // ids ascending

    RoomExtrasArea(List<Area> areas)
    {
        home = areas.stream().filter(HomeArea.class::isInstance).map(HomeArea.class::cast).findFirst().orElseThrow();
        gift = areas.stream().filter(GiftArea.class::isInstance).map(GiftArea.class::cast).findFirst().orElseThrow();
        mine = areas.stream().filter(MineArea.class::isInstance).map(MineArea.class::cast).findFirst().orElseThrow();
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject extras = seed.getAsJsonObject("roomExtras");
        guildCards.clear();
        for (Map.Entry<String, JsonElement> e : extras.getAsJsonObject("guildCards").entrySet())
            guildCards.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonObject().deepCopy());
        boxGifts.clear();
        for (JsonElement e : extras.getAsJsonArray("boxGiftIds"))
            boxGifts.put(e.getAsLong(), gift.price(e.getAsLong()));
        boxes.clear();
        luckyLogs.clear();
        for (JsonElement e : extras.getAsJsonArray("luckyGiftLogs"))
        {
            JsonArray row = e.getAsJsonArray();
            LuckyLog log = new LuckyLog();
            log.id = luckyLogs.size() + 1;
            log.key = row.get(0).getAsInt();
            log.type = row.get(1).getAsInt();
            log.userId = row.get(2).getAsLong();
            log.num = row.get(3).getAsLong();
            luckyLogs.add(log);
        }
    }

    @Override
    public boolean handles(String path)
    {
        return PATHS.contains(path);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        switch (path)
        {
            case ROOM + "memberAudience":
                return audience(user, number(p, "roomId"));
            case GUILD + "detail":
                return guildDetail(number(p, "guildId"));
            case GUILD + "apply":
            {
                long guildId = number(p, "guildId");
                if (mine.guild(guildId) == null)
                    throw ApiError.rule("家族不存在");
                if (mine.inGuild(user.id))
                    throw ApiError.rule("你已加入家族");
                mine.addApply(guildId, user.id);
                return null;
            }
            case BOX + "giftList":
            {
                JsonArray gifts = new JsonArray();
                for (Map.Entry<Long, Double> e : boxGifts.entrySet())
                {
                    JsonObject o = new JsonObject();
                    o.addProperty("giftId", e.getKey());
                    o.addProperty("price", e.getValue());
                    gifts.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("gifts", gifts);
                return o;
            }
            case BOX + "create":
                createBox(user, number(p, "roomId"), number(p, "giftId"));
                return null;
            case LUCKY + "lotteryLogs":
                return luckyLogs(p);
            default:
                throw ApiError.notFound();
        }
    }

    /** The room the user is in, which must be roomId. */
    private HomeArea.Room inRoom(State.User user, long roomId)
    {
        HomeArea.Room room = home.roomById(roomId);
        if (room == null)
            throw ApiError.rule("房间不存在");
        Long in = home.roomOfUser(user.id);
        if (in == null || in != roomId)
            throw ApiError.rule("不在该房间");
        return room;
    }

    /**
     * The others in a normal room, in the order they came in: its seats are not kept here, so all
     * of them are off the seats. A game room's seats are its game's.
     */
    private JsonObject audience(State.User user, long roomId)
    {
        HomeArea.Room room = inRoom(user, roomId);
        if (room.mode != null && room.mode == HomeArea.MODE_GAME)
            throw ApiError.rule("游戏房不能抱麦");
        JsonArray users = new JsonArray();
        for (long id : home.membersOf(roomId))
        {
            if (id != user.id && state.user(id) != null)
                users.add(MineArea.userJson(state.user(id)));
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        return o;
    }

    private JsonObject guildDetail(long guildId)
    {
        JsonObject guild = mine.guild(guildId);
        if (guild == null)
            throw ApiError.rule("家族不存在");
        JsonObject card = guildCards.getOrDefault(guildId, new JsonObject());
        JsonObject info = new JsonObject();
        info.addProperty("id", guildId);
        info.add("name", guild.get("name"));
        info.addProperty("portrait", card.has("portrait") ? card.get("portrait").getAsString() : "");
        info.addProperty("desc", card.has("desc") ? card.get("desc").getAsString() : "");
        JsonArray members = new JsonArray();
        for (JsonElement id : guild.getAsJsonArray("members"))
        {
            State.User u = state.user(id.getAsLong());
            if (u != null)
                members.add(MineArea.userJson(u));
        }
        JsonObject o = new JsonObject();
        o.add("guildInfo", info);
        o.add("masterId", guild.get("ownerId"));
        o.add("members", members);
        return o;
    }

    /** Packs ten of the gift into a box in the room, for ten times its price in a box. */
    private void createBox(State.User user, long roomId, long giftId)
    {
        inRoom(user, roomId);
        Double price = boxGifts.get(giftId);
        if (price == null)
            throw ApiError.rule("请选择一个礼物");
        gift.spend(user, (long) Math.ceil(BOX_GIFTS * price));
        Box box = new Box();
        box.id = boxes.size() + 1;
        box.roomId = roomId;
        box.userId = user.id;
        box.giftId = giftId;
        boxes.add(box);
    }

    /** A page of the records of one key (1-4) and type (0 or 1), newest first, before lastId. */
    private JsonObject luckyLogs(JsonObject p)
    {
        int key = (int) number(p, "key");
        int type = (int) number(p, "type");
        if (key < 1 || key > 4 || (type != 0 && type != 1))
            throw ApiError.rule("参数错误");
        Long lastId = has(p, "lastId") ? number(p, "lastId") : null;
        int size = has(p, "size") ? (int) number(p, "size") : 20;
        JsonArray logs = new JsonArray();
        for (int i = luckyLogs.size() - 1; i >= 0 && logs.size() < size; i--)
        {
            LuckyLog log = luckyLogs.get(i);
            if (log.key != key || log.type != type || (lastId != null && log.id >= lastId) || state.user(log.userId) == null)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", log.id);
            o.add("userInfo", MineArea.userJson(state.user(log.userId)));
            o.addProperty("num", log.num);
            logs.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("logs", logs);
        return o;
    }

    // ---- parameters ----
}
