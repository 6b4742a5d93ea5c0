/*
 * A dialog fragment without arguments that inflates its layout, makes the confirm button dismiss
 * it and clears the window background once it starts.
 */
package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;

/**
 * Tells how lucky gifts work; the button closes it.
 */
public class LuckyGiftExplainDialog extends DialogFragment {
    public LuckyGiftExplainDialog() {
    }

    public static LuckyGiftExplainDialog newInstance() {
        return new LuckyGiftExplainDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar. The 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_lucky_gift_explain, container, false);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window is styled in onStart, and a null window is simply skipped.
        Window window = requireDialog().getWindow();
        if (window != null) {
            // A transparent window background lets only the inflated layout's own background show,
            // not the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
