package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom sheet to pick a gender: male (R.id.ll_male), female (R.id.ll_female) or cancel
 * (R.id.ll_cancel). Each tap goes to the listener, which closes the popup.
 */
public class GenderPopupWindow extends BasePopupWindow {
    private View.OnClickListener mListener;

    public GenderPopupWindow(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_gender));
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        View.OnClickListener click = v -> {
            if (mListener != null) {
                mListener.onClick(v);
            }
        };
        contentView.findViewById(R.id.ll_male).setOnClickListener(click);
        contentView.findViewById(R.id.ll_female).setOnClickListener(click);
        contentView.findViewById(R.id.ll_cancel).setOnClickListener(click);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
