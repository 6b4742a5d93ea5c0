package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * The club tab's "+" menu, with an arrow to its anchor: join a club or create one. A pick tells
 * the listener and closes the menu.
 */
public class ArrowPopup extends BasePopupWindow {
    private ArrowListener mListener;

    public ArrowPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_arrow));
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        contentView.findViewById(R.id.tv_join).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onJoin();
            }
        });
        contentView.findViewById(R.id.tv_create).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onCreate();
            }
        });
    }

    public void setListener(ArrowListener listener) {
        mListener = listener;
    }

    public interface ArrowListener {
        void onJoin();

        void onCreate();
    }
}
