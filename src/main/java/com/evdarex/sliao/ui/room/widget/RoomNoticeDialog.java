/*
 * Shows a notice string passed through the fragment arguments and substitutes a fixed resource
 * text when the notice is null or empty. The confirm button only dismisses. Unlike the bottom
 * sheets, onStart only clears the window background and keeps the default dialog size and
 * position.
 */
package com.evdarex.sliao.ui.room.widget;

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

import com.evdarex.sliao.R;

/**
 * The room's notice, to read only (members who may not edit it); an empty notice reads "none".
 * The button closes it.
 */
public class RoomNoticeDialog extends DialogFragment {
    private static final String ARG_NOTICE = "notice";

    public RoomNoticeDialog() {
    }

    public static RoomNoticeDialog newInstance(@Nullable String notice) {
        Bundle bundle = new Bundle();
        // A null notice is stored as is. getString later returns null, and the empty check handles
        // that.
        bundle.putString(ARG_NOTICE, notice);
        RoomNoticeDialog dialog = new RoomNoticeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_room_dialog_notice, container, false);
        String notice = requireArguments().getString(ARG_NOTICE);
        TextView noticeTV = view.findViewById(R.id.tv_notice);
        // TextUtils.isEmpty covers both null and a zero-length string. Whitespace-only text is
        // shown as given.
        if (TextUtils.isEmpty(notice)) {
            noticeTV.setText(R.string.app_room_dialog_notice_empty);
        } else {
            noticeTV.setText(notice);
        }
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            // The transparent window background lets only the layout's own background show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
