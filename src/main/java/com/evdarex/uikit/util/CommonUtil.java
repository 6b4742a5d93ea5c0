package com.evdarex.uikit.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import es.dmoral.toasty.Toasty;

/**
 * Small helpers of the screens: prices, shortened names and error toasts.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * A price with at most two decimals and no trailing zeros: 10.0 gives "10", 1.5 gives "1.5",
     * 0.1 * 3 gives "0.3".
     */
    public static String formatPrice(double price) {
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            return String.valueOf(price);
        }
        return BigDecimal.valueOf(price)
                .setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * The text cut to maxLen characters with the ellipsis added when it is longer; null gives "".
     * Characters are counted as code points, so an emoji is never split.
     */
    public static String limitString(@Nullable String text, int maxLen, String ellipsis) {
        if (text == null) {
            return "";
        }
        if (text.codePointCount(0, text.length()) <= maxLen) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, Math.max(maxLen, 0))) + ellipsis;
    }

    /**
     * Toasts why a call failed: "网络连接失败" for a network failure (IOException), else the
     * throwable's message as is (for an ApiException, the server's), or "操作失败" when it has
     * none. A null context shows nothing.
     */
    public static void toastThrowable(@Nullable Context context, @Nullable Throwable throwable) {
        if (context == null) {
            return;
        }
        String message = null;
        if (throwable instanceof IOException) {
            message = context.getString(R.string.uikit_network_error);
        } else if (throwable != null) {
            message = throwable.getMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.uikit_operation_failed);
        }
        Toasty.normal(context, message).show();
    }
}
