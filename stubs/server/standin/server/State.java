// Stand-in for the app's backend (the real one is not available here): the in-memory state,
// loaded from stubs/server/seed.json and changed by the calls. Not thread-safe by itself: the
// server runs every call while holding this object's lock; the public readers lock it too.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public final class State
{
    /** A user; the non-transient fields are the ones seed.json may set. */
    static final class User
    {
        long id;
        String qqOpenId;
        String weChatOpenId;
        String chatNo;
        String account;
        String phone;
        boolean setPassword;
        boolean canModifyAccount;
        boolean isCertified;
        String nickName;
        String portrait;
        int gender;
        String sign;
        String region;
        Long birthday;
        String job;
        int star;
        int level;
        int charmLvl;
        long redPacket;        // red-packet balance in cents
        long coins;            // coin balance, what gifts are bought with
        int reputationLevel;
        int reputationExp;

        transient String imSig;
        transient Map<Integer, Progress> tasks = new LinkedHashMap<>(); // task id -> progress
        transient TreeSet<Integer> withdrawnLevels = new TreeSet<>();
        transient List<WithdrawLog> withdrawLogs = new ArrayList<>();  // ids ascending
    }

    static final class Progress
    {
        int completeValue;
        int rewardState;       // 0 not claimed, 1 claimed
    }

    /** A task definition; info is the seed's object, sent as is in "taskInfo". */
    static final class Task
    {
        final int id;
        final int type;
        final int target;
        final int exp;
        final long redPacket;
        final JsonObject info;

        Task(JsonObject info)
        {
            this.info = info;
            id = info.get("id").getAsInt();
            type = info.get("type").getAsInt();
            target = info.get("target").getAsInt();
            JsonObject reward = info.getAsJsonObject("reward");
            exp = reward.get("exp").getAsInt();
            redPacket = reward.get("redPacket").getAsLong();
        }
    }

    static final class Level
    {
        int level;
        int exp;               // total exp at which the level starts
        long withdraw;         // cents
    }

    static final class WithdrawLog
    {
        long id;
        long amount;
        long time;
    }

    /**
     * Task types, each the one whose "go" route in the app leads to where the task is done (3-6
     * a chat room, 10-12 the sing room); the daily login, the profile and adding friends have no
     * route.
     */
    static final int TASK_DAILY_LOGIN = 0;
    static final int TASK_ENTER_ROOM = 3;
    static final int TASK_SEND_GIFT = 5;
    static final int TASK_TAKE_SEAT = 6;
    static final int TASK_SING_GAME = 10;
    static final int TASK_PROFILE = 16;
    static final int TASK_ADD_FRIEND = 17;

    /** A new user's portrait, until the user sets one. */
    static final String DEFAULT_PORTRAIT = "avatar/default.png";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();
    private JsonObject serverConfig;
    private JsonObject commonConfig;
    private JsonObject hallConfig;
    private JsonObject roomColumns;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Level> levels = new ArrayList<>();
    private final Map<String, Long> sessions = new LinkedHashMap<>(); // token -> user id
    private long nextUserId;
    private long nextLogId;
    /** Hears each task a user's progress completes (BackendStandIn pushes it). */
    private BiConsumer<Long, Task> taskCompleted = (userId, task) -> { };

    /** Drops everything and loads the seed. */
    synchronized void load(JsonObject seed)
    {
        serverConfig = seed.getAsJsonObject("serverConfig").deepCopy();
        commonConfig = seed.getAsJsonObject("commonConfig").deepCopy();
        hallConfig = seed.getAsJsonObject("hallConfig").deepCopy();
        roomColumns = seed.getAsJsonObject("roomColumns").deepCopy();
        tasks.clear();
        for (JsonElement t : seed.getAsJsonArray("tasks"))
            tasks.add(new Task(t.getAsJsonObject().deepCopy()));
        levels.clear();
        for (JsonElement l : seed.getAsJsonArray("reputationLevels"))
            levels.add(gson.fromJson(l, Level.class));
        users.clear();
        sessions.clear();
        nextUserId = 10001;
        nextLogId = 1;
        for (JsonElement e : seed.getAsJsonArray("users"))
        {
            User u = gson.fromJson(e, User.class);
            addUser(u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
    }

    private void addUser(User u)
    {
        u.imSig = "sig_" + randomHex(12);
        for (Task t : tasks)
            u.tasks.put(t.id, new Progress());
        users.put(u.id, u);
    }

    private static String randomHex(int bytes)
    {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    JsonObject serverConfig()
    {
        return serverConfig;
    }

    JsonObject commonConfig()
    {
        return commonConfig;
    }

    /** The voice hall settings: the gifts. */
    JsonObject hallConfig()
    {
        return hallConfig;
    }

    /** The room columns and their topics. */
    JsonObject roomColumns()
    {
        return roomColumns;
    }

    List<Task> tasks()
    {
        return tasks;
    }

    List<Level> levels()
    {
        return levels;
    }

    User user(long id)
    {
        return users.get(id);
    }

    /** The user as lists show them: id, nickname, portrait and gender. */
    static JsonObject brief(User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("nickName", u.nickName);
        o.addProperty("portrait", u.portrait);
        o.addProperty("gender", u.gender);
        return o;
    }

    /** Every user, in id order. */
    Collection<User> users()
    {
        return users.values();
    }

    /** The user of a session token, or 1001. */
    User sessionUser(String token)
    {
        Long id = token == null ? null : sessions.get(token);
        if (id == null)
            throw ApiError.tokenInvalid();
        return users.get(id);
    }

    /** Finds or creates the user of (channel "qq"/"wechat", openId) and opens a new session. */
    JsonObject login(String channel, String openId)
    {
        User user = null;
        for (User u : users.values())
            if (openId.equals("qq".equals(channel) ? u.qqOpenId : u.weChatOpenId))
                user = u;
        if (user == null)
        {
            user = new User();
            user.id = nextUserId++;
            if ("qq".equals(channel))
                user.qqOpenId = openId;
            else
                user.weChatOpenId = openId;
            user.chatNo = String.valueOf(user.id);
            user.account = String.valueOf(user.id);
            user.canModifyAccount = true;
            user.nickName = "用户" + user.id;
            user.portrait = DEFAULT_PORTRAIT;
            user.gender = 1;
            user.sign = "";
            user.region = "";
            user.job = "";
            user.level = 1;
            user.reputationLevel = 1;
            addUser(user);
        }
        String token = randomHex(16);
        sessions.put(token, user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("userId", user.id);
        return answer;
    }

    void logout(String token)
    {
        if (token != null)
            sessions.remove(token);
    }

    void onTaskCompleted(BiConsumer<Long, Task> listener)
    {
        taskCompleted = listener;
    }

    /**
     * Raises the user's unclaimed tasks of that type by amount, capped at the target; tells the
     * listener of each task that reached its target just now.
     */
    void progress(long userId, int taskType, int amount)
    {
        User u = users.get(userId);
        if (u == null)
            return;
        for (Task t : tasks)
        {
            Progress p = u.tasks.get(t.id);
            if (t.type != taskType || p.rewardState != 0 || p.completeValue >= t.target)
                continue;
            p.completeValue = Math.min(t.target, p.completeValue + amount);
            if (p.completeValue >= t.target)
                taskCompleted.accept(userId, t);
        }
    }

    /** Claims a task's reward; answers the task (its reward is what was added). */
    Task reward(User u, int taskId)
    {
        Task task = null;
        for (Task t : tasks)
            if (t.id == taskId)
                task = t;
        if (task == null)
            throw ApiError.rule("任务不存在");
        Progress p = u.tasks.get(taskId);
        if (p.completeValue < task.target)
            throw ApiError.rule("任务未完成");
        if (p.rewardState != 0)
            throw ApiError.rule("奖励已领取");
        p.rewardState = 1;
        u.redPacket += task.redPacket;
        u.reputationExp += task.exp;
        for (Level next = level(u.reputationLevel + 1); next != null && u.reputationExp >= next.exp;
             next = level(u.reputationLevel + 1))
            u.reputationLevel = next.level;
        return task;
    }

    private Level level(int level)
    {
        for (Level l : levels)
            if (l.level == level)
                return l;
        return null;
    }

    void withdraw(User u, int level)
    {
        Level l = level(level);
        if (l == null || level <= 0)
            throw ApiError.rule("等级不存在");
        if (u.reputationLevel < level)
            throw ApiError.rule("等级未达到");
        if (u.withdrawnLevels.contains(level))
            throw ApiError.rule("已提现");
        if (u.redPacket < l.withdraw)
            throw ApiError.rule("余额不足");
        u.redPacket -= l.withdraw;
        u.withdrawnLevels.add(level);
        WithdrawLog log = new WithdrawLog();
        log.id = nextLogId++;
        log.amount = l.withdraw;
        log.time = System.currentTimeMillis();
        u.withdrawLogs.add(log);
    }

    /** Newest first, only ids below maxId when given, at most pageSize. */
    JsonArray withdrawLogs(User u, int pageSize, Long maxId)
    {
        JsonArray page = new JsonArray();
        for (int i = u.withdrawLogs.size() - 1; i >= 0 && page.size() < pageSize; i--)
        {
            WithdrawLog log = u.withdrawLogs.get(i);
            if (maxId == null || log.id < maxId)
                page.add(gson.toJsonTree(log));
        }
        return page;
    }

    // ---- read access for tests ----

    /** The user id of a session token, or -1 when the token has no session. */
    public synchronized long userIdOf(String token)
    {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? -1 : id;
    }

    private User known(long userId)
    {
        User u = users.get(userId);
        if (u == null)
            throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    /** The user's red-packet balance in cents. */
    public synchronized long redPacket(long userId)
    {
        return known(userId).redPacket;
    }

    public synchronized int reputationLevel(long userId)
    {
        return known(userId).reputationLevel;
    }

    public synchronized int reputationExp(long userId)
    {
        return known(userId).reputationExp;
    }

    /** Puts the user at a reputation level, whether the config has it or not (for tests). */
    public synchronized void setReputation(long userId, int level, int exp)
    {
        User u = known(userId);
        u.reputationLevel = level;
        u.reputationExp = exp;
    }

    /** The user's completeValue of the task with that id. */
    public synchronized int completeValue(long userId, int taskId)
    {
        return known(userId).tasks.get(taskId).completeValue;
    }
}
