// Stand-in for the app's backend (the real one is not available here): the rob-sing game of the
// sing rooms, played plainly. States: 1 waiting, 2 ready countdown, 3 start countdown, 4 intro,
// 5 rush, 6 singing, 7 verdict, 8 next song, 9 final ranking. The players' calls and short timers
// advance it; every change is pushed on the room's topic. Seeded players ("bots") in the room sit
// down and get ready when a user sits down, so one user can play a whole game. Also leaving a
// room and the room's online list. Rooms and who is in them are HomeArea's. Loaded from the
// seed's "sing" section.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SingArea implements Area
{
    /** Push type: the room's sing game changed; data: the game. */
    static final int PUSH_SING_CHANGED = 4038;

    private static final String SING = "business/voice/room/sing/";
    private static final String ROOM = "business/voice/room/common/";

    /** A player on a seat. */
    private static final class Player extends SeatedGame.Seated
    {
        boolean ready;
        boolean out;
        int count;
        int successCount;
        int rank;
    }

    /** One room's game. */
    private static final class Game extends SeatedGame<Player>
    {
        long roomId;
        int state = 1;
        long start;
        long end;
        Long singer;
        Boolean singSuccess;
        int round;
        int song = -1;
        long generation;                                              // drops stale timers
    }

    private final Push push;
    private final HomeArea home;
    private final GiftArea gift;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-sing");
        t.setDaemon(true);
        return t;
    });
    private State state;
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<Integer, Long> durations = new LinkedHashMap<>();   // state -> ms
    private final List<JsonObject> songs = new ArrayList<>();
    private final List<Long> bots = new ArrayList<>();
    private int totalRound;
    private long likeGiftId;

    SingArea(Push push, HomeArea home, GiftArea gift)
    {
        this.push = push;
        this.home = home;
        this.gift = gift;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject sing = seed.getAsJsonObject("sing");
        for (Game g : games.values())
            g.generation++;
        games.clear();
        durations.clear();
        for (Map.Entry<String, JsonElement> e : sing.getAsJsonObject("durations").entrySet())
            durations.put(Integer.parseInt(e.getKey()), e.getValue().getAsLong());
        songs.clear();
        for (JsonElement e : sing.getAsJsonArray("songs"))
            songs.add(e.getAsJsonObject().deepCopy());
        bots.clear();
        for (JsonElement e : sing.getAsJsonArray("bots"))
            bots.add(e.getAsLong());
        totalRound = sing.get("totalRound").getAsInt();
        likeGiftId = sing.get("likeGiftId").getAsLong();
    }

    @Override
    public boolean handles(String path)
    {
        return path.startsWith(SING) || path.equals(ROOM + "leave") || path.equals(ROOM + "userOnlineList");
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        if (path.equals(ROOM + "leave"))
            return leave(user.id);
        if (path.equals(ROOM + "userOnlineList"))
            return online(number(p, "roomId"));
        if (path.equals(SING + "likeInfo"))
        {
            JsonObject o = new JsonObject();
            o.addProperty("giftId", likeGiftId);
            o.addProperty("isFree", gift.likeIsFree(user));
            return o;
        }
        Game g = game(number(p, "roomId"), user.id);
        switch (path)
        {
            case SING + "detail":
                return json(g);
            case SING + "sitDown":
                sitDown(g, user.id, p.has("seat") && !p.get("seat").isJsonNull() ? p.get("seat").getAsInt() : null);
                break;
            case SING + "changeSeat":
            {
                int seat = (int) number(p, "seat");
                int from = g.seatOf(user.id);
                if (from < 0)
                    throw ApiError.rule("不在座位上");
                g.checkFree(seat);
                if (g.state != 1 && g.state != 2)
                    throw ApiError.rule("游戏中不能换座");
                g.players.put(seat, g.players.remove(from));
                break;
            }
            case SING + "standUp":
                standUp(g, user.id);
                break;
            case SING + "ready":
            case SING + "cancelReady":
            {
                Player me = g.player(user.id);
                if (g.state != 1 && g.state != 2)
                    throw ApiError.rule("游戏已开始");
                me.ready = path.endsWith("/ready");
                break;
            }
            case SING + "reqSing":
                if (g.state != 5)
                    throw ApiError.rule("现在不能抢唱");
                if (g.player(user.id).out)
                    throw ApiError.rule("已出局");
                g.singer = user.id;
                enter(g, 6);
                return JsonNull.INSTANCE;
            case SING + "submitResult":
                if (g.state != 6 || g.singer == null || g.singer != user.id)
                    throw ApiError.rule("现在不能提交");
                verdict(g, p.get("success").getAsBoolean());
                return JsonNull.INSTANCE;
            case SING + "modifySeats":
            {
                int seats = (int) number(p, "seats");
                if (home.roomById(g.roomId).ownerId != user.id)
                    throw ApiError.rule("没有权限");
                if (seats < 2 || seats > 6 || (g.players.size() > 0 && g.players.lastKey() > seats))
                    throw ApiError.rule("座位数不对");
                g.seats = seats;
                break;
            }
            case SING + "kick":
                if (home.roomById(g.roomId).ownerId != user.id)
                    throw ApiError.rule("没有权限");
                standUp(g, number(p, "userId"));
                break;
            case SING + "like":
            {
                if (g.state != 6 || g.singer == null)
                    throw ApiError.rule("没有人在唱歌");
                JsonObject r = new JsonObject();
                r.addProperty("userId", g.singer);
                r.addProperty("giftId", likeGiftId);
                r.addProperty("price", gift.like(user, likeGiftId));
                JsonArray receivers = new JsonArray();
                receivers.add(r);
                JsonObject o = new JsonObject();
                o.add("receivers", receivers);
                o.addProperty("lottery", 0);
                return o;
            }
            default:
                throw ApiError.notFound();
        }
        changed(g);
        return JsonNull.INSTANCE;
    }

    // ---- the game ----

    private Game game(long roomId, long userId)
    {
        HomeArea.Room room = home.roomById(roomId);
        if (room == null || room.game == null || room.game != 1)
            throw ApiError.rule("房间不存在");
        Long in = home.roomOfUser(userId);
        if (in == null || in != roomId)
            throw ApiError.rule("不在房间里");
        return games.computeIfAbsent(roomId, id -> {
            Game g = new Game();
            g.roomId = id;
            g.seats = room.seats;
            return g;
        });
    }

    private void sitDown(Game g, long userId, Integer seat)
    {
        if (g.seatOf(userId) > 0)
            throw ApiError.rule("已在座位上");
        if (g.state != 1 && g.state != 2)
            throw ApiError.rule("游戏已开始");
        int to = seat != null ? seat : g.freeSeat();
        g.checkFree(to);
        Player me = new Player();
        me.userId = userId;
        g.players.put(to, me);
        state.progress(userId, State.TASK_TAKE_SEAT, 1);
        if (bots.contains(userId))
            return;
        for (long bot : bots)
        {
            Long in = home.roomOfUser(bot);
            if (in != null && in == g.roomId && g.seatOf(bot) < 0 && g.freeSeat() > 0)
            {
                Player p = new Player();
                p.userId = bot;
                p.ready = true;
                g.players.put(g.freeSeat(), p);
            }
        }
    }

    private void standUp(Game g, long userId)
    {
        int seat = g.seatOf(userId);
        if (seat < 0)
            throw ApiError.rule("不在座位上");
        g.players.remove(seat);
        if (g.singer != null && g.singer == userId && g.state == 6)
            verdict(g, false);
    }

    /** Takes the user out of their room, and off its game's seat. */
    JsonElement leave(long userId)
    {
        Long roomId = home.roomOfUser(userId);
        if (roomId != null)
        {
            Game g = games.get(roomId);
            if (g != null && g.seatOf(userId) > 0)
            {
                standUp(g, userId);
                changed(g);
            }
        }
        home.leave(userId);
        return JsonNull.INSTANCE;
    }

    /** Moves a waiting game on when its seats call for it. */
    private void changed(Game g)
    {
        if (g.state == 1 && g.players.size() >= 2)
            enter(g, 2);
        else if (g.state == 2 && g.players.size() < 2)
            enter(g, 1);
        else if (g.state == 2 && g.players.values().stream().allMatch(p -> p.ready))
            enter(g, 3);
        else if (g.state >= 3 && g.state <= 8 && g.players.size() < 2 && g.state != 7)
            enter(g, 1);
        else
            publish(g);
    }

    private void verdict(Game g, boolean success)
    {
        g.singSuccess = success;
        int seat = g.singer == null ? -1 : g.seatOf(g.singer);
        if (seat > 0)
        {
            Player p = g.players.get(seat);
            p.count++;
            if (success)
                p.successCount++;
        }
        enter(g, 7);
    }

    /** Enters the state, publishes the game and sets the state's timer. */
    private void enter(Game g, int next)
    {
        long now = System.currentTimeMillis();
        switch (next)
        {
            case 1:
                g.round = 0;
                g.singer = null;
                g.singSuccess = null;
                g.song = -1;
                for (Player p : g.players.values())
                {
                    p.ready = bots.contains(p.userId);
                    p.out = false;
                    p.count = 0;
                    p.successCount = 0;
                    p.rank = 0;
                }
                break;
            case 4:
                g.round++;
                g.song = (g.song + 1) % songs.size();
                g.singer = null;
                g.singSuccess = null;
                break;
            case 5:
                break;
            case 9:
            {
                List<Player> ranked = new ArrayList<>(g.players.values());
                ranked.sort((a, b) -> b.successCount != a.successCount ? b.successCount - a.successCount : b.count - a.count);
                for (int i = 0; i < ranked.size(); i++)
                {
                    ranked.get(i).rank = i + 1;
                    state.progress(ranked.get(i).userId, State.TASK_SING_GAME, 1);
                }
                break;
            }
            default:
                break;
        }
        g.state = next;
        g.start = now;
        Long d = durations.get(next);
        g.end = d == null ? 0 : now + d;
        long generation = ++g.generation;
        publish(g);
        if (d != null)
            timers.schedule(() -> expire(g, generation), d, TimeUnit.MILLISECONDS);
    }

    /** A state's time ran out. */
    private void expire(Game g, long generation)
    {
        synchronized (state)
        {
            if (g.generation != generation || games.get(g.roomId) != g)
                return;
            switch (g.state)
            {
                case 2:
                    g.players.values().removeIf(p -> !p.ready);
                    enter(g, g.players.size() >= 2 ? 3 : 1);
                    break;
                case 3:
                case 8:
                    enter(g, 4);
                    break;
                case 4:
                    enter(g, 5);
                    break;
                case 5:
                    enter(g, 7);
                    break;
                case 6:
                    verdict(g, false);
                    break;
                case 7:
                    enter(g, g.round < totalRound ? 8 : 9);
                    break;
                case 9:
                    enter(g, 1);
                    changed(g);
                    break;
                default:
                    break;
            }
        }
    }

    private void publish(Game g)
    {
        push.publish("room/" + g.roomId, PUSH_SING_CHANGED, json(g));
    }

    private JsonObject json(Game g)
    {
        JsonObject o = new JsonObject();
        o.addProperty("state", g.state);
        o.addProperty("stateStartTime", g.start);
        o.addProperty("stateEndTime", g.end);
        o.addProperty("seats", g.seats);
        JsonArray players = new JsonArray();
        for (Map.Entry<Integer, Player> e : g.players.entrySet())
        {
            Player p = e.getValue();
            JsonObject j = new JsonObject();
            j.add("user", State.brief(state.user(p.userId)));
            j.addProperty("seatNo", e.getKey());
            j.addProperty("isReady", p.ready);
            j.addProperty("isOut", p.out);
            j.addProperty("rank", p.rank);
            j.addProperty("count", p.count);
            j.addProperty("successCount", p.successCount);
            players.add(j);
        }
        o.add("players", players);
        if (g.singer != null)
            o.addProperty("singer", g.singer);
        if (g.singSuccess != null)
            o.addProperty("singSuccess", g.singSuccess);
        o.addProperty("round", g.round);
        o.addProperty("totalRound", totalRound);
        if (g.song >= 0)
            o.add("song", songs.get(g.song).deepCopy());
        return o;
    }

    private JsonObject online(long roomId)
    {
        JsonArray users = new JsonArray();
        for (long id : home.membersOf(roomId))
            users.add(State.brief(state.user(id)));
        JsonObject o = new JsonObject();
        o.add("users", users);
        o.addProperty("total", users.size());
        return o;
    }

    private static long number(JsonObject p, String name)
    {
        JsonElement e = p.get(name);
        if (e == null || e.isJsonNull())
            throw ApiError.rule("缺少参数 " + name);
        return e.getAsLong();
    }
}
