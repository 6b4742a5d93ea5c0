package com.evdarex.sliao.ui.widget;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The white confirm dialog whose showing activity or fragment implements
 * {@link CommonWhiteDialogFragmentListener} and tells dialogs apart by tag. An extra bundle
 * travels with the dialog back to the listener (e.g. the seat a confirm is about).
 */
public class CommonWhiteDialogFragment extends BaseWhiteDialogFragment {
    private static final String KEY_EXTRA = "extra";

    public CommonWhiteDialogFragment() {
    }

    /**
     * @param confirmText null shows the default word; likewise cancelText
     * @param extra       given back by {@link #getExtra()}, may be null
     */
    public static CommonWhiteDialogFragment newInstance(@Nullable String title, @Nullable String content,
                                                        @Nullable String confirmText, @Nullable String cancelText,
                                                        @Nullable Bundle extra) {
        CommonWhiteDialogFragment fragment = new CommonWhiteDialogFragment();
        fragment.putTexts(title, content, confirmText, cancelText);
        fragment.requireArguments().putBundle(KEY_EXTRA, extra);
        return fragment;
    }

    @Nullable
    public Bundle getExtra() {
        return requireArguments().getBundle(KEY_EXTRA);
    }

    @Override
    protected void onConfirmClick() {
        CommonWhiteDialogFragmentListener listener = findHost(CommonWhiteDialogFragmentListener.class);
        if (listener != null) {
            listener.commonWhiteDialogFragmentConfirmClick(this);
        }
    }

    @Override
    protected void onCancelClick() {
        CommonWhiteDialogFragmentListener listener = findHost(CommonWhiteDialogFragmentListener.class);
        if (listener != null) {
            listener.commonWhiteDialogFragmentCancelClick(this);
        }
    }

    public interface CommonWhiteDialogFragmentListener {
        void commonWhiteDialogFragmentConfirmClick(@NonNull CommonWhiteDialogFragment fragment);

        void commonWhiteDialogFragmentCancelClick(@NonNull CommonWhiteDialogFragment fragment);
    }
}
