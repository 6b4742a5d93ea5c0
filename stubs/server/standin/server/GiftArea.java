// Stand-in for the app's backend (the real one is not available here): gifts and balances. The
// shop (gifts of the hall config on sale, and the virtual mall goods that sell them), each user's
// backpack, sending gifts bought with coins or taken from the backpack, the balances, and the
// daily sign-in with a reward for each of seven days in a row, and the game rooms' likes (each
// user's free likes a day, then the like gift's price). Loaded from the seed's "gift" section.
package standin.server;

import static standin.server.Params.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GiftArea implements Area
{
    /** Balance ids: coins, what gifts are bought with, and the red-packet balance in cents. */
    static final int COIN_COINS = 1;
    static final int COIN_RED_PACKET = 1000;
    /** Push type: a balance changed; data {"coinId":..,"num":..}. */
    static final int PUSH_COIN_NUM_CHANGED = 1018;
    /** Sign-in reward types: coins, a gift into the backpack. */
    static final int REWARD_COINS = 0;
    static final int REWARD_GIFT = 1;

    private static final String ACCOUNT = "base/user/account/";
    private static final String GIFT = "business/voice/gift/";
    private static final String SIGN = "base/user/sign/";
    private static final String MALL = "base/paywithdraw/virtualmall/";
    private static final Set<String> PATHS = Set.of(ACCOUNT + "coinNum", GIFT + "shop", GIFT + "bag",
            GIFT + "sendShop", GIFT + "sendBag", SIGN + "info", SIGN + "sign", MALL + "giftGoods");

    /** A user's row of sign-in days: count days signed, the last one on epoch day lastDay. */
    private static final class Sign
    {
        int count;
        long lastDay;
    }

    private final Push push;
    private State state;
    private final List<Long> shop = new ArrayList<>();                          // gift ids on sale
    private final Map<Long, String> effects = new LinkedHashMap<>();            // gift id -> effect
    private final Map<Long, Map<Long, Integer>> bags = new LinkedHashMap<>();    // user -> gift -> num
    private final Map<Long, Map<Long, Long>> received = new LinkedHashMap<>();  // user -> gift -> num
    private final List<JsonObject> signRewards = new ArrayList<>();             // one a day
    private final Map<Long, Sign> signs = new LinkedHashMap<>();
    private int freeLikesPerDay;
    private final Map<Long, long[]> likes = new LinkedHashMap<>();              // user -> {epoch day, likes that day}

    GiftArea(Push push)
    {
        this.push = push;
    }

    @Override
    public void load(JsonObject seed, State state)
    {
        this.state = state;
        JsonObject gift = seed.getAsJsonObject("gift");
        shop.clear();
        effects.clear();
        for (JsonElement e : gift.getAsJsonArray("shop"))
        {
            JsonObject item = e.getAsJsonObject();
            shop.add(item.get("giftId").getAsLong());
            if (item.has("effect"))
                effects.put(item.get("giftId").getAsLong(), item.get("effect").getAsString());
        }
        bags.clear();
        for (Map.Entry<String, JsonElement> e : gift.getAsJsonObject("bags").entrySet())
        {
            Map<Long, Integer> bag = bag(Long.parseLong(e.getKey()));
            for (JsonElement item : e.getValue().getAsJsonArray())
                bag.put(item.getAsJsonObject().get("giftId").getAsLong(), item.getAsJsonObject().get("num").getAsInt());
        }
        received.clear();
        signRewards.clear();
        for (JsonElement e : gift.getAsJsonArray("signRewards"))
            signRewards.add(e.getAsJsonObject().deepCopy());
        freeLikesPerDay = gift.get("freeLikesPerDay").getAsInt();
        likes.clear();
        signs.clear();
        long today = today();
        for (Map.Entry<String, JsonElement> e : gift.getAsJsonObject("signs").entrySet())
        {
            // lastDay is relative in the seed: -1 is yesterday
            Sign sign = new Sign();
            sign.count = e.getValue().getAsJsonObject().get("count").getAsInt();
            sign.lastDay = today + e.getValue().getAsJsonObject().get("lastDay").getAsLong();
            signs.put(Long.parseLong(e.getKey()), sign);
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
            case ACCOUNT + "coinNum":
            {
                int coinId = (int) number(p, "coinId");
                JsonObject o = new JsonObject();
                o.addProperty("coinId", coinId);
                o.addProperty("num", balance(user, coinId));
                return o;
            }
            case GIFT + "shop":
            {
                JsonArray gifts = new JsonArray();
                for (long id : shop)
                    gifts.add(shopGift(id));
                JsonObject o = new JsonObject();
                o.add("gifts", gifts);
                return o;
            }
            case GIFT + "bag":
                return bagOf(user);
            case GIFT + "sendShop":
                return sendShop(user, p);
            case GIFT + "sendBag":
                return sendBag(user, p);
            case SIGN + "info":
                return signInfo(user);
            case SIGN + "sign":
                return sign(user);
            case MALL + "giftGoods":
            {
                // the goods that sell each gift: one per gift, at the gift's price
                JsonArray gifts = new JsonArray();
                for (JsonElement id : p.getAsJsonArray("giftIds"))
                {
                    JsonObject goods = new JsonObject();
                    goods.addProperty("id", id.getAsLong());
                    goods.addProperty("price", price(id.getAsLong()));
                    JsonObject gift = new JsonObject();
                    gift.addProperty("giftId", id.getAsLong());
                    gift.add("goods", goods);
                    gifts.add(gift);
                }
                JsonObject o = new JsonObject();
                o.add("gifts", gifts);
                return o;
            }
            default:
                throw ApiError.notFound();
        }
    }

    // ---- balances ----

    private static long balance(State.User user, int coinId)
    {
        if (coinId == COIN_COINS)
            return user.coins;
        if (coinId == COIN_RED_PACKET)
            return user.redPacket;
        throw ApiError.rule("货币不存在");
    }

    private void coinsChanged(State.User user)
    {
        balanceChanged(user, COIN_COINS);
    }

    /** Tells the user's app the balance of that coin now. */
    void balanceChanged(State.User user, int coinId)
    {
        JsonObject data = new JsonObject();
        data.addProperty("coinId", coinId);
        data.addProperty("num", balance(user, coinId));
        push.publish(user.id, PUSH_COIN_NUM_CHANGED, data);
    }

    // ---- gifts ----

    /** The hall config's gift with that id. */
    private JsonObject hallGift(long id)
    {
        for (JsonElement e : state.hallConfig().getAsJsonArray("gifts"))
        {
            if (e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        }
        throw ApiError.rule("礼物不存在");
    }

    private JsonObject shopGift(long id)
    {
        JsonObject gift = hallGift(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("name", gift.get("name"));
        o.add("icon", gift.get("icon"));
        o.add("price", gift.get("price"));
        o.addProperty("effect", effects.get(id));
        return o;
    }

    private Map<Long, Integer> bag(long userId)
    {
        return bags.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    private JsonObject bagOf(State.User user)
    {
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, Integer> e : bag(user.id).entrySet())
        {
            if (e.getValue() <= 0)
                continue;
            JsonObject gift = hallGift(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("id", e.getKey());
            item.add("name", gift.get("name"));
            item.add("icon", gift.get("icon"));
            item.addProperty("effect", effects.get(e.getKey()));
            item.addProperty("num", e.getValue());
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** The receivers of a send: existing users, at least one. */
    private List<State.User> receivers(JsonObject p)
    {
        List<State.User> users = new ArrayList<>();
        if (p.has("toUserIds") && p.get("toUserIds").isJsonArray())
        {
            for (JsonElement e : p.getAsJsonArray("toUserIds"))
            {
                State.User u = state.user(e.getAsLong());
                if (u == null)
                    throw ApiError.rule("用户不存在");
                users.add(u);
            }
        }
        if (users.isEmpty())
            throw ApiError.rule("请选择需要赠送的对象");
        return users;
    }

    private static int count(JsonObject p)
    {
        long num = number(p, "num");
        if (num <= 0)
            throw ApiError.rule("礼物数量错误");
        return (int) num;
    }

    private JsonObject sendShop(State.User user, JsonObject p)
    {
        long giftId = number(p, "giftId");
        if (!shop.contains(giftId))
            throw ApiError.rule("礼物不存在");
        int num = count(p);
        List<State.User> to = receivers(p);
        long cost = (long) Math.ceil(hallGift(giftId).get("price").getAsDouble() * num * to.size());
        if (user.coins < cost)
            throw ApiError.rule("余额不足");
        user.coins -= cost;
        give(to, giftId, num);
        sendListeners.forEach(l -> l.sent(user, to, giftId, num));
        state.progress(user.id, State.TASK_SEND_GIFT, num * to.size());
        coinsChanged(user);
        return sent(user);
    }

    private JsonObject sendBag(State.User user, JsonObject p)
    {
        long giftId = number(p, "giftId");
        int num = count(p);
        List<State.User> to = receivers(p);
        Map<Long, Integer> bag = bag(user.id);
        int have = bag.getOrDefault(giftId, 0);
        if (have < num * to.size())
            throw ApiError.rule("背包礼物不足");
        bag.put(giftId, have - num * to.size());
        give(to, giftId, num);
        sendListeners.forEach(l -> l.sent(user, to, giftId, num));
        state.progress(user.id, State.TASK_SEND_GIFT, num * to.size());
        return sent(user);
    }

    private void give(List<State.User> to, long giftId, int num)
    {
        for (State.User u : to)
            received.computeIfAbsent(u.id, id -> new LinkedHashMap<>()).merge(giftId, (long) num, Long::sum);
    }

    private static JsonObject sent(State.User user)
    {
        JsonObject o = new JsonObject();
        o.addProperty("coins", user.coins);
        return o;
    }

    /** How many of the gift the user has received since the seed loaded (for the gift wall). */
    long received(long userId, long giftId)
    {
        return received.getOrDefault(userId, Map.of()).getOrDefault(giftId, 0L);
    }

    /** Hears every gift sent: the sender, the receivers, the gift and how many each got. */
    interface SendListener
    {
        void sent(State.User from, List<State.User> to, long giftId, int num);
    }

    private final List<SendListener> sendListeners = new ArrayList<>();

    /** Adds a listener for the gifts sent (kept across loads). */
    void addSendListener(SendListener listener)
    {
        sendListeners.add(listener);
    }

    /** The gift's price in coins, from the hall config. */
    double price(long giftId)
    {
        return hallGift(giftId).get("price").getAsDouble();
    }

    /** Takes cost coins from the user, or the "not enough" error when short; tells the user's app. */
    void spend(State.User user, long cost)
    {
        if (user.coins < cost)
            throw ApiError.rule("余额不足");
        user.coins -= cost;
        coinsChanged(user);
    }

    // ---- likes ----

    /** Whether the user's next like is free: the seed's free likes a day are not all taken. */
    boolean likeIsFree(State.User user)
    {
        long[] taken = likes.get(user.id);
        return (taken != null && taken[0] == today() ? taken[1] : 0) < freeLikesPerDay;
    }

    /** Takes a like of the gift: free while the day's free likes last, else its price is spent; answers the price. */
    long like(State.User user, long giftId)
    {
        long cost = likeIsFree(user) ? 0 : (long) Math.ceil(price(giftId));
        if (cost > 0)
            spend(user, cost);
        long[] taken = likes.get(user.id);
        if (taken == null || taken[0] != today())
            likes.put(user.id, taken = new long[]{today(), 0});
        taken[1]++;
        return cost;
    }

    // ---- sign-in ----

    private static long today()
    {
        return LocalDate.now().toEpochDay();
    }

    /** The days of the row signed so far, counting today's sign-in if done: 0 after a missed day. */
    private int signedDays(long userId)
    {
        Sign sign = signs.get(userId);
        if (sign == null)
            return 0;
        long today = today();
        if (sign.lastDay == today)
            return sign.count;
        if (sign.lastDay == today - 1 && sign.count < signRewards.size())
            return sign.count;
        return 0;
    }

    private boolean signedToday(long userId)
    {
        Sign sign = signs.get(userId);
        return sign != null && sign.lastDay == today();
    }

    private JsonObject signInfo(State.User user)
    {
        int count = signedDays(user.id);
        JsonArray days = new JsonArray();
        for (int i = 0; i < signRewards.size(); i++)
        {
            JsonObject reward = signRewards.get(i);
            JsonObject day = new JsonObject();
            day.add("type", reward.get("type"));
            day.addProperty("icon", reward.get("type").getAsInt() == REWARD_GIFT
                    ? hallGift(reward.get("giftId").getAsLong()).get("icon").getAsString() : "");
            day.add("desc", reward.get("desc"));
            day.addProperty("signed", i < count);
            days.add(day);
        }
        JsonObject o = new JsonObject();
        o.addProperty("signCount", count);
        o.addProperty("signedToday", signedToday(user.id));
        o.add("days", days);
        return o;
    }

    private JsonObject sign(State.User user)
    {
        if (signedToday(user.id))
            throw ApiError.rule("今日已签到");
        int index = signedDays(user.id);
        JsonObject reward = signRewards.get(index);
        int type = reward.get("type").getAsInt();
        int num = reward.get("num").getAsInt();
        if (type == REWARD_COINS)
        {
            user.coins += num;
            coinsChanged(user);
        }
        else
            bag(user.id).merge(reward.get("giftId").getAsLong(), num, Integer::sum);
        Sign sign = signs.computeIfAbsent(user.id, id -> new Sign());
        sign.count = index + 1;
        sign.lastDay = today();
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("num", num);
        o.add("desc", reward.get("desc"));
        return o;
    }

    // ---- parameters ----
}
