package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.location.beans.DistanceBean;
import com.evdarex.datacenter.http.modules.base.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.repository.beans.UserGiftWallInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * Other users: their profiles (kept in the user table), photos, gifts, follows and distance.
 */
public class UserRepository extends BaseRepository {
    private static volatile UserRepository sInstance;

    private UserRepository() {
    }

    public static UserRepository getInstance() {
        if (sInstance == null) {
            synchronized (UserRepository.class) {
                if (sInstance == null) {
                    sInstance = new UserRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches the user's profile and keeps it.
     */
    public Single<TUser> getUserInfoFromServer(long userId) {
        return com.evdarex.datacenter.http.modules.base.user.info.Api.infos(Collections.singletonList(userId))
                .flatMap(bean -> {
                    if (bean.getUsers() == null || bean.getUsers().length == 0) {
                        throw new ApiException(ApiException.CODE_LOCAL, "no user " + userId);
                    }
                    TUser user = bean.getUsers()[0];
                    return UserInfoProxy.getInstance().addOrUpdate(user).map(ok -> user);
                });
    }

    /**
     * The kept profile, else the server's.
     */
    public Single<TUser> getUserInfoPreferLocal(Long userId) {
        return UserInfoProxy.getInstance().getByUserId(userId)
                .flatMap(local -> local.isPresent() ? Single.just(local.get()) : getUserInfoFromServer(userId));
    }

    public Single<ListBean> userPhotoList(long userId) {
        return com.evdarex.datacenter.http.modules.base.user.photo.Api.list(userId);
    }

    /**
     * How far each user is from the logged-in user.
     */
    public Single<DistanceBean> getUserDistance(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.location.Api.distance(userIds);
    }

    /**
     * The user's gift wall, each gift named by the hall config.
     */
    public Single<UserGiftWallInfoBean> userGiftWallInfo(long userId) {
        return Single.zip(com.evdarex.datacenter.http.modules.base.user.gift.Api.wall(userId),
                VoiceRepository.getInstance().getConfigPreferLocal(), (wall, config) -> {
                    List<UserGiftWallInfoBean.GiftBean> gifts = new ArrayList<>();
                    if (wall.getGifts() != null) {
                        for (com.evdarex.datacenter.http.modules.base.user.gift.beans.WallBean.GiftBean gift : wall.getGifts()) {
                            ConfigBean.GiftBean info = config.getGiftById(gift.getGiftId());
                            gifts.add(new UserGiftWallInfoBean.GiftBean(info, gift.getNum()));
                        }
                    }
                    return new UserGiftWallInfoBean(gifts);
                });
    }

    /**
     * How many fans the user has and how many users the user follows.
     */
    public Single<InfoBean> getFocusInfo(long userId) {
        return com.evdarex.datacenter.http.modules.base.user.focus.Api.info(userId);
    }

    /**
     * A page of the users the user follows, newest first.
     *
     * @param lastUserId the last user of the previous page, null for the first page
     */
    public Single<List<TUser>> getFocusesList(Long userId, Long lastUserId, int size) {
        return com.evdarex.datacenter.http.modules.base.user.focus.Api.focusList(userId, lastUserId, size)
                .map(bean -> bean.getUsers() == null ? new ArrayList<TUser>() : new ArrayList<>(Arrays.asList(bean.getUsers())));
    }

    /**
     * The users near the logged-in user, nearest first.
     *
     * @param gender 0 women, 1 men, 2 everyone
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNearbyBean> userNearby(int gender) {
        return com.evdarex.datacenter.http.modules.business.voice.hall.common.Api.userNearby(gender);
    }

    /**
     * The users who joined last, newest first.
     *
     * @param gender 0 women, 1 men, 2 everyone
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNewComerBean> userNewComer(int gender) {
        return com.evdarex.datacenter.http.modules.business.voice.hall.common.Api.userNewComer(gender);
    }

    /**
     * The users active last, most recent first.
     *
     * @param gender 0 women, 1 men, 2 everyone
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserActiveBean> userActive(int gender) {
        return com.evdarex.datacenter.http.modules.business.voice.hall.common.Api.userActive(gender);
    }

    /**
     * The profiles of the users, in their order: kept ones, the others fetched.
     */
    public Single<List<TUser>> getUserInfosPreferLocal(List<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return Single.just(new ArrayList<>());
        }
        return io.reactivex.Observable.fromIterable(userIds).concatMapSingle(this::getUserInfoPreferLocal).toList();
    }

    /**
     * Fetches the users' profiles and keeps them; in their order, unknown users left out.
     */
    public Single<List<TUser>> getUserInfosFromServer(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.info.Api.infos(userIds)
                .flatMap(bean -> {
                    List<TUser> users = bean.getUsers() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(bean.getUsers()));
                    if (users.isEmpty()) {
                        throw new ApiException(ApiException.CODE_LOCAL, "no user " + userIds);
                    }
                    return UserInfoProxy.getInstance().addOrUpdateList(users).map(ok -> users);
                });
    }
}
