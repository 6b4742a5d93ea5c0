package com.evdarex.datacenter.repository;

import android.util.Log;

import com.evdarex.datacenter.BaseModule;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.base.verify.Api;
import com.evdarex.datacenter.http.modules.base.verify.beans.LoginBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Logging in and out: the session the server opens for a third-party sign-in, the modules signed
 * in with it, and the push connection that lasts as long as the session.
 */
public class VerifyRepository extends BaseRepository {
    private static final String TAG = VerifyRepository.class.getSimpleName();

    private static volatile VerifyRepository sInstance;

    private final List<INotifyHandler> mNotifyHandlers = new CopyOnWriteArrayList<>();
    private final PushConnection mPush = new PushConnection(this::dispatchNotify);

    private VerifyRepository() {
    }

    public static VerifyRepository getInstance() {
        if (sInstance == null) {
            synchronized (VerifyRepository.class) {
                if (sInstance == null) {
                    sInstance = new VerifyRepository();
                }
            }
        }
        return sInstance;
    }

    public void addNotifyHandler(INotifyHandler handler) {
        mNotifyHandlers.add(handler);
    }

    public boolean isLogin() {
        return SelfRepository.getInstance().getToken() != null;
    }

    public Single<Boolean> loginByQQ(String openId, String accessToken) {
        return login(Api.qqLogin(openId, accessToken));
    }

    public Single<Boolean> loginByWeChat(String openId, String accessToken) {
        return login(Api.weChatLogin(openId, accessToken));
    }

    /**
     * Ends the session on the server, then here; a server that can't be reached doesn't keep the
     * user logged in.
     */
    public Single<Boolean> logout() {
        return Api.logout()
                .map(optional -> true)
                .onErrorReturnItem(true)
                .doOnSuccess(ok -> endSession(LogoutEvent.CODE_USER));
    }

    /**
     * The session ended elsewhere; the code tells why (see LogoutEvent).
     */
    public void forceLogout(int code) {
        endSession(code);
    }

    /**
     * Brings back the session stored at the last run, and checks it with the server.
     */
    public void restoreSession() {
        SelfRepository self = SelfRepository.getInstance();
        String token = self.getToken();
        if (token == null) {
            return;
        }
        HttpClient.getInstance().setHeader(HttpClient.HEADER_SESSION, token);
        startSession(self.getSelfInfoFromLocal().getUserId());
        self.getSelfUserInfoFromServer().subscribe(user -> {
        }, throwable -> Log.w(TAG, "restoreSession", throwable));
    }

    /**
     * What the server's refusal of a call asks of the app: log in again, certify, or upgrade.
     */
    public void onServerRefused(int code) {
        switch (code) {
            case ApiException.CODE_TOKEN_INVALID:
                forceLogout(LogoutEvent.CODE_EXPIRED);
                break;
            case ApiException.CODE_NEED_CERTIFY:
                getEventBus().post(new NeedCertifyEvent());
                break;
            case ApiException.CODE_NEED_UPGRADE:
                getEventBus().post(new NeedUpgradeEvent());
                break;
        }
    }

    /**
     * Listens to a topic as long as the session lasts (e.g. the current room's).
     */
    public void addPushTopic(String topic) {
        mPush.addTopic(topic);
    }

    public void removePushTopic(String topic) {
        mPush.removeTopic(topic);
    }

    private Single<Boolean> login(Single<LoginBean> verify) {
        return verify
                .flatMap(login -> {
                    HttpClient.getInstance().setHeader(HttpClient.HEADER_SESSION, login.getToken());
                    return Single.zip(
                            com.evdarex.datacenter.http.modules.base.user.mine.Api.info(),
                            com.evdarex.datacenter.http.modules.business.im.iminfo.Api.loginInfo(),
                            (info, imInfo) -> SelfInfo.create(login.getToken(), SelfInfo.Info.fromBean(info), SelfInfo.IMInfo.fromBean(imInfo)));
                })
                .doOnSuccess(selfInfo -> SelfRepository.getInstance().saveSession(selfInfo))
                .flatMap(selfInfo -> SelfRepository.getInstance().getSelfUserInfoFromServer()
                        .flatMap(user -> CommonRepository.getInstance().refreshApiConfig())
                        .doOnError(throwable -> SelfRepository.getInstance().clearSession()))
                .map(config -> {
                    startSession(SelfRepository.getInstance().getSelfInfoFromLocal().getUserId());
                    return true;
                })
                .doOnError(throwable -> {
                    if (!isLogin()) {
                        HttpClient.getInstance().setHeader(HttpClient.HEADER_SESSION, null);
                    }
                });
    }

    /**
     * The session is open: the modules sign in, push starts, and everyone hears of it.
     */
    private void startSession(long userId) {
        CommonRepository.getInstance().refreshServerTime();
        mPush.connect(CommonRepository.getInstance().getServerConfigFromLocal().getMqttUrl());
        mPush.addTopic("user/" + userId);
        Observable.fromIterable(DataCenter.getInstance().getModules())
                .concatMapSingle(module -> module.doCheckConfig().flatMap(ok -> module.doLogin()))
                .subscribe(ok -> {
                }, throwable -> Log.e(TAG, "module login", throwable));
        getEventBus().post(new LoginEvent());
    }

    /**
     * Ends the session once, however many calls find it gone at the same time.
     */
    private void endSession(int code) {
        synchronized (this) {
            if (!isLogin()) {
                return;
            }
            SelfRepository.getInstance().clearSession();
            HttpClient.getInstance().setHeader(HttpClient.HEADER_SESSION, null);
            mPush.disconnect();
        }
        for (BaseModule module : DataCenter.getInstance().getModules()) {
            module.doLogout().subscribe(ok -> {
            }, throwable -> Log.e(TAG, "module logout", throwable));
        }
        getEventBus().post(new LogoutEvent(code));
    }

    private void dispatchNotify(String topic, String message) {
        int type;
        try {
            type = JsonParser.parseString(message).getAsJsonObject().get("type").getAsInt();
        } catch (RuntimeException e) {
            Log.e(TAG, "bad push message on " + topic + ": " + message, e);
            return;
        }
        MQTTEvent event = new MQTTEvent(topic, message);
        for (INotifyHandler handler : mNotifyHandlers) {
            handler.handleNotify(type, event);
        }
    }
}
