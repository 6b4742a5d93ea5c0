/*
 * Static helper that copies text to the system clipboard, using the application context, so
 * callers need no context of their own.
 */
package com.evdarex.uikit.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The system clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void copyText(CharSequence text) {
        Context context = Utils.getApp();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When no clipboard service is available, the text is dropped without any error.
        if (clipboard != null) {
            // The clip is labelled with the app's package name and replaces whatever the clipboard
            // held.
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text));
        }
    }
}
