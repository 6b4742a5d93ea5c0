package com.evdarex.sliao.ui.widget;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the shared dialogs: it hears what they tell the screen that shows them, as the
 * app's screens do, and keeps it.
 */
public class WidgetHostActivity extends AppCompatActivity implements SendGiftDialog2.RoomGiftDialogListener,
        UserSignInDialog.UserSignInDialogListener, CommonWhiteDialog.CommonWhiteDialogListener,
        CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener {
    final List<String> heard = new ArrayList<>();
    RoomGiftKnapsackListBean sent;
    CommonWhiteDialogFragment whiteFragment;

    @Override
    public void giftDialogNotEnoughMoney() {
        heard.add("notEnoughMoney");
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean bean) {
        sent = bean;
    }

    @Override
    public void userSignInDialogClose() {
        heard.add("signInClose");
    }

    @Override
    public void commonWhiteDialogConfirmClick(CommonWhiteDialog dialog) {
        heard.add("confirm " + dialog.getTag());
    }

    @Override
    public void commonWhiteDialogCancelClick(CommonWhiteDialog dialog) {
        heard.add("cancel " + dialog.getTag());
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(@NonNull CommonWhiteDialogFragment fragment) {
        whiteFragment = fragment;
        heard.add("fragment confirm " + fragment.getTag());
    }

    @Override
    public void commonWhiteDialogFragmentCancelClick(@NonNull CommonWhiteDialogFragment fragment) {
        heard.add("fragment cancel " + fragment.getTag());
    }
}
