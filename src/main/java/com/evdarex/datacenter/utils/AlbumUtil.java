/*
 * Saves images and videos into the device's photo album, either downloaded from a URL or copied
 * from a local file path. Each public method first asks for storage permission on the main thread,
 * then moves to an io thread, names the file by the current time in milliseconds plus the source
 * extension, and hands the stream to a private saver. Below Android Q the saver writes a file
 * under the public DCIM folder and asks the system to scan it; from Q on it inserts a MediaStore
 * row with a relative path under DCIM and writes through the content resolver. A null result from
 * the saver becomes an ApiException error.
 */
package com.evdarex.datacenter.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.DownloadResponseBody;
import com.evdarex.datacenter.http.modules.Api;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumUtil {

    /**
     * Used when the source path or URL has no extension; a URL ending in "/photo" is saved as
     * "<millis>.jpg".
     */
    private static final String sDefaultImageExtension = "jpg";
    private static final String sDefaultVideoExtension = "mp4";

    /**
     * Permission is requested before the download starts, so a denial ends the chain with the
     * permission error and no download is made. After Api.download, observeOn(io) keeps the file
     * writing off the main thread.
     */
    public static Single<File> downloadImage2Album(String resUrl, DownloadResponseBody.Listener listener) {
        return requestStoragePermission()
                .flatMap(aBoolean -> Api.download(resUrl, listener))
                .observeOn(Schedulers.io())
                .map(e -> {
                    String fileExtension = FileUtils.getFileExtension(resUrl);
                    if (fileExtension.length() == 0)
                        fileExtension = sDefaultImageExtension;
                    // With the clock at 1234 ms and a URL ending in ".png", the album file is
                    // named "1234.png".
                    File destFile = AlbumUtil.saveImage2Album(e.byteStream(), System.currentTimeMillis()+"."+fileExtension);
                    if (destFile == null)
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_save_file_failed));
                    return destFile;
                });
    }

    /**
     * Same flow as downloadImage2Album, but it falls back to mp4 and saves through the video
     * collection.
     */
    public static Single<File> downloadVideo2Album(String resUrl, DownloadResponseBody.Listener listener) {
        return requestStoragePermission()
                .flatMap(result -> Api.download(resUrl, listener))
                .observeOn(Schedulers.io())
                .map(e -> {
                    String fileExtension = FileUtils.getFileExtension(resUrl);
                    if (fileExtension.length() == 0)
                        fileExtension = sDefaultVideoExtension;
                    File destFile = AlbumUtil.saveVideo2Album(e.byteStream(), System.currentTimeMillis()+"."+fileExtension);
                    if (destFile == null)
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_save_file_failed));
                    return destFile;
                });
    }

    public static Single<File> saveImage2Album(String filePath) {
        return requestStoragePermission()
                .observeOn(Schedulers.io())
                .map(result -> {
                    String fileExtension = FileUtils.getFileExtension(filePath);
                    if (fileExtension.length() == 0)
                        fileExtension = sDefaultImageExtension;
                    // If filePath does not exist, the FileInputStream constructor throws
                    // FileNotFoundException, which map delivers to the subscriber as an error.
                    File destFile = AlbumUtil.saveImage2Album(new FileInputStream(new File(filePath)), System.currentTimeMillis()+"."+fileExtension);
                    if (destFile == null)
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_save_file_failed));
                    return destFile;
                });
    }

    public static Single<File> saveVideo2Album(String filePath) {
        return requestStoragePermission()
                .observeOn(Schedulers.io())
                .map(result -> {
                    String fileExtension = FileUtils.getFileExtension(filePath);
                    if (fileExtension.length() == 0)
                        fileExtension = sDefaultVideoExtension;
                    File destFile = AlbumUtil.saveVideo2Album(new FileInputStream(new File(filePath)), System.currentTimeMillis()+"."+fileExtension);
                    if (destFile == null)
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_save_file_failed));
                    return destFile;
                });
    }

    /**
     * Wraps the callback-based PermissionUtils request in a Single that succeeds only when every
     * requested permission is granted and otherwise fails with an ApiException carrying the
     * storage-permission message. subscribeOn(mainThread) makes the request itself start on the
     * main thread.
     */
    private static Single<Boolean> requestStoragePermission() {
        return Single
                .<Boolean>create(emitter -> PermissionUtils
                        .permission("STORAGE")
                        .callback((isAllGranted, granted, deniedForever, denied) -> {
                            if (isAllGranted)
                                emitter.onSuccess(true);
                            else
                                emitter.onError(new ApiException(1, Utils.getApp().getString(R.string.datacenter_permission_error_storage)));
                        })
                        .request())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Chooses the save path by platform level: below Q the stream goes straight to a file, and
     * from Q on it goes through a MediaStore insert into DCIM/<album name>.
     */
    private static File saveImage2Album(InputStream is, String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return saveMedia2AlbumBelowQ(is, fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        // Inserts into external media when external storage is mounted, otherwise into internal
        // media.
        Uri imageUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        String relativePath = PathUtils.join(Environment.DIRECTORY_DCIM, DataCenter.getInstance().getAppInfo().getAlbumName());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        return saveMedia2AlbumQ(values, imageUri, is);
    }

    private static File saveVideo2Album(InputStream is, String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return saveMedia2AlbumBelowQ(is, fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        Uri videoUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        String relativePath = PathUtils.join(Environment.DIRECTORY_DCIM, DataCenter.getInstance().getAppInfo().getAlbumName());
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        return saveMedia2AlbumQ(values, videoUri, is);
    }

    /**
     * Writes to DCIM/<album name>/<fileName> and, only if the write succeeded, asks the system to
     * scan the file so it shows in the gallery and returns it; otherwise returns null.
     */
    private static File saveMedia2AlbumBelowQ(InputStream is, String fileName) {
        File dirPublic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File destFile = new File(dirPublic, PathUtils.join(DataCenter.getInstance().getAppInfo().getAlbumName(), fileName));
        if (FileIOUtils.writeFileFromIS(destFile, is)) {
            FileUtils.notifySystemToScan(destFile);
            return destFile;
        }
        return null;
    }

    /**
     * Returns null when the insert yields no Uri, when no output stream can be opened, or when the
     * copy fails; on success the inserted Uri is converted back to a File.
     */
    private static File saveMedia2AlbumQ(ContentValues values, Uri uri, InputStream is) {
        Uri outUri = Utils.getApp().getContentResolver().insert(uri, values);
        // Without a row there is nothing to write to, so the input stream is closed here and the
        // method gives up.
        if (outUri == null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        OutputStream os = null;
        try {
            os = Utils.getApp().getContentResolver().openOutputStream(outUri);
            if (os != null && FileIOUtil.writeOSFromIS(os, is)) {
                return UriUtils.uri2File(outUri);
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.getApp().getContentResolver().delete(outUri, null, null);
            }
        }
    }
}
