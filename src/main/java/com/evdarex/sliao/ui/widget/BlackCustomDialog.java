/*
 * A plain Dialog whose setters only store texts in fields. onCreate reads those fields once, when
 * the dialog is first created, so the setters take effect only if called before that. A button tap
 * goes to the listener, which must close the dialog itself. With no listener, either button just
 * dismisses.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdarex.sliao.R;

/**
 * The dark confirm dialog: a title, a text and two buttons, whose words the caller may change.
 * Each button goes to the listener, which closes the dialog.
 */
public class BlackCustomDialog extends Dialog {
    private String mTitle;
    private String mContent;
    private String mCancel;
    private String mConfirm;
    /**
     * Optional; when null both buttons fall back to dismiss().
     */
    private CacheDialogListener mListener;

    public BlackCustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_black_custom);
        Window window = getWindow();
        if (window != null) {
            // Transparent so the layout's own background shapes the dark box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView titleTV = findViewById(R.id.tv_title);
        TextView contentTV = findViewById(R.id.tv_content);
        TextView cancelTV = findViewById(R.id.tv_cancel);
        TextView confirmTV = findViewById(R.id.tv_confirm);
        titleTV.setText(mTitle);
        // The title is hidden when null or empty; the content line stays visible even when empty.
        titleTV.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        contentTV.setText(mContent);
        // Null keeps the word the layout defines; likewise for confirm below.
        if (mCancel != null) {
            cancelTV.setText(mCancel);
        }
        if (mConfirm != null) {
            confirmTV.setText(mConfirm);
        }
        cancelTV.setOnClickListener(v -> {
            // The dialog stays open here; closing it is left to the listener.
            if (mListener != null) {
                mListener.onCancel();
            } else {
                dismiss();
            }
        });
        confirmTV.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirm();
            } else {
                dismiss();
            }
        });
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    public void setContentText(String content) {
        mContent = content;
    }

    public void setCancelText(String cancel) {
        mCancel = cancel;
    }

    public void setConfirmText(String confirm) {
        mConfirm = confirm;
    }

    public void setListener(CacheDialogListener listener) {
        mListener = listener;
    }

    public interface CacheDialogListener {
        void onCancel();

        void onConfirm();
    }
}
