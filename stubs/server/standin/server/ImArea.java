// Stand-in for the app's backend (the real one is not available here): the IM service's server
// side. Every user's IM account is "im_" + his id, with his nickname and portrait as his IM
// profile; the small world's chat is an IM group any user may join. It drives the IM stand-in
// (com.tencent.imsdk.v2, in the same JVM): reset() forgets its messages and groups, and
// sendCustom / sendGroupCustom put in a message another user or the server sends. Loaded from the
// seed's "im" section.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public final class ImArea implements Area
{
    /** The IM account of a user id. */
    public static String imId(long userId)
    {
        return "im_" + userId;
    }

    private State state;
    private String worldImId;
    private String worldName;

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject world = seed.getAsJsonObject("im").getAsJsonObject("worldChat");
        worldImId = world.get("imId").getAsString();
        worldName = world.get("name").getAsString();
        V2TIMManager.getInstance().reset();
        putProfiles();
        V2TIMManager.getInstance().putGroup(worldImId, worldName, Collections.emptyList());
    }

    @Override
    public boolean handles(String path)
    {
        return path.equals("business/im/world/info");
    }

    @Override
    public JsonElement call(String path, JsonObject p, State.User user)
    {
        // profiles may have changed since the last call (a new nickname, a new user)
        putProfiles();
        JsonObject o = new JsonObject();
        o.addProperty("imId", worldImId);
        o.addProperty("name", worldName);
        return o;
    }

    /**
     * A custom IM message (its JSON) from user {@code senderId} to user {@code receiverId}, as
     * the server sends it (a gift notice and the like). Answers the message id.
     */
    public static String sendCustom(long senderId, long receiverId, JsonObject json)
    {
        return V2TIMManager.getInstance().deliverMessage(imId(senderId), imId(receiverId), null, custom(json));
    }

    /**
     * A custom IM message (its JSON) from user {@code senderId} into the group {@code groupImId}
     * (a club's red packet, a notice), as the server sends it. Answers the message id.
     */
    public static String sendGroupCustom(long senderId, String groupImId, JsonObject json)
    {
        return V2TIMManager.getInstance().deliverMessage(imId(senderId), null, groupImId, custom(json));
    }

    private static V2TIMMessage custom(JsonObject json)
    {
        return V2TIMManager.getMessageManager().createCustomMessage(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void putProfiles()
    {
        for (State.User u : state.users())
            V2TIMManager.getInstance().putUser(imId(u.id), u.nickName, u.portrait);
    }
}
