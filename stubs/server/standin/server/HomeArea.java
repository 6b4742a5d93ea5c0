// Stand-in for the app's backend (the real one is not available here): the home tab. The voice
// rooms (who is in which, entering one, the recommended and game rooms, the room lists by group),
// the wealth, charm and room rankings (summed from the gift records: the seed's and every gift
// sent since, at its price), the banners, the system notices, and the user lists of
// the find pages (nearby by the users' places, newcomers, active users). Loaded from the seed's
// "home" section.
package standin.server;

import static standin.server.Params.has;
import static standin.server.Params.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class HomeArea implements Area
{
    /** Push type: game rooms whose players changed; data {"rooms":[...]}, sent to every user. */
    static final int PUSH_GAME_ROOM_LIST_CHANGED = 2008;
    /** Push type, on the room's topic: the number of users in it; data {"num"}. */
    static final int PUSH_ONLINE_NUM_CHANGED = 4016;
    /** Error codes: the room's password is missing or wrong; the own room's mode is not set. */
    static final int CODE_ROOM_PASSWORD = 7;
    static final int CODE_ROOM_MODE_UNSET = -101;
    /** Room modes and games. */
    static final int MODE_NORMAL = 0;
    static final int MODE_GAME = 1;
    /** Room types: anchor rooms' owners have role 2 in the room lists. */
    static final int TYPE_ANCHOR = 2;

    private static final String ROOM = "business/voice/room/common/";
    private static final String HALL = "business/voice/hall/common/";
    private static final Set<String> PATHS = Set.of(
            ROOM + "listV2", ROOM + "listV3", ROOM + "gameNotices", ROOM + "todayStar", ROOM + "rankList",
            ROOM + "userRoomId", ROOM + "ownerRoom", ROOM + "join", ROOM + "joinRecommend", ROOM + "joinRecommendGame",
            HALL + "userNearby", HALL + "userNewComer", HALL + "userActive", HALL + "systemNotices",
            "base/user/level/rankList", "base/user/charmLevel/rankList", "base/base/common/banners",
            "base/user/mine/bindTripartite");
    /** Places further apart than this are not "nearby", in metres. */
    private static final double NEARBY_METRES = 50_000;

    /** A room; the fields are the ones the seed sets. */
    static final class Room
    {
        long id;
        long ownerId;
        String name;
        String cover;
        int type;
        long columnId;
        String topic;
        long hot;
        boolean isPk;
        boolean isOpen;
        String password;
        Integer mode;          // null: the owner has not set it yet
        Integer game;          // in game mode: 1 rob-sing, 2 draw and guess
        int seats;             // a game's seats
        String notice;
        String desc;
    }

    private static final class Place
    {
        double lat;
        double lng;
    }

    private final Push push;
    private final GiftArea gift;
    private State state;
    private boolean loading;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> members = new LinkedHashMap<>();   // room -> users in it
    private final Map<Long, Long> roomOf = new LinkedHashMap<>();         // user -> room
    private final List<Long> gameOrder = new ArrayList<>();               // game rooms, last changed first
    /** The gifts given: {epoch day, sender, receiver, room (0 none), coins worth}, oldest first. */
    private final List<long[]> giftRecords = new ArrayList<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<JsonObject> systemNotices = new ArrayList<>();
    private final Map<Long, Place> places = new LinkedHashMap<>();
    private final Map<Long, Long> lastActive = new LinkedHashMap<>();     // user -> ms

    HomeArea(Push push, GiftArea gift)
    {
        this.push = push;
        this.gift = gift;
        gift.addSendListener((from, to, giftId, num) -> {
            Long roomId = roomOf.get(from.id);
            for (State.User u : to)
                giftRecords.add(new long[]{LocalDate.now().toEpochDay(), from.id, u.id, roomId == null ? 0 : roomId,
                        (long) Math.ceil(gift.price(giftId) * num)});
        });
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        loading = true;
        JsonObject home = seed.getAsJsonObject("home");
        rooms.clear();
        members.clear();
        roomOf.clear();
        gameOrder.clear();
        for (JsonElement e : home.getAsJsonArray("rooms"))
        {
            Room room = new com.google.gson.Gson().fromJson(e, Room.class);
            rooms.put(room.id, room);
            members.put(room.id, new LinkedHashSet<>());
            if (isGameRoom(room))
                gameOrder.add(room.id);
        }
        for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("members").entrySet())
        {
            for (JsonElement user : e.getValue().getAsJsonArray())
                enter(user.getAsLong(), Long.parseLong(e.getKey()));
        }
        giftRecords.clear();
        long today = LocalDate.now().toEpochDay();
        for (JsonElement e : home.getAsJsonArray("giftRecords"))
        {
            // [days ago, sender, receiver, room (0 none), gift, num]
            JsonArray r = e.getAsJsonArray();
            giftRecords.add(new long[]{today - r.get(0).getAsLong(), r.get(1).getAsLong(), r.get(2).getAsLong(),
                    r.get(3).getAsLong(), (long) Math.ceil(gift.price(r.get(4).getAsLong()) * r.get(5).getAsInt())});
        }
        banners.clear();
        for (JsonElement e : home.getAsJsonArray("banners"))
            banners.add(e.getAsJsonObject().deepCopy());
        systemNotices.clear();
        for (JsonElement e : home.getAsJsonArray("systemNotices"))
            systemNotices.add(e.getAsJsonObject().deepCopy());
        places.clear();
        for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("places").entrySet())
            places.put(Long.parseLong(e.getKey()), new com.google.gson.Gson().fromJson(e.getValue(), Place.class));
        lastActive.clear();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("lastActiveMinutesAgo").entrySet())
            lastActive.put(Long.parseLong(e.getKey()), now - e.getValue().getAsLong() * 60_000);
        loading = false;
    }

    @Override
    public boolean handles(String path)
    {
        return PATHS.contains(path);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        lastActive.put(user.id, System.currentTimeMillis());
        switch (path)
        {
            case ROOM + "listV2":
                return listV2();
            case ROOM + "listV3":
                return listV3();
            case ROOM + "gameNotices":
                return gameNotices(gameOrder);
            case ROOM + "todayStar":
                return todayStar();
            case ROOM + "rankList":
                return roomRanks(period(p, 2));
            case "base/user/level/rankList":
                return userRanks("wealth", period(p, 3));
            case "base/user/charmLevel/rankList":
                return userRanks("charm", period(p, 3));
            case ROOM + "userRoomId":
                return userRoomIds(p);
            case ROOM + "ownerRoom":
            {
                JsonObject o = new JsonObject();
                Room own = ownRoom(user.id);
                o.add("room", own == null ? JsonNull.INSTANCE : roomBase(own));
                return o;
            }
            case ROOM + "join":
                return join(user, room(number(p, "roomId", -1)), text(p, "password"),
                        has(p, "newMode") ? (int) number(p, "newMode", 0) : null,
                        has(p, "newModeGame") ? (int) number(p, "newModeGame", 0) : null);
            case ROOM + "joinRecommend":
                return join(user, recommendRoom(user), null, null, null);
            case ROOM + "joinRecommendGame":
                return join(user, recommendGameRoom((int) number(p, "game", 0)), null, null, null);
            case HALL + "userNearby":
                return nearby(user, (int) number(p, "gender", -1));
            case HALL + "userNewComer":
                return users(user, (int) number(p, "gender", -1), Comparator.comparingLong((State.User u) -> u.id).reversed());
            case HALL + "userActive":
                return users(user, (int) number(p, "gender", -1),
                        Comparator.comparingLong((State.User u) -> lastActive.getOrDefault(u.id, 0L)).reversed());
            case HALL + "systemNotices":
            {
                JsonArray notices = new JsonArray();
                systemNotices.forEach(n -> notices.add(n.deepCopy()));
                JsonObject o = new JsonObject();
                o.add("notices", notices);
                return o;
            }
            case "base/base/common/banners":
                return banners((int) number(p, "position", 0));
            case "base/user/mine/bindTripartite":
                return bind(user, (int) number(p, "type", -1), text(p, "openId"));
            default:
                throw ApiError.notFound();
        }
    }

    // ---- rooms ----

    private static boolean isGameRoom(Room room)
    {
        return room.mode != null && room.mode == MODE_GAME && room.game != null;
    }

    private Room room(long id)
    {
        Room room = rooms.get(id);
        if (room == null)
            throw ApiError.rule("房间不存在");
        return room;
    }

    private Room ownRoom(long userId)
    {
        for (Room room : rooms.values())
        {
            if (room.ownerId == userId)
                return room;
        }
        return null;
    }

    private int players(Room room)
    {
        return Math.min(members.get(room.id).size(), room.seats);
    }

    /** Puts the user in the room, out of the one they were in; answers the rooms that changed. */
    private List<Room> enter(long userId, long roomId)
    {
        List<Room> changed = new ArrayList<>();
        Long last = roomOf.put(userId, roomId);
        if (last != null && last != roomId)
        {
            members.get(last).remove(userId);
            changed.add(rooms.get(last));
        }
        if (members.get(roomId).add(userId))
            changed.add(rooms.get(roomId));
        changed.forEach(r -> onlineChanged(r.id));
        return changed;
    }

    /** Tells the room's users how many are in it now. */
    private void onlineChanged(long roomId)
    {
        if (loading)
            return;
        JsonObject data = new JsonObject();
        data.addProperty("num", members.get(roomId).size());
        push.publish("room/" + roomId, PUSH_ONLINE_NUM_CHANGED, data);
    }

    private JsonObject join(State.User user, Room room, String password, Integer newMode, Integer newModeGame)
    {
        boolean owner = room.ownerId == user.id;
        if (!owner && !room.isOpen)
            throw ApiError.rule("房间已关闭");
        if (!owner && room.password != null && !room.password.isEmpty() && !room.password.equals(password))
            throw new ApiError(CODE_ROOM_PASSWORD, "房间密码错误");
        if (owner && room.mode == null)
        {
            if (newMode == null)
                throw new ApiError(CODE_ROOM_MODE_UNSET, "请先设置房间模式");
            if (newMode == MODE_GAME && (newModeGame == null || newModeGame < 1 || newModeGame > 2))
                throw ApiError.rule("游戏不存在");
            room.mode = newMode;
            room.game = newMode == MODE_GAME ? newModeGame : null;
            if (isGameRoom(room))
                gameOrder.add(0, room.id);
        }
        if (owner)
            room.isOpen = true;
        List<Room> changed = enter(user.id, room.id);
        if (changed.contains(room))
            state.progress(user.id, State.TASK_ENTER_ROOM, 1);
        List<Long> changedGames = new ArrayList<>();
        for (Room r : changed)
        {
            if (isGameRoom(r))
            {
                gameOrder.remove(r.id);
                gameOrder.add(0, r.id);
                changedGames.add(r.id);
            }
        }
        if (!changedGames.isEmpty())
        {
            JsonObject data = gameNotices(changedGames);
            for (State.User u : state.users())
                push.publish(u.id, PUSH_GAME_ROOM_LIST_CHANGED, data);
        }
        return detail(room, user);
    }

    // ---- for the game areas (package-private) ----

    /** The room, or null. */
    Room roomById(long roomId)
    {
        return rooms.get(roomId);
    }

    /** The users in the room now (a live view; change it through leave). */
    Set<Long> membersOf(long roomId)
    {
        Set<Long> m = members.get(roomId);
        return m == null ? Set.of() : java.util.Collections.unmodifiableSet(m);
    }

    /** The room the user is in, or null. */
    Long roomOfUser(long userId)
    {
        return roomOf.get(userId);
    }

    /** Takes the user out of the room they are in; false when in none. */
    boolean leave(long userId)
    {
        Long roomId = roomOf.remove(userId);
        if (roomId == null)
            return false;
        members.get(roomId).remove(userId);
        onlineChanged(roomId);
        return true;
    }

    private Room recommendRoom(State.User user)
    {
        Room best = null;
        for (Room room : rooms.values())
        {
            if (room.isOpen && Objects.equals(room.mode, MODE_NORMAL) && (room.password == null || room.password.isEmpty())
                    && room.ownerId != user.id && (best == null || room.hot > best.hot))
                best = room;
        }
        if (best == null)
            throw ApiError.rule("暂无推荐的房间");
        return best;
    }

    /** The game's room with a free seat and the most players. */
    private Room recommendGameRoom(int game)
    {
        Room best = null;
        for (Room room : rooms.values())
        {
            if (isGameRoom(room) && room.isOpen && room.game == game && (room.password == null || room.password.isEmpty())
                    && players(room) < room.seats && (best == null || players(room) > players(best)))
                best = room;
        }
        if (best == null)
            throw ApiError.rule("暂无可加入的游戏房");
        return best;
    }

    private JsonObject detail(Room room, State.User user)
    {
        JsonObject r = roomBase(room);
        r.addProperty("type", room.type);
        r.addProperty("notice", room.notice);
        r.addProperty("desc", room.desc);
        r.addProperty("hasPassword", room.password != null && !room.password.isEmpty());
        r.addProperty("micUseType", 0);
        r.addProperty("onlineNum", members.get(room.id).size());
        JsonObject o = new JsonObject();
        o.add("room", r);
        o.add("owner", State.brief(state.user(room.ownerId)));
        o.addProperty("mode", room.mode == null ? MODE_NORMAL : room.mode);
        if (isGameRoom(room))
        {
            JsonObject game = new JsonObject();
            game.addProperty("id", room.game);
            o.add("game", game);
        }
        JsonObject my = new JsonObject();
        my.addProperty("role", room.ownerId == user.id ? 0 : 2);
        my.addProperty("isBlack", false);
        o.add("my", my);
        return o;
    }

    private static JsonObject roomBase(Room room)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("name", room.name);
        o.addProperty("cover", room.cover);
        return o;
    }

    private JsonObject listV2()
    {
        JsonArray groups = new JsonArray();
        List<Room> hot = new ArrayList<>();
        for (Room room : rooms.values())
        {
            if (room.isOpen)
                hot.add(room);
        }
        hot.sort(Comparator.comparingLong((Room r) -> r.hot).reversed());
        groups.add(group(-1, "热门", hot));
        for (JsonElement c : state.roomColumns().getAsJsonArray("columns"))
        {
            long columnId = c.getAsJsonObject().get("id").getAsLong();
            List<Room> inColumn = new ArrayList<>();
            for (Room room : hot)
            {
                if (room.columnId == columnId)
                    inColumn.add(room);
            }
            groups.add(group(columnId, c.getAsJsonObject().get("name").getAsString(), inColumn));
        }
        JsonObject o = new JsonObject();
        o.add("groups", groups);
        return o;
    }

    private JsonObject group(long id, String name, List<Room> list)
    {
        JsonArray array = new JsonArray();
        for (Room room : list)
        {
            JsonObject r = roomBase(room);
            r.addProperty("hot", room.hot);
            r.addProperty("isPk", room.isPk);
            r.addProperty("topic", room.topic);
            JsonObject column = new JsonObject();
            column.addProperty("id", room.columnId);
            column.addProperty("name", columnName(room.columnId));
            r.add("column", column);
            array.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.add("rooms", array);
        return o;
    }

    private String columnName(long columnId)
    {
        for (JsonElement c : state.roomColumns().getAsJsonArray("columns"))
        {
            if (c.getAsJsonObject().get("id").getAsLong() == columnId)
                return c.getAsJsonObject().get("name").getAsString();
        }
        return "";
    }

    /** The rooms whose mode is set: open ones first, then the hottest. */
    private JsonObject listV3()
    {
        List<Room> list = new ArrayList<>(rooms.values());
        list.sort(Comparator.comparing((Room r) -> !r.isOpen).thenComparing(Comparator.comparingLong((Room r) -> r.hot).reversed()));
        JsonArray array = new JsonArray();
        for (Room room : list)
        {
            if (room.mode == null)
                continue;
            JsonObject r = roomBase(room);
            r.addProperty("hot", room.hot);
            r.addProperty("isOpen", room.isOpen);
            r.addProperty("type", room.type);
            r.addProperty("role", room.type == TYPE_ANCHOR ? 2 : 0);
            r.addProperty("owner", room.ownerId);
            array.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("rooms", array);
        return o;
    }

    private JsonObject gameNotices(List<Long> ids)
    {
        JsonArray array = new JsonArray();
        for (long id : ids)
        {
            Room room = rooms.get(id);
            State.User owner = state.user(room.ownerId);
            JsonObject o = new JsonObject();
            o.addProperty("roomId", room.id);
            o.addProperty("name", room.name);
            o.addProperty("topic", room.topic);
            o.addProperty("cover", room.cover);
            JsonObject ownerJson = new JsonObject();
            ownerJson.addProperty("showName", owner.nickName);
            ownerJson.addProperty("gender", owner.gender);
            o.add("owner", ownerJson);
            JsonObject game = new JsonObject();
            game.addProperty("id", room.game);
            game.addProperty("players", players(room));
            game.addProperty("seats", room.seats);
            o.add("game", game);
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("rooms", array);
        return o;
    }

    /** Today's stars: the first three of today's room ranking. */
    private JsonObject todayStar()
    {
        JsonArray array = new JsonArray();
        for (long[] item : rank("room", 0))
        {
            if (array.size() == 3)
                break;
            Room room = rooms.get(item[0]);
            JsonObject r = roomBase(room);
            r.addProperty("hot", room.hot);
            array.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("rooms", array);
        return o;
    }

    /** The room each of the users is in; users in none are left out. */
    private JsonObject userRoomIds(JsonObject p)
    {
        JsonArray array = new JsonArray();
        if (has(p, "userIds"))
        {
            for (JsonElement id : p.getAsJsonArray("userIds"))
            {
                Long roomId = roomOf.get(id.getAsLong());
                if (roomId == null)
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("userId", id.getAsLong());
                o.addProperty("roomId", roomId);
                array.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("roomIds", array);
        return o;
    }

    // ---- rankings ----

    /**
     * The ids ("wealth" senders, "charm" receivers, "room" rooms) with the coins their gifts of
     * the period (0 today, 1 the last 7 days, 2 the last 30, 3 yesterday) were worth, highest first.
     */
    private List<long[]> rank(String kind, int period)
    {
        long today = LocalDate.now().toEpochDay();
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (long[] r : giftRecords)
        {
            long ago = today - r[0];
            boolean in = period == 0 ? ago == 0 : period == 1 ? ago < 7 : period == 2 ? ago < 30 : ago == 1;
            long id = kind.equals("wealth") ? r[1] : kind.equals("charm") ? r[2] : r[3];
            if (in && id != 0)
                sums.merge(id, r[4], Long::sum);
        }
        List<long[]> list = new ArrayList<>();
        sums.forEach((id, num) -> list.add(new long[]{id, num}));
        list.sort(Comparator.comparingLong((long[] item) -> item[1]).reversed());
        return list;
    }

    private JsonObject userRanks(String kind, int period)
    {
        JsonArray list = new JsonArray();
        for (long[] item : rank(kind, period))
        {
            JsonObject o = new JsonObject();
            o.add("user", State.brief(state.user(item[0])));
            o.addProperty("num", item[1]);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private JsonObject roomRanks(int period)
    {
        JsonArray list = new JsonArray();
        for (long[] item : rank("room", period))
        {
            JsonObject o = new JsonObject();
            o.add("room", roomBase(rooms.get(item[0])));
            o.addProperty("num", item[1]);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static int period(JsonObject p, int max)
    {
        int period = (int) number(p, "rankPos", -1);
        if (period < 0 || period > max)
            throw ApiError.rule("榜单不存在");
        return period;
    }

    // ---- users ----

    /** In metres, or -1 when either place is unknown. */
    private double distance(long from, long to)
    {
        Place a = places.get(from);
        Place b = places.get(to);
        if (a == null || b == null)
            return -1;
        double lat1 = Math.toRadians(a.lat);
        double lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private static boolean genderMatches(State.User u, int gender)
    {
        if (gender < 0 || gender > 2)
            throw ApiError.rule("参数错误: gender");
        return gender == 2 || u.gender == gender;
    }

    private JsonObject userItem(State.User me, State.User u)
    {
        JsonObject o = new JsonObject();
        o.add("user", State.brief(u));
        o.addProperty("isFocus", false);
        o.addProperty("distance", Math.max(0, distance(me.id, u.id)));
        return o;
    }

    private JsonObject nearby(State.User me, int gender)
    {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.users())
        {
            double d = distance(me.id, u.id);
            if (u.id != me.id && genderMatches(u, gender) && d >= 0 && d <= NEARBY_METRES)
                list.add(u);
        }
        list.sort(Comparator.comparingDouble((State.User u) -> distance(me.id, u.id)));
        return userList(me, list);
    }

    private JsonObject users(State.User me, int gender, Comparator<State.User> order)
    {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.users())
        {
            if (u.id != me.id && genderMatches(u, gender))
                list.add(u);
        }
        list.sort(order);
        return userList(me, list);
    }

    private JsonObject userList(State.User me, List<State.User> list)
    {
        JsonArray array = new JsonArray();
        for (State.User u : list)
            array.add(userItem(me, u));
        JsonObject o = new JsonObject();
        o.add("users", array);
        return o;
    }

    /** Binds a WeChat account (type 0) to the user's. */
    private JsonElement bind(State.User user, int type, String openId)
    {
        if (type != 0)
            throw ApiError.rule("不支持的绑定方式");
        if (openId.isEmpty())
            throw ApiError.rule("授权失败");
        for (State.User u : state.users())
        {
            if (u != user && openId.equals(u.weChatOpenId))
                throw ApiError.rule("该微信已绑定其他账号");
        }
        user.weChatOpenId = openId;
        return JsonNull.INSTANCE;
    }

    // ---- banners ----

    private JsonObject banners(int position)
    {
        JsonArray array = new JsonArray();
        for (JsonObject banner : banners)
        {
            if (banner.get("position").getAsInt() == position)
            {
                JsonObject b = banner.deepCopy();
                b.remove("position");
                array.add(b);
            }
        }
        JsonObject o = new JsonObject();
        o.add("banners", array);
        return o;
    }

    // ---- parameters ----

    private static String text(JsonObject p, String name)
    {
        if (!has(p, name))
            return "";
        try
        {
            return p.get(name).getAsString();
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误: " + name);
        }
    }
}
