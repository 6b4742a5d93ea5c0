/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat view's parts, with the members the app calls.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

/**
 * Title bar, the club task panels (hidden until the app shows them), message list and input.
 * The chat info sets the title, the input's items and, for a group, the second right icon.
 */
public abstract class ChatLayoutUI extends LinearLayout {
    /** The server id of the club whose chat was opened last; the red packet screen sends to it. */
    public static long clubId;

    private final TitleBarLayout mTitleBar;
    private final LinearLayout mLlTask;
    private final LinearLayout mLlGameTask;
    private final MessageLayout mMessageLayout;
    private final InputLayout mInputLayout;
    private ChatInfo mChatInfo;

    public ChatLayoutUI(Context context) {
        this(context, null);
    }

    public ChatLayoutUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tim_chat_layout, this);
        mTitleBar = findViewById(R.id.tim_chat_title_bar);
        mLlTask = findViewById(R.id.tim_chat_task);
        mLlGameTask = findViewById(R.id.tim_chat_game_task);
        mMessageLayout = findViewById(R.id.tim_chat_message_layout);
        mInputLayout = findViewById(R.id.tim_chat_input_layout);
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    /** The club task panel: tv_desc, tv_task_time and btn_submit. */
    public LinearLayout getLlTask() {
        return mLlTask;
    }

    /** The adventure task panel: rv_game_task. */
    public LinearLayout getLlGameTask() {
        return mLlGameTask;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        boolean group = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        if (group) {
            clubId = chatInfo.getServerId();
        }
        mTitleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBar.getRight2Icon().setVisibility(group ? View.VISIBLE : View.GONE);
        mInputLayout.setChatType(chatInfo.getType());
    }
}
