/*
 * Keeps the dialog's four texts in the fragment's arguments bundle, so they survive the system
 * re-creating the fragment. onCreateView reads them into the layout. putText updates the bundle
 * and, once the view exists, the shown line too. Subclasses supply the button actions through
 * onConfirmClick and onCancelClick and can locate a listener with findHost, which checks the
 * parent fragment before the activity. onStart clears the window background, so the layout's own
 * drawable gives the dialog its shape.
 */
package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdarex.sliao.R;

/**
 * The white confirm dialog the common dialogs share: a title, a text and two buttons. A null
 * button text shows the default word; a null title or text hides that line. Each button calls
 * back through the subclass, then closes the dialog.
 */
public abstract class BaseWhiteDialogFragment extends DialogFragment {
    /**
     * Package-visible so subclasses can pass KEY_TITLE or KEY_CONTENT to putText.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_CONTENT = "content";
    static final String KEY_CONFIRM = "confirm";
    static final String KEY_CANCEL = "cancel";

    /**
     * Null until onCreateView runs; showText then just skips the view, and the bundle alone holds
     * the text.
     */
    private TextView mTitleTV;
    private TextView mContentTV;

    public BaseWhiteDialogFragment() {
        // An empty bundle from the start lets putTexts and putText call requireArguments, which
        // throws when no arguments are set.
        setArguments(new Bundle());
    }

    /**
     * Puts the four texts into this dialog's arguments.
     */
    void putTexts(@Nullable String title, @Nullable String content,
                  @Nullable String confirmText, @Nullable String cancelText) {
        // Overwrites all four texts; a null is stored as null and decided on later in
        // onCreateView.
        Bundle args = requireArguments();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_CONFIRM, confirmText);
        args.putString(KEY_CANCEL, cancelText);
    }

    /**
     * Changes one text, also while the dialog shows.
     */
    void putText(String key, @Nullable String text) {
        // Stored first, so a view created later or after re-creation shows the new text; confirm
        // and cancel keys only change the bundle and show on the next onCreateView.
        requireArguments().putString(key, text);
        if (KEY_TITLE.equals(key)) {
            showText(mTitleTV, text);
        } else if (KEY_CONTENT.equals(key)) {
            showText(mContentTV, text);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_common_white, container, false);
        Bundle args = requireArguments();
        mTitleTV = view.findViewById(R.id.tv_title);
        mContentTV = view.findViewById(R.id.tv_content);
        TextView confirmTV = view.findViewById(R.id.tv_confirm);
        TextView cancelTV = view.findViewById(R.id.tv_cancel);
        // An empty string hides the line as well as null, e.g. a title of "" gives only the text
        // and buttons.
        showText(mTitleTV, args.getString(KEY_TITLE));
        showText(mContentTV, args.getString(KEY_CONTENT));
        String confirm = args.getString(KEY_CONFIRM);
        String cancel = args.getString(KEY_CANCEL);
        // Only null gets the default word; an empty string leaves the button blank.
        confirmTV.setText(confirm != null ? confirm : getString(R.string.app_widget_dialog_confirm));
        cancelTV.setText(cancel != null ? cancel : getString(R.string.app_widget_dialog_cancel));
        confirmTV.setOnClickListener(v -> {
            // The subclass callback runs first, then the dialog closes.
            onConfirmClick();
            dismiss();
        });
        cancelTV.setOnClickListener(v -> {
            onCancelClick();
            dismiss();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    protected abstract void onConfirmClick();

    protected abstract void onCancelClick();

    /**
     * The fragment or activity that shows this dialog, when it is of the given listener type.
     */
    @Nullable
    protected <T> T findHost(Class<T> type) {
        // Parent first: a dialog shown from a child fragment's manager reaches that fragment even
        // when the activity also implements the type.
        Fragment parent = getParentFragment();
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        // Neither matches, so the subclass's callback finds no one to tell.
        return null;
    }

    private static void showText(@Nullable TextView view, @Nullable String text) {
        if (view != null) {
            view.setText(text);
            // Visibility follows the text: "" or null gives GONE, any other text VISIBLE.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
