/*
 * Unpacks the bundled "app/install" assets into the installed path once per app version code. The
 * last installed code is stored in MMKV. A mismatch with the running version triggers delete,
 * copy, then save. The result is a Single on the io scheduler that reports true or an error.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.evdarex.datacenter.utils.PathUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class InstallUtil {

    private static InstallUtil sInstance;

    private final boolean mIsFirstInstall;

    public static InstallUtil getInstance() {
        if (sInstance == null) {
            sInstance = new InstallUtil();
        }
        return sInstance;
    }

    private InstallUtil() {
        // Read once when the singleton is created, before install writes the key, so it reflects
        // the stored state at first use in this process.
        mIsFirstInstall = MMKVUtil.getMMKV().decodeInt("app_installed_version_code_1", -1) == -1;
    }

    public boolean isFirstInstall() {
        return mIsFirstInstall;
    }

    public Single<Boolean> install() {
        return Single.<Boolean>create(emitter -> {
            int versionCode = AppUtils.getAppVersionCode();
            int installedVersionCode = MMKVUtil.getMMKV().decodeInt("app_installed_version_code_1");
            // Example: stored code 42 and app code 42 succeed immediately; stored 41 forces a
            // reinstall.
            if (versionCode == installedVersionCode) {
                emitter.onSuccess(true);
                return;
            }
            if (!FileUtils.delete(PathUtil.getInstalledPath())) {
                emitter.onError(new Exception("remove old emotion install files failed"));
                return;
            }
            if (!ResourceUtils.copyFileFromAssets("app/install", PathUtil.getInstalledPath())) {
                emitter.onError(new Exception("copyFileFromAssets failed"));
                return;
            }
            // Saving the code comes last, so a failed delete or copy leaves the old code in place
            // and the next call tries again.
            if (!MMKVUtil.getMMKV().encode("app_installed_version_code_1", versionCode)) {
                emitter.onError(new Exception("save installed version code failed"));
                return;
            }
            emitter.onSuccess(true);
        }).subscribeOn(Schedulers.io());
    }
}
