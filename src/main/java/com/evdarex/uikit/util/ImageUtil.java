package com.evdarex.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.utils.CommonUtil;

import java.util.Locale;

/**
 * Loads images into ImageViews with Glide and builds the full urls of the files the server names
 * by relative path. A load for an activity that is already destroyed is skipped.
 */
public final class ImageUtil {
    /** Aliyun OSS resizing: fill the size, cropping what is over. */
    private static final String RESIZE = "x-oss-process=image/resize,m_fill,w_%d,h_%d";

    private static volatile ImageUtil sInstance;

    @DrawableRes
    private int mDefaultAvatarResId;

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        if (sInstance == null) {
            synchronized (ImageUtil.class) {
                if (sInstance == null) {
                    sInstance = new ImageUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The image loadAvatar shows while loading, on failure and for no url.
     */
    public void setDefaultAvatarResId(@DrawableRes int resId) {
        mDefaultAvatarResId = resId;
    }

    /**
     * Loads the server image in its original size.
     *
     * @param placeholder shown while loading, on failure and for an empty url; 0 for none
     */
    public void loadImage(Context context, String url, ImageView iv, @DrawableRes int placeholder) {
        loadImage(context, url, iv, placeholder, 0, 0);
    }

    /**
     * Loads the server image resized by the server to width x height pixels.
     *
     * @param placeholder shown while loading, on failure and for an empty url; 0 for none
     */
    public void loadImage(Context context, String url, ImageView iv, @DrawableRes int placeholder, int width, int height) {
        RequestManager glide = glide(context, iv);
        if (glide != null) {
            withPlaceholder(glide.load(fullUrlOrNull(url, width, height)), placeholder).into(iv);
        }
    }

    /**
     * Loads a user's avatar, with the default avatar as placeholder.
     */
    public void loadAvatar(Context context, String url, ImageView iv) {
        loadImage(context, url, iv, mDefaultAvatarResId);
    }

    /**
     * Loads the server image cropped to the view with rounded corners.
     *
     * @param radius the corner radius in pixels
     */
    public void loadRoundImage(Context context, String url, ImageView iv, int radius) {
        loadRoundImage(context, url, iv, radius, 0);
    }

    /**
     * Loads the server image cropped to the view with rounded corners.
     *
     * @param radius      the corner radius in pixels
     * @param placeholder shown while loading, on failure and for an empty url; 0 for none
     */
    public void loadRoundImage(Context context, String url, ImageView iv, int radius, @DrawableRes int placeholder) {
        RequestManager glide = glide(context, iv);
        if (glide == null) {
            return;
        }
        RequestBuilder<Drawable> request = glide.load(fullUrlOrNull(url, 0, 0))
                .transform(new CornerTransform(context, radius));
        withPlaceholder(request, placeholder).into(iv);
    }

    /**
     * Shows an image of the app; 0 clears the view.
     */
    public void loadImageLocal(Context context, @DrawableRes int resId, ImageView iv) {
        RequestManager glide = glide(context, iv);
        if (glide == null) {
            return;
        }
        if (resId == 0) {
            glide.clear(iv);
            iv.setImageDrawable(null);
        } else {
            glide.load(resId).into(iv);
        }
    }

    /**
     * Shows an image file of the device; an empty path clears the view.
     */
    public void loadImageLocal(Context context, String filePath, ImageView iv) {
        RequestManager glide = glide(context, iv);
        if (glide == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            glide.clear(iv);
            iv.setImageDrawable(null);
        } else {
            glide.load(filePath).into(iv);
        }
    }

    /**
     * Shows an image file of the device cropped to a circle.
     */
    public void loadRoundImageLocal(Context context, String filePath, ImageView iv) {
        RequestManager glide = glide(context, iv);
        if (glide != null) {
            glide.load(TextUtils.isEmpty(filePath) ? null : filePath).circleCrop().into(iv);
        }
    }

    /**
     * Cancels the view's pending load; the view keeps no image of it.
     */
    public void cancelLoadImage(Context context, ImageView iv) {
        RequestManager glide = glide(context, iv);
        if (glide != null) {
            glide.clear(iv);
        }
    }

    /**
     * The full url of a server image: a relative path is resolved against the file server, a
     * whole url kept. With a width and height above 0 the server resizes the image to them
     * ("?x-oss-process=image/resize,m_fill,w_..,h_.."); (0, 0) gives the original.
     *
     * @return "" for an empty url
     */
    public String buildImageFullUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fullUrl = buildFileFullUrl(url);
        if (width <= 0 || height <= 0) {
            return fullUrl;
        }
        return fullUrl + (fullUrl.contains("?") ? "&" : "?") + String.format(Locale.US, RESIZE, width, height);
    }

    /**
     * The full url of a server file: a relative path is resolved against the file server, a
     * whole url is kept. Without a known file server the path is kept as is.
     *
     * @return "" for an empty path
     */
    public String buildFileFullUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        ConfigBean config = CommonRepository.getInstance().getApiConfigFromLocal();
        String fileServerUrl = config != null ? config.getFileServerUrl() : null;
        return TextUtils.isEmpty(fileServerUrl) ? path : CommonUtil.buildUrl(fileServerUrl, path);
    }

    /**
     * Null for an empty url, which Glide shows as the fallback (or nothing) at once.
     */
    @Nullable
    private String fullUrlOrNull(String url, int width, int height) {
        return TextUtils.isEmpty(url) ? null : buildImageFullUrl(url, width, height);
    }

    private static <T> RequestBuilder<T> withPlaceholder(RequestBuilder<T> request, @DrawableRes int placeholder) {
        if (placeholder == 0) {
            return request;
        }
        return request.placeholder(placeholder).error(placeholder).fallback(placeholder);
    }

    /**
     * Glide for the context (the view's when null), or null when its activity is destroyed.
     */
    @Nullable
    private static RequestManager glide(@Nullable Context context, ImageView iv) {
        Context c = context != null ? context : iv.getContext();
        Context base = c;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity && ((Activity) base).isDestroyed()) {
            return null;
        }
        return Glide.with(c);
    }
}
