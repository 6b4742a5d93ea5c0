/*
 * Shows a completed task as a dialog: setData fills the title, content and a reward line from the
 * notification data and keeps the data so getData can return it later. The confirm button passes
 * the dialog itself to the listener, which decides what follows, since the click neither dismisses
 * the dialog nor changes its data. Each time the dialog starts, onStart sets the window's
 * animation, transparent background, 283dp width, centered gravity and a half-strength dim.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Locale;

public class UserTaskCompleteDialog extends Dialog {
    private UserTaskCompletedNotify.UserTaskCompletedData mData;
    private UserTaskCompleteDialogListener mListener;
    private TextView titleTV;
    private TextView contentTV;
    private TextView rewardTV;
    private Button confirmBTN;

    public UserTaskCompleteDialog(@NonNull Context context) {
        super(context);
        // The content view is set in the constructor so the views are found at once, letting
        // setData be called before the dialog is shown.
        setContentView(R.layout.app_dialog_user_complete);
        titleTV = findViewById(R.id.tv_reward_title);
        contentTV = findViewById(R.id.tv_reward_context);
        rewardTV = findViewById(R.id.tv_reward);
        confirmBTN = findViewById(R.id.btn_confirm);
        // With no listener set, a click does nothing and the dialog stays open.
        confirmBTN.setOnClickListener((ThrottleClickListener) view -> {
            if (mListener != null) {
                mListener.userTaskCompleteDialogReceive(this);
            }
        });

    }

    /**
     * The data, its task info and its reward are read without null checks, so none of them may be
     * null.
     */
    public void setData(UserTaskCompletedNotify.UserTaskCompletedData tmpData) {
        mData = tmpData;
        titleTV.setText(tmpData.getTaskInfo().getTitle());
        contentTV.setText(tmpData.getTaskInfo().getContent());
        ListBean.TaskBean.TaskInfoBean.RewardBean reward = tmpData.getTaskInfo().getReward();
        String rewardTmp = "";
        // The red packet value is divided by 100 as a float before formatting, so 250 becomes 2.5.
        if (reward.getRedPacket() > 0) {
            rewardTmp += String.format(Locale.getDefault(), getContext().getString(R.string.app_dialog_user_complete_reward_red_packet), reward.getRedPacket() / 100F);
        }
        if (reward.getExp() > 0) {
            // The spacer is only added when both parts are present; with neither value above 0 the
            // reward text is empty.
            if (rewardTmp.length() > 0) {
                rewardTmp += "    ";
            }
            rewardTmp += String.format(Locale.getDefault(), getContext().getString(R.string.app_dialog_user_complete_reward_exp), reward.getExp());
        }
        rewardTV.setText(rewardTmp);
    }

    public UserTaskCompletedNotify.UserTaskCompletedData getData() {
        return mData;
    }

    public void setListener(UserTaskCompleteDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        // These window settings are applied on every start, after the base class has set up the
        // window.
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // dp2px converts 283dp into pixels for the device's screen density.
        layoutParams.width = SizeUtils.dp2px(283);
        layoutParams.dimAmount = 0.5f; // 背景薄纱
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Implemented by the caller to handle the confirm click; the dialog passed in gives access to
     * getData.
     */
    public interface UserTaskCompleteDialogListener {
        void userTaskCompleteDialogReceive(UserTaskCompleteDialog dialog);
    }
}
