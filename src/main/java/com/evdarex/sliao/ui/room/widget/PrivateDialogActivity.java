/*
 * Shows private messaging as a bottom sheet 540dp tall with a transparent window background. A
 * conversation list comes first. Tapping a conversation builds a one-to-one ChatInfo, binds it to
 * the chat layout and swaps the header, and the back button reverses this. The chatInfo field
 * links the list listener to the gift flow, which reads its server id. From the gift dialog,
 * running short of money opens a recharge prompt whose confirm button routes to the recharge
 * screen. Fragment tags both block duplicate dialogs and tell the dialog callbacks which prompt
 * fired.
 */
package com.evdarex.sliao.ui.room.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.imsdk.v2.V2TIMConversation;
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
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationLayout;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.SizeUtils;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

public class PrivateDialogActivity extends FragmentActivity implements SendGiftDialog2.RoomGiftDialogListener
        , CommonWhiteDialog.CommonWhiteDialogListener {
    /**
     * Used with findFragmentByTag to avoid stacking dialogs, and matched in the CommonWhiteDialog
     * callbacks to route clicks.
     */
    private static final String FRAGMENT_TAG_SEND_GIFT = "send_gift";
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";
    private ConversationLayout conversationCL;
    private ChatLayout mChatLayout;
    /**
     * Null until a conversation is tapped; showSendGiftDialog reads its server id, and it can only
     * be reached from the chat input, which is shown after this is set.
     */
    private ChatInfo chatInfo;
    private TextView mTvPrivate;
    private ImageView mHeaderBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog_room_private);
        windowColor();
        initV();
    }

    private void initV() {
        conversationCL = findViewById(R.id.cl_conversation);
        mChatLayout = findViewById(R.id.cl_chat);
        mChatLayout.setBackgroundColor(Color.WHITE);
        mTvPrivate = findViewById(R.id.tv_private);
        mHeaderBack = findViewById(R.id.header_back);
        mChatLayout.initDefault();
        conversationCL.addListener((info, position) -> {
            chatInfo = new ChatInfo();
            // Two ids are kept: the server id is later given to the gift dialog, while the IM id
            // identifies the conversation for messaging.
            chatInfo.setServerId(info.getId());
            chatInfo.setId(info.getImId());
            chatInfo.setChatName(info.getName());
            chatInfo.setType(V2TIMConversation.V2TIM_C2C);
            showChatLayout();
            mChatLayout.setVisibility(View.VISIBLE);
            conversationCL.setVisibility(View.GONE);
            mTvPrivate.setVisibility(View.GONE);
            mHeaderBack.setVisibility(View.VISIBLE);
        });
        mHeaderBack.setOnClickListener(v -> {
            if (mChatLayout != null) {
                mChatLayout.exitChat();
            }
            conversationCL.setVisibility(View.VISIBLE);
            mChatLayout.setVisibility(View.GONE);
            mHeaderBack.setVisibility(View.GONE);
            mTvPrivate.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void finish() {
        // Overriding the transition right after super.finish plays app_dialog_exit on the way out,
        // with no enter animation for the screen beneath.
        super.finish();
        overridePendingTransition(0, R.anim.app_dialog_exit);
    }

    //设置窗口属性
    public void windowColor() {
        Window window = getWindow();
        // 540dp converted to pixels, so the sheet keeps the same physical height across screen
        // densities.
        int height = SizeUtils.dp2px(540);
        window.setWindowAnimations(R.style.dialog_animation2);
        // A transparent window background lets only the layout's own drawing show inside the
        // bottom-anchored window.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            // On a 0 to 1 scale, 0.3 darkens the content behind the window lightly.
            lp.dimAmount = 0.3f;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the open chat even if the user closes the sheet without pressing the back header.
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
    }

    private void showChatLayout() {
        mChatLayout.setChatInfo(chatInfo);
        mChatLayout.getInputLayout().addListener(new InputLayoutUI.InputItemListener() {
            @Override
            public void privateGame() {

            }

            @Override
            public void privateSendGift() {
                showSendGiftDialog();
            }

            @Override
            public void privateSendRed() {

            }
        });

        // The chat's own title bar is hidden; this activity toggles its own header views instead.
        mChatLayout.getTitleBar().setVisibility(View.GONE);
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {

            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The sender is stored as an IM id and converted to a user id; requireNonNull
                // throws if the conversion returns null.
                RouterUtil.getInstance().toUserHomeActivity(PrivateDialogActivity.this, Objects.requireNonNull(IDConverterUtil.getUserIdByIMId(messageInfo.getFromUser())));
            }

            @Override
            public void onRedPackedUserIconClick(long uId) {
            }

            @Override
            public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean favorite) {

            }

            @Override
            public void clickRedPacketDetail(PacketInfoBean info, long msgId) {
            }

            @Override
            public void clickGameRedPacketDetail(AdventurePacketInfoBean info, long msgId) {
            }

            @Override
            public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean room, MessageInfo messageInfo) {
                // Shows only a toast; no navigation happens here.
                Toasty.normal(PrivateDialogActivity.this, "点击分享房间").show();
            }
        });
    }

    private void showSendGiftDialog() {
        // showNow commits at once, so a fast second tap already finds the tag and does not open a
        // second gift dialog.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT) == null) {
            SendGiftDialog2.newInstance(1, null, chatInfo.getServerId())
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT);
        }
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean knapsack) {
    }

    /**
     * Called by the gift dialog when the balance cannot cover the gift; it leads into the recharge
     * prompt.
     */
    @Override
    public void giftDialogNotEnoughMoney() {
        showRechargeDialog();
    }

    private void showRechargeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            // Title, message and confirm label come from string resources; the fourth argument is
            // null.
            CommonWhiteDialog.newInstance(getString(R.string.app_room_please_recharge)
                    , getString(R.string.app_room_please_recharge_context)
                    , getString(R.string.app_room_please_recharge_confirm)
                    , null)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    @Override
    public void commonWhiteDialogCancelClick(CommonWhiteDialog dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    @Override
    public void commonWhiteDialogConfirmClick(CommonWhiteDialog dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                // Confirm on the recharge prompt opens the recharge screen on top of this
                // activity.
                RouterUtil.getInstance().toMineRecharge(this);
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }
}
