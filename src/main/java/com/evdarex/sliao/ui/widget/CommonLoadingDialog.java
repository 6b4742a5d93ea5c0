package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.evdarex.sliao.R;

/**
 * A small spinner over an activity while work is pending. The user can't cancel it: it goes
 * when the work calls dismiss().
 */
public class CommonLoadingDialog extends Dialog {
    private final Activity mActivity;

    public CommonLoadingDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_widget_dialog_common_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the dialog unless its activity is already going away, which has no window left to
     * show it in.
     */
    @Override
    public void show() {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        super.show();
    }
}
