/*
 * Serves as the image loader that the picture library's album and preview call through its
 * ImageEngine interface, and holds no state beyond its size constants. Plain loads go straight to
 * Glide. The preview load decodes a bitmap, reports loading start and end to the caller's
 * callback, and then shows the result either in the ordinary view or in the scrolling long-image
 * view. Folder covers and grid thumbnails are decoded at a small fixed square size,
 * centre-cropped, with the library's placeholder.
 */
package com.evdarex.uikit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The image loader PictureSelector uses for its album and preview, with Glide.
 */
public final class GlideEngine implements ImageEngine {
    /** Size in pixels of an album thumbnail. */
    private static final int GRID_SIZE = 200;
    /** Size in pixels of a folder's cover. */
    private static final int FOLDER_SIZE = 180;

    /**
     * The only instance; the private constructor means createGlideEngine hands out this same
     * object on every call.
     */
    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static ImageEngine createGlideEngine() {
        return INSTANCE;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No size or placeholder is set, so Glide sizes the image to the view.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview: a long image goes to longImageView, which can scroll it at full resolution; any
     * other to imageView.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The request uses asBitmap so that setResource receives a Bitmap whose width and height
        // can be measured and passed on to the long-image view.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // The callback may be null, so each of its calls is guarded.
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // A null resource means the target was cleared; the view is emptied, while the
                // visibilities and the callback are left as they were.
                if (resource == null) {
                    view.setImageDrawable(null);
                    return;
                }
                if (callback != null) {
                    callback.onHideLoading();
                }
                // Without a long-image view, isLong is false, so every image, however tall, goes
                // to the ordinary view.
                boolean isLong = longImageView != null
                        && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                // Both views are switched each time, so a reused pair never keeps the view that
                // showed the previous image.
                view.setVisibility(isLong ? View.GONE : View.VISIBLE);
                if (longImageView != null) {
                    longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
                }
                if (isLong) {
                    // Centre-crop as the smallest scale lets a tall image fill the view's width
                    // and scroll vertically.
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setImage(ImageSource.cachedBitmap(resource),
                            new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    view.setImageBitmap(resource);
                }
            }
        });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // The fixed 180 x 180 decode keeps covers small whatever the view's size; centerCrop fills
        // the square.
        Glide.with(context)
                .load(url)
                .override(FOLDER_SIZE, FOLDER_SIZE)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // The grid uses the same approach at 200 x 200 pixels.
        Glide.with(context)
                .load(url)
                .override(GRID_SIZE, GRID_SIZE)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }
}
