/*
 * Runs a one-to-one chat screen in a transparent window, with an empty area above the chat that
 * closes the screen when tapped. initBeforeView reads the ChatInfo packed by createBundle and
 * hands it to the ChatLayout. The layout's title bar, input bar and message callbacks lead to user
 * home pages, rooms, activity details, clipboard copies and the gift dialog. When the gift dialog
 * reports too little money, a recharge prompt opens, and its confirm button leads to the recharge
 * page. Both dialogs are looked up by tag, so only one of each is shown.
 */
package com.evdarex.sliao.ui.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.KeyboardUtils;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ClipboardUtils;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

/**
 * Implements the callbacks of both dialogs it opens and tells the recharge prompt apart by its
 * fragment tag.
 */
@SuppressLint("NonConstantResourceId")
public class RoomSingleChatActivity extends BaseActivity implements SendGiftDialog2.RoomGiftDialogListener, CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener {
    private static final String FRAGMENT_TAG_SEND_GIFT = "send_gift";
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";
    /**
     * Extras key shared by createBundle and initBeforeView.
     */
    private static final String EXT_CHAT_INFO = "chat_info";
    private LinearLayout rootLL;
    private View placeHolderVW;
    private ChatLayout chatCL;
    private ChatInfo chatInfo;

    /**
     * Builds the extras this activity needs. initBeforeView reads them without a null check, so
     * launching without extras throws NullPointerException.
     */
    public static Bundle createBundle(ChatInfo chatInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXT_CHAT_INFO, chatInfo);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_room_single_chat;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        chatInfo = (ChatInfo) getIntent().getExtras().getSerializable(EXT_CHAT_INFO);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setStatusBarDark(false);
        // With a transparent window background, the previous screen shows through any area the
        // layout leaves undrawn.
        getWindow().setWindowAnimations(R.style.app_dialog_animation);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        KeyboardUtils.fixAndroidBug5497(this);
        rootLL = findViewById(R.id.ll_root);
        placeHolderVW = findViewById(R.id.vw_placeholder);
        chatCL = findViewById(R.id.cl_chat);
        // After the first layout, the placeholder is sized to the root height minus 510dp. For
        // example, a 2000px root at density 3 gives 2000 - 1530 = 470px. The listener then removes
        // itself, so later layouts, such as those caused by the keyboard, never resize the
        // placeholder again.
        rootLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = placeHolderVW.getLayoutParams();
                layoutParams.height = rootLL.getHeight() - SizeUtils.dp2px(510);
                placeHolderVW.setLayoutParams(layoutParams);
                rootLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Tapping the area above the chat closes the screen through finish, so the closing
        // animation still runs.
        placeHolderVW.setOnClickListener((ThrottleClickListener) v -> finish());
        chatCL.initDefault();
        chatCL.setChatInfo(chatInfo);
        chatCL.getTitleBar().setBackgroundResource(R.drawable.app_user_home_lin_bg);
        chatCL.getTitleBar().getRightIcon().setImageResource(R.mipmap.app_club_info_icon);
        // The right icon opens the chat partner's home page using the partner's server id.
        chatCL.getTitleBar().setOnRightClickListener((ThrottleClickListener) v -> RouterUtil.getInstance().toUserHomeActivity(RoomSingleChatActivity.this, chatInfo.getServerId()));
        chatCL.getInputLayout().addListener(new InputLayoutUI.InputItemListener() {
            @Override
            public void privateSendGift() {
                // The input bar's gift action opens the gift dialog for this chat partner.
                showGiftDialog();
            }

            @Override
            public void privateGame() {

            }

            @Override
            public void privateSendRed() {

            }
        });
        chatCL.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // only text messages can be copied
                if (messageInfo.getMsgType() == 0) {
                    // Copies the content of the text element to the clipboard and confirms with a
                    // toast.
                    ClipboardUtils.copyText(messageInfo.getTimMessage().getTextElem().getText());
                    Toasty.normal(RoomSingleChatActivity.this, getString(R.string.app_common_copy_success)).show();
                }
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The sender's IM id is converted to a server id, the kind of id the title bar
                // button passes, before the sender's home page opens.
                RouterUtil.getInstance().toUserHomeActivity(RoomSingleChatActivity.this, IDConverterUtil.getServerIdByIMId(messageInfo.getFromUser()));
            }

            @Override
            public void clickRedPacketDetail(PacketInfoBean info, long currentTime) {

            }

            @Override
            public void clickGameRedPacketDetail(AdventurePacketInfoBean info, long currentTime) {

            }

            @Override
            public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean messageInfo, MessageInfo permissionInfo) {
                // Enters the shared room, passing along the server id of the user who sent the
                // share message.
                EnterRoomHelper.getInstance().enterRoom(messageInfo.getId(),null,IDConverterUtil.getServerIdByIMId(permissionInfo.getFromUser()),RoomSingleChatActivity.this);
            }

            @Override
            public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean messageInfo) {
                RouterUtil.getInstance().toActivityDetail(RoomSingleChatActivity.this, messageInfo.getId());
            }

            @Override
            public void onRedPackedUserIconClick(long serverId) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the chat conversation when BaseActivity tears the view down.
        chatCL.exitChat();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after finish so that closing matches the dialog animation
        // style set on the window.
        overridePendingTransition(R.anim.app_dialog_enter, R.anim.app_dialog_exit);
    }

    /**
     * The tag lookup stops a second gift dialog from opening. showNow commits at once, so a quick
     * second tap already finds the first dialog.
     */
    private void showGiftDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT);
        if (null == fragment) {
            SendGiftDialog2.newInstance(1, null, chatInfo.getServerId(), false).showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT);
        }
    }

    @Override
    public void giftDialogSendSuccess(@NonNull RoomGiftKnapsackListBean record) {

    }

    @Override
    public void giftDialogNotEnoughMoney() {
        showRechargeDialog();
    }

    /**
     * Follows the same single-instance rule: the prompt opens only when no fragment with the
     * recharge tag exists.
     */
    private void showRechargeDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE);
        if (null == fragment) {
            CommonWhiteDialogFragment.newInstance(getString(R.string.app_room_please_recharge),
                    getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),
                    null, null).showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    @Override
    public void commonWhiteDialogFragmentCancelClick(@NonNull CommonWhiteDialogFragment fragment) {
        // Any tag other than the recharge tag throws an Error. A dialog without a tag makes the
        // string switch throw NullPointerException.
        switch (fragment.getTag()) {
            case FRAGMENT_TAG_RECHARGE:

                break;
            default:
                throw new Error("Wrong common white dialog tag: " + fragment.getTag());
        }
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(@NonNull CommonWhiteDialogFragment fragment) {
        // Confirming the recharge prompt opens the recharge page, and unexpected tags throw just
        // as in the cancel handler.
        switch (fragment.getTag()) {
            case FRAGMENT_TAG_RECHARGE:
                RouterUtil.getInstance().toMineRecharge(this);
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + fragment.getTag());
        }
    }

}
