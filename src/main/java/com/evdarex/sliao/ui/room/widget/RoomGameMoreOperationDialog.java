/*
 * Builds a bottom sheet of room actions from two flags. newInstance packs the flags into the
 * fragment arguments and onCreateView reads them back to decide which actions show. The hosting
 * activity must implement the listener interface, which onAttach checks. Each visible action
 * closes the sheet and then calls the matching listener method. onStart reshapes the dialog window
 * into a full-width panel, only as tall as its content, pinned to the bottom edge, with a
 * transparent background and the dialog_animation style.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * The game room's "more" actions at the bottom. Everyone sees the gift record; the owner and
 * managers also get the password (set when the room has none, clear when it has one), the room
 * mode and the number of seats. A tap closes the sheet and tells the host
 * ({@link RoomMoreGameOperationDialogListener}).
 */
public class RoomGameMoreOperationDialog extends DialogFragment {
    /**
     * Argument keys. The flags live in the arguments Bundle rather than in fields, so they come
     * back when the framework re-creates the fragment.
     */
    private static final String ARG_SHOW_MANAGER = "show_manager";
    private static final String ARG_HAS_PASSWORD = "has_password";

    /**
     * Set in onAttach from the host context. Every action callback relies on it being non-null.
     */
    private RoomMoreGameOperationDialogListener mListener;

    public RoomGameMoreOperationDialog() {
    }

    /**
     * @param showManager whether the user may manage the room (owner or manager)
     * @param hasPassword whether the room is locked now
     */
    public static RoomGameMoreOperationDialog newInstance(boolean showManager, boolean hasPassword) {
        // The flags travel in arguments rather than constructor parameters because the framework
        // re-creates fragments through the empty constructor.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_MANAGER, showManager);
        bundle.putBoolean(ARG_HAS_PASSWORD, hasPassword);
        RoomGameMoreOperationDialog dialog = new RoomGameMoreOperationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails as soon as the sheet is attached, not at the first tap, when the host cannot
        // receive the callbacks.
        if (!(context instanceof RoomMoreGameOperationDialogListener)) {
            throw new ClassCastException(context + " must implement RoomMoreGameOperationDialogListener");
        }
        mListener = (RoomMoreGameOperationDialogListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title bar and the default theme (0), so the inflated layout alone makes up the
        // dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_room_dialog_more_operation, container, false);
        boolean showManager = requireArguments().getBoolean(ARG_SHOW_MANAGER);
        boolean hasPassword = requireArguments().getBoolean(ARG_HAS_PASSWORD);
        // A manager sees only one of the two password items: clear when hasPassword is true, set
        // when it is false. A non-manager sees neither.
        item(view, R.id.tv_set_password, showManager && !hasPassword, () -> mListener.roomMoreOperationDialogSetPassword());
        item(view, R.id.tv_clear_password, showManager && hasPassword, () -> mListener.roomMoreOperationDialogClearPassword());
        // Gift record is shown whatever the flags are.
        item(view, R.id.tv_gift_record, true, () -> mListener.roomMoreOperationDialogGiftRecord());
        item(view, R.id.tv_game_mode, showManager, () -> mListener.roomMoreOperationDialogGameMod());
        item(view, R.id.tv_game_number, showManager, () -> mListener.roomMoreOperationDialogGameNumber());
        // Cancel only dismisses and calls no listener method.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Shows or hides one action by view id. A tap first dismisses the sheet and then runs the
     * listener call. A GONE item keeps its listener but cannot be tapped.
     */
    private void item(View root, int id, boolean shown, Runnable action) {
        View item = root.findViewById(id);
        item.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The cast makes the lambda implement ThrottleClickListener instead of the plain click
        // listener type.
        item.setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
            action.run();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings go in onStart because the dialog and its window exist by then. A null
        // window keeps the default look.
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Full width, content height and bottom gravity together give a bottom panel without a
        // dedicated sheet widget.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * What the host does for each action.
     */
    public interface RoomMoreGameOperationDialogListener {
        void roomMoreOperationDialogSetPassword();

        void roomMoreOperationDialogClearPassword();

        void roomMoreOperationDialogGiftRecord();

        void roomMoreOperationDialogGameMod();

        void roomMoreOperationDialogGameNumber();
    }
}
