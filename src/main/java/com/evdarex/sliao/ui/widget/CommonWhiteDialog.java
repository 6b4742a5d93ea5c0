package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * The white confirm dialog. Two ways to use it: {@link #newInstance} and
 * {@code showNow(manager, tag)}, the showing activity or fragment implementing
 * {@link CommonWhiteDialogListener} and telling dialogs apart by tag; or
 * {@code new CommonWhiteDialog(context)}, the setters, {@link #setListener} and {@link #show()}.
 */
public class CommonWhiteDialog extends BaseWhiteDialogFragment {
    private static final String TAG = "CommonWhiteDialog";
    private static final String KEY_OWN_LISTENER = "ownListener";

    @Nullable
    private Context mContext;
    @Nullable
    private CommonWhiteDialogListener mListener;

    public CommonWhiteDialog() {
    }

    /**
     * For {@link #show()}: the context is the activity (or a wrapper of it) to show in.
     */
    public CommonWhiteDialog(@NonNull Context context) {
        mContext = context;
    }

    /**
     * @param cancelText null shows the default word; likewise confirmText
     */
    public static CommonWhiteDialog newInstance(@Nullable String title, @Nullable String content,
                                                @Nullable String confirmText, @Nullable String cancelText) {
        CommonWhiteDialog dialog = new CommonWhiteDialog();
        dialog.putTexts(title, content, confirmText, cancelText);
        return dialog;
    }

    public void setTitle(@Nullable String title) {
        putText(KEY_TITLE, title);
    }

    public void setContent(@Nullable String content) {
        putText(KEY_CONTENT, content);
    }

    /**
     * Takes the place of the showing activity or fragment as the listener.
     */
    public void setListener(@Nullable CommonWhiteDialogListener listener) {
        mListener = listener;
        requireArguments().putBoolean(KEY_OWN_LISTENER, listener != null);
    }

    /**
     * A listener set with {@link #setListener} is gone when the system re-creates the dialog, e.g.
     * on rotation, and its buttons would do nothing: such a dialog closes instead.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && requireArguments().getBoolean(KEY_OWN_LISTENER)) {
            dismiss();
        }
    }

    /**
     * Shows the dialog in the activity of the context given to the constructor.
     */
    public void show() {
        Context context = mContext;
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalStateException("CommonWhiteDialog needs a FragmentActivity context to show");
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        showNow(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onConfirmClick() {
        CommonWhiteDialogListener listener = listener();
        if (listener != null) {
            listener.onConfirm(this);
            listener.commonWhiteDialogConfirmClick(this);
        }
    }

    @Override
    protected void onCancelClick() {
        CommonWhiteDialogListener listener = listener();
        if (listener != null) {
            listener.onCancel(this);
            listener.commonWhiteDialogCancelClick(this);
        }
    }

    @Nullable
    private CommonWhiteDialogListener listener() {
        return mListener != null ? mListener : findHost(CommonWhiteDialogListener.class);
    }

    /**
     * The buttons' callbacks. A listener set with {@link #setListener} gets onConfirm/onCancel;
     * a host shown with {@link #newInstance} gets the commonWhiteDialog* pair. Both pairs are
     * called; the one not used stays empty.
     */
    public interface CommonWhiteDialogListener {
        default void onConfirm(CommonWhiteDialog dialog) {
        }

        default void onCancel(CommonWhiteDialog dialog) {
        }

        default void commonWhiteDialogConfirmClick(CommonWhiteDialog dialog) {
        }

        default void commonWhiteDialogCancelClick(CommonWhiteDialog dialog) {
        }
    }
}
