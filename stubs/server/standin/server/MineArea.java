// Stand-in for the app's backend (the real one is not available here): the users' own pages.
// Changing one's profile and portrait, uploads (the file server's upload urls, see Uploads),
// photo walls, following, wealth and charm levels, distance, voice introductions, gift walls,
// families (guilds) and their join requests, the rooms a user is in or runs, and voice-match
// chat logs. Loaded from the seed's "mine" section; the rooms and the users' places are the home
// tab's (its seed section, and its endpoint for who is in which room).
package standin.server;

import static standin.server.Params.has;
import static standin.server.Params.number;
import static standin.server.Params.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MineArea implements Area
{
    /** Push type: someone followed the user; data {"userId":<the follower>}. */
    static final int PUSH_BE_FOCUSED = 1007;
    /** Push type: the family's head answered the user's request; data {"guildId","state"}. */
    static final int PUSH_GUILD_APPLY_OPERATED = 1009;
    static final int MAX_PHOTOS = 6;
    static final int MAX_NICKNAME = 10;
    static final int MAX_SIGN = 20;

    private static final String MINE = "base/user/mine/";
    private static final String FOCUS = "base/user/focus/";
    private static final String PHOTO = "base/user/photo/";
    private static final String GUILD = "business/voice/guild/common/";
    private static final String ROOM = "business/voice/room/common/";
    private static final Set<String> PATHS = Set.of(
            "base/base/common/uploadUrl",
            MINE + "modify", MINE + "modifyPortrait",
            "base/user/info/infos",
            PHOTO + "list", PHOTO + "upload", PHOTO + "delete",
            FOCUS + "info", FOCUS + "focus", FOCUS + "isFocus", FOCUS + "fansList", FOCUS + "focusList",
            "base/user/level/info", "base/user/level/detail",
            "base/user/charmLevel/info", "base/user/charmLevel/detail",
            "base/user/location/distance",
            "base/user/voice/info",
            "base/user/gift/wall",
            GUILD + "userGuildId", GUILD + "applyList", GUILD + "operateApply", GUILD + "clearApply",
            ROOM + "userRoomId", ROOM + "userCurrentRoom", ROOM + "userManageRooms",
            "business/voice/room/match/chatLogs");

    private static final class Photo
    {
        long id;
        long userId;
        String url;
    }

    private static final class Guild
    {
        long id;
        String name;
        long ownerId;
        List<Long> members = new ArrayList<>();
    }

    private static final class Apply
    {
        long id;
        long guildId;
        long userId;
        int state;             // 0 waiting, 1 agreed
    }

    private static final class Room
    {
        long id;
        String name;
        String cover;
        String luckyNo;
        long ownerId;
        List<Long> managers = new ArrayList<>();
    }

    private static final class MatchLog
    {
        long id;
        long userId;
        long partnerId;
        long startTime;
        long endTime;
        long num;
    }

    private final Push push;
    private final Uploads uploads;
    /** All areas: the gift area's received gifts, the home area's rooms. */
    private final List<Area> areas;
    private State state;

    private final List<long[]> follows = new ArrayList<>();                  // {follower, followed}, oldest first
    private final List<Photo> photos = new ArrayList<>();
    private final Map<Long, double[]> places = new LinkedHashMap<>();        // user -> {lat, lng}
    private final Map<Long, JsonObject> voices = new LinkedHashMap<>();      // user -> {url, duration}
    private final List<Long> levelExps = new ArrayList<>();                  // exp where level i starts
    private final Map<Long, Long> wealthExps = new LinkedHashMap<>();
    private final Map<Long, Long> charmExps = new LinkedHashMap<>();
    private final Map<Long, Map<Long, Long>> giftWalls = new LinkedHashMap<>(); // user -> gift -> num before the seed
    private final List<Guild> guilds = new ArrayList<>();
    private final List<Apply> applies = new ArrayList<>();                   // ids ascending
    private final List<Room> rooms = new ArrayList<>();
    private final List<MatchLog> matchLogs = new ArrayList<>();              // ids ascending
    private long nextPhotoId;
    private long nextFileId;

    MineArea(Push push, Uploads uploads, List<Area> areas)
    {
        this.push = push;
        this.uploads = uploads;
        this.areas = areas;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        uploads.clear();
        nextFileId = 1;
        JsonObject mine = seed.getAsJsonObject("mine");
        follows.clear();
        for (JsonElement e : mine.getAsJsonArray("follows"))
            follows.add(new long[] {e.getAsJsonObject().get("userId").getAsLong(), e.getAsJsonObject().get("focusUserId").getAsLong()});
        photos.clear();
        nextPhotoId = 1;
        for (JsonElement e : mine.getAsJsonArray("photos"))
        {
            Photo photo = new Photo();
            photo.id = nextPhotoId++;
            photo.userId = e.getAsJsonObject().get("userId").getAsLong();
            photo.url = e.getAsJsonObject().get("url").getAsString();
            photos.add(photo);
        }
        JsonObject home = seed.has("home") ? seed.getAsJsonObject("home") : new JsonObject();
        places.clear();
        if (home.has("places"))
        {
            for (Map.Entry<String, JsonElement> e : home.getAsJsonObject("places").entrySet())
                places.put(Long.parseLong(e.getKey()), new double[] {
                        e.getValue().getAsJsonObject().get("lat").getAsDouble(), e.getValue().getAsJsonObject().get("lng").getAsDouble()});
        }
        voices.clear();
        for (Map.Entry<String, JsonElement> e : mine.getAsJsonObject("voices").entrySet())
            voices.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonObject().deepCopy());
        levelExps.clear();
        for (JsonElement e : mine.getAsJsonArray("levelExps"))
            levelExps.add(e.getAsLong());
        readExps(mine.getAsJsonObject("wealthExps"), wealthExps);
        readExps(mine.getAsJsonObject("charmExps"), charmExps);
        giftWalls.clear();
        for (Map.Entry<String, JsonElement> e : mine.getAsJsonObject("giftWalls").entrySet())
        {
            Map<Long, Long> wall = new LinkedHashMap<>();
            for (JsonElement gift : e.getValue().getAsJsonArray())
                wall.put(gift.getAsJsonObject().get("giftId").getAsLong(), gift.getAsJsonObject().get("num").getAsLong());
            giftWalls.put(Long.parseLong(e.getKey()), wall);
        }
        guilds.clear();
        for (JsonElement e : mine.getAsJsonArray("guilds"))
        {
            JsonObject o = e.getAsJsonObject();
            Guild guild = new Guild();
            guild.id = o.get("id").getAsLong();
            guild.name = o.get("name").getAsString();
            guild.ownerId = o.get("ownerId").getAsLong();
            for (JsonElement m : o.getAsJsonArray("members"))
                guild.members.add(m.getAsLong());
            guilds.add(guild);
        }
        applies.clear();
        for (JsonElement e : mine.getAsJsonArray("guildApplies"))
        {
            JsonObject o = e.getAsJsonObject();
            Apply apply = new Apply();
            apply.id = o.get("id").getAsLong();
            apply.guildId = o.get("guildId").getAsLong();
            apply.userId = o.get("userId").getAsLong();
            apply.state = o.get("state").getAsInt();
            applies.add(apply);
        }
        rooms.clear();
        JsonObject managers = mine.getAsJsonObject("roomManagers");
        if (home.has("rooms"))
        {
            for (JsonElement e : home.getAsJsonArray("rooms"))
            {
                JsonObject o = e.getAsJsonObject();
                Room room = new Room();
                room.id = o.get("id").getAsLong();
                room.name = o.get("name").getAsString();
                room.cover = o.get("cover").getAsString();
                room.luckyNo = o.has("luckyNo") && !o.get("luckyNo").isJsonNull() ? o.get("luckyNo").getAsString() : null;
                room.ownerId = o.get("ownerId").getAsLong();
                if (managers.has(String.valueOf(room.id)))
                {
                    for (JsonElement m : managers.getAsJsonArray(String.valueOf(room.id)))
                        room.managers.add(m.getAsLong());
                }
                rooms.add(room);
            }
        }
        matchLogs.clear();
        long now = System.currentTimeMillis();
        for (JsonElement e : mine.getAsJsonArray("matchLogs"))
        {
            // start is relative in the seed: ms before the load
            JsonObject o = e.getAsJsonObject();
            MatchLog log = new MatchLog();
            log.id = o.get("id").getAsLong();
            log.userId = o.get("userId").getAsLong();
            log.partnerId = o.get("partnerId").getAsLong();
            log.startTime = now + o.get("start").getAsLong();
            log.endTime = log.startTime + o.get("duration").getAsLong();
            log.num = o.get("num").getAsLong();
            matchLogs.add(log);
        }
    }

    private static void readExps(JsonObject seed, Map<Long, Long> exps)
    {
        exps.clear();
        for (Map.Entry<String, JsonElement> e : seed.entrySet())
            exps.put(Long.parseLong(e.getKey()), e.getValue().getAsLong());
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
            case "base/base/common/uploadUrl":
                return uploadUrl(user, text(p, "fileName"));
            case MINE + "modify":
                modify(user, p);
                profileChanged(user);
                return JsonNull.INSTANCE;
            case MINE + "modifyPortrait":
                user.portrait = ownUpload(user, text(p, "portrait"));
                profileChanged(user);
                return JsonNull.INSTANCE;
            case "base/user/info/infos":
            {
                JsonArray users = new JsonArray();
                for (long id : ids(p))
                    if (state.user(id) != null)
                        users.add(userJson(state.user(id)));
                JsonObject o = new JsonObject();
                o.add("users", users);
                return o;
            }
            case PHOTO + "list":
                return photoList(number(p, "userId"));
            case PHOTO + "upload":
                return photoUpload(user, text(p, "url"));
            case PHOTO + "delete":
            {
                long id = number(p, "photoId");
                if (!photos.removeIf(photo -> photo.id == id && photo.userId == user.id))
                    throw ApiError.rule("照片不存在");
                return JsonNull.INSTANCE;
            }
            case FOCUS + "info":
            {
                long id = known(number(p, "userId")).id;
                JsonObject o = new JsonObject();
                o.addProperty("fansNum", fans(id).size());
                o.addProperty("focusNum", focuses(id).size());
                return o;
            }
            case FOCUS + "focus":
                focus(user, known(number(p, "userId")), (int) number(p, "type"));
                return JsonNull.INSTANCE;
            case FOCUS + "isFocus":
            {
                JsonArray focuses = new JsonArray();
                for (long id : ids(p))
                {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", id);
                    o.addProperty("isFocus", follows(user.id, id));
                    focuses.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("focuses", focuses);
                return o;
            }
            case FOCUS + "fansList":
                return userPage(fans(known(number(p, "userId")).id), p);
            case FOCUS + "focusList":
                return userPage(focuses(known(number(p, "userId")).id), p);
            case "base/user/level/info":
                return levelInfo(user.level, wealthExps.getOrDefault(user.id, 0L));
            case "base/user/level/detail":
                return levelDetail(user.level, wealthExps.getOrDefault(user.id, 0L));
            case "base/user/charmLevel/info":
                return levelInfo(user.charmLvl, charmExps.getOrDefault(user.id, 0L));
            case "base/user/charmLevel/detail":
                return levelDetail(user.charmLvl, charmExps.getOrDefault(user.id, 0L));
            case "base/user/location/distance":
            {
                JsonArray users = new JsonArray();
                for (long id : ids(p))
                {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", id);
                    o.addProperty("distance", distance(user.id, id));
                    users.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("users", users);
                return o;
            }
            case "base/user/voice/info":
            {
                JsonArray users = new JsonArray();
                for (long id : ids(p))
                {
                    JsonObject voice = voices.get(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", id);
                    o.addProperty("url", voice != null ? voice.get("url").getAsString() : "");
                    o.addProperty("duration", voice != null ? voice.get("duration").getAsLong() : 0);
                    users.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("users", users);
                return o;
            }
            case "base/user/gift/wall":
                return giftWall(known(number(p, "userId")).id);
            case GUILD + "userGuildId":
            {
                JsonArray ids = new JsonArray();
                for (long id : ids(p))
                {
                    Guild guild = guildOf(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", id);
                    o.addProperty("guildId", guild != null ? guild.id : null);
                    ids.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("ids", ids);
                return o;
            }
            case GUILD + "applyList":
                return applyList(user, p);
            case GUILD + "operateApply":
                operateApply(user, number(p, "applyId"), (int) number(p, "operate"));
                return JsonNull.INSTANCE;
            case GUILD + "clearApply":
            {
                Guild guild = headedBy(user);
                applies.removeIf(apply -> apply.guildId == guild.id);
                return JsonNull.INSTANCE;
            }
            case ROOM + "userRoomId":
            {
                JsonArray roomIds = new JsonArray();
                for (long id : ids(p))
                {
                    Long roomId = roomIdOf(id, user);
                    if (roomId == null)
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", id);
                    o.addProperty("roomId", roomId);
                    roomIds.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("roomIds", roomIds);
                return o;
            }
            case ROOM + "userCurrentRoom":
            {
                Room room = roomOf(number(p, "userId"), user);
                if (room == null)
                    return JsonNull.INSTANCE;
                JsonObject o = new JsonObject();
                o.addProperty("id", room.id);
                o.addProperty("name", room.name);
                return o;
            }
            case ROOM + "userManageRooms":
                return manageRooms(number(p, "userId"));
            case "business/voice/room/match/chatLogs":
                return chatLogs(user, p);
            default:
                throw ApiError.notFound();
        }
    }

    /** A user as the app's user table has it. */
    static JsonObject userJson(State.User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("nickName", u.nickName);
        o.addProperty("chatNo", u.chatNo);
        o.addProperty("portrait", u.portrait);
        o.addProperty("gender", u.gender);
        o.addProperty("sign", u.sign);
        o.addProperty("region", u.region);
        o.addProperty("birthday", u.birthday);
        o.addProperty("job", u.job);
        o.addProperty("star", u.star);
        o.addProperty("level", u.level);
        o.addProperty("charmLvl", u.charmLvl);
        o.addProperty("isCertified", u.isCertified);
        return o;
    }

    private State.User known(long userId)
    {
        State.User u = state.user(userId);
        if (u == null)
            throw ApiError.rule("用户不存在");
        return u;
    }

    // ---- profile and uploads ----

    private JsonObject uploadUrl(State.User user, String fileName)
    {
        String name = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "upload/" + user.id + "/" + (nextFileId++) + "_" + (name.isEmpty() ? "file" : name);
        JsonObject o = new JsonObject();
        o.addProperty("url", state.commonConfig().get("fileServerUrl").getAsString() + path + "?ticket=" + uploads.issue(path));
        o.addProperty("path", path);
        return o;
    }

    /** The path, when it is a file the user has uploaded. */
    private String ownUpload(State.User user, String path)
    {
        if (!path.startsWith("upload/" + user.id + "/") || !uploads.has(path))
            throw ApiError.rule("文件不存在");
        return path;
    }

    /** Checks every field given, then changes them all. */
    private void modify(State.User user, JsonObject p)
    {
        String nickName = has(p, "nickName") ? text(p, "nickName") : null;
        if (nickName != null && nickName.isEmpty())
            throw ApiError.rule("昵称不能为空");
        if (nickName != null && nickName.length() > MAX_NICKNAME)
            throw ApiError.rule("昵称不能超过" + MAX_NICKNAME + "个字");
        String sign = has(p, "sign") ? text(p, "sign") : null;
        if (sign != null && sign.length() > MAX_SIGN)
            throw ApiError.rule("签名不能超过" + MAX_SIGN + "个字");
        Integer gender = has(p, "gender") ? (int) number(p, "gender") : null;
        if (gender != null && gender != 0 && gender != 1)
            throw ApiError.rule("性别错误");
        Long birthday = has(p, "birthday") ? number(p, "birthday") : null;
        if (birthday != null && birthday > System.currentTimeMillis())
            throw ApiError.rule("生日不能晚于今天");
        if (nickName != null)
            user.nickName = nickName;
        if (sign != null)
            user.sign = sign;
        if (gender != null)
            user.gender = gender;
        if (birthday != null)
            user.birthday = birthday;
        if (has(p, "region"))
            user.region = text(p, "region");
        if (has(p, "job"))
            user.job = text(p, "job");
        if (has(p, "star"))
            user.star = (int) number(p, "star");
    }

    // ---- photos ----

    private JsonObject photoList(long userId)
    {
        JsonArray list = new JsonArray();
        for (Photo photo : photos)
            if (photo.userId == userId)
                list.add(photoJson(photo));
        JsonObject o = new JsonObject();
        o.add("photos", list);
        return o;
    }

    private JsonObject photoUpload(State.User user, String url)
    {
        ownUpload(user, url);
        if (photos.stream().filter(photo -> photo.userId == user.id).count() >= MAX_PHOTOS)
            throw ApiError.rule("最多上传" + MAX_PHOTOS + "张照片");
        Photo photo = new Photo();
        photo.id = nextPhotoId++;
        photo.userId = user.id;
        photo.url = url;
        photos.add(photo);
        return photoJson(photo);
    }

    private static JsonObject photoJson(Photo photo)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", photo.id);
        o.addProperty("url", photo.url);
        return o;
    }

    // ---- following ----

    private boolean follows(long follower, long followed)
    {
        for (long[] f : follows)
            if (f[0] == follower && f[1] == followed)
                return true;
        return false;
    }

    /** The user's fans, newest first. */
    private List<Long> fans(long userId)
    {
        List<Long> fans = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--)
            if (follows.get(i)[1] == userId)
                fans.add(follows.get(i)[0]);
        return fans;
    }

    /** The users the user follows, newest first. */
    private List<Long> focuses(long userId)
    {
        List<Long> focuses = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--)
            if (follows.get(i)[0] == userId)
                focuses.add(follows.get(i)[1]);
        return focuses;
    }

    /** A portrait of one's own and a signature complete the profile task. */
    private void profileChanged(State.User user)
    {
        if (!State.DEFAULT_PORTRAIT.equals(user.portrait) && user.sign != null && !user.sign.isEmpty())
            state.progress(user.id, State.TASK_PROFILE, 1);
    }

    /** type 0 follows (once), 1 unfollows; the followed user is told. */
    private void focus(State.User user, State.User target, int type)
    {
        if (target.id == user.id)
            throw ApiError.rule("不能关注自己");
        if (type == 0)
        {
            if (follows(user.id, target.id))
                return;
            follows.add(new long[] {user.id, target.id});
            state.progress(user.id, State.TASK_ADD_FRIEND, 1);
            JsonObject data = new JsonObject();
            data.addProperty("userId", user.id);
            push.publish(target.id, PUSH_BE_FOCUSED, data);
        }
        else if (type == 1)
            follows.removeIf(f -> f[0] == user.id && f[1] == target.id);
        else
            throw ApiError.rule("参数错误: type");
    }

    /** The page of users after lastUserId (from the start without it), at most size. */
    private JsonObject userPage(List<Long> ids, JsonObject p)
    {
        int size = has(p, "size") ? (int) number(p, "size") : 20;
        int from = has(p, "lastUserId") ? ids.indexOf(number(p, "lastUserId")) + 1 : 0;
        JsonArray users = new JsonArray();
        for (int i = from; i < ids.size() && users.size() < size; i++)
            users.add(userJson(state.user(ids.get(i))));
        JsonObject o = new JsonObject();
        o.add("users", users);
        return o;
    }

    // ---- levels, distance, gifts ----

    private static JsonObject levelInfo(int level, long exp)
    {
        JsonObject o = new JsonObject();
        o.addProperty("level", level);
        o.addProperty("modifyTime", 0);
        o.addProperty("exp", exp);
        return o;
    }

    /** The way from the level the user has to the next one (the top level has no next). */
    private JsonObject levelDetail(int level, long exp)
    {
        JsonObject o = new JsonObject();
        o.addProperty("level", level);
        if (level + 1 >= levelExps.size())
        {
            o.addProperty("nextLevel", level);
            o.addProperty("lack", 0);
            o.addProperty("progress", 1.0);
            return o;
        }
        long start = levelExps.get(Math.max(level, 0));
        long end = levelExps.get(level + 1);
        o.addProperty("nextLevel", level + 1);
        o.addProperty("lack", Math.max(0, end - exp));
        // a level that spans no exp (level 0 ends where level 1 starts) is done at once
        o.addProperty("progress", end <= start ? 1.0 : Math.min(1.0, Math.max(0.0, (double) (exp - start) / (end - start))));
        return o;
    }

    /** Metres between the two users, null when either place is unknown. */
    private Double distance(long from, long to)
    {
        double[] a = places.get(from);
        double[] b = places.get(to);
        if (a == null || b == null)
            return null;
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Every gift of the hall, with what the user had received before the seed and since. */
    private JsonObject giftWall(long userId)
    {
        GiftArea giftArea = null;
        for (Area area : areas)
            if (area instanceof GiftArea)
                giftArea = (GiftArea) area;
        JsonArray gifts = new JsonArray();
        for (JsonElement e : state.hallConfig().getAsJsonArray("gifts"))
        {
            long giftId = e.getAsJsonObject().get("id").getAsLong();
            long num = giftWalls.getOrDefault(userId, Map.of()).getOrDefault(giftId, 0L)
                    + (giftArea != null ? giftArea.received(userId, giftId) : 0);
            JsonObject o = new JsonObject();
            o.addProperty("giftId", giftId);
            o.addProperty("num", num);
            gifts.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("gifts", gifts);
        return o;
    }

    // ---- families ----

    private Guild guildOf(long userId)
    {
        for (Guild guild : guilds)
            if (guild.members.contains(userId))
                return guild;
        return null;
    }

    private Guild headedBy(State.User user)
    {
        for (Guild guild : guilds)
            if (guild.ownerId == user.id)
                return guild;
        throw ApiError.rule("你不是族长");
    }

    private JsonObject applyList(State.User user, JsonObject p)
    {
        long guildId = number(p, "guildId");
        if (headedBy(user).id != guildId)
            throw ApiError.rule("你不是族长");
        int size = has(p, "size") ? (int) number(p, "size") : 20;
        Long lastId = has(p, "lastId") ? number(p, "lastId") : null;
        JsonArray list = new JsonArray();
        for (int i = applies.size() - 1; i >= 0 && list.size() < size; i--)
        {
            Apply apply = applies.get(i);
            if (apply.guildId != guildId || (lastId != null && apply.id >= lastId))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", apply.id);
            o.addProperty("state", apply.state);
            o.add("userInfo", userJson(state.user(apply.userId)));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("applies", list);
        return o;
    }

    /** operate 0 agrees (the applicant joins), 2 deletes the request. */
    private void operateApply(State.User user, long applyId, int operate)
    {
        Guild guild = headedBy(user);
        Apply apply = null;
        for (Apply a : applies)
            if (a.id == applyId && a.guildId == guild.id)
                apply = a;
        if (apply == null)
            throw ApiError.rule("申请不存在");
        if (operate == 2)
        {
            applies.remove(apply);
            return;
        }
        if (operate != 0)
            throw ApiError.rule("参数错误: operate");
        if (apply.state != 0)
            throw ApiError.rule("已同意");
        if (guildOf(apply.userId) != null)
            throw ApiError.rule("对方已加入家族");
        apply.state = 1;
        guild.members.add(apply.userId);
        JsonObject data = new JsonObject();
        data.addProperty("guildId", guild.id);
        data.addProperty("state", apply.state);
        push.publish(apply.userId, PUSH_GUILD_APPLY_OPERATED, data);
    }

    // ---- rooms ----

    /** The room the user is in now. */
    private Room roomOf(long userId, State.User asker)
    {
        Long roomId = roomIdOf(userId, asker);
        for (Room room : rooms)
            if (roomId != null && room.id == roomId)
                return room;
        return null;
    }

    /**
     * The id of the room the user is in now, null for none. The home area keeps who entered which
     * room: asked through its endpoint.
     */
    private Long roomIdOf(long userId, State.User asker)
    {
        for (Area area : areas)
        {
            if (area == this || !area.handles(ROOM + "userRoomId"))
                continue;
            JsonObject p = new JsonObject();
            JsonArray ids = new JsonArray();
            ids.add(userId);
            p.add("userIds", ids);
            for (JsonElement e : area.call(ROOM + "userRoomId", p, asker).getAsJsonObject().getAsJsonArray("roomIds"))
            {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsLong() == userId && o.has("roomId") && !o.get("roomId").isJsonNull())
                    return o.get("roomId").getAsLong();
            }
            return null;
        }
        return null;
    }

    /** The rooms the user owns, then those the user manages. */
    private JsonObject manageRooms(long userId)
    {
        JsonArray list = new JsonArray();
        for (Room room : rooms)
            if (room.ownerId == userId)
                list.add(roomJson(room));
        for (Room room : rooms)
            if (room.ownerId != userId && room.managers.contains(userId))
                list.add(roomJson(room));
        JsonObject o = new JsonObject();
        o.add("rooms", list);
        return o;
    }

    private static JsonObject roomJson(Room room)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("name", room.name);
        o.addProperty("cover", room.cover);
        o.addProperty("luckyNo", room.luckyNo);
        o.addProperty("ownerId", room.ownerId);
        return o;
    }

    // ---- voice match ----

    private JsonObject chatLogs(State.User user, JsonObject p)
    {
        int size = has(p, "size") ? (int) number(p, "size") : 20;
        Long lastId = has(p, "lastId") ? number(p, "lastId") : null;
        JsonArray logs = new JsonArray();
        for (int i = matchLogs.size() - 1; i >= 0 && logs.size() < size; i--)
        {
            MatchLog log = matchLogs.get(i);
            if (log.userId != user.id || (lastId != null && log.id >= lastId))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", log.id);
            o.addProperty("startTime", log.startTime);
            o.addProperty("endTime", log.endTime);
            o.addProperty("num", log.num);
            o.add("user", userJson(state.user(log.partnerId)));
            logs.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("logs", logs);
        return o;
    }

    // ---- parameters ----

    private static List<Long> ids(JsonObject p)
    {
        List<Long> ids = new ArrayList<>();
        try
        {
            for (JsonElement e : p.getAsJsonArray("userIds"))
                ids.add(e.getAsLong());
        }
        catch (RuntimeException e)
        {
            throw ApiError.rule("参数错误: userIds");
        }
        return ids;
    }

    /** The family as {"id","name","ownerId","members":[user ids]}, or null (for the room's family card). */
    JsonObject guild(long guildId)
    {
        for (Guild guild : guilds)
        {
            if (guild.id != guildId)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", guild.id);
            o.addProperty("name", guild.name);
            o.addProperty("ownerId", guild.ownerId);
            JsonArray members = new JsonArray();
            guild.members.forEach(members::add);
            o.add("members", members);
            return o;
        }
        return null;
    }

    /** Whether the user is in a family. */
    boolean inGuild(long userId)
    {
        return guildOf(userId) != null;
    }

    /** Adds the user's waiting request to join the family, in place of an earlier waiting one. */
    void addApply(long guildId, long userId)
    {
        applies.removeIf(a -> a.guildId == guildId && a.userId == userId && a.state == 0);
        Apply apply = new Apply();
        for (Apply a : applies)
            apply.id = Math.max(apply.id, a.id);
        apply.id++;
        apply.guildId = guildId;
        apply.userId = userId;
        applies.add(apply);
    }
}
