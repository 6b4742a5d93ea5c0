package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.R;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.base.user.mine.Api;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.utils.MMKVUtil;

import io.reactivex.Single;

/**
 * The logged-in user: the session and account (kept in MMKV), and the user's profile (kept in the
 * user table like every other user's).
 */
public class SelfRepository extends BaseRepository {
    private static volatile SelfRepository sInstance;

    private volatile SelfInfo mSelfInfo;

    private SelfRepository() {
        mSelfInfo = MMKVUtil.getMMKV().decodeParcelable(MMKVUtil.SELF_INFO, SelfInfo.class);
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
}
