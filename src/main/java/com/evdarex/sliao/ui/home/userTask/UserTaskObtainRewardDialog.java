/*
 * Dialog showing the red-packet and experience amounts just claimed. The constructor inflates the
 * layout and wires the confirm button to dismiss the dialog. setData fills the two labels, and
 * onStart turns the window into a centred, 283dp-wide panel over a half-dimmed screen.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.bean.UserTaskRewardBean;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Locale;

public class UserTaskObtainRewardDialog extends Dialog {

    private TextView redPacketTV;
    private TextView experienceTV;
    private Button confirmBTN;

    public UserTaskObtainRewardDialog(Context context) {
        super(context);
        setContentView(R.layout.app_dialog_user_task_obtain_reward);

        redPacketTV = findViewById(R.id.tv_red_packet);
        experienceTV = findViewById(R.id.tv_experience);
        confirmBTN = findViewById(R.id.btn_confirm);
        confirmBTN.setOnClickListener((ThrottleClickListener) view -> {
            dismiss();
        });
    }

    public void setData(UserTaskRewardBean userTaskRewardBean) {
        // Same rule as the list rows: a zero amount hides its label.
        redPacketTV.setVisibility(userTaskRewardBean.getRedPacket() == 0 ? View.GONE : View.VISIBLE);
        experienceTV.setVisibility(userTaskRewardBean.getExp() == 0 ? View.GONE : View.VISIBLE);

        // Divides by 100f, so 250 shows as "+2.50"; unlike the list rows, no currency suffix is
        // appended.
        redPacketTV.setText(String.format(Locale.getDefault(), "+%.2f", userTaskRewardBean.getRedPacket()/100f));
        experienceTV.setText(String.format(Locale.getDefault(), "+%d", userTaskRewardBean.getExp()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every show, so the window settings are applied again each time the
        // dialog appears.
        Window window = getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = SizeUtils.dp2px(283);
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;

        window.setAttributes(layoutParams);
    }

}
