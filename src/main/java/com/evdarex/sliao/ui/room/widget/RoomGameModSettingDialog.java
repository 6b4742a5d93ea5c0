/*
 * A centered, fixed-size dialog that lets the user pick one of three game modes and reports the
 * choice as a pair of mode values. The three mode buttons call setMode, which stores the index and
 * shows only the matching check image. Confirm maps the index to firstMode and secondMode and
 * passes them to the listener, and cancel only notifies the listener. Neither button dismisses the
 * dialog, so the listener has to do that, and nothing happens when no listener is set.
 */
package com.evdarex.sliao.ui.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

public class RoomGameModSettingDialog extends Dialog {

    private Button allRobBTN;
    private Button paintAndGuessBTN;
    private Button classicModBTN;
    private ImageView selectModeRobIV;
    private ImageView selectModeGuessIV;
    private ImageView selectModeClassicIV;
    private Button cancelBTN;
    private Button confirmBTN;

    private RoomGameModSettingDialogListener mListener;
    /**
     * Holds the index chosen through setMode. It starts at 0 as an int field, so confirming before
     * any choice reports mode 0's pair even though no check image was set here.
     */
    private int mMode;

    public RoomGameModSettingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.app_dialog_room_game_mod_setting);
        allRobBTN = findViewById(R.id.btn_all_rob);
        paintAndGuessBTN = findViewById(R.id.btn_paint_and_guess);
        classicModBTN = findViewById(R.id.btn_classic_mod);
        selectModeRobIV = findViewById(R.id.iv_select_mode_rob);
        selectModeGuessIV = findViewById(R.id.iv_select_mode_guess);
        selectModeClassicIV = findViewById(R.id.iv_select_mode_classic);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        // 点击选择模式
        allRobBTN.setOnClickListener((ThrottleClickListener) v -> setMode(0));
        paintAndGuessBTN.setOnClickListener((ThrottleClickListener) v -> setMode(1));
        classicModBTN.setOnClickListener((ThrottleClickListener) v -> setMode(2));

        cancelBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) {
                mListener.onCancel(RoomGameModSettingDialog.this);
            }
        });

        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) {
                // The index maps as follows: 0 gives (1, 1), 1 gives (1, 2), and 2 gives (0,
                // null). secondMode stays null only for index 2.
                int firstMode = 1;
                Integer secondMode = null;
                switch (mMode) {
                    case 0:
                        secondMode = 1;
                        break;
                    case 1:
                        secondMode = 2;
                        break;
                    case 2:
                        firstMode = 0;
                        break;
                    default:
                        // The return keeps onConfirm from being called for any index outside 0 to
                        // 2, whatever debugThrow does.
                        CommonUtil.debugThrow("Wrong mode: " + mMode);
                        return;
                }
                mListener.onConfirm(RoomGameModSettingDialog.this, firstMode, secondMode);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        // The size is fixed at 283 by 315 dp, converted to pixels, with a half-dimmed backdrop and
        // a transparent window background so the layout draws its own shape.
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.height = SizeUtils.dp2px(315);
        attr.width = SizeUtils.dp2px(283);
        attr.dimAmount = 0.5f;
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
    }

    /**
     * This method is public so a caller can preselect the current mode. A value outside 0 to 2 is
     * still stored and hides all three marks, and confirm then reports nothing.
     */
    public void setMode(int mode) {
        mMode = mode;
        switch (mMode) {
            case 0:
                selectModeRobIV.setVisibility(View.VISIBLE);
                selectModeGuessIV.setVisibility(View.GONE);
                selectModeClassicIV.setVisibility(View.GONE);
                break;
            case 1:
                selectModeRobIV.setVisibility(View.GONE);
                selectModeGuessIV.setVisibility(View.VISIBLE);
                selectModeClassicIV.setVisibility(View.GONE);
                break;
            case 2:
                selectModeRobIV.setVisibility(View.GONE);
                selectModeGuessIV.setVisibility(View.GONE);
                selectModeClassicIV.setVisibility(View.VISIBLE);
                break;
            default:
                selectModeRobIV.setVisibility(View.GONE);
                selectModeGuessIV.setVisibility(View.GONE);
                selectModeClassicIV.setVisibility(View.GONE);
        }
    }

    public void setListener(RoomGameModSettingDialogListener listener) {
        mListener = listener;
    }

    public interface RoomGameModSettingDialogListener {
        void onCancel(RoomGameModSettingDialog dialog);

        /**
         * secondMode is boxed so that it can be null, which happens only for the classic mode
         * index.
         */
        void onConfirm(RoomGameModSettingDialog dialog, int firstMode, Integer secondMode);
    }
}
