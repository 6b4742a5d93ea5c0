package com.evdarex.sliao.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;

import es.dmoral.toasty.Toasty;

/**
 * Every way from one screen to another. A page this version of the app doesn't have shows one
 * short toast instead.
 */
public final class RouterUtil {
    private static volatile RouterUtil sInstance;

    private RouterUtil() {
    }

    public static RouterUtil getInstance() {
        if (sInstance == null) {
            synchronized (RouterUtil.class) {
                if (sInstance == null) {
                    sInstance = new RouterUtil();
                }
            }
        }
        return sInstance;
    }

    public void toSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    /**
     * The login screen, alone: the screens of the session that ended are closed.
     */
    public void toLogin(@Nullable Activity activity) {
        Context context = activity != null ? activity : Utils.getApp();
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void toMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Opens the url in the device's browser.
     */
    public void toExternalWeb(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toasty.normal(activity, R.string.app_no_browser).show();
        }
    }

    public void toAboutUs(Activity activity) {
        toMissingPage(activity);
    }

    public void toActivityDetail(Context context, long partyId) {
        toMissingPage(context);
    }

    public void toAuthentication(Activity activity) {
        toMissingPage(activity);
    }

    public void toCustomer(Activity activity) {
        toMissingPage(activity);
    }

    public void toDressUpMall(Activity activity) {
        toMissingPage(activity);
    }

    public void toFamilyDetails(Activity activity, long guildId, long userId) {
        toMissingPage(activity);
    }

    public void toHomeSearch(Activity activity) {
        toMissingPage(activity);
    }

    public void toMineRecharge(@Nullable Context context) {
        toMissingPage(context);
    }

    public void toMyAttention(Context context, long clubId) {
        toMissingPage(context);
    }

    public void toMyBackpack(Activity activity) {
        toMissingPage(activity);
    }

    public void toMyParty(Activity activity) {
        toMissingPage(activity);
    }

    public void toMyWallet(Activity activity) {
        toMissingPage(activity);
    }

    public void toPartyWorld(Activity activity) {
        toMissingPage(activity);
    }

    public void toReport(Activity activity, long userId) {
        toMissingPage(activity);
    }

    public void toRoomBackground(Activity activity) {
        toMissingPage(activity);
    }

    public void toRoomBlackList(Activity activity) {
        toMissingPage(activity);
    }

    public void toRoomEditNoticeActivity(Activity activity, String notice) {
        toMissingPage(activity);
    }

    public void toRoomManager(Activity activity, int role) {
        toMissingPage(activity);
    }

    public void toSetting(Activity activity) {
        toMissingPage(activity);
    }

    public void toVoiceIdentify(Activity activity) {
        toMissingPage(activity);
    }

    private static void toMissingPage(@Nullable Context context) {
        Toasty.normal(context != null ? context : Utils.getApp(), R.string.app_page_not_in_version).show();
    }
}
