/*
 * Stand-in for previewlibrary (com.previewlibrary): the library is not in the served build; this
 * keeps only the preview page base and the item interface the app uses.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/**
 * One item shown in the preview: its image url, the on-screen bounds of its thumbnail and an
 * optional video url.
 */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
