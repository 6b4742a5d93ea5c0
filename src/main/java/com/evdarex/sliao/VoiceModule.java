/*
 * Sets up Tencent TUIKit instant messaging and exposes its setup, config check, login and logout
 * as the BaseModule steps. init applies default configs, registers a listener that turns
 * forced-offline and expired-signature events into onForceLogout calls, and then initializes
 * TUIKit with the given app id. doCheckConfig starts background refreshes of cached voice configs
 * and completes once both local-preferred configs are loaded. doLogin and doLogout turn TUIKit's
 * callback APIs into Singles by blocking on a CountDownLatch inside Single.create. Both run on one
 * dedicated single-thread scheduler, so their blocking bodies run one at a time.
 */
package com.evdarex.sliao;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.evdarex.datacenter.BaseModule;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class VoiceModule extends BaseModule {
    private static final String TAG = VoiceModule.class.getSimpleName();
    private static VoiceModule sInstance;

    /**
     * The single worker thread takes the latch waits in doLogin and doLogout, so the subscriber's
     * thread is never blocked. It also means a logout queued behind a login waits for that login
     * to finish.
     */
    private final Scheduler mSchedulerLogin = Schedulers.from(Executors.newSingleThreadExecutor());

    private VoiceModule() {
    }

    public static VoiceModule getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceModule();
        }
        return sInstance;
    }

    public void init(int appId) {
        // Every config is set on the shared TUIKitConfigs object and the listener is added before
        // TUIKit.init receives them.
        final TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new V2TIMSDKConfig());
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());

        //注册IM事件变更
        TUIKit.addIMEventListener(new IMEventListener() {
            @Override
            public void onForceOffline() {
                super.onForceOffline();
                // Each event is reported to onForceLogout with its own LogoutEvent code, so
                // listeners can tell a forced offline from an expired signature.
                onForceLogout(LogoutEvent.CODE_FORCE_OFFLINE);
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                onForceLogout(LogoutEvent.CODE_EXPIRED);
            }

            @Override
            public void onConnected() {
                super.onConnected();
            }

            @Override
            public void onDisconnected(int code, String desc) {
                super.onDisconnected(code, desc);
            }
        });
        TUIKit.init(Utils.getApp(), appId, configs);
    }

    @Override
    public Single<Boolean> doCheckConfig() {
        // A background server refresh is started only when a local copy already exists; its result
        // is discarded and any failure is only logged. The value of this method depends only on
        // the two PreferLocal singles below.
        if (VoiceRepository.getInstance().getConfigFromLocal() != null) {
            VoiceRepository.getInstance().getConfigFromServer()
                    .subscribe(Functions.emptyConsumer(), throwable -> {
                        LogUtils.e("getConfigFromServer exception", throwable);
                    });
        }
        if (VoiceRepository.getInstance().getRoomConfigFromLocal() != null) {
            VoiceRepository.getInstance().getRoomConfigFromServer()
                    .subscribe(Functions.emptyConsumer(), throwable -> {
                        LogUtils.e("getRoomConfigFromServer exception", throwable);
                    });
        }
        // zip waits for both configs and emits true. If either single fails, the whole check
        // fails.
        return Single.zip(VoiceRepository.getInstance().getConfigPreferLocal(),
                VoiceRepository.getInstance().getRoomConfigPreferLocal(),
                (vo, vo1) -> true)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> doLogin() {
        return Single.<Boolean>create(emitter -> {
            {
                // The subscriber adds exactly one element to the list, either the IM info or the
                // throwable, before it counts the latch down. The await then reads that element.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final List<Object> datas = new ArrayList<>();
                SelfRepository.getInstance().getSelfIMInfoPreferLocal()
                        .subscribe(iMInfo -> {
                            datas.add(iMInfo);
                            countDownLatch.countDown();
                        }, throwable -> {
                            datas.add(throwable);
                            countDownLatch.countDown();
                        });
                try {
                    // Blocks the login thread until one of the two subscriber callbacks has run.
                    // If the callback ran synchronously, the latch is already at zero and await
                    // returns at once.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Log.e(TAG, "countdown await exception", e);
                    emitter.onError(e);
                    return;
                }
                final Object data = datas.get(0);
                if (data instanceof Throwable) {
                    emitter.onError((Throwable) data);
                    return;
                }
                final SelfInfo.IMInfo imInfo = (SelfInfo.IMInfo) data;
                {
                    final CountDownLatch countDownLatch2 = new CountDownLatch(1);
                    final List<Object> datas2 = new ArrayList<>();
                    // The chat id and password from the self IM info are the TUIKit login
                    // credentials. TUIKit is only reached after that info has loaded.
                    TUIKit.login(imInfo.getChatId(), imInfo.getPassword(), new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            datas2.add(true);
                            countDownLatch2.countDown();
                        }

                        @Override
                        public void onError(String module, int code, String desc) {
                            // TUIKit's numeric code and description are wrapped in IMException, so
                            // the failure reaches the Single as a Throwable that still carries the
                            // code.
                            datas2.add(new IMException(code, desc));
                            countDownLatch2.countDown();
                        }
                    });
                    try {
                        countDownLatch2.await();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "countdown2 await exception", e);
                        emitter.onError(e);
                        return;
                    }
                    final Object data2 = datas2.get(0);
                    if (data2 instanceof Throwable) {
                        emitter.onError((Throwable) data2);
                        return;
                    }
                    // Success is emitted only after both the IM info load and the TUIKit login
                    // have succeeded.
                    emitter.onSuccess(true);
                }
            }
        })
                .subscribeOn(mSchedulerLogin);
    }

    @Override
    public Single<Boolean> doLogout() {
        return Single.<Boolean>create(emitter -> {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final List<Object> datas = new ArrayList<>();
            // Same latch-and-list pattern as doLogin, applied to a single TUIKit logout call.
            TUIKit.logout(new IUIKitCallBack() {
                @Override
                public void onSuccess(Object result) {
                    datas.add(true);
                    countDownLatch.countDown();
                }

                @Override
                public void onError(String module, int i, String s) {
                    datas.add(new IMException(i, s));
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "countdown await exception", e);
                emitter.onError(e);
                return;
            }
            final Object data = datas.get(0);
            if (data instanceof Throwable) {
                emitter.onError((Throwable) data);
                return;
            }
            emitter.onSuccess(true);
        })
                .subscribeOn(mSchedulerLogin);
    }

    /**
     * Carries the TUIKit error code next to the description, which becomes the exception message.
     */
    public static class IMException extends Exception {
        private final int mCode;

        public IMException(int code, String message) {
            super(message);
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
