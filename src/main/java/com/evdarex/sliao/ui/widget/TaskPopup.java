/*
 * Hooks the two mode rows of a bottom-anchored popup to a listener. Only the cancel row closes the
 * sheet by itself; choosing a mode leaves it open until the listener acts.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom sheet to pick a club's task mode: custom tasks or the system's. The listener closes it.
 */
public class TaskPopup extends BasePopupWindow {
    /**
     * Null until setListener; with none set, a tap on either mode does nothing and the sheet stays
     * open.
     */
    private TaskPopListener mListener;

    public TaskPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_task));
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        // Unlike cancel, no dismiss() here.
        contentView.findViewById(R.id.tv_customize).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCustomize();
            }
        });
        contentView.findViewById(R.id.tv_system).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSystem();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(TaskPopListener listener) {
        mListener = listener;
    }

    public interface TaskPopListener {
        void onCustomize();

        void onSystem();
    }
}
