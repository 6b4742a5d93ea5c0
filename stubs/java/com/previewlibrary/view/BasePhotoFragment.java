/*
 * Stand-in for previewlibrary (com.previewlibrary): the library is not in the served build; this
 * keeps only the preview page base and the item interface the app uses.
 */
package com.previewlibrary.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * Base page of the preview. The item it shows is passed in the arguments under
 * {@link #KEY_ITEM}.
 */
public class BasePhotoFragment extends Fragment {

    /** Arguments key of the {@link IThumbViewInfo} this page shows. */
    public static final String KEY_ITEM = "previewlibrary_key_item";

    /** The item from the arguments, or null if there is none. */
    @SuppressWarnings("deprecation")
    public IThumbViewInfo getBeanViewInfo() {
        Bundle args = getArguments();
        return args == null ? null : args.getParcelable(KEY_ITEM);
    }
}
