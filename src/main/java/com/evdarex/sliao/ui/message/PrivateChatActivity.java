/*
 * Opens a one-to-one chat with the user whose server id arrives in the launch extras, and finishes
 * at once when there are no extras. It sets up the chat layout's title bar, the gift entry in the
 * input bar and the message click handlers, then fetches the other user's info. Only after that
 * fetch succeeds does it hand the chat layout a C2C ChatInfo. When the gift dialog reports too
 * little money, a recharge dialog appears, and confirming it opens the recharge page. Both dialogs
 * are looked up by fragment tag so that no second copy opens, and leaving the view exits the chat.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.KeyboardUtils;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.UserRepository;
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
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PrivateChatActivity extends BaseActivity
        implements SendGiftDialog2.RoomGiftDialogListener,
        CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener {
    /**
     * Extra key shared by createBundle and onViewCreated; the id is stored as a boxed Long and
     * read back with getLong.
     */
    private static final String EXT_USER_ID = "user_id";

    /**
     * Server-side id of the other user, taken from the extras and used for routing, gifts and the
     * chat id.
     */
    private long userId;
    private ChatLayout mChatLayout;
    private static final String FRAGMENT_TAG_SEND_GIFT = "send_gift";
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";


    public static Bundle createBundle(long userId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXT_USER_ID, userId);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_private_chat;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        KeyboardUtils.fixAndroidBug5497(this);
        mChatLayout = findViewById(R.id.cl_chat);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        userId = bundle.getLong(EXT_USER_ID);
        mChatLayout.initDefault();
        mChatLayout.getTitleBar().getRightIcon().setImageResource(R.mipmap.app_club_info_icon);
        // The right icon opens the other user's home page using the server id from the extras.
        mChatLayout.getTitleBar().setOnRightClickListener(((ThrottleClickListener) view -> RouterUtil.getInstance().toUserHomeActivity(this, userId)));
        mChatLayout.getInputLayout().addListener(new InputLayoutUI.InputItemListener() {
            @Override
            public void privateSendRed() {

            }

            @Override
            public void privateSendGift() {
                // Of the three input items, only the gift item has behaviour; red packet and game
                // do nothing here.
                showGiftDialog();
            }

            @Override
            public void privateGame() {

            }
        });

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // 0: text message
                if (messageInfo.getMsgType() == 0) {
                    // Long presses on other message types do nothing; only the text element of a
                    // text message is copied.
                    ClipboardUtils.copyText(messageInfo.getTimMessage().getTextElem().getText());
                    Toasty.normal(PrivateChatActivity.this, getString(R.string.app_common_copy_success)).show();
                }
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The sender is known only by IM id, so it is converted to a server id before
                // routing to the home page.
                long serverId = IDConverterUtil.getServerIdByIMId(messageInfo.getFromUser());
                RouterUtil.getInstance().toUserHomeActivity(PrivateChatActivity.this, serverId);
            }

            @Override
            public void onRedPackedUserIconClick(long userId) {

            }

            @Override
            public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean roomBean, MessageInfo messageInfo) {
                long serverId = IDConverterUtil.getServerIdByIMId(messageInfo.getFromUser());
                // Enters the shared room, passing along the server id of the user who sent the
                // share message.
                EnterRoomHelper.getInstance().enterRoom(roomBean.getId(), null, serverId, PrivateChatActivity.this);
            }

            @Override
            public void clickRedPacketDetail(PacketInfoBean packetInfoBean, long currentUserId) {


            }

            @Override
            public void clickGameRedPacketDetail(AdventurePacketInfoBean packetInfoBean, long currentUserId) {


            }

            @Override
            public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean partyBean) {
                RouterUtil.getInstance().toActivityDetail(PrivateChatActivity.this, partyBean.getId());
            }
        });
        // Until this request succeeds the chat layout has no ChatInfo.
        getUserBaseInfo();
    }

    private void getUserBaseInfo() {
        //查询对方基本信息
        UserRepository.getInstance().getUserInfoFromServer(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user -> {
                    // The server id comes from the response, while the IM id below is derived from
                    // the requested userId.
                    long GroupServerId = user.getUserId();
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setServerId(GroupServerId);
                    chatInfo.setId(IDConverterUtil.getIMIdByServerId(userId));
                    chatInfo.setChatName(user.getNickName());
                    // Marks the conversation as one-to-one rather than group.
                    chatInfo.setType(V2TIMConversation.V2TIM_C2C);
                    mChatLayout.setChatInfo(chatInfo);
                }, throwable -> {
                    // On failure only a toast is shown, and the chat layout is never given chat
                    // info.
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the chat session when the view goes away, paired with setChatInfo in
        // getUserBaseInfo.
        mChatLayout.exitChat();
    }

    private void showGiftDialog() {
        // showNow commits at once, so a quick second tap finds the tagged fragment and opens no
        // duplicate.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT) == null) {
            SendGiftDialog2.newInstance(1, null, userId, false)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT);
        }
    }

    private void showRechargeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            // Title, content and confirm label come from string resources; the last two arguments
            // are passed as null.
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),
                    null,
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    @Override
    public void giftDialogNotEnoughMoney() {
        // Called by the gift dialog when the balance is too low for the chosen gift.
        showRechargeDialog();
    }


    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment fragment) {
        String tag = fragment.getTag();
        // Only the recharge dialog is expected here; any other tag raises an Error.
        switch (tag) {
            // Cancelling the recharge dialog needs no further action.
            case FRAGMENT_TAG_RECHARGE: {
            }
            break;
            default: {
                throw new Error("Wrong common white dialog tag: " + tag);
            }
        }
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment fragment) {
        String tag = fragment.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE: {
                // Confirming sends the user to the recharge page.
                RouterUtil.getInstance().toMineRecharge(this);
            }
            break;
            default: {
                throw new Error("Wrong common white dialog tag: " + tag);
            }
        }
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean item) {

    }
}
