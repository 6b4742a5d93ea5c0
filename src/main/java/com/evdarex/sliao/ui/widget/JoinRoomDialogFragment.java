package com.evdarex.sliao.ui.widget;

import androidx.annotation.Nullable;

import com.evdarex.sliao.util.EnterRoomHelper;

/**
 * The white confirm dialog that asks whether to leave the current room for another. Confirming
 * joins it with its password and inviter; cancelling stays in the current room.
 */
public class JoinRoomDialogFragment extends BaseWhiteDialogFragment {
    private static final String KEY_ROOM_ID = "roomId";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_INVITER = "inviter";

    public JoinRoomDialogFragment() {
    }

    /**
     * @param password the room password, may be null
     * @param inviter  who invited the user to the room, may be null
     */
    public static JoinRoomDialogFragment newInstance(@Nullable String title, @Nullable String content,
                                                     @Nullable String confirmText, @Nullable String cancelText,
                                                     long roomId, @Nullable String password, @Nullable Long inviter) {
        JoinRoomDialogFragment fragment = new JoinRoomDialogFragment();
        fragment.putTexts(title, content, confirmText, cancelText);
        fragment.requireArguments().putLong(KEY_ROOM_ID, roomId);
        fragment.requireArguments().putString(KEY_PASSWORD, password);
        if (inviter != null) {
            fragment.requireArguments().putLong(KEY_INVITER, inviter);
        }
        return fragment;
    }

    public long getRoomId() {
        return requireArguments().getLong(KEY_ROOM_ID);
    }

    @Nullable
    public String getPassword() {
        return requireArguments().getString(KEY_PASSWORD);
    }

    @Nullable
    public Long getInviter() {
        return requireArguments().containsKey(KEY_INVITER) ? requireArguments().getLong(KEY_INVITER) : null;
    }

    @Override
    protected void onConfirmClick() {
        EnterRoomHelper.getInstance().joinRoom(getRoomId(), getPassword(), null, null, getInviter(), requireActivity());
    }

    @Override
    protected void onCancelClick() {
    }
}
