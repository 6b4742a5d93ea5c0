package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.ListBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.DetailBean;
import com.evdarex.datacenter.http.modules.base.user.mine.Api;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.base.user.sign.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.sign.beans.SignBean;
import com.evdarex.datacenter.http.modules.business.voice.gift.beans.BagBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnerRoomBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.beans.BagItemBean;
import com.evdarex.datacenter.repository.beans.SelfOwnerVoiceRoomBean;
import com.evdarex.datacenter.repository.beans.SignInfoBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The logged-in user: the session and account (kept in MMKV), and the user's profile (kept in the
 * user table like every other user's).
 */
public class SelfRepository extends BaseRepository {
    private static volatile SelfRepository sInstance;

    private volatile SelfInfo mSelfInfo;

    private SelfRepository() {
        mSelfInfo = MMKVUtil.getMMKV().decodeParcelable(MMKVUtil.SELF_INFO, SelfInfo.class);
        VerifyRepository.getInstance().addNotifyHandler(this::handleNotify);
    }

    public static SelfRepository getInstance() {
        if (sInstance == null) {
            synchronized (SelfRepository.class) {
                if (sInstance == null) {
                    sInstance = new SelfRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The session token, null when logged out.
     */
    @Nullable
    public String getToken() {
        SelfInfo selfInfo = mSelfInfo;
        return selfInfo != null ? selfInfo.getToken() : null;
    }

    @Nullable
    public SelfInfo.Info getSelfInfoFromLocal() {
        SelfInfo selfInfo = mSelfInfo;
        return selfInfo != null ? selfInfo.getInfo() : null;
    }

    public Single<SelfInfo> getSelfInfoPreferLocal() {
        return Single.fromCallable(() -> {
            SelfInfo selfInfo = mSelfInfo;
            if (selfInfo == null) {
                throw notLoggedIn();
            }
            return selfInfo;
        });
    }

    public Single<SelfInfo.IMInfo> getSelfIMInfoPreferLocal() {
        return getSelfInfoPreferLocal().map(SelfInfo::getIMInfo);
    }

    /**
     * The user's profile as last stored, null when logged out or not stored yet.
     */
    @Nullable
    public TUser getSelfUserInfoFromLocal() {
        SelfInfo selfInfo = mSelfInfo;
        return selfInfo != null ? UserInfoProxy.getInstance().getByUserIdSync(selfInfo.getUserId()) : null;
    }

    /**
     * Fetches the profile and keeps it.
     */
    public Single<TUser> getSelfUserInfoFromServer() {
        return Api.info().flatMap(bean -> {
            TUser user = toUser(bean);
            return UserInfoProxy.getInstance().addOrUpdate(user).map(ok -> user);
        });
    }

    void saveSession(SelfInfo selfInfo) {
        mSelfInfo = selfInfo;
        MMKVUtil.getMMKV().encode(MMKVUtil.SELF_INFO, selfInfo);
    }

    void clearSession() {
        mSelfInfo = null;
        MMKVUtil.getMMKV().removeValueForKey(MMKVUtil.SELF_INFO);
    }

    static TUser toUser(UserInfoBean bean) {
        TUser user = new TUser();
        user.setUserId(bean.getUserId());
        user.setNickName(bean.getNickName());
        user.setChatNo(bean.getChatNo());
        user.setPortrait(bean.getPortrait());
        user.setGender(bean.getGender());
        user.setSign(bean.getSign());
        user.setRegion(bean.getRegion());
        user.setBirthday(bean.getBirthday());
        user.setJob(bean.getJob());
        user.setStar(bean.getStar());
        user.setLevel(bean.getLevel());
        user.setCharmLvl(bean.getCharmLvl());
        user.setIsCertified(bean.getIsCertified());
        return user;
    }

    static ApiException notLoggedIn() {
        return new ApiException(ApiException.CODE_TOKEN_INVALID, Utils.getApp().getString(R.string.datacenter_not_logged_in));
    }

    /**
     * One balance of the user: coinId 1 coins (what gifts are bought with), 1000 the red-packet
     * balance in cents.
     */
    public Single<CoinNumBean> getSelfCoinNum(int coinId) {
        return com.evdarex.datacenter.http.modules.base.user.account.Api.coinNum(coinId);
    }

    /**
     * The gifts in the user's backpack.
     */
    public Single<List<BagItemBean>> getSelfVoiceBagItems() {
        return com.evdarex.datacenter.http.modules.business.voice.gift.Api.bag().map(bag -> {
            List<BagItemBean> items = new ArrayList<>();
            if (bag.getItems() != null) {
                for (BagBean.ItemBean b : bag.getItems()) {
                    BagItemBean item = new BagItemBean();
                    item.setId(b.getId());
                    item.setName(b.getName());
                    item.setIcon(b.getIcon());
                    item.setEffect(b.getEffect());
                    item.setNum(b.getNum());
                    items.add(item);
                }
            }
            return items;
        });
    }

    /**
     * The sign-in row: how many days are signed and each day's reward.
     */
    public Single<SignInfoBean> getSignInfo() {
        return com.evdarex.datacenter.http.modules.base.user.sign.Api.info().map(info -> {
            List<SignInfoBean.InfoBean> days = new ArrayList<>();
            if (info.getDays() != null) {
                for (InfoBean.DayBean d : info.getDays()) {
                    SignInfoBean.InfoBean day = new SignInfoBean.InfoBean();
                    day.setType(d.getType());
                    day.setIcon(d.getIcon());
                    day.setDesc(d.getDesc());
                    day.setSigned(d.isSigned());
                    days.add(day);
                }
            }
            SignInfoBean bean = new SignInfoBean();
            bean.setSignCount(info.getSignCount());
            bean.setSignedToday(info.isSignedToday());
            bean.setInfos(days);
            return bean;
        });
    }

    /**
     * Signs in for today; answers today's reward.
     */
    public Single<SignBean> signIn() {
        return com.evdarex.datacenter.http.modules.base.user.sign.Api.sign();
    }

    /**
     * The kept profile, else the server's.
     */
    public Single<TUser> getSelfUserInfoPreferLocal() {
        return Single.fromCallable(() -> {
            TUser local = getSelfUserInfoFromLocal();
            return local != null ? Optional.ofNullable(local) : Optional.<TUser>empty();
        }).flatMap(local -> local.isPresent() ? Single.just(local.get()) : getSelfUserInfoFromServer());
    }

    /**
     * Changes the profile fields given (null ones stay), then fetches and keeps the profile.
     */
    public Single<Boolean> modifySelfUserInfo(@Nullable String nickName, @Nullable Integer gender, @Nullable String sign,
                                              @Nullable String region, @Nullable Long birthday, @Nullable String job,
                                              @Nullable Integer star) {
        return Api.modify(nickName, gender, sign, region, birthday, job, star)
                .flatMap(done -> getSelfUserInfoFromServer())
                .map(user -> true);
    }

    /**
     * Uploads the picture and makes it the portrait.
     */
    public Single<Boolean> modifySelfPortrait(UploadFileInfoBean portrait) {
        return VoiceRepository.getInstance().uploadFile(portrait)
                .flatMap(file -> Api.modifyPortrait(file.getPath()))
                .flatMap(done -> getSelfUserInfoFromServer())
                .map(user -> true);
    }

    /**
     * Uploads the picture to the own photo wall.
     */
    public Single<Boolean> uploadPhoto(UploadFileInfoBean photo) {
        return VoiceRepository.getInstance().uploadFile(photo)
                .flatMap(file -> com.evdarex.datacenter.http.modules.base.user.photo.Api.upload(file.getPath()))
                .map(added -> true);
    }

    public Single<Optional<Object>> deletePhoto(long photoId) {
        return com.evdarex.datacenter.http.modules.base.user.photo.Api.delete(photoId);
    }

    /**
     * @param type 0 follows the user, 1 unfollows
     */
    public Single<Boolean> focus(long userId, int type) {
        return com.evdarex.datacenter.http.modules.base.user.focus.Api.focus(userId, type).map(done -> true);
    }

    /**
     * Whether the user follows each of these users.
     */
    public Single<IsFocusBean> isFocus(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.focus.Api.isFocus(userIds);
    }

    /**
     * How many fans the user has and how many users the user follows.
     */
    public Single<com.evdarex.datacenter.http.modules.base.user.focus.beans.InfoBean> getSelfFocusInfo() {
        return selfId().flatMap(com.evdarex.datacenter.http.modules.base.user.focus.Api::info);
    }

    /**
     * A page of the user's fans, newest first.
     *
     * @param lastUserId the last user of the previous page, null for the first page
     */
    public Single<List<TUser>> getSelfFansList(@Nullable Long lastUserId, int size) {
        return selfId().flatMap(id -> com.evdarex.datacenter.http.modules.base.user.focus.Api.fansList(id, lastUserId, size))
                .map(SelfRepository::users);
    }

    /**
     * A page of the users the user follows, newest first.
     *
     * @param lastUserId the last user of the previous page, null for the first page
     */
    public Single<List<TUser>> getSelfFocusesList(@Nullable Long lastUserId, int size) {
        return selfId().flatMap(id -> com.evdarex.datacenter.http.modules.base.user.focus.Api.focusList(id, lastUserId, size))
                .map(SelfRepository::users);
    }

    public Single<com.evdarex.datacenter.http.modules.base.user.level.beans.InfoBean> getSelfLevelInfoFromServer() {
        return com.evdarex.datacenter.http.modules.base.user.level.Api.info();
    }

    public Single<com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean> getSelfCharmLevelInfoFromServer() {
        return com.evdarex.datacenter.http.modules.base.user.charmLevel.Api.info();
    }

    /**
     * The way to the next wealth level.
     */
    public Single<DetailBean> getSelfLevelDetail() {
        return com.evdarex.datacenter.http.modules.base.user.level.Api.detail();
    }

    /**
     * The way to the next charm level.
     */
    public Single<com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.DetailBean> getSelfCharmLevelDetail() {
        return com.evdarex.datacenter.http.modules.base.user.charmLevel.Api.detail();
    }

    private Single<Long> selfId() {
        return getSelfInfoPreferLocal().map(SelfInfo::getUserId);
    }

    private static List<TUser> users(ListBean bean) {
        return bean.getUsers() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(bean.getUsers()));
    }

    /**
     * The room the user owns; its room is null when the user owns none.
     */
    public Single<SelfOwnerVoiceRoomBean> getSelfOwnerVoiceRoom() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.ownerRoom().map(owner -> {
            OwnerRoomBean.RoomBean room = owner.getRoom();
            return new SelfOwnerVoiceRoomBean(room == null ? null :
                    new SelfOwnerVoiceRoomBean.RoomBean(room.getId(), room.getName(), room.getCover()));
        });
    }

    /**
     * Binds a third-party account to the user's; the stored account then shows it bound.
     *
     * @param type 0 WeChat
     */
    public Single<Optional<Object>> bindTripartite(int type, String unionId, String openId) {
        return Api.bindTripartite(type, unionId, openId)
                .doOnSuccess(ok -> {
                    SelfInfo selfInfo = mSelfInfo;
                    if (type == 0 && selfInfo != null) {
                        selfInfo.getInfo().setBindWechat(true);
                        saveSession(selfInfo);
                    }
                });
    }

    /**
     * The user's push messages on this bus, on the main thread where the screens read them: a
     * balance changed.
     */
    private void handleNotify(int type, MQTTEvent event) {
        if (type == Constants.TYPE_USER_COIN_NUM_CHANGED) {
            UserCoinNumChangedNotify notify = new Gson()
                    .fromJson(event.getMessage(), UserCoinNumChangedNotify.class);
            AndroidSchedulers.mainThread().scheduleDirect(() -> getEventBus().post(notify));
        }
    }
}
