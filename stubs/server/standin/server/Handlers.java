// Stand-in for the app's backend (the real one is not available here): the API endpoints. Each
// takes the call's JSON parameters and session token and answers the "data" value, or throws
// ApiError. The server calls them while holding the State's lock.
package standin.server;

import static standin.server.Params.has;
import static standin.server.Params.number;
import static standin.server.Params.text;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

final class Handlers
{
    private static final int DEFAULT_PAGE_SIZE = 20;

    /** The endpoints that need a valid session token. */
    private static final Set<String> SESSION_PATHS = Set.of(
            "base/user/mine/info",
            "business/im/iminfo/loginInfo",
            "base/base/common/config",
            "business/voice/hall/common/config",
            "business/voice/room/common/configColumn",
            "base/user/taskv2/list",
            "base/user/taskv2/reward",
            "base/user/reputation/config",
            "base/user/reputation/info",
            "base/user/reputation/withdraw",
            "base/user/reputation/withdrawLog");

    private final State state;
    private final List<Area> areas;
    private final Gson gson = new Gson();

    Handlers(State state, List<Area> areas)
    {
        this.state = state;
        this.areas = areas;
    }

    JsonElement call(String path, JsonObject p, String token)
    {
        // endpoints without a session
        switch (path)
        {
            case "base/verify/qqLogin":
                return login("qq", p);
            case "base/verify/weChatLogin":
                return login("wechat", p);
            case "base/verify/logout":
                state.logout(token);
                return JsonNull.INSTANCE;
            case "base/base/common/time":
            {
                JsonObject o = new JsonObject();
                o.addProperty("time", System.currentTimeMillis());
                return o;
            }
            default:
                break;
        }
        if (!SESSION_PATHS.contains(path))
            return areaCall(path, p, token);
        State.User u = state.sessionUser(token);
        switch (path)
        {
            case "base/user/mine/info":
                return mineInfo(u);
            case "business/im/iminfo/loginInfo":
            {
                JsonObject o = new JsonObject();
                o.addProperty("chatId", "im_" + u.id);
                o.addProperty("password", u.imSig);
                return o;
            }
            case "base/base/common/config":
                return state.commonConfig().deepCopy();
            case "business/voice/hall/common/config":
                return state.hallConfig().deepCopy();
            case "business/voice/room/common/configColumn":
                return state.roomColumns().deepCopy();
            case "base/user/taskv2/list":
                return taskList(u);
            case "base/user/taskv2/reward":
            {
                State.Task t = state.reward(u, (int) number(p, "taskId", -1));
                redPacketChanged(u);
                JsonObject o = new JsonObject();
                o.addProperty("exp", t.exp);
                o.addProperty("redPacket", t.redPacket);
                return o;
            }
            case "base/user/reputation/config":
            {
                JsonObject o = new JsonObject();
                o.add("levels", gson.toJsonTree(state.levels()));
                return o;
            }
            case "base/user/reputation/info":
            {
                JsonObject o = new JsonObject();
                o.addProperty("level", u.reputationLevel);
                o.addProperty("exp", u.reputationExp);
                o.add("withdrawLevels", gson.toJsonTree(u.withdrawnLevels));
                return o;
            }
            case "base/user/reputation/withdraw":
                state.withdraw(u, (int) number(p, "level", -1));
                redPacketChanged(u);
                return JsonNull.INSTANCE;
            case "base/user/reputation/withdrawLog":
            {
                int pageSize = (int) number(p, "pageSize", DEFAULT_PAGE_SIZE);
                Long maxId = has(p, "maxId") ? number(p, "maxId", 0) : null;
                JsonObject o = new JsonObject();
                o.add("logs", state.withdrawLogs(u, pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE, maxId));
                return o;
            }
            default:
                throw ApiError.notFound();
        }
    }

    /** Pushes the user's red-packet balance to the app (the gift area keeps the balances' push). */
    private void redPacketChanged(State.User u)
    {
        for (Area area : areas)
        {
            if (area instanceof GiftArea)
                ((GiftArea) area).balanceChanged(u, GiftArea.COIN_RED_PACKET);
        }
    }

    /** Hands the call to the area whose endpoint it is; every area endpoint needs a session. */
    private JsonElement areaCall(String path, JsonObject p, String token)
    {
        for (Area area : areas)
        {
            if (area.handles(path))
                return area.call(path, p, state.sessionUser(token));
        }
        throw ApiError.notFound();
    }

    private JsonElement login(String channel, JsonObject p)
    {
        String openId = text(p, "openId");
        String accessToken = text(p, "accessToken");
        if (openId.isEmpty() || accessToken.isEmpty())
            throw ApiError.rule("授权失败");
        return state.login(channel, openId);
    }

    private static JsonObject mineInfo(State.User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("chatNo", u.chatNo);
        o.addProperty("account", u.account);
        o.addProperty("phone", u.phone);
        o.addProperty("setPassword", u.setPassword);
        o.addProperty("bindWechat", u.weChatOpenId != null);
        o.addProperty("bindQQ", u.qqOpenId != null);
        o.addProperty("bindWebo", false);
        o.addProperty("canModifyAccount", u.canModifyAccount);
        o.addProperty("isCertified", u.isCertified);
        o.addProperty("nickName", u.nickName);
        o.addProperty("portrait", u.portrait);
        o.addProperty("gender", u.gender);
        o.addProperty("sign", u.sign);
        o.addProperty("region", u.region);
        o.addProperty("birthday", u.birthday);
        o.addProperty("job", u.job);
        o.addProperty("star", u.star);
        o.addProperty("level", u.level);
        o.addProperty("charmLvl", u.charmLvl);
        return o;
    }

    private JsonObject taskList(State.User u)
    {
        JsonArray list = new JsonArray();
        for (State.Task t : state.tasks())
        {
            State.Progress progress = u.tasks.get(t.id);
            JsonObject item = new JsonObject();
            item.add("taskInfo", t.info.deepCopy());
            item.addProperty("rewardState", progress.rewardState);
            item.addProperty("completeValue", progress.completeValue);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("tasks", list);
        return o;
    }

    // ---- parameters ----
}
