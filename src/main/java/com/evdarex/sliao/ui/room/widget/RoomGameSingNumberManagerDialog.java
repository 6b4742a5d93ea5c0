/*
 * Lets the user pick a seat count for the sing game and passes it to the host activity. onAttach
 * requires the host to implement the listener interface. Confirm maps the checked radio button to
 * a count from 2 to 6 and calls the listener; with nothing checked it shows a toast instead. The
 * dialog does not close itself on confirm: the listener receives the dialog so the host can
 * dismiss it after handling the count.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.FlowRadioGroup;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

public class RoomGameSingNumberManagerDialog extends DialogFragment {

    private FlowRadioGroup numberRG;
    private Button cancelBTN;
    private Button confirmBTN;

    /**
     * Set from the host context in onAttach; it stays null only before attachment, which
     * setSeatNum checks for.
     */
    private RoomGameSingNumberManagerDialogListener mListener;

    public static RoomGameSingNumberManagerDialog newInstance() {
        return new RoomGameSingNumberManagerDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.app_dialog_room_game_sing_number_manager, null);
        numberRG = (FlowRadioGroup) view.findViewById(R.id.rg_number);
        cancelBTN = (Button) view.findViewById(R.id.btn_cancel);
        confirmBTN = (Button) view.findViewById(R.id.btn_confirm);
        // Cancel only dismisses; the listener is not told anything.
        cancelBTN.setOnClickListener((ThrottleClickListener) v -> dismiss());
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            // Each radio id maps to one count, for example rb_4 gives 4. Any other checked id,
            // including no selection, falls to the default and only shows the toast.
            switch (numberRG.getCheckedRadioButtonId()) {
                case R.id.rb_2:
                    setSeatNum(2);
                    break;
                case R.id.rb_3:
                    setSeatNum(3);
                    break;
                case R.id.rb_4:
                    setSeatNum(4);
                    break;
                case R.id.rb_5:
                    setSeatNum(5);
                    break;
                case R.id.rb_6:
                    setSeatNum(6);
                    break;
                default:
                    Toasty.normal(requireContext(), R.string.app_room_game_sing_dialog_game_number_manager_tosty).show();
                    break;
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    /**
     * Forwards the count and this dialog to the host. Nothing is sent if the fragment is not
     * attached, and the dialog stays open either way.
     */
    private void setSeatNum(int num) {
        if (mListener != null) {
            mListener.roomGameSingNumberManagerDialogSetNum(this, num);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time if the host activity does not implement the listener,
            // so a wrong host is found when the dialog is shown, not later on confirm.
            mListener = (RoomGameSingNumberManagerDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RoomMoreOperationDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0;
        // Unlike the online-user dialog, this one is centred, while still full width with content
        // height and no dimming.
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Implemented by the host activity; it receives the chosen count of 2 to 6 and the dialog that
     * sent it.
     */
    public interface RoomGameSingNumberManagerDialogListener {
        void roomGameSingNumberManagerDialogSetNum(RoomGameSingNumberManagerDialog dialog, int num);
    }
}
