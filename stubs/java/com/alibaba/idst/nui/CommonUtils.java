/* Stand-in for the Aliyun NUI speech SDK's CommonUtils (com.alibaba.idst.nui), not served by any
 * registry here: the stand-in recogniser needs no model files, so copying only makes sure the
 * model directory exists. */
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

/**
 * Helpers for the SDK's model directory.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** Prepares the model directory; true when it exists afterwards. */
    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The model directory, under the app's files dir. */
    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui_model").getAbsolutePath();
    }
}
