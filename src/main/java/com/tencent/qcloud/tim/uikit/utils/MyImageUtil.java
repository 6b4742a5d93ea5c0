/*
 * Builds file-server URLs for images and video snapshots and loads them into `ImageView`s through
 * Glide, with optional placeholders and rounded shapes. A lazily created single instance reads the
 * file server base URL once in its constructor, and every remote load joins that base with the
 * given path. `buildImageFullUrl` appends a resize query when both width and height are non-zero.
 * The load methods share one rule: an empty path shows the default resource if one is given, and
 * otherwise leaves the view unchanged.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.uikit.util.CornerTransform;

import java.util.Objects;

import me.jessyan.autosize.AutoSizeConfig;

public class MyImageUtil
{
    private static MyImageUtil sInstance;

    /**
     * Format arguments are height then width. The caller must pass them in that order to fill `h_`
     * and `w_`.
     */
    private static final String PIC_MODE = "?x-oss-process=image/resize,m_fill,h_%s,w_%s";
    /**
     * Appended to a video path to ask the server for a still frame at time 0 instead of the video
     * itself.
     */
    private static final String VIDEO_MODE = "?x-oss-process=video/snapshot,t_0,m_fast,ar_auto";

    private String mFileServerUrl = "";

    private MyImageUtil()
    {
        // Throws NullPointerException if no API config is stored locally yet, so the first
        // `getInstance` call must come after that config exists.
        mFileServerUrl = Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl();
    }

    public static MyImageUtil getInstance()
    {
        // Lazy creation with no locking: the base URL is captured once, and later config changes
        // are not seen.
        if(sInstance == null)
        {
            sInstance = new MyImageUtil();
        }
        return sInstance;
    }

    public String buildVideoFullUrl(String videoPath)
    {
        if(TextUtils.isEmpty(videoPath))
        {
            return "";
        }
        return CommonUtil.buildUrl(mFileServerUrl, videoPath);
    }

    public String buildVideoSnapshotFullUrl(String videoPath)
    {
        if(TextUtils.isEmpty(videoPath))
        {
            return "";
        }
        // The snapshot query goes on the path before joining with the base URL, so the resulting
        // URL ends in the snapshot parameters.
        return CommonUtil.buildUrl(mFileServerUrl, videoPath + VIDEO_MODE);
    }

    public void loadVideoSnapshot(Context context, String path, ImageView iv, int defaultResId)
    {
        if(TextUtils.isEmpty(path))
        {
            // A zero `defaultResId` means "no default". An empty path then leaves whatever image
            // the view already shows.
            if(defaultResId != 0)
            {
                iv.setImageResource(defaultResId);
            }
            return;
        }
        // The same resource serves as placeholder while loading, fallback for a null model and
        // error image on failure.
        if(defaultResId != 0)
        {
            RequestOptions options = RequestOptions.placeholderOf(defaultResId)
                    .fallback(defaultResId)
                    .error(defaultResId);
            Glide.with(context)
                    .load(buildVideoSnapshotFullUrl(path))
                    .apply(options)
                    .into(iv);
        }
        else
        {
            Glide.with(context)
                    .load(buildVideoSnapshotFullUrl(path))
                    .into(iv);
        }

    }
    public void loadVideoSnapshotRound(Context context, String path, ImageView iv,int radius, int defaultResId)
    {
        if(TextUtils.isEmpty(path))
        {
            if(defaultResId != 0)
            {
                iv.setImageResource(defaultResId);
            }
            return;
        }
        if(defaultResId != 0)
        {
            CornerTransform transformation = new CornerTransform(TUIKit.getAppContext(), radius);
            RequestOptions options = RequestOptions.placeholderOf(defaultResId)
                    .fallback(defaultResId)
                    .error(defaultResId).transform(transformation);
            Glide.with(context)
                    .load(buildVideoSnapshotFullUrl(path))
                    .apply(options)
                    .into(iv);
        }
        else
        {
            RequestOptions options=  RequestOptions.bitmapTransform(new RoundedCorners(radius));
            CornerTransform transformation = new CornerTransform(TUIKit.getAppContext(), radius);
            Glide.with(context)
                    .load(buildVideoSnapshotFullUrl(path))
                    .apply(options).transform(transformation).into(iv);

        }
    }

    public void loadImageOrigin(Context context, String path, ImageView iv, int defaultResId)
    {
        if(TextUtils.isEmpty(path))
        {
            if(defaultResId != 0)
            {
                iv.setImageResource(defaultResId);
            }
            return;
        }
        if(defaultResId != 0)
        {
            RequestOptions options = RequestOptions.placeholderOf(defaultResId)
                    .fallback(defaultResId)
                    .error(defaultResId);
            Glide.with(context)
                    .load(buildImageFullUrl(path, 0,0))
                    .apply(options)
                    .into(iv);
        }
        else
        {
            Glide.with(context)
                    .load(buildImageFullUrl(path, 0,0))
                    .into(iv);
        }
    }
    public void loadImage(Context context, String path, ImageView iv, int defaultResId)
    {
        if(TextUtils.isEmpty(path))
        {
            if(defaultResId != 0)
            {
                iv.setImageResource(defaultResId);
            }
            return;
        }
        if(defaultResId != 0)
        {
            RequestOptions options = RequestOptions.placeholderOf(defaultResId)
                    .fallback(defaultResId)
                    .error(defaultResId);
            // Uses the view's current size. Before layout, width and height are 0, so no resize
            // query is added and the full image is downloaded.
            Glide.with(context)
                    .load(buildImageFullUrl(path, iv.getWidth(),iv.getHeight()))
                    .apply(options)
                    .into(iv);
        }
        else
        {
            Glide.with(context)
                    .load(buildImageFullUrl(path, iv.getWidth(),iv.getHeight()))
                    .into(iv);
        }
    }

    public void loadImageLocal(Context context, int resId, ImageView iv)
    {
        Glide.with(context)
                .load(resId)
                .into(iv);
    }
    public void loadRoundImage(Context context, String path, ImageView iv, int radius, int defRes)
    {
        BitmapDrawable  defaultDrawable = null;
        if(defRes != 0)
        {
            // The default resource is decoded and cropped round in memory, so the placeholder
            // matches the circular look of the loaded image.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), defRes);
            if(bm != null)
            {
                Bitmap roundBm = ImageUtils.toRound(bm);
                defaultDrawable = new BitmapDrawable(context.getResources(), roundBm);
            }
        }
        if(TextUtils.isEmpty(path))
        {
            if(defaultDrawable != null)
            {
                iv.setImageDrawable(defaultDrawable);
            }
            return;
        }
        // A radius of 0 or less applies no rounding transform at all.
        RequestOptions options = radius > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(radius)) : new RequestOptions();
        if(defaultDrawable != null)
        {
            options = options.placeholder(defaultDrawable)
                    .fallback(defaultDrawable)
                    .error(defaultDrawable);
        }
        Glide.with(context)
                .load(buildImageFullUrl(path,radius * 2, radius * 2))
                .apply(options)
                .into(iv);
    }
    public void loadRoundImage(Context context, String path, ImageView iv, int defRes)
    {
        // Radius is half the view width. Before layout the width is 0, giving radius 0: no
        // rounding and no resize query.
        loadRoundImage( context, path, iv, iv.getWidth() / 2, defRes);
    }


    public void loadRoundImageLocal(Context context, int path, ImageView iv, int radius)
    {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        Glide.with(context)
                .load(path)
                .apply(options)
                .into(iv);
    }
    public void loadRoundImageLocalPath(Context context, String path, ImageView iv, int radius)
    {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        // The path goes to Glide as given, without the file server base URL, so it must already be
        // a loadable local path or URI.
        Glide.with(context)
                .load(path)
                .apply(options)
                .into(iv);
    }
    public void loadRoundImageLocal(Context context, int path, ImageView iv)
    {
        // As with the remote variant, a view not yet laid out gives radius 0 here.
        loadRoundImageLocal( context, path, iv, iv.getWidth() / 2);
    }
    public void loadRoundCornerImage(Context context, String path, ImageView iv, int imageWidth, int imageHeight, int defRes, int cornerRadius)
    {
        BitmapDrawable  defaultDrawable = null;
        if(defRes != 0)
        {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), defRes);
            if(bm != null)
            {
                Bitmap roundBm = ImageUtils.toRoundCorner(bm, cornerRadius);
                defaultDrawable = new BitmapDrawable(context.getResources(), roundBm);
            }
        }
        if(TextUtils.isEmpty(path))
        {
            if(defaultDrawable != null)
            {
                iv.setImageDrawable(defaultDrawable);
            }
            return;
        }
        // The loaded image uses half of `cornerRadius` with integer division: 15 becomes 7. The
        // default drawable was rounded with `cornerRadius` itself.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius / 2));
        if(defaultDrawable != null)
        {
            options = options.placeholder(defaultDrawable)
                    .fallback(defaultDrawable)
                    .error(defaultDrawable);
        }
        Glide.with(context)
                .load(buildImageFullUrl(path, imageWidth, imageHeight))
                .apply(options)
                .into(iv);
    }
    public void loadRoundCornerImage(Context context, String path, ImageView iv, int defRes, int cornerRadius)
    {
        loadRoundCornerImage( context, path, iv, iv.getWidth(), iv.getHeight(), defRes, cornerRadius);
    }

    private Float mScaleDP;
    private float getScaleDP()
    {
        if(mScaleDP == null)
        {
            // Cached after the first call. Example: a 360 dp screen, a 375 dp design width and 480
            // dpi give 360/375 × 3 = 2.88.
            mScaleDP = AutoSizeConfig.getInstance().getInitScreenWidthDp() * 1F / AutoSizeConfig.getInstance().getDesignWidthInDp() * (AutoSizeConfig.getInstance().getInitDensityDpi() / 160F);
        }
        return mScaleDP;
    }
    private String buildAvatarImageFullUrl(String path)
    {
        // With a scale of 2.88, 74 × 2.88 + 0.5 = 213.62, truncated to 213, so the request is for
        // a 213×213 image.
        int size = (int)(74 * getScaleDP() + 0.5f);
        return buildImageFullUrl(path, size, size);
    }
    private String buildSmallImageFullUrl(String path)
    {
        int size = (int)(64 * getScaleDP() + 0.5f);
        return buildImageFullUrl(path, size, size);
    }
    private String buildMiddleImageFullUrl(String path)
    {
        int size = (int)(256 * getScaleDP() + 0.5f);
        return buildImageFullUrl(path, size, size);
    }
    private String buildLargeImageFullUrl(String path)
    {
        int size = (int)(512 * getScaleDP() + 0.5f);
        return buildImageFullUrl(path, size, size);
    }
    private String buildImageFullUrl(String path, int width, int height)
    {
        if(TextUtils.isEmpty(path))
        {
            return "";
        }
        String mode = "";
        // Both sizes must be non-zero. A zero in either, as from an unmeasured view, drops the
        // resize query entirely.
        if(width != 0 && height != 0)
        {
            // Example: width 200 and height 100 give
            // `?x-oss-process=image/resize,m_fill,h_100,w_200` appended to the path.
            mode = String.format(PIC_MODE, height, width);
        }
        return CommonUtil.buildUrl(mFileServerUrl, path + mode);
    }


}
