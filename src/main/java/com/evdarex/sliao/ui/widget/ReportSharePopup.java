/*
 * A BasePopupWindow that inflates the report and share layout, uses bottom and end gravity, and
 * passes each item tap to the listener set by setListener.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * The "more" menu under an anchor: report or share. The listener closes the popup.
 */
public class ReportSharePopup extends BasePopupWindow {
    private ReportShareListener mListener;

    public ReportSharePopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_report_share));
        setPopupGravity(Gravity.BOTTOM | Gravity.END);
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        // With no listener set, taps do nothing and the popup stays open, because closing is left
        // to the listener.
        contentView.findViewById(R.id.tv_report).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickReportItem();
            }
        });
        contentView.findViewById(R.id.tv_share).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickShareItem();
            }
        });
    }

    public void setListener(ReportShareListener listener) {
        mListener = listener;
    }

    public interface ReportShareListener {
        void clickReportItem();

        void clickShareItem();
    }
}
