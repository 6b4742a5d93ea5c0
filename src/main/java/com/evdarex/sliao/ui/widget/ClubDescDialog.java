/*
 * A dialog fragment showing one description string. newInstance stores the string in the
 * arguments, so it survives re-creation. onCreateView sets it into the layout and wires the button
 * to close the dialog. onStart clears the window background.
 */
package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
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
 * Shows a club's whole description; the button closes it.
 */
public class ClubDescDialog extends DialogFragment {
    /**
     * Key of the description in the arguments bundle.
     */
    private static final String KEY_DESC = "desc";

    /**
     * The no-argument constructor is what the FragmentManager uses to re-create the fragment, with
     * its arguments restored.
     */
    public ClubDescDialog() {
    }

    public static ClubDescDialog newInstance(String desc) {
        Bundle args = new Bundle();
        args.putString(KEY_DESC, desc);
        ClubDescDialog dialog = new ClubDescDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_club_desc, container, false);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(requireArguments().getString(KEY_DESC));
        // The only button, and all it does is close the dialog.
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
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
}
