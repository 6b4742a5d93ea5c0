/*
 * Shows a game's rule text, passed in as an argument, in a centred dialog of fixed width.
 * newInstance stores the text in the arguments, onCreateDialog reads it into the text view, and
 * onStart sizes and places the window once the dialog is shown.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

import java.util.Objects;

public class RoomGameSingAndGuessRuleDialog extends DialogFragment {

    private static final String TAG_GAME_RULE = "game_rule";

    /**
     * Holds the rule text read from the arguments, so it is restored with the fragment rather than
     * lost on recreation.
     */
    private String ruleContext;

    public static RoomGameSingAndGuessRuleDialog newInstance(String gameRule) {
        RoomGameSingAndGuessRuleDialog dialog = new RoomGameSingAndGuessRuleDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_GAME_RULE, gameRule);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        ruleContext = requireArguments().getString(TAG_GAME_RULE);
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.app_dialog_room_game_sing_rule, null);
        TextView ruleTV = (TextView) view.findViewById(R.id.tv_rule_context);
        ruleTV.setText(ruleContext);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The fixed width is given in dp and converted to pixels, so the dialog keeps the same
        // physical width on screens of any density.
        layoutParams.width = SizeUtils.dp2px(343f);
        layoutParams.dimAmount = 0;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }
}
