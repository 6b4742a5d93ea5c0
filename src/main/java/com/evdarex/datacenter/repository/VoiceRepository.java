package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.SendBean;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.ShopBean;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.ApplyListBean;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.IdsBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TaskUndoneBean;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TemplatesBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.ClubListBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.CreateCountBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.PacketReceiveInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskRecordsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.GameNoticesBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV3Bean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.TodayStarBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserRoomIdBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameRoomListChangedNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;
import com.evdarex.datacenter.proxy.VoiceColumnConfigProxy;
import com.evdarex.datacenter.repository.beans.AdventurePacketReceiveInfoBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.SearchClubItemBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomListV2Bean;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The voice hall: its settings (gifts) and the room columns, kept from the last fetch.
 */
public class VoiceRepository extends BaseRepository {
    private static volatile VoiceRepository sInstance;

    private final Gson mGson = new Gson();

    private VoiceRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this::handleNotify);
    }

    public static VoiceRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRepository();
                }
            }
        }
        return sInstance;
    }

    @Nullable
    public ConfigBean getConfigFromLocal() {
        return mGson.fromJson(MMKVUtil.getMMKV().decodeString(MMKVUtil.VOICE_CONFIG), ConfigBean.class);
    }

    public Single<ConfigBean> getConfigFromServer() {
        return Api.config()
                .doOnSuccess(config -> MMKVUtil.getMMKV().encode(MMKVUtil.VOICE_CONFIG, mGson.toJson(config)));
    }

    public Single<ConfigBean> getConfigPreferLocal() {
        ConfigBean config = getConfigFromLocal();
        return config != null ? Single.just(config) : getConfigFromServer();
    }

    @Nullable
    public ConfigColumnBean getRoomConfigFromLocal() {
        return VoiceColumnConfigProxy.getInstance().getData();
    }

    public Single<ConfigColumnBean> getRoomConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.configColumn()
                .doOnSuccess(config -> VoiceColumnConfigProxy.getInstance().setData(config));
    }

    public Single<ConfigColumnBean> getRoomConfigPreferLocal() {
        ConfigColumnBean config = getRoomConfigFromLocal();
        return config != null ? Single.just(config) : getRoomConfigFromServer();
    }

    /**
     * The gifts on sale.
     */
    public Single<List<GiftShopItemBean>> getGiftShopItems() {
        return com.evdarex.datacenter.http.modules.business.voice.gift.Api.shop().map(shop -> {
            List<GiftShopItemBean> items = new ArrayList<>();
            if (shop.getGifts() != null) {
                for (ShopBean.GiftBean g : shop.getGifts()) {
                    items.add(toShopItem(g));
                }
            }
            return items;
        });
    }

    /**
     * The gift a club red packet is made of, from the hall config, which the login already holds:
     * so it comes before any answer from the server.
     */
    public Single<GiftShopItemBean> getPacketGiftInfo() {
        return getConfigPreferLocal().map(config -> {
            ConfigBean.GiftBean gift = config.getGiftById(config.getPacketGiftId());
            GiftShopItemBean item = new GiftShopItemBean();
            item.setId(gift.getId());
            item.setName(gift.getName());
            item.setIcon(gift.getIcon());
            item.setPrice(gift.getPrice());
            return item;
        });
    }

    /**
     * Buys num of the gift for the user; answers the coins left.
     */
    public Single<Long> sendShopGift(long toUserId, long giftId, int num) {
        return sendShopGift(Collections.singletonList(toUserId), giftId, num);
    }

    /**
     * Buys num of the gift for each user; answers the coins left.
     */
    public Single<Long> sendShopGift(List<Long> toUserIds, long giftId, int num) {
        return com.evdarex.datacenter.http.modules.business.voice.gift.Api.sendShop(toUserIds, giftId, num)
                .map(SendBean::getCoins);
    }

    /**
     * Gives num of the backpack's gift to the user; answers the coins left.
     */
    public Single<Long> sendBagGift(long toUserId, long giftId, int num) {
        return sendBagGift(Collections.singletonList(toUserId), giftId, num);
    }

    /**
     * Gives num of the backpack's gift to each user; answers the coins left.
     */
    public Single<Long> sendBagGift(List<Long> toUserIds, long giftId, int num) {
        return com.evdarex.datacenter.http.modules.business.voice.gift.Api.sendBag(toUserIds, giftId, num)
                .map(SendBean::getCoins);
    }

    private static GiftShopItemBean toShopItem(
            ShopBean.GiftBean g) {
        GiftShopItemBean item = new GiftShopItemBean();
        item.setId(g.getId());
        item.setName(g.getName());
        item.setIcon(g.getIcon());
        item.setPrice(g.getPrice());
        item.setEffect(g.getEffect());
        return item;
    }

    /**
     * The family each user belongs to.
     */
    public Single<IdsBean> getUserGuildId(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.userGuildId(userIds);
    }

    /**
     * A page of the requests to join the family.
     */
    public Single<ApplyListBean> getGuildApplyList(
            long guildId, @Nullable Long lastId, int size) {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.applyList(guildId, lastId, size);
    }

    /**
     * @param operate 0 agrees to the request, 2 deletes it
     */
    public Single<Optional<Object>> operateGuildApply(long applyId, int operate) {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.operateApply(applyId, operate);
    }

    /**
     * Deletes every request to the family the user heads.
     */
    public Single<Optional<Object>> clearGuildApply() {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.clearApply();
    }

    /**
     * The room each user is in now.
     */
    public Single<UserRoomIdBean> getUserRoomId(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.userRoomId(userIds);
    }

    /**
     * The room the user is in now, none when the user is in no room.
     */
    public Single<Optional<VoiceRoomBaseInfo>> getUserCurrentRoomBaseInfo(long userId) {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.userCurrentRoom(userId);
    }

    /**
     * The rooms the user owns or manages.
     */
    public Single<OwnBean> getUserManageRoomList(long userId) {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.userManageRooms(userId);
    }

    /**
     * The users' voice introductions.
     */
    public Single<InfoBean> getVoiceIdentifyInfo(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.voice.Api.info(userIds);
    }

    /**
     * Uploads the file: asks the server where to, then puts the bytes there. Answers the file, now
     * with its path on the file server.
     */
    public Single<UploadFileInfoBean> uploadFile(
            UploadFileInfoBean file) {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.uploadUrl(file.getFileName())
                .flatMap(url -> HttpClient.getInstance().upload(url.getUrl(), file.readContent())
                        .map(body -> finishUpload(url, file, body)));
    }

    /**
     * The file is up once the upload answered: the answer is let go and the file gets the path
     * the server gave it.
     */
    static UploadFileInfoBean finishUpload(
            UploadUrlBean url,
            UploadFileInfoBean file, okhttp3.ResponseBody body) {
        body.close();
        file.setPath(url.getPath());
        return file;
    }

    /**
     * The body of the upload lambda that UploadFileInfoFunction holds: finishes the upload of the
     * file. The other values it captured were for the call that followed the upload in the fuller
     * version; this version makes none.
     */
    static Object finishFileUpload(String p0, UploadUrlBean url,
                                  long p2, String p3, String p4, String p5, double p6, double p7, int p8, long p9,
                                  boolean p10, List p11, int p12,
                                  UploadFileInfoBean file, okhttp3.ResponseBody body) {
        return finishUpload(url, file, body);
    }

    /**
     * The body of the upload lambda that UploadInfoFunction holds: finishes an upload and answers
     * the path the file has on the file server. The other captured values are unused, as for
     * {@link #finishFileUpload}.
     */
    static Object finishUploadPath(long p0, String p1, UploadUrlBean url,
                                  Long p3, String p4, String p5, String p6, Double p7, Double p8, Integer p9, Long p10,
                                  Boolean p11, List p12, Integer p13, okhttp3.ResponseBody body) {
        body.close();
        return url.getPath();
    }

    /**
     * The link-friend rooms of the home page.
     */
    public Single<ListV3Bean> getRoomListV3() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.listV3();
    }

    /**
     * The rooms by group: the hot group (id -1), then one per column.
     */
    public Single<VoiceRoomListV2Bean> getRoomListV2() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.listV2()
                .map(VoiceRoomListV2Bean::new);
    }

    /**
     * The game rooms looking for players; changes come as GameRoomListChangedNotify on this bus.
     */
    public Single<GameNoticesBean> getGameRoomList() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.gameNotices();
    }

    public Single<TodayStarBean> getTodayStar() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.todayStar();
    }

    /**
     * @param rankPos 0 today, 1 this week, 2 this month, 3 yesterday
     */
    public Single<RankListBean> wealthRankList(int rankPos) {
        return com.evdarex.datacenter.http.modules.base.user.level.Api.rankList(rankPos);
    }

    /**
     * @param rankPos 0 today, 1 this week, 2 this month, 3 yesterday
     */
    public Single<com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean> charmRankList(int rankPos) {
        return com.evdarex.datacenter.http.modules.base.user.charmLevel.Api.rankList(rankPos);
    }

    /**
     * @param rankPos 0 today, 1 this week, 2 this month
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.RankListBean> roomRankList(int rankPos) {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.rankList(rankPos);
    }

    /**
     * The hall's push messages go out on this bus, on the main thread where the screens read them:
     * game rooms changed, game rewards, system notices.
     */
    private void handleNotify(int type, MQTTEvent event) {
        Class<?> notify;
        switch (type) {
            case Constants.TYPE_EGG_REWARD:
                notify = EggRewardNotify.class;
                break;
            case Constants.TYPE_SYSTEM_NOTICE:
                notify = SystemNoticeNotify.class;
                break;
            case Constants.TYPE_CYCLE_SYSTEM_NOTICE_CHANGED:
                notify = CycleSystemNoticeChangedNotify.class;
                break;
            case Constants.TYPE_GAME_ROOM_LIST_CHANGED:
                notify = GameRoomListChangedNotify.class;
                break;
            default:
                return;
        }
        Object parsed = mGson.fromJson(event.getMessage(), notify);
        AndroidSchedulers.mainThread().scheduleDirect(() -> getEventBus().post(parsed));
    }

    // ---- clubs (IM groups): list, search, create, requests, red packets, tasks, adventure game ----

    public Single<ClubListBean> getClubList() {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.mine();
    }

    public Single<CreateCountBean> getClubCreateCount() {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.createCount();
    }

    public Single<List<SearchClubItemBean>> getLatestClubs() {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.latest();
    }

    public Single<List<SearchClubItemBean>> getRichestClubs() {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.richest();
    }

    public Single<List<SearchClubItemBean>> searchClub(
            String keywords, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.search(keywords, pageNo, pageSize);
    }

    public Single<Optional<Object>> applyClub(long groupId, String reason) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.apply(groupId, reason);
    }

    /**
     * Creates a club: uploads its avatar, then sets name, description and daily red packet.
     */
    public Single<CreateBean> createClub(
            String name, UploadFileInfoBean portrait, String desc,
            int giftNum, int packetNum, int hour, int minute, String packetDesc) {
        return uploadFile(portrait).flatMap(file -> com.evdarex.datacenter.http.modules.business.voice.im.club.Api
                .create(name, file.getPath(), desc, giftNum, packetNum, hour, minute, packetDesc));
    }

    public Single<Optional<Object>> modifyClubRedPacket(long clubId, Integer giftNum,
            Integer packetNum, Integer hour, Integer minute, String desc) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api
                .modifyRedPacket(clubId, giftNum, packetNum, hour, minute, desc);
    }

    /**
     * Sets a custom task (type 0 image, 1 video); null type and content go back to the system task.
     */
    public Single<Optional<Object>> modifyClubTask(long clubId, Integer type, String content) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.modifyTask(clubId, type, content);
    }

    public Single<TaskInfoBean> getClubTaskInfo(long clubId) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.taskInfo(clubId);
    }

    public Single<Optional<Object>> submitClubTask(long clubId, int type, String content,
            List<UploadFileInfoBean> files) {
        return uploadAll(files).flatMap(paths -> com.evdarex.datacenter.http.modules.business.voice.im.club.Api
                .submitTask(clubId, type, content, paths));
    }

    public Single<TaskRecordsBean> getClubTaskRecords(long clubId) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.taskRecords(clubId);
    }

    public Single<Optional<Object>> sendClubRedPacket(long clubId, int giftNum,
            int packetNum, String desc) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.sendRedPacket(clubId, giftNum, packetNum, desc);
    }

    public Single<PacketReceiveInfoBean> getClubPacketReceiveInfo(
            long redPacketId) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.packetReceiveInfo(redPacketId);
    }

    /**
     * Agrees to (operate 0) or deletes (2) a club notice.
     */
    public Single<Optional<Object>> operateClubRequest(long noticeId, int operate) {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.operateNotice(noticeId, operate);
    }

    public Single<Optional<Object>> clearClubRequest() {
        return com.evdarex.datacenter.http.modules.business.voice.im.club.Api.clearNotices();
    }

    public Single<TemplatesBean> getAdventureTemplates(int type) {
        return com.evdarex.datacenter.http.modules.business.voice.im.adventure.Api.templates(type);
    }

    public Single<Optional<Void>> adventurePlay(long groupId, int coin, int packetNum,
            int punishNum, int taskType, String gameContent, int gameType) {
        return com.evdarex.datacenter.http.modules.business.voice.im.adventure.Api
                .play(groupId, coin, packetNum, punishNum, taskType, gameContent, gameType);
    }

    public Single<AdventurePacketReceiveInfoBean> getAdventurePacketReceiveInfo(
            long redPacketId) {
        return com.evdarex.datacenter.http.modules.business.voice.im.adventure.Api.packetReceiveInfo(redPacketId);
    }

    public Single<TaskUndoneBean> getAdventureTaskUndone(
            long groupId) {
        return com.evdarex.datacenter.http.modules.business.voice.im.adventure.Api.taskUndone(groupId);
    }

    public Single<Optional<Object>> adventureTaskSubmit(long taskId, String content,
            List<UploadFileInfoBean> files) {
        return uploadAll(files).flatMap(paths -> com.evdarex.datacenter.http.modules.business.voice.im.adventure.Api
                .taskSubmit(taskId, content, paths));
    }

    /**
     * Uploads the files one after another; answers their paths on the file server.
     */
    private Single<List<String>> uploadAll(List<UploadFileInfoBean> files) {
        if (files == null || files.isEmpty()) {
            return Single.just(new ArrayList<>());
        }
        return Observable.fromIterable(files).concatMapSingle(this::uploadFile)
                .map(UploadFileInfoBean::getPath).toList();
    }

    /**
     * The family's card, head and members.
     */
    public Single<DetailBean> getGuildDetail(long guildId) {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.detail(guildId);
    }

    /**
     * Asks to join the family with the message; its head answers the request.
     */
    public Single<Optional<Object>> applyGuild(long guildId, String message) {
        return com.evdarex.datacenter.http.modules.business.voice.guild.common.Api.apply(guildId, message);
    }
}
