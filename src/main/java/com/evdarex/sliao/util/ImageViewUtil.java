package com.evdarex.sliao.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour filters for pictures.
 */
public final class ImageViewUtil {
    /** No filter. */
    public static final int FILTER_NONE = 0;
    /** Grey: the colours taken out, for what the user doesn't have. */
    public static final int FILTER_GREY = 3;

    private ImageViewUtil() {
    }

    /**
     * Puts the filter on the picture; any type but grey takes the filter off.
     */
    public static void setImageFilter(ImageView imageView, int filterType) {
        if (filterType == FILTER_GREY) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }
}
