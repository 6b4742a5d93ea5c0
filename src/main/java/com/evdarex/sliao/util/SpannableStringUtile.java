package com.evdarex.sliao.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Text effects.
 */
public final class SpannableStringUtile {
    private SpannableStringUtile() {
    }

    /**
     * Paints the view's text with a left-to-right gradient from startColor to endColor.
     */
    public static void textGradients(TextView tv, int startColor, int endColor) {
        float width = tv.getPaint().measureText(tv.getText().toString());
        tv.getPaint().setShader(new LinearGradient(0, 0, Math.max(width, 1f), 0, startColor, endColor,
                Shader.TileMode.CLAMP));
        tv.invalidate();
    }
}
