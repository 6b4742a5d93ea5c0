package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

/**
 * The room's text input, a bar at the bottom above the keyboard. Given a nickname it starts with
 * "@nickname ". Sending hands the trimmed text to the host ({@link RoomTextDialogListener}),
 * which sends it and closes the bar; an empty text is refused with a toast.
 */
public class RoomTextDialog extends DialogFragment {
    private static final String ARG_AT_NICKNAME = "at_nickname";

    private EditText contentET;
    private RoomTextDialogListener mListener;

    public RoomTextDialog() {
    }

    /**
     * @param atNickname the user to mention, or null for an empty input
     */
    public static RoomTextDialog newInstance(@Nullable String atNickname) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_AT_NICKNAME, atNickname);
        RoomTextDialog dialog = new RoomTextDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof RoomTextDialogListener)) {
            throw new ClassCastException(context + " must implement RoomTextDialogListener");
        }
        mListener = (RoomTextDialogListener) context;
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
        View view = inflater.inflate(R.layout.app_room_dialog_text, container, false);
        contentET = view.findViewById(R.id.et_content);
        String atNickname = requireArguments().getString(ARG_AT_NICKNAME);
        if (savedInstanceState == null && !TextUtils.isEmpty(atNickname)) {
            contentET.setText("@" + atNickname + " ");
            contentET.setSelection(contentET.length());
        }
        contentET.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send();
                return true;
            }
            return false;
        });
        view.findViewById(R.id.tv_send).setOnClickListener((ThrottleClickListener) v -> send());
        contentET.requestFocus();
        return view;
    }

    /**
     * A full-width bar at the bottom, lifted by the keyboard, which opens with it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
    }

    private void send() {
        String text = contentET.getText().toString().trim();
        if (text.isEmpty()) {
            Toasty.normal(requireContext(), R.string.app_room_dialog_text_empty).show();
            return;
        }
        mListener.roomTextDialogInput(text);
    }

    /**
     * The host sends the text; it also closes this dialog.
     */
    public interface RoomTextDialogListener {
        void roomTextDialogInput(String text);
    }
}
