/*
 * Builds the sing room's bottom settings sheet from two arguments, an optional owner id and a
 * manager flag. newInstance packs them and onCreateView reads them back. The host activity must
 * implement the listener, which onAttach checks. Each action dismisses first and then calls the
 * host, passing either this dialog or the owner id. The manager flag decides whether room settings
 * shows and whether the last button closes the party or leaves it. onStart turns the window into a
 * full-width bottom panel.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * The sing room's settings at the bottom, the sheet form of GameRoomSettingPopup: room settings
 * (owner and managers), the game's rules, reporting the room's owner, and closing the party
 * (owner and managers) or leaving the game (everyone else). A tap tells the host
 * ({@link RoomGameSingSettingDialogListener}) and closes the sheet.
 */
public class RoomGameSingSettingDialog extends DialogFragment {
    /**
     * Argument keys. The values survive fragment re-creation because they live in the arguments
     * Bundle.
     */
    private static final String ARG_OWNER_ID = "owner_id";
    private static final String ARG_IS_MANAGER = "is_manager";

    /**
     * Set in onAttach. Every tap handler below calls through it.
     */
    private RoomGameSingSettingDialogListener mListener;

    public RoomGameSingSettingDialog() {
    }

    /**
     * @param ownerId   the room's owner, whom "report" names; may be null
     * @param isManager whether the user may manage the room
     */
    public static RoomGameSingSettingDialog newInstance(@Nullable Long ownerId, boolean isManager) {
        Bundle bundle = new Bundle();
        // A missing owner is recorded by leaving the key out, because a Bundle long cannot hold
        // null. onCreateView turns the absent key back into null.
        if (ownerId != null) {
            bundle.putLong(ARG_OWNER_ID, ownerId);
        }
        bundle.putBoolean(ARG_IS_MANAGER, isManager);
        RoomGameSingSettingDialog dialog = new RoomGameSingSettingDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof RoomGameSingSettingDialogListener)) {
            throw new ClassCastException(context + " must implement RoomGameSingSettingDialogListener");
        }
        mListener = (RoomGameSingSettingDialogListener) context;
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
        View view = inflater.inflate(R.layout.app_room_dialog_sing_setting, container, false);
        Bundle args = requireArguments();
        boolean isManager = args.getBoolean(ARG_IS_MANAGER);
        // containsKey is needed because getLong returns 0 for a missing key, which would turn "no
        // owner" into an owner id of 0.
        Long ownerId = args.containsKey(ARG_OWNER_ID) ? args.getLong(ARG_OWNER_ID) : null;

        View roomSettingTV = view.findViewById(R.id.tv_room_setting);
        // Hidden for non-managers, so only managers can reach room settings from this sheet.
        roomSettingTV.setVisibility(isManager ? View.VISIBLE : View.GONE);
        roomSettingTV.setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            // The dialog passes itself to the host even though it has just been dismissed.
            mListener.roomGameSingSettingDialogRoomSetting(this);
        });
        view.findViewById(R.id.tv_rule).setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            mListener.roomGameSingSettingDialogPartyRule(this);
        });
        view.findViewById(R.id.tv_report).setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            // ownerId may be null here and reaches the host as is.
            mListener.roomGameSingSettingDialogReport(ownerId);
        });
        TextView exitTV = view.findViewById(R.id.tv_exit);
        // The label here and the callback below read the same isManager value, so the button's
        // text always matches what it does.
        exitTV.setText(isManager ? R.string.app_room_dialog_sing_setting_close : R.string.app_room_dialog_sing_setting_exit);
        exitTV.setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            if (isManager) {
                mListener.roomGameSingSettingDialogClose(this);
            } else {
                mListener.roomGameSingSettingDialogPartyExit(this);
            }
        });
        // Cancel only dismisses and calls no listener method.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once the dialog's window exists. A null window keeps the default
        // look.
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Full width, content height, pinned to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * What the host does for each action.
     */
    public interface RoomGameSingSettingDialogListener {
        void roomGameSingSettingDialogReport(Long userId);

        void roomGameSingSettingDialogClose(RoomGameSingSettingDialog dialog);

        void roomGameSingSettingDialogPartyExit(RoomGameSingSettingDialog dialog);

        void roomGameSingSettingDialogPartyRule(RoomGameSingSettingDialog dialog);

        void roomGameSingSettingDialogRoomSetting(RoomGameSingSettingDialog dialog);
    }
}
