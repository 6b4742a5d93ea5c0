/*
 * Builds its menu rows in code, not from the layout: one tappable 32dp row for each entry of NUMS,
 * added to the ll_num container in array order. A tap hands that row's number to the callback last
 * passed to registerPopCallBack. The callback may be set before or after the rows are built,
 * because each click reads the field when it fires.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

import razerdp.basepopup.BasePopupWindow;

/**
 * The list of gift quantities shown above the gift dialog's quantity button. Picking one tells
 * the registered callback and closes the popup.
 */
public class SendGiftNumPopup extends BasePopupWindow {
    /** The quantities offered, top to bottom. */
    private static final int[] NUMS = {1314, 520, 188, 99, 66, 10, 1};

    /**
     * Null until registerPopCallBack is called; a tap with no callback still dismisses the popup.
     */
    private SendGiftNumPopCallBack mCallBack;

    public SendGiftNumPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_send_gift_num));
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        LinearLayout numLL = contentView.findViewById(R.id.ll_num);
        for (int num : NUMS) {
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(num));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(getContext().getResources().getColor(R.color.app_widget_popup_text));
            item.setTextSize(14);
            // Each row fills the container's width, and its 32dp height is converted to pixels for
            // the device's density.
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(32)));
            item.setOnClickListener(v -> {
                if (mCallBack != null) {
                    mCallBack.onNumChosen(num);
                }
                dismiss();
            });
            numLL.addView(item);
        }
    }

    public void registerPopCallBack(SendGiftNumPopCallBack callBack) {
        mCallBack = callBack;
    }

    public interface SendGiftNumPopCallBack {
        void onNumChosen(int num);
    }
}
