/*
 * Starts the app. onCreate reads keys and ids from the assets file app/config.json into a
 * LocalConfig and uses them to initialize analytics, crash reporting, social login, IM, voice,
 * speech recognition and the DataCenter in a fixed order. It then registers activity lifecycle
 * callbacks and subscribes this object to the event buses of the verify and voice-room
 * repositories. The @Subscribe handlers, run on the main thread, react to login, logout,
 * certification, upgrade and voice-room events by updating analytics profiles, routing to screens,
 * showing dialogs and binding or unbinding VoiceRoomService. Through UIKit.UIKitImpl it also
 * stores the start-activity-launched flag and routes to the splash screen.
 */
package com.evdarex.sliao;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.http.HttpResponseCache;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.evdarex.datacenter.AppInfo;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.proxy.beans.LocalConfig;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.datacenter.utils.PathUtil;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.manager.UpgradeDialogManager;
import com.evdarex.sliao.util.OAIDUtil;
import com.evdarex.sliao.util.OpenInstallUtil;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.onekeylogin.OneKeyLoginHelper;
import com.evdarex.third.Config;
import com.evdarex.third.Third;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.ImageUtil;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceSocialApplication extends Application implements UIKit.UIKitImpl {
    private static final String TAG = VoiceSocialApplication.class.getSimpleName();
    /**
     * Starts false for each process; it changes only when UIKit calls setStartActivityLaunched.
     */
    private boolean isStartActivityLaunched = false;
    /**
     * Both callbacks are empty; the connection exists so onVoiceRoomJoined and onVoiceRoomLeaved
     * can bind and unbind VoiceRoomService with the same object.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The OAID arrives asynchronously. Requests sent before it arrives carry no OAID header.
        // On failure the activator is given null, so it is told either way.
        OAIDUtil.getOAID(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oaid -> {
                    DataCenter.getInstance().addHttpHeader("OAID", oaid);
                    VoiceActivator.getInstance().setOAID(oaid);
                }, throwable -> {
                    VoiceActivator.getInstance().setOAID(null);
                    Log.e(TAG, TextUtils.isEmpty(throwable.getLocalizedMessage()) ? "getOAID exception" : throwable.getLocalizedMessage());
                });

        MMKV.initialize(this);

        UIKit.getInstance().init(this);

        // UndeliverableException, which RxJava raises for errors it can no longer deliver to a
        // subscriber, is only logged with its cause. Every other global error goes to
        // CommonUtil.debugThrow.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                LogUtils.w("Undeliverable exception received", e.getCause());
            } else {
                CommonUtil.debugThrow(e);
            }
        });

        {
            final File file = new File(getCacheDir(), "http");
            try {
                // 128 * 1024 * 1024 is 134217728 bytes, a 128 MiB cache in the "http" folder under
                // the cache directory. If install fails, the app logs a warning and continues
                // without the cache.
                HttpResponseCache.install(file, 128 * 1024 * 1024);
            } catch (IOException e) {
                Log.w(TAG, "HttpResponseCache.install exception!", e);
            }
        }

        SVGAParser.Companion.shareParser().init(this);

        // Every key, app id and channel code used below comes from this parsed LocalConfig.
        final LocalConfig localConfig = new Gson().fromJson(ResourceUtils.readAssets2String("app/config.json", "UTF-8"), LocalConfig.class);
        {
            String umChannel = localConfig.getChannelCode();
            // Channel codes made only of digits get a "UM" prefix, so "1024" becomes "UM1024".
            // "a1024" or "12a" stay unchanged because matches needs the whole string to be digits.
            if (umChannel.matches("[0-9]+")) {
                umChannel = "UM" + umChannel;
            }
            UMConfigure.init(this, localConfig.getUmeng().getAppkey(), umChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        {
            // Crash reporting runs in debug mode only when BuildConfig.DEBUG is true.
            CrashReport.initCrashReport(Utils.getApp().getApplicationContext(), localConfig.getBugly().getAppId(), BuildConfig.DEBUG);
        }

        {
            // Social-login settings are collected into one Config before Third is initialized with
            // it.
            final Config config = new Config();
            config.setWeChatAppId(localConfig.getWeChat().getAppId());
            config.setWeChatAppSecret(localConfig.getWeChat().getAppSecret());
            config.setWeChatApiUrl(localConfig.getWeChat().getApiUrl());
            config.setQqAppId(localConfig.getQq().getAppId());
            Third.getInstance().init(config);
        }

        OneKeyLoginHelper.getInstance().init(localConfig.getPhoneAuth().getAppSecret());

        // Both singletons are initialized with their app ids before DataCenter.init receives them.
        final VoiceModule voiceModule = VoiceModule.getInstance();
        voiceModule.init(localConfig.getTimsdk().getAppId());
        final VoiceSDKAgora voiceSDKAgora = VoiceSDKAgora.getInstance();
        voiceSDKAgora.init(localConfig.getAgora().getAppId());
        // The default tone takes its name from a string resource and plays a sound file under the
        // installed path, with a duration of 1.
        final DataCenter.DefaultToneBean defaultTone = new DataCenter.DefaultToneBean();
        defaultTone.setName(getString(R.string.app_tone_default_name));
        defaultTone.setPath(PathUtils.join(PathUtil.getInstalledPath(), "sound/room_user_enter.mp3"));
        defaultTone.setDuration(1);
        // VoiceModule is the only entry in the module list. The IM and speech-recognition
        // singletons are handed over in the same call.
        DataCenter.getInstance().init(localConfig, Collections.singletonList(voiceModule), voiceSDKAgora, IMSDKTUIKit.getInstance(), AudioIdentifySDKAliNUI.getInstance(), defaultTone, new AppInfo("CandySounds"));
        DataCenter.getInstance().addIndex(new EventBusIndex());

        {
            OpenInstall.init(this);
            // Install data already saved by OpenInstallUtil decides the channel right away.
            // Otherwise OpenInstall is asked, and the channel is set only when onInstall runs.
            final OpenInstallUtil.OpenInstallData openInstallData = OpenInstallUtil.getInstance().getData();
            if (openInstallData == null) {
                OpenInstall.getInstall(new AppInstallAdapter() {
                    @Override
                    public void onInstall(AppData appData) {
                        // Gson returns null for empty install data, so an empty OpenInstallData is
                        // created. A missing channel falls back to the config's channel code, and
                        // the result is saved so later launches take the else branch.
                        OpenInstallUtil.OpenInstallData data = new Gson().fromJson(appData.getData(), OpenInstallUtil.OpenInstallData.class);
                        if (data == null) {
                            data = new OpenInstallUtil.OpenInstallData();
                        }
                        if (TextUtils.isEmpty(data.getChannel())) {
                            data.setChannel(localConfig.getChannelCode());
                        }
                        OpenInstallUtil.getInstance().setData(data);
                        DataCenter.getInstance().setChannelCode(data.getChannel());
                    }
                });
            } else {
                DataCenter.getInstance().setChannelCode(openInstallData.getChannel());
            }
        }
        //baidu map init
        SDKInitializer.initialize(this);
        // gcj02 for aMap, bd09ll for bMap
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // All three are Activity lifecycle callbacks and run for every activity from here on.
        registerActivityLifecycleCallbacks(VoiceMatchInjector.getInstance());
        registerActivityLifecycleCallbacks(VoiceTaskInjector.getInstance());
        registerActivityLifecycleCallbacks(LoadingManager.getInstance());

        ImageUtil.getInstance().setDefaultAvatarResId(R.mipmap.app_tx_moren);

        //注册监听
        VerifyRepository.getInstance().getEventBus().register(this);
        // After both registrations this object receives events from the verify and voice-room
        // buses through the @Subscribe methods below.
        VoiceRoomRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public boolean isStartActivityLaunched() {
        return isStartActivityLaunched;
    }

    @Override
    public void setStartActivityLaunched(boolean launched) {
        isStartActivityLaunched = launched;
    }

    @Override
    public void switchToStartActivity(Activity activity) {
        RouterUtil.getInstance().toSplash(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // The user id from the locally stored self info becomes the analytics profile id.
        MobclickAgent.onProfileSignIn(String.valueOf(SelfRepository.getInstance().getSelfInfoFromLocal().getUserId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        MobclickAgent.onProfileSignOff();
        // Codes 1 and 2 show the outdated-login toast, 0 and 3 are silent, and any other code goes
        // to debugThrow. Every code then leads to the login screen.
        switch (event.getCode()) {
            case 0: {
                break;
            }
            case 1:
            case 2: {
                Toasty.normal(this, getString(R.string.app_login_tip_outdated)).show();
                break;
            }
            case 3: {
                break;
            }
            default: {
                CommonUtil.debugThrow("unknown code: " + event.getCode());
            }
        }
        RouterUtil.getInstance().toLogin(ActivityUtils.getTopActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedCertify(NeedCertifyEvent event) {
        CertifyDialogManager.getInstance().showDialog(ActivityUtils.getTopActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent event) {
        // The loading indicator is hidden on both the success and the error path.
        LoadingManager.getInstance().showLoading();
        CommonRepository.getInstance().checkVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(optional -> {
                    LoadingManager.getInstance().hideLoading();
                    // An empty Optional means no upgrade is available, so nothing is shown.
                    if (optional.isPresent()) {
                        UpgradeDialogManager.getInstance().showDialog(ActivityUtils.getTopActivity(), optional.get(), null);
                    }
                }, throwable -> {
                    LoadingManager.getInstance().hideLoading();
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomJoined(VoiceRoomJoinedEvent event) {
        // BIND_AUTO_CREATE creates VoiceRoomService if it is not running, and the binding keeps it
        // created until onVoiceRoomLeaved unbinds.
        bindService(new Intent(this, VoiceRoomService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomLeaved(VoiceRoomLeavedEvent event) {
        unbindService(mServiceConnection);
    }
}
