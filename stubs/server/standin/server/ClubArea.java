// Stand-in for the app's backend (the real one is not available here): the clubs. A club is an IM
// group (registered with the IM stand-in on load, create and join) with an owner, members,
// secretaries (managers), privacy, a daily red packet setting and a task; join requests and
// invitations (notices), club red packets and adventure game red packets (delivered into the
// club's IM conversation as custom messages 3000 and 3016), task submissions (the club chat hears
// each, 3004) and the adventure tasks a game sets. The managers answered are the owner, then the
// secretaries, as the club screens read them. Loaded from the seed's "club" section.
package standin.server;

import static standin.server.Params.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ClubArea implements Area
{
    /** Push and IM message types (see the app's notify/Constants). */
    static final int PUSH_APPLY_RECEIVED = 1000;
    static final int PUSH_DISMISSED = 1004;
    static final int PUSH_BE_REMOVED = 1005;
    static final int MSG_RED_PACKET = 3000;
    static final int MSG_TASK_SUBMITTED = 3004;
    static final int MSG_GAME_RED_PACKET = 3016;
    static final int MSG_GAME_ENDED = 3018;
    /** A red packet expires two days after it was sent. */
    static final long EXPIRE_MS = 2L * 24 * 3600 * 1000;
    /** An adventure task must be done within ten minutes. */
    static final long ADVENTURE_TASK_MS = 10L * 60 * 1000;

    private static final String CLUB = "business/voice/im/club/";
    private static final String GROUP = "business/voice/im/group/";
    private static final String ADV = "business/voice/im/adventure/";

    static final class Club
    {
        long id;
        String imId;
        String name;
        String portrait;
        String desc;
        long ownerId;
        List<Long> members = new ArrayList<>();
        List<Long> managers = new ArrayList<>();
        boolean privateMode;
        int giftNum;
        int packetNum;
        int hour;
        int minute;
        String packetDesc;
        int taskArrange;       // 0 system, 1 custom
        int taskType;          // 0 image, 1 video
        String taskContent;
    }

    static final class Notice
    {
        long id;
        int type;              // 0 a join request from userId, 1 an invitation of userId by fromId
        long userId;
        long fromId;
        long groupId;
        int state;             // 0 open, 1 agreed
        Set<Long> read = new LinkedHashSet<>();
        Set<Long> deleted = new LinkedHashSet<>();
    }

    static final class Packet
    {
        long id;
        boolean game;
        long groupId;
        long senderId;
        String desc;           // greeting, or the game card's text
        int total;             // gifts in it
        int num;               // packets
        int punishNum;
        int taskType;
        long time;
        List<long[]> received = new ArrayList<>();   // [userId, num, time, punishRank]
    }

    static final class Task
    {
        long id;
        long groupId;
        long userId;
        String content;
        int type;
        long endTime;
        boolean submitted;
    }

    private final Push push;
    private State state;
    private final Map<Long, Club> clubs = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<Long, Packet> packets = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();   // club -> submissions
    private final List<JsonObject> templates = new ArrayList<>();
    private int createTotal;
    private int systemTaskType;
    private String systemTaskContent;
    private long giftId;
    private String giftName;
    private String giftIcon;
    private long giftPrice;
    private long nextId;

    ClubArea(Push push)
    {
        this.push = push;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        clubs.clear();
        notices.clear();
        packets.clear();
        tasks.clear();
        records.clear();
        templates.clear();
        nextId = 1000;
        JsonObject club = seed.getAsJsonObject("club");
        createTotal = club.get("createTotal").getAsInt();
        systemTaskType = club.getAsJsonObject("systemTask").get("type").getAsInt();
        systemTaskContent = club.getAsJsonObject("systemTask").get("content").getAsString();
        giftId = seed.getAsJsonObject("hallConfig").get("packetGiftId").getAsLong();
        for (JsonElement e : seed.getAsJsonObject("hallConfig").getAsJsonArray("gifts"))
        {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsLong() == giftId)
            {
                giftName = g.get("name").getAsString();
                giftIcon = g.get("icon").getAsString();
                giftPrice = g.get("price").getAsLong();
            }
        }
        for (JsonElement e : club.getAsJsonArray("clubs"))
        {
            JsonObject o = e.getAsJsonObject();
            Club c = new Club();
            c.id = o.get("id").getAsLong();
            c.imId = o.get("imId").getAsString();
            c.name = o.get("name").getAsString();
            c.portrait = o.get("portrait").getAsString();
            c.desc = o.get("desc").getAsString();
            c.ownerId = o.get("ownerId").getAsLong();
            for (JsonElement m : o.getAsJsonArray("members"))
                c.members.add(m.getAsLong());
            for (JsonElement m : o.getAsJsonArray("managers"))
                c.managers.add(m.getAsLong());
            c.privateMode = o.get("privateMode").getAsBoolean();
            JsonObject p = o.getAsJsonObject("packet");
            c.giftNum = p.get("giftNum").getAsInt();
            c.packetNum = p.get("num").getAsInt();
            c.hour = p.get("hour").getAsInt();
            c.minute = p.get("minute").getAsInt();
            c.packetDesc = p.get("desc").getAsString();
            if (o.has("task"))
            {
                c.taskArrange = 1;
                c.taskType = o.getAsJsonObject("task").get("type").getAsInt();
                c.taskContent = o.getAsJsonObject("task").get("content").getAsString();
            }
            clubs.put(c.id, c);
            nextId = Math.max(nextId, c.id + 1);
            putGroup(c);
        }
        for (JsonElement e : club.getAsJsonArray("notices"))
        {
            JsonObject o = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = o.get("id").getAsLong();
            n.type = o.get("type").getAsInt();
            n.userId = o.get("userId").getAsLong();
            n.fromId = o.has("fromId") ? o.get("fromId").getAsLong() : 0;
            n.groupId = o.get("groupId").getAsLong();
            notices.add(n);
            nextId = Math.max(nextId, n.id + 1);
        }
        for (JsonElement e : club.getAsJsonArray("templates"))
            templates.add(e.getAsJsonObject());
    }

    @Override
    public boolean handles(String path)
    {
        return path.startsWith(CLUB) || path.startsWith(GROUP) || path.startsWith(ADV);
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        switch (path)
        {
            case CLUB + "mine":
                return mine(user);
            case CLUB + "createCount":
            {
                JsonObject o = new JsonObject();
                o.addProperty("created", clubs.values().stream().filter(c -> c.ownerId == user.id).count());
                o.addProperty("total", createTotal);
                return o;
            }
            case CLUB + "latest":
            {
                List<Club> list = new ArrayList<>(clubs.values());
                list.sort(Comparator.comparingLong((Club c) -> c.id).reversed());
                return items(list);
            }
            case CLUB + "richest":
            {
                List<Club> list = new ArrayList<>(clubs.values());
                list.sort(Comparator.comparingLong((Club c) -> c.giftNum).reversed());
                return items(list);
            }
            case CLUB + "search":
                return search(p);
            case CLUB + "apply":
                return apply(user, p);
            case CLUB + "create":
                return create(user, p);
            case CLUB + "modifyRedPacket":
                return modifyRedPacket(user, p);
            case CLUB + "modifyTask":
                return modifyTask(user, p);
            case CLUB + "taskInfo":
                return taskInfo(club(p));
            case CLUB + "submitTask":
                return submitTask(user, p);
            case CLUB + "taskRecords":
            {
                JsonArray list = new JsonArray();
                List<JsonObject> rs = records.getOrDefault(club(p).id, new ArrayList<>());
                for (int i = rs.size() - 1; i >= 0; i--)
                    list.add(rs.get(i));
                JsonObject o = new JsonObject();
                o.add("records", list);
                return o;
            }
            case CLUB + "sendRedPacket":
                return sendRedPacket(user, p);
            case CLUB + "packetReceiveInfo":
            case ADV + "packetReceiveInfo":
                return receive(user, packet(p));
            case CLUB + "notices":
                return notices(user, p);
            case CLUB + "unreadNum":
                return new com.google.gson.JsonPrimitive(visible(user.id).stream().filter(n -> !n.read.contains(user.id)).count());
            case CLUB + "operateNotice":
                return operateNotice(user, p);
            case CLUB + "clearNotices":
                for (Notice n : visible(user.id))
                    n.deleted.add(user.id);
                return JsonNull.INSTANCE;
            case GROUP + "detail":
                return detail(club(p));
            case GROUP + "setManagers":
                return setManagers(user, p);
            case GROUP + "deleteMembers":
                return deleteMembers(user, p);
            case GROUP + "dismiss":
                return dismiss(user, p);
            case GROUP + "exit":
                return exit(user, p);
            case GROUP + "modify":
                return modify(user, p);
            case ADV + "templates":
            {
                int type = (int) number(p, "type", 1);
                JsonArray list = new JsonArray();
                for (JsonObject t : templates)
                    if (t.get("type").getAsInt() == type)
                        list.add(t);
                JsonObject o = new JsonObject();
                o.add("templates", list);
                return o;
            }
            case ADV + "play":
                return play(user, p);
            case ADV + "taskUndone":
                return taskUndone(user, p);
            case ADV + "taskSubmit":
                return taskSubmit(user, p);
            default:
                throw ApiError.notFound();
        }
    }

    // ---- clubs ----

    private Club club(JsonObject p)
    {
        Club c = clubs.get(number(p, "groupId", 0));
        if (c == null)
            throw ApiError.rule("俱乐部不存在");
        return c;
    }

    private void putGroup(Club c)
    {
        List<String> ims = new ArrayList<>();
        for (long id : c.members)
            ims.add(ImArea.imId(id));
        V2TIMManager.getInstance().putGroup(c.imId, c.name, ims);
    }

    private static boolean isAdmin(Club c, long userId)
    {
        return c.ownerId == userId || c.managers.contains(userId);
    }

    private JsonObject mine(State.User user)
    {
        JsonArray list = new JsonArray();
        for (Club c : clubs.values())
        {
            if (!c.members.contains(user.id))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("imId", c.imId);
            o.addProperty("name", c.name);
            o.addProperty("portrait", c.portrait);
            o.addProperty("ownerId", c.ownerId);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("clubs", list);
        return o;
    }

    private JsonArray items(List<Club> list)
    {
        JsonArray a = new JsonArray();
        for (Club c : list)
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("portrait", c.portrait);
            JsonObject r = new JsonObject();
            r.addProperty("giftIcon", giftIcon);
            r.addProperty("num", c.giftNum);
            r.addProperty("reward", c.giftNum * giftPrice);
            o.add("redPacketInfo", r);
            a.add(o);
        }
        return a;
    }

    private JsonArray search(JsonObject p)
    {
        String key = text(p, "keywords");
        if (key == null || key.trim().isEmpty())
            throw ApiError.rule("请输入俱乐部名称");
        key = key.trim();
        int pageNo = (int) Math.max(1, number(p, "pageNo", 1));
        int size = (int) Math.max(1, number(p, "pageSize", 20));
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values())
            if (c.name.contains(key) || String.valueOf(c.id).equals(key))
                found.add(c);
        int from = Math.min(found.size(), (pageNo - 1) * size);
        return items(found.subList(from, Math.min(found.size(), from + size)));
    }

    private JsonElement apply(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (c.members.contains(user.id))
            throw ApiError.rule("你已是该俱乐部成员");
        for (Notice n : notices)
            if (n.type == 0 && n.groupId == c.id && n.userId == user.id && n.state == 0)
                throw ApiError.rule("已申请，请等待审核");
        Notice n = new Notice();
        n.id = nextId++;
        n.type = 0;
        n.userId = user.id;
        n.groupId = c.id;
        notices.add(n);
        JsonObject data = new JsonObject();
        data.addProperty("groupId", c.id);
        data.addProperty("groupName", c.name);
        push.publish(c.ownerId, PUSH_APPLY_RECEIVED, data);
        for (long m : c.managers)
            push.publish(m, PUSH_APPLY_RECEIVED, data);
        return JsonNull.INSTANCE;
    }

    private JsonObject create(State.User user, JsonObject p)
    {
        long created = clubs.values().stream().filter(c -> c.ownerId == user.id).count();
        if (created >= createTotal)
            throw ApiError.rule("可创建的俱乐部已达上限");
        String name = text(p, "name");
        if (name == null || name.trim().isEmpty())
            throw ApiError.rule("俱乐部名称不能为空");
        Club c = new Club();
        c.id = nextId++;
        c.imId = "@TGS#club" + c.id;
        c.name = name.trim();
        c.portrait = text(p, "portrait");
        c.desc = text(p, "desc");
        c.ownerId = user.id;
        c.members.add(user.id);
        c.giftNum = (int) number(p, "giftNum", 100);
        c.packetNum = (int) number(p, "packetNum", 10);
        c.hour = (int) number(p, "hour", 20);
        c.minute = (int) number(p, "minute", 0);
        c.packetDesc = text(p, "packetDesc");
        clubs.put(c.id, c);
        putGroup(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("imId", c.imId);
        o.addProperty("name", c.name);
        return o;
    }

    private JsonObject detail(Club c)
    {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", c.id);
        o.addProperty("imId", c.imId);
        o.addProperty("groupName", c.name);
        o.addProperty("groupPic", c.portrait);
        o.addProperty("desc", c.desc);
        o.add("owner", user(c.ownerId));
        JsonArray members = new JsonArray();
        for (long id : c.members)
            members.add(user(id));
        o.add("members", members);
        o.addProperty("memberNum", c.members.size());
        JsonArray managers = new JsonArray();
        managers.add(c.ownerId);
        for (long id : c.managers)
            managers.add(id);
        o.add("managerIds", managers);
        o.addProperty("privateMode", c.privateMode);
        JsonObject packet = new JsonObject();
        packet.addProperty("giftId", giftId);
        packet.addProperty("giftIcon", giftIcon);
        packet.addProperty("giftName", giftName);
        packet.addProperty("giftNum", c.giftNum);
        packet.addProperty("num", c.packetNum);
        packet.addProperty("reward", c.giftNum * giftPrice);
        packet.addProperty("sendTime", String.format(Locale.ROOT, "%02d:%02d", c.hour, c.minute));
        packet.addProperty("desc", c.packetDesc);
        o.add("packet", packet);
        JsonObject task = new JsonObject();
        task.addProperty("arrangeType", c.taskArrange);
        task.addProperty("type", c.taskArrange == 0 ? systemTaskType : c.taskType);
        task.addProperty("content", c.taskArrange == 0 ? systemTaskContent : c.taskContent);
        o.add("task", task);
        return o;
    }

    private JsonElement modify(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (!isAdmin(c, user.id))
            throw ApiError.rule("只有群主和群秘书可以修改");
        if (text(p, "name") != null)
        {
            if (text(p, "name").trim().isEmpty())
                throw ApiError.rule("俱乐部名称不能为空");
            c.name = text(p, "name").trim();
            putGroup(c);
        }
        if (text(p, "portrait") != null)
            c.portrait = text(p, "portrait");
        if (has(p, "privateMode"))
            c.privateMode = p.get("privateMode").getAsBoolean();
        if (text(p, "desc") != null)
            c.desc = text(p, "desc");
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyRedPacket(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (c.ownerId != user.id)
            throw ApiError.rule("只有群主可以设置红包");
        if (has(p, "giftNum"))
            c.giftNum = (int) number(p, "giftNum", c.giftNum);
        if (has(p, "packetNum"))
            c.packetNum = (int) number(p, "packetNum", c.packetNum);
        if (has(p, "hour"))
            c.hour = (int) number(p, "hour", c.hour);
        if (has(p, "minute"))
            c.minute = (int) number(p, "minute", c.minute);
        if (text(p, "desc") != null)
            c.packetDesc = text(p, "desc");
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyTask(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (!isAdmin(c, user.id))
            throw ApiError.rule("只有群主和群秘书可以设置任务");
        if (!has(p, "type") || text(p, "content") == null)
        {
            c.taskArrange = 0;
            c.taskContent = null;
        }
        else
        {
            if (text(p, "content").trim().isEmpty())
                throw ApiError.rule("请输入任务内容");
            c.taskArrange = 1;
            c.taskType = (int) number(p, "type", 0);
            c.taskContent = text(p, "content").trim();
        }
        return JsonNull.INSTANCE;
    }

    private JsonObject taskInfo(Club c)
    {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        JsonObject o = new JsonObject();
        o.addProperty("type", c.taskArrange == 0 ? systemTaskType : c.taskType);
        o.addProperty("content", c.taskArrange == 0 ? systemTaskContent : c.taskContent);
        o.addProperty("endTime", end.getTimeInMillis());
        return o;
    }

    private JsonElement submitTask(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (!c.members.contains(user.id))
            throw ApiError.rule("你不是该俱乐部成员");
        JsonObject r = new JsonObject();
        r.add("user", user(user.id));
        r.addProperty("content", taskInfo(c).get("content").getAsString());
        r.addProperty("time", System.currentTimeMillis());
        r.addProperty("type", (int) number(p, "type", 0));
        r.add("files", p.has("files") && p.get("files").isJsonArray() ? p.get("files") : new JsonArray());
        records.computeIfAbsent(c.id, k -> new ArrayList<>()).add(r);
        ImArea.sendGroupCustom(user.id, c.imId, message(MSG_TASK_SUBMITTED, "user", user(user.id).getAsJsonObject()));
        return JsonNull.INSTANCE;
    }

    private JsonElement setManagers(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (c.ownerId != user.id)
            throw ApiError.rule("只有群主可以设置群秘书");
        int op = (int) number(p, "operate", 0);
        for (JsonElement e : p.getAsJsonArray("userIds"))
        {
            long id = e.getAsLong();
            if (op == 0)
            {
                if (!c.members.contains(id) || id == c.ownerId)
                    throw ApiError.rule("只能设置俱乐部成员为群秘书");
                if (!c.managers.contains(id))
                    c.managers.add(id);
            }
            else
                c.managers.remove(id);
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement deleteMembers(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (!isAdmin(c, user.id))
            throw ApiError.rule("没有权限");
        for (JsonElement e : p.getAsJsonArray("userIds"))
        {
            long id = e.getAsLong();
            if (id == c.ownerId || id == user.id || (c.managers.contains(id) && c.ownerId != user.id))
                throw ApiError.rule("没有权限");
            c.members.remove(id);
            c.managers.remove(id);
            push.publish(id, PUSH_BE_REMOVED, groupData(c));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement dismiss(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (c.ownerId != user.id)
            throw ApiError.rule("只有群主可以解散俱乐部");
        clubs.remove(c.id);
        for (long id : c.members)
            if (id != user.id)
                push.publish(id, PUSH_DISMISSED, groupData(c));
        return JsonNull.INSTANCE;
    }

    private JsonElement exit(State.User user, JsonObject p)
    {
        Club c = club(p);
        if (c.ownerId == user.id)
            throw ApiError.rule("群主不能退出俱乐部");
        if (!c.members.remove(user.id))
            throw ApiError.rule("你不是该俱乐部成员");
        c.managers.remove(user.id);
        return JsonNull.INSTANCE;
    }

    private static JsonObject groupData(Club c)
    {
        JsonObject data = new JsonObject();
        data.addProperty("groupId", c.id);
        data.addProperty("groupName", c.name);
        return data;
    }

    // ---- notices ----

    private List<Notice> visible(long userId)
    {
        List<Notice> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--)
        {
            Notice n = notices.get(i);
            Club c = clubs.get(n.groupId);
            if (c == null || n.deleted.contains(userId))
                continue;
            if ((n.type == 0 && isAdmin(c, userId)) || (n.type == 1 && n.userId == userId))
                list.add(n);
        }
        return list;
    }

    private JsonObject notices(State.User user, JsonObject p)
    {
        long lastId = number(p, "lastId", Long.MAX_VALUE);
        int size = (int) number(p, "size", 20);
        JsonArray list = new JsonArray();
        for (Notice n : visible(user.id))
        {
            if (n.id >= lastId || list.size() >= size)
                continue;
            n.read.add(user.id);
            Club c = clubs.get(n.groupId);
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.add("userInfo", user(n.type == 0 ? n.userId : n.fromId));
            o.addProperty("type", n.type);
            o.add("groupInfo", groupData(c));
            o.addProperty("state", n.state);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("notices", list);
        return o;
    }

    private JsonElement operateNotice(State.User user, JsonObject p)
    {
        long id = number(p, "noticeId", 0);
        Notice n = null;
        for (Notice v : visible(user.id))
            if (v.id == id)
                n = v;
        if (n == null)
            throw ApiError.rule("消息不存在");
        int op = (int) number(p, "operate", 0);
        if (op == 2)
        {
            n.deleted.add(user.id);
            return JsonNull.INSTANCE;
        }
        if (n.state != 0)
            throw ApiError.rule("已处理");
        Club c = clubs.get(n.groupId);
        if (op == 0)
        {
            if (!c.members.contains(n.userId))
                c.members.add(n.userId);
            putGroup(c);
        }
        n.state = op == 0 ? 1 : 2;
        return JsonNull.INSTANCE;
    }

    // ---- red packets ----

    private Packet packet(JsonObject p)
    {
        Packet packet = packets.get(number(p, "redPacketId", 0));
        if (packet == null)
            throw ApiError.rule("红包不存在");
        return packet;
    }

    private Packet newPacket(State.User user, Club c, int total, int num)
    {
        if (!c.members.contains(user.id))
            throw ApiError.rule("你不是该俱乐部成员");
        if (num < 1 || total < num)
            throw ApiError.rule("红包个数应小于总金额");
        long cost = total * giftPrice;
        if (user.coins < cost)
            throw ApiError.rule("余额不足");
        user.coins -= cost;
        Packet packet = new Packet();
        packet.id = nextId++;
        packet.groupId = c.id;
        packet.senderId = user.id;
        packet.total = total;
        packet.num = num;
        packet.time = System.currentTimeMillis();
        packets.put(packet.id, packet);
        return packet;
    }

    private JsonObject packetGift(Packet packet)
    {
        JsonObject gift = new JsonObject();
        gift.addProperty("id", giftId);
        gift.addProperty("icon", giftIcon);
        gift.addProperty("name", giftName);
        JsonObject o = new JsonObject();
        o.add("gift", gift);
        o.addProperty("num", packet.total);
        o.addProperty("remain", packet.num - packet.received.size());
        return o;
    }

    private JsonElement sendRedPacket(State.User user, JsonObject p)
    {
        Club c = club(p);
        Packet packet = newPacket(user, c, (int) number(p, "giftNum", 0), (int) number(p, "packetNum", 0));
        String desc = text(p, "desc");
        packet.desc = desc == null || desc.isEmpty() ? "恭喜发财，大吉大利" : desc;
        JsonObject info = new JsonObject();
        info.addProperty("id", packet.id);
        info.addProperty("type", 0);
        info.addProperty("desc", packet.desc);
        info.add("sender", user(user.id));
        info.addProperty("isExpire", false);
        info.add("gift", packetGift(packet));
        ImArea.sendGroupCustom(user.id, c.imId, message(MSG_RED_PACKET, "packet", info));
        return JsonNull.INSTANCE;
    }

    private JsonElement play(State.User user, JsonObject p)
    {
        Club c = club(p);
        Packet packet = newPacket(user, c, (int) number(p, "coin", 0), (int) number(p, "packetNum", 0));
        packet.game = true;
        packet.desc = text(p, "gameContent");
        packet.punishNum = (int) Math.max(1, Math.min(3, Math.min(packet.num, number(p, "punishNum", 1))));
        packet.taskType = (int) number(p, "taskType", 1);
        JsonObject info = new JsonObject();
        info.addProperty("id", packet.id);
        info.addProperty("content", packet.desc);
        info.add("sender", user(user.id));
        info.addProperty("isExpire", false);
        info.add("gift", packetGift(packet));
        ImArea.sendGroupCustom(user.id, c.imId, message(MSG_GAME_RED_PACKET, "packet", info));
        return JsonNull.INSTANCE;
    }

    /**
     * Opening a packet's detail takes the caller's share when he is a member, has none yet and
     * some are left before it expires; the shares split the gifts evenly, the first ones taking
     * the remainder. When a game packet's last share is taken, the lowest shares (the later
     * taker first among equals) get the punish ranks, an adventure task each, and the club hears
     * that the game ended.
     */
    private JsonObject receive(State.User user, Packet packet)
    {
        Club c = clubs.get(packet.groupId);
        boolean taken = packet.received.stream().anyMatch(r -> r[0] == user.id);
        boolean expired = System.currentTimeMillis() - packet.time > EXPIRE_MS;
        if (c != null && c.members.contains(user.id) && !taken && !expired && packet.received.size() < packet.num)
        {
            int i = packet.received.size();
            long share = packet.total / packet.num + (i < packet.total % packet.num ? 1 : 0);
            packet.received.add(new long[]{user.id, share, System.currentTimeMillis() + i, 0});
            user.coins += share * giftPrice;
            if (packet.game && packet.received.size() == packet.num)
                endGame(c, packet);
        }
        JsonArray receivers = new JsonArray();
        for (long[] r : packet.received)
        {
            JsonObject o = new JsonObject();
            o.add("user", user(r[0]));
            o.addProperty("time", r[2]);
            o.addProperty("num", r[1]);
            if (packet.game && r[3] > 0)
                o.addProperty("punishRank", r[3]);
            receivers.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", packet.num);
        o.add("receivers", receivers);
        return o;
    }

    private void endGame(Club c, Packet packet)
    {
        List<long[]> order = new ArrayList<>(packet.received);
        order.sort(Comparator.comparingLong((long[] r) -> r[1]).thenComparing((long[] r) -> -r[2]));
        JsonArray users = new JsonArray();
        for (int i = 0; i < packet.punishNum && i < order.size(); i++)
        {
            long[] r = order.get(i);
            r[3] = i + 1;
            Task t = new Task();
            t.id = nextId++;
            t.groupId = c.id;
            t.userId = r[0];
            t.content = packet.desc;
            t.type = packet.taskType == 0 ? 0 : 1;
            t.endTime = System.currentTimeMillis() + ADVENTURE_TASK_MS;
            tasks.add(t);
            users.add(user(r[0]));
        }
        JsonObject data = new JsonObject();
        data.addProperty("redPacketId", packet.id);
        data.add("users", users);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", MSG_GAME_ENDED);
        msg.addProperty("time", System.currentTimeMillis());
        msg.add("data", data);
        ImArea.sendGroupCustom(packet.senderId, c.imId, msg);
    }

    private JsonObject taskUndone(State.User user, JsonObject p)
    {
        long groupId = number(p, "groupId", 0);
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (Task t : tasks)
        {
            if (t.groupId != groupId || t.userId != user.id || t.submitted || t.endTime < now)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("content", t.content);
            o.addProperty("type", t.type);
            o.addProperty("endTime", t.endTime);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("tasks", list);
        return o;
    }

    private JsonElement taskSubmit(State.User user, JsonObject p)
    {
        long id = number(p, "taskId", 0);
        for (Task t : tasks)
        {
            if (t.id == id && t.userId == user.id)
            {
                if (t.submitted)
                    throw ApiError.rule("任务已提交");
                t.submitted = true;
                JsonObject r = new JsonObject();
                r.add("user", user(user.id));
                r.addProperty("content", t.content);
                r.addProperty("time", System.currentTimeMillis());
                r.addProperty("type", t.type);
                r.add("files", p.has("files") && p.get("files").isJsonArray() ? p.get("files") : new JsonArray());
                records.computeIfAbsent(t.groupId, k -> new ArrayList<>()).add(r);
                return JsonNull.INSTANCE;
            }
        }
        throw ApiError.rule("任务不存在");
    }

    // ---- helpers ----

    private static JsonObject message(int type, String key, JsonObject value)
    {
        JsonObject data = new JsonObject();
        data.add(key, value);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("time", System.currentTimeMillis());
        o.add("data", data);
        return o;
    }

    private JsonElement user(long id)
    {
        for (State.User u : state.users())
        {
            if (u.id == id)
            {
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.id);
                o.addProperty("nickName", u.nickName);
                o.addProperty("portrait", u.portrait);
                o.addProperty("gender", u.gender);
                o.addProperty("level", u.level);
                o.addProperty("charmLvl", u.charmLvl);
                return o;
            }
        }
        return JsonNull.INSTANCE;
    }

    private static boolean has(JsonObject p, String name)
    {
        return p != null && p.has(name) && !p.get(name).isJsonNull();
    }

    private static String text(JsonObject p, String name)
    {
        return has(p, name) ? p.get(name).getAsString() : null;
    }
}
