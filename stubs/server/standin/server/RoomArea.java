// Stand-in for the app's backend (the real one is not available here): what is done inside any
// room: its chat (texts and emotions), sending a user out (and off a game's seat), closing it,
// its mode and its settings. Each change is pushed on the room's topic. Rooms and who is in them are HomeArea's.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;

final class RoomArea implements Area
{
    /** Push types on the room's topic. */
    static final int PUSH_PASSWORD_OPERATED = 4019;
    static final int PUSH_DISMISSED = 4021;
    static final int PUSH_NAME_CHANGED = 4029;
    static final int PUSH_USER_KICKED = 4035;
    static final int PUSH_MODE_CHANGED = 4037;
    static final int PUSH_MESSAGE_TEXT = 4042;
    static final int PUSH_MESSAGE_EXPRESS = 4043;

    private static final String ROOM = "business/voice/room/common/";

    private final Push push;
    private final HomeArea home;
    private final SingArea sing;
    private final GuessArea guess;
    private State state;

    RoomArea(Push push, HomeArea home, SingArea sing, GuessArea guess)
    {
        this.push = push;
        this.home = home;
        this.sing = sing;
        this.guess = guess;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
    }

    @Override
    public boolean handles(String path)
    {
        return path.equals(ROOM + "sendText") || path.equals(ROOM + "sendEmotion") || path.equals(ROOM + "kick")
                || path.equals(ROOM + "close") || path.equals(ROOM + "changeMode") || path.equals(ROOM + "update");
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        HomeArea.Room room = home.roomById(p.get("roomId").getAsLong());
        if (room == null)
            throw ApiError.rule("房间不存在");
        Long in = home.roomOfUser(user.id);
        if (in == null || in != room.id)
            throw ApiError.rule("不在该房间");
        String topic = "room/" + room.id;
        switch (path)
        {
            case ROOM + "sendText":
            {
                String content = p.has("content") && !p.get("content").isJsonNull() ? p.get("content").getAsString().trim() : "";
                if (content.isEmpty())
                    throw ApiError.rule("请输入内容");
                JsonObject data = new JsonObject();
                data.add("sender", State.brief(user));
                data.addProperty("content", content);
                push.publish(topic, PUSH_MESSAGE_TEXT, data);
                break;
            }
            case ROOM + "sendEmotion":
            {
                JsonObject data = new JsonObject();
                data.add("sender", State.brief(user));
                data.addProperty("emotionId", p.get("emotionId").getAsLong());
                push.publish(topic, PUSH_MESSAGE_EXPRESS, data);
                break;
            }
            case ROOM + "kick":
            {
                owner(room, user);
                long target = p.get("userId").getAsLong();
                Long targetIn = home.roomOfUser(target);
                if (target == room.ownerId || targetIn == null || targetIn != room.id)
                    throw ApiError.rule("不能踢出该用户");
                sing.leave(target);
                guess.left(room.id);
                JsonObject data = new JsonObject();
                data.addProperty("userId", target);
                push.publish(topic, PUSH_USER_KICKED, data);
                break;
            }
            case ROOM + "close":
                owner(room, user);
                for (long member : new ArrayList<>(home.membersOf(room.id)))
                    sing.leave(member);
                guess.left(room.id);
                room.isOpen = false;
                push.publish(topic, PUSH_DISMISSED, new JsonObject());
                break;
            case ROOM + "changeMode":
            {
                owner(room, user);
                int mode = p.get("mode").getAsInt();
                Integer game = p.has("game") && !p.get("game").isJsonNull() ? p.get("game").getAsInt() : null;
                if (mode != HomeArea.MODE_NORMAL && (mode != HomeArea.MODE_GAME || game == null || game < 1 || game > 2))
                    throw ApiError.rule("模式不存在");
                room.mode = mode;
                room.game = mode == HomeArea.MODE_GAME ? game : null;
                JsonObject data = new JsonObject();
                data.addProperty("mode", mode);
                data.addProperty("game", room.game);
                push.publish(topic, PUSH_MODE_CHANGED, data);
                break;
            }
            case ROOM + "update":
                owner(room, user);
                update(room, p);
                break;
            default:
                throw ApiError.notFound();
        }
        return JsonNull.INSTANCE;
    }

    private static void owner(HomeArea.Room room, State.User user)
    {
        if (room.ownerId != user.id)
            throw ApiError.rule("没有权限");
    }

    /** Sets the fields given; an empty password clears the room's. */
    private void update(HomeArea.Room room, JsonObject p)
    {
        String topic = "room/" + room.id;
        if (given(p, "name"))
        {
            room.name = p.get("name").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("name", room.name);
            push.publish(topic, PUSH_NAME_CHANGED, data);
        }
        if (given(p, "notice"))
            room.notice = p.get("notice").getAsString();
        if (given(p, "desc"))
            room.desc = p.get("desc").getAsString();
        if (given(p, "topic"))
            room.topic = p.get("topic").getAsString();
        if (given(p, "cover"))
            room.cover = p.get("cover").getAsString();
        if (given(p, "password"))
        {
            String password = p.get("password").getAsString();
            room.password = password.isEmpty() ? null : password;
            JsonObject data = new JsonObject();
            data.addProperty("hasPassword", room.password != null);
            push.publish(topic, PUSH_PASSWORD_OPERATED, data);
        }
    }

    private static boolean given(JsonObject p, String name)
    {
        return p.has(name) && !p.get(name).isJsonNull();
    }
}
