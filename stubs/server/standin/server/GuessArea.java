// Stand-in for the app's backend (the real one is not available here): the guess game of the
// guess rooms (room game 2), played plainly. States: 1 waiting for players, 2 ready countdown,
// 3 start countdown (the next performer), 4 performing, 5 turn result (someone guessed the word,
// or with no answerer the turn failed), 6 turn ended without an answer, 7 final ranking. Performers
// take turns by seat until the play time runs out. The devices score speech themselves and post it:
// "show" (the performer said the word: the turn fails) and "answer" (a guess; at PASS_SCORE or
// more it is right: performer +5, answerer +10). "pass" changes the performer's word and restarts
// the turn. Every change is pushed on the room's topic. Seeded players ("bots") in the room sit
// down and get ready when a user sits down. Players who left the room lose their seat. Rooms and
// who is in them are HomeArea's; leaving and the online list are SingArea's. Loaded from the
// seed's "guess" section.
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

/**
 * Keeps one Game per guess room, made on the first call by a user inside that room; each load
 * bumps every old game's generation and then clears them all. A request reaches call, which uses
 * game to check the room and that the user is in it, and to free the seats of players who left. It
 * then applies the move and lets changed pick the next state from the number of players and
 * whether they are ready. enter resets or advances the turn fields, publishes the game and
 * schedules expire on a single daemon timer thread. expire runs under a lock on the State and does
 * nothing once the game's generation has moved on or the game was replaced, so only a state's
 * latest timer acts.
 */
final class GuessArea implements Area
{
    /** Push types on the room's topic: the game changed; the performer said the word; the word was changed. */
    static final int PUSH_GUESS_CHANGED = 4039;
    static final int PUSH_GUESS_SHOWED = 4040;
    static final int PUSH_GUESS_PASSED = 4041;
    /** The lowest speech score that counts. */
    static final int PASS_SCORE = 60;
    static final int PERFORMER_ADD = 5;
    static final int ANSWERER_ADD = 10;

    private static final String GUESS = "business/voice/room/guess/";

    /** A player on a seat. */
    private static final class Player extends SeatedGame.Seated
    {
        boolean ready;
        int score;
        int rank;
    }

    /** One room's game. */
    private static final class Game extends SeatedGame<Player>
    {
        long roomId;
        int state = 1;
        long start;
        long end;
        long playEnd;
        Long performer;
        int performerSeat;                                            // last performer's seat
        Long answerer;
        int topic = -1;
        long generation;                                              // drops stale timers
    }

    private final Push push;
    private final HomeArea home;
    private final GiftArea gift;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-guess");
        t.setDaemon(true);
        return t;
    });
    private State state;
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<Integer, Long> durations = new LinkedHashMap<>();   // state -> ms
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<Long> bots = new ArrayList<>();
    private long playTime;
    private long likeGiftId;

    GuessArea(Push push, HomeArea home, GiftArea gift)
    {
        this.push = push;
        this.home = home;
        this.gift = gift;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject guess = seed.getAsJsonObject("guess");
        for (Game g : games.values())
            g.generation++;
        games.clear();
        durations.clear();
        for (Map.Entry<String, JsonElement> e : guess.getAsJsonObject("durations").entrySet())
            durations.put(Integer.parseInt(e.getKey()), e.getValue().getAsLong());
        topics.clear();
        for (JsonElement e : guess.getAsJsonArray("topics"))
            topics.add(e.getAsJsonObject().deepCopy());
        bots.clear();
        for (JsonElement e : guess.getAsJsonArray("bots"))
            bots.add(e.getAsLong());
        playTime = guess.get("playTime").getAsLong();
        likeGiftId = guess.get("likeGiftId").getAsLong();
    }

    @Override
    public boolean handles(String path)
    {
        return path.startsWith(GUESS);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        if (path.equals(GUESS + "likeInfo"))
        {
            JsonObject o = new JsonObject();
            o.addProperty("giftId", likeGiftId);
            o.addProperty("isFree", gift.likeIsFree(user));
            return o;
        }
        Game g = game(number(p, "roomId"), user.id);
        switch (path)
        {
            case GUESS + "detail":
                return json(g);
            case GUESS + "sitDown":
                sitDown(g, user.id, p.has("seat") && !p.get("seat").isJsonNull() ? p.get("seat").getAsInt() : null);
                break;
            case GUESS + "changeSeat":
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
            case GUESS + "standUp":
                standUp(g, user.id);
                break;
            case GUESS + "ready":
            case GUESS + "cancelReady":
            {
                Player me = g.player(user.id);
                if (g.state != 1 && g.state != 2)
                    throw ApiError.rule("游戏已开始");
                me.ready = path.endsWith("/ready");
                break;
            }
            case GUESS + "show":
                checkPerforming(g, user.id, true);
                if (number(p, "score") >= PASS_SCORE)
                {
                    // the performer said the word: the turn fails (a result with no answerer)
                    push.publish("room/" + g.roomId, PUSH_GUESS_SHOWED, word(g, user.id));
                    enter(g, 5);
                }
                return JsonNull.INSTANCE;
            case GUESS + "answer":
                checkPerforming(g, user.id, false);
                if (number(p, "score") >= PASS_SCORE)
                {
                    g.player(g.performer).score += PERFORMER_ADD;
                    g.player(user.id).score += ANSWERER_ADD;
                    g.answerer = user.id;
                    enter(g, 5);
                }
                return JsonNull.INSTANCE;
            case GUESS + "pass":
                checkPerforming(g, user.id, true);
                push.publish("room/" + g.roomId, PUSH_GUESS_PASSED, word(g, user.id));
                g.topic = (g.topic + 1) % topics.size();
                enter(g, 4);
                return JsonNull.INSTANCE;
            case GUESS + "modifySeats":
            {
                int seats = (int) number(p, "seats");
                if (home.roomById(g.roomId).ownerId != user.id)
                    throw ApiError.rule("没有权限");
                if (seats < 2 || seats > 6 || (g.players.size() > 0 && g.players.lastKey() > seats))
                    throw ApiError.rule("座位数不对");
                g.seats = seats;
                break;
            }
            case GUESS + "kick":
                if (home.roomById(g.roomId).ownerId != user.id)
                    throw ApiError.rule("没有权限");
                standUp(g, number(p, "userId"));
                break;
            case GUESS + "like":
            {
                if (g.performer == null)
                    throw ApiError.rule("没有人在表演");
                JsonObject r = new JsonObject();
                r.addProperty("userId", g.performer);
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
        if (room == null || room.game == null || room.game != 2)
            throw ApiError.rule("房间不存在");
        Long in = home.roomOfUser(userId);
        if (in == null || in != roomId)
            throw ApiError.rule("不在房间里");
        Game game = games.computeIfAbsent(roomId, id -> {
            Game g = new Game();
            g.roomId = id;
            g.seats = room.seats;
            return g;
        });
        if (dropLeft(game))
            changed(game);
        return game;
    }

    /** Users were sent out of the room: their seats are freed now and the room hears it. */
    void left(long roomId)
    {
        Game g = games.get(roomId);
        if (g != null && dropLeft(g))
            changed(g);
    }

    /** Players who left the room lose their seat; true when someone did. */
    private boolean dropLeft(Game g)
    {
        List<Long> left = new ArrayList<>();
        for (Player p : g.players.values())
        {
            Long in = home.roomOfUser(p.userId);
            if (in == null || in != g.roomId)
                left.add(p.userId);
        }
        for (long id : left)
            standUp(g, id);
        return !left.isEmpty();
    }

    private void checkPerforming(Game g, long userId, boolean performer)
    {
        g.player(userId);
        if (g.state != 4 || g.performer == null)
            throw ApiError.rule("现在不能答题");
        if ((g.performer == userId) != performer)
            throw ApiError.rule(performer ? "不是表演者" : "表演者不能答题");
    }

    private JsonObject word(Game g, long userId)
    {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("topic", topics.get(g.topic).get("word").getAsString());
        return o;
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
        // the performer left mid-turn: the next seat performs (fewer than two: the callers wait again)
        if (g.performer != null && g.performer == userId && g.state >= 3 && g.state <= 6 && g.players.size() >= 2)
            enter(g, System.currentTimeMillis() < g.playEnd ? 3 : 7);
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
        else if (g.state >= 3 && g.state <= 6 && g.players.size() < 2)
            enter(g, 1);
        else
            publish(g);
    }

    /** Enters the state, publishes the game and sets the state's timer. */
    private void enter(Game g, int next)
    {
        long now = System.currentTimeMillis();
        Long d = durations.get(next);
        switch (next)
        {
            case 1:
                g.performer = null;
                g.performerSeat = 0;
                g.answerer = null;
                g.playEnd = 0;
                for (Player p : g.players.values())
                {
                    p.ready = bots.contains(p.userId);
                    p.score = 0;
                    p.rank = 0;
                }
                break;
            case 3:
            {
                if (g.playEnd == 0)
                    g.playEnd = now + (d == null ? 0 : d) + playTime;
                Integer seat = g.players.higherKey(g.performerSeat);
                g.performerSeat = seat != null ? seat : g.players.firstKey();
                g.performer = g.players.get(g.performerSeat).userId;
                g.answerer = null;
                g.topic = (g.topic + 1) % topics.size();
                break;
            }
            case 4:
                g.answerer = null;
                if (d != null)
                    d = Math.max(0, Math.min(d, g.playEnd - now));
                break;
            case 7:
            {
                g.performer = null;
                List<Player> ranked = new ArrayList<>(g.players.values());
                ranked.sort((a, b) -> b.score - a.score);
                for (int i = 0; i < ranked.size(); i++)
                    ranked.get(i).rank = i + 1;
                break;
            }
            default:
                break;
        }
        g.state = next;
        g.start = now;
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
            if (dropLeft(g) && g.generation != generation)
                return;
            if (g.state >= 3 && g.state <= 6 && g.players.size() < 2)
            {
                enter(g, 1);
                return;
            }
            switch (g.state)
            {
                case 2:
                    g.players.values().removeIf(p -> !p.ready);
                    enter(g, g.players.size() >= 2 ? 3 : 1);
                    break;
                case 3:
                    enter(g, 4);
                    break;
                case 4:
                    enter(g, 6);
                    break;
                case 5:
                case 6:
                    enter(g, System.currentTimeMillis() < g.playEnd ? 3 : 7);
                    break;
                case 7:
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
        push.publish("room/" + g.roomId, PUSH_GUESS_CHANGED, json(g));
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
            j.addProperty("score", p.score);
            j.addProperty("rank", p.rank);
            players.add(j);
        }
        o.add("players", players);
        if (g.performer != null)
            o.addProperty("player", g.performer);
        if (g.answerer != null)
            o.addProperty("answerer", g.answerer);
        o.addProperty("playEndTime", g.playEnd);
        if (g.performer != null && g.topic >= 0)
        {
            o.addProperty("topic", topics.get(g.topic).get("word").getAsString());
            o.addProperty("topicId", topics.get(g.topic).get("id").getAsInt());
        }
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
