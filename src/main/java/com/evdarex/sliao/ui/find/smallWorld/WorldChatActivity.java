/*
 * Shows a chat screen for one conversation whose ChatInfo arrives in the launching Intent's
 * extras; createBundle builds those extras under the same key that onViewCreated reads back, and
 * without it the activity finishes at once. onViewCreated then sets up the ChatLayout: the title
 * bar gets a close action and a right-side text that opens a web page from locally stored config,
 * audio and "more" input are disabled, and message taps are routed to user pages, red packet
 * details, room entry or activity details. onDestroyView calls exitChat on the same layout.
 */
package com.evdarex.sliao.ui.find.smallWorld;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.KeyboardUtils;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ClipboardUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

public class WorldChatActivity extends BaseActivity {
    /**
     * Key shared by createBundle and onViewCreated; both must use this same value or the ChatInfo
     * is not found and the screen closes.
     */
    private static final String EXT_CHAT_INFO = "chat_info";

    /**
     * Stores the ChatInfo as a Serializable, which onViewCreated casts back to ChatInfo.
     */
    public static Bundle createBundle(ChatInfo chatInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXT_CHAT_INFO, chatInfo);
        return bundle;
    }

    private ChatInfo mChatInfo;
    private ChatLayout mChatLayout;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Called before the views are looked up so that the content adjusts when the soft keyboard
        // opens.
        KeyboardUtils.fixAndroidBug5497(this);
        mChatLayout = findViewById(R.id.cl_chat);
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no ChatInfo under the key, there is no chat to show, so the activity
        // finishes and returns before the layout is set up.
        if (bundle == null) {
            finish();
            return;
        }
        mChatInfo = (ChatInfo) bundle.getSerializable(EXT_CHAT_INFO);
        if (mChatInfo == null) {
            finish();
            return;
        }
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);
        mChatLayout.getTitleBar().setOnLeftClickListener((ThrottleClickListener) v -> finish());
        // The right side shows only a 12dp text title; both right icons are hidden so they do not
        // appear next to it.
        mChatLayout.getTitleBar().setTitle("规范", ITitleBarLayout.POSITION.RIGHT);
        mChatLayout.getTitleBar().getRightTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
        mChatLayout.getTitleBar().getRightIcon().setVisibility(View.GONE);
        mChatLayout.getTitleBar().getRight2Icon().setVisibility(View.GONE);
        mChatLayout.getTitleBar().setOnRightClickListener((ThrottleClickListener) v -> {
            // The config is read from local storage on each click, so a stored URL that changes
            // later is picked up; an empty URL makes the click do nothing.
            ConfigBean config = CommonRepository.getInstance().getApiConfigFromLocal();
            if (!TextUtils.isEmpty(config.getSmallWorldNorm())) {
                RouterUtil.getInstance().toWeb(this, config.getSmallWorldNorm(), "小世界规范");
            }
        });
        // Only text input stays available: the audio and "more" panels are turned off.
        mChatLayout.getInputLayout().disableAudioInput(true);
        mChatLayout.getInputLayout().disableMoreInput(true);
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // Only plain text messages are copied, using the text element of the underlying
                // TIM message; long clicks on other message types do nothing.
                if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
                    ClipboardUtils.copyText(messageInfo.getTimMessage().getTextElem().getText());
                    Toasty.normal(WorldChatActivity.this, getString(R.string.app_common_copy_success)).show();
                }
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The sender is given as an IM id, so it is converted with IDConverterUtil first;
                // onRedPackedUserIconClick already receives a long user id and passes it on
                // unchanged.
                RouterUtil.getInstance().toUserHomeActivity(WorldChatActivity.this, IDConverterUtil.getServerIdByIMId(messageInfo.getFromUser()));
            }

            @Override
            public void onRedPackedUserIconClick(long userId) {
                RouterUtil.getInstance().toUserHomeActivity(WorldChatActivity.this, userId);
            }

            @Override
            public void clickRedPacketDetail(PacketInfoBean packet, long sendUserId) {
                RouterUtil.getInstance().toRedPacketDetail(WorldChatActivity.this, packet, sendUserId);
            }

            @Override
            public void clickGameRedPacketDetail(AdventurePacketInfoBean adventurePacketInfoBean, long sendUserId) {
                RouterUtil.getInstance().toGameRedPacketDetail(WorldChatActivity.this, adventurePacketInfoBean, sendUserId);
            }

            @Override
            public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean data, MessageInfo messageInfo) {
                // Enters the shared room by its id, passing null for the second argument and the
                // sharer's id converted from the IM sender id.
                EnterRoomHelper.getInstance().enterRoom(data.getId(), null, IDConverterUtil.getServerIdByIMId(messageInfo.getFromUser()), WorldChatActivity.this);
            }

            @Override
            public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean data) {
                RouterUtil.getInstance().toActivityDetail(WorldChatActivity.this, data.getId());
            }
        });
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Leaves the chat on the layout when the view is torn down, matching the setChatInfo call
        // made on creation.
        mChatLayout.exitChat();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_world_chat;
    }

    @Override
    protected int getStatusBarId() {
        // View that BaseActivity uses as the status bar area.
        return R.id.vw_status;
    }
}
