/*
 * The two labels and the current choice travel in the arguments Bundle, so onCreateView reads them
 * back instead of keeping them in fields. The listener is the context the fragment attaches to, if
 * that context implements the interface. Each pick tells the listener and then dismisses, while
 * cancel only dismisses.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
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
 * Picks one of two options (the second one when isSecond), the current one marked. A pick tells
 * the showing activity ({@link PhoneAndWeixinDialogListener}) and closes the dialog.
 */
public class PhoneAndWeixinDialog extends DialogFragment {
    private static final String KEY_IS_SECOND = "isSecond";
    private static final String KEY_FIRST = "first";
    private static final String KEY_SECOND = "second";

    /**
     * Stays null when the host does not implement the interface, and a pick then just closes the
     * dialog.
     */
    private PhoneAndWeixinDialogListener mListener;

    public PhoneAndWeixinDialog() {
    }

    /**
     * @param isSecond whether the second option is the current one
     */
    public static PhoneAndWeixinDialog newInstance(boolean isSecond, String firstOption, String secondOption) {
        // Arguments set before the fragment is added are restored with it, so the options survive
        // recreation.
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SECOND, isSecond);
        args.putString(KEY_FIRST, firstOption);
        args.putString(KEY_SECOND, secondOption);
        PhoneAndWeixinDialog dialog = new PhoneAndWeixinDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PhoneAndWeixinDialogListener) {
            mListener = (PhoneAndWeixinDialogListener) context;
        }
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
        View view = inflater.inflate(R.layout.app_dialog_phone_and_weixin, container, false);
        Bundle args = requireArguments();
        TextView firstTV = view.findViewById(R.id.tv_first);
        TextView secondTV = view.findViewById(R.id.tv_second);
        firstTV.setText(args.getString(KEY_FIRST));
        secondTV.setText(args.getString(KEY_SECOND));
        boolean isSecond = args.getBoolean(KEY_IS_SECOND);
        // Exactly one option shows as selected: the first when isSecond is false, the second when
        // it is true.
        firstTV.setSelected(!isSecond);
        secondTV.setSelected(isSecond);
        // The first label reports false and the second reports true, which matches what isSecond
        // means in newInstance.
        firstTV.setOnClickListener(v -> select(false));
        secondTV.setOnClickListener(v -> select(true));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            // Clears the default dialog background so only the layout's own background shows. A
            // null window is skipped.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void select(boolean isSecond) {
        // The listener hears the pick before dismiss, so it is called even though the dialog
        // closes right after.
        if (mListener != null) {
            mListener.PhoneAndWeixinDialogSelected(isSecond);
        }
        dismiss();
    }

    public interface PhoneAndWeixinDialogListener {
        void PhoneAndWeixinDialogSelected(boolean isSecond);
    }
}
