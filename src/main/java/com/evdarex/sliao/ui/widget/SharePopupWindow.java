package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom sheet to share to a WeChat friend, WeChat moments, a QQ friend or QQ zone. A tap on a
 * target tells the listener and closes the sheet.
 */
public class SharePopupWindow extends BasePopupWindow {
    private SharePopupListener mListener;

    public SharePopupWindow(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.app_widget_popup_share));
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        contentView.findViewById(R.id.ll_wx_friend).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.wxFriendItem();
            }
        });
        contentView.findViewById(R.id.ll_wx_circle).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.wxCircleItem();
            }
        });
        contentView.findViewById(R.id.ll_qq_friend).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.qqFriendItem();
            }
        });
        contentView.findViewById(R.id.ll_qq_zone).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.qqZoneItem();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(SharePopupListener listener) {
        mListener = listener;
    }

    /**
     * The share targets; a target a caller doesn't offer stays empty.
     */
    public interface SharePopupListener {
        default void wxFriendItem() {
        }

        default void wxCircleItem() {
        }

        default void qqFriendItem() {
        }

        default void qqZoneItem() {
        }
    }
}
