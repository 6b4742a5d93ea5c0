/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * only the entry points the app calls. Login and logout go through the in-memory IM stand-in
 * (com.tencent.imsdk.v2), so callbacks run at once on the calling thread.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat UI kit's entry point: set up once, then log in and out; IM events go to the added
 * listeners.
 */
public class TUIKit {
    private static final String TAG = TUIKit.class.getSimpleName();

    private static final List<IMEventListener> sIMEventListeners = new CopyOnWriteArrayList<>();
    /** Hands every new IM message to the listeners' onNewMessage. */
    private static final V2TIMAdvancedMsgListener sMessageListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            for (IMEventListener listener : sIMEventListeners) {
                listener.onNewMessage(msg);
            }
        }
    };
    private static volatile Context sAppContext;
    private static volatile TUIKitConfigs sConfigs;

    private TUIKit() {
    }

    /**
     * Keeps the application context and the configs, and starts passing new IM messages to the
     * listeners. The app id is accepted but not used: the in-memory IM needs none.
     */
    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (configs != null) {
            sConfigs = configs;
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(sMessageListener);
    }

    /** The context given to init, or null before it. */
    public static Context getAppContext() {
        return sAppContext;
    }

    /** The configs init will use; the same object until init is given another. */
    public static TUIKitConfigs getConfigs() {
        if (sConfigs == null) {
            sConfigs = TUIKitConfigs.getConfigs();
        }
        return sConfigs;
    }

    /**
     * Logs in to IM. On success the listeners get onConnected, then the callback onSuccess(null);
     * an IM error goes to the callback's onError with this kit as the module.
     */
    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userid, usersig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                for (IMEventListener listener : sIMEventListeners) {
                    listener.onConnected();
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }
        });
    }

    /** Logs out of IM; the callback gets onSuccess(null) or the IM error. */
    public static void logout(IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }
        });
    }

    /** Adds a listener once; null and one already added are ignored. */
    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !sIMEventListeners.contains(listener)) {
            sIMEventListeners.add(listener);
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        sIMEventListeners.remove(listener);
    }
}
