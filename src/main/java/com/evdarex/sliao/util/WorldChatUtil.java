package com.evdarex.sliao.util;

import android.util.Log;

import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.http.modules.business.im.world.Api;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.VoiceModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The small world's chat, an IM group the server names: joining it, and joining it after each
 * login (the instance is registered on VerifyRepository's bus).
 */
public final class WorldChatUtil {
    private static final String TAG = WorldChatUtil.class.getSimpleName();
    /** IM logs in alongside the login event: a join before it has finished is tried again. */
    private static final int JOIN_TRIES = 20;
    private static final long JOIN_RETRY_DELAY_MS = 250;

    private static final WorldChatUtil sInstance = new WorldChatUtil();

    private Disposable mJoining;

    /** Joins with each session from now on, and with the one open already. */
    private WorldChatUtil() {
        VerifyRepository.getInstance().getEventBus().register(this);
        if (VerifyRepository.getInstance().isLogin()) {
            onLogin(null);
        }
    }

    public static WorldChatUtil getInstance() {
        return sInstance;
    }

    /**
     * Asks the server for the world chat's group and joins it (being a member already is fine);
     * emits the group's IM id. An IM error comes as {@link VoiceModule.IMException}.
     */
    public static Single<String> joinWorldChat() {
        return Api.info().flatMap(info -> join(info.getImId()));
    }

    private static Single<String> join(String groupId) {
        return Single.<String>create(emitter -> V2TIMManager.getInstance().joinGroup(groupId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(groupId);
            }

            @Override
            public void onError(int code, String desc) {
                if (code == V2TIMManager.ERR_ALREADY_GROUP_MEMBER) {
                    emitter.onSuccess(groupId);
                } else {
                    emitter.onError(new VoiceModule.IMException(code, desc));
                }
            }
        })).retryWhen(errors -> errors
                .zipWith(Flowable.range(1, JOIN_TRIES), (error, attempt) -> attempt < JOIN_TRIES && isNotLoggedIn(error) ?
                        Flowable.timer(JOIN_RETRY_DELAY_MS, TimeUnit.MILLISECONDS) :
                        Flowable.<Long>error(error))
                .flatMap(retry -> retry));
    }

    private static boolean isNotLoggedIn(Throwable error) {
        return error instanceof VoiceModule.IMException
                && ((VoiceModule.IMException) error).getCode() == V2TIMManager.ERR_SDK_NOT_LOGGED_IN;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        if (mJoining != null) {
            mJoining.dispose();
        }
        mJoining = joinWorldChat().subscribe(Functions.emptyConsumer(), throwable -> Log.w(TAG, "joinWorldChat", throwable));
    }

    /** A join still waiting for IM is dropped with the session. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        if (mJoining != null) {
            mJoining.dispose();
            mJoining = null;
        }
    }
}
