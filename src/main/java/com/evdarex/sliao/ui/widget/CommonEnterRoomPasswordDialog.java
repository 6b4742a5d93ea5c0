package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EnterRoomHelper;

import es.dmoral.toasty.Toasty;

/**
 * Asks for the password of a locked room. Confirming with a password enters the room with it
 * through EnterRoomHelper (a wrong one shows the server's message and asks again); an empty
 * password is refused with a toast and the dialog stays.
 */
public class CommonEnterRoomPasswordDialog extends DialogFragment {
    private static final String KEY_ROOM_ID = "roomId";
    private static final String KEY_INVITER = "inviter";

    private EditText mPasswordET;

    public CommonEnterRoomPasswordDialog() {
        setArguments(new Bundle());
    }

    /**
     * The room is set with {@link #setUserId(long)}.
     */
    public static CommonEnterRoomPasswordDialog newInstance() {
        return new CommonEnterRoomPasswordDialog();
    }

    /**
     * @param inviter who invited the user to the room, may be null
     */
    public static CommonEnterRoomPasswordDialog newInstance(long roomId, @Nullable Long inviter) {
        CommonEnterRoomPasswordDialog dialog = new CommonEnterRoomPasswordDialog().setUserId(roomId);
        if (inviter != null) {
            dialog.requireArguments().putLong(KEY_INVITER, inviter);
        }
        return dialog;
    }

    /**
     * Sets the room to enter (the name is the callers'; the id is a room's).
     */
    public CommonEnterRoomPasswordDialog setUserId(long roomId) {
        requireArguments().putLong(KEY_ROOM_ID, roomId);
        return this;
    }

    public long getRoomId() {
        return requireArguments().getLong(KEY_ROOM_ID);
    }

    @Nullable
    public Long getInviter() {
        return requireArguments().containsKey(KEY_INVITER) ? requireArguments().getLong(KEY_INVITER) : null;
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
        View view = inflater.inflate(R.layout.app_dialog_common_enter_room_password, container, false);
        mPasswordET = view.findViewById(R.id.et_password);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void confirm() {
        String password = mPasswordET.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toasty.normal(requireContext(), getString(R.string.app_widget_enter_room_password_empty)).show();
            return;
        }
        // Closed before entering, so that a refusal finds no dialog and asks again.
        long roomId = getRoomId();
        Long inviter = getInviter();
        FragmentActivity activity = requireActivity();
        dismiss();
        EnterRoomHelper.getInstance().enterRoom(roomId, password, inviter, activity);
    }
}
