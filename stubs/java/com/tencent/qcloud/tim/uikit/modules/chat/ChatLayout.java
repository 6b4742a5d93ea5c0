/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat view, listing and sending through the IM stand-in (com.tencent.imsdk.v2).
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: {@link #setChatInfo} shows the conversation's latest messages (older ones load when the
 * list is scrolled to its top) and then each new one as it comes; "send" sends the typed text.
 * The conversation counts as read while it is open. {@link #exitChat} stops listening.
 */
public class ChatLayout extends ChatLayoutUI {
    private static final int PAGE_SIZE = 20;

    private final V2TIMAdvancedMsgListener mMessageListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (isOfThisChat(msg)) {
                getMessageLayout().addMessage(new MessageInfo(msg));
                markRead();
            }
        }
    };
    private boolean mHasOlder;
    private boolean mLoading;

    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The usual set-up: back finishes the screen, the input sends into this chat, and scrolling
     * to the top loads older messages.
     */
    public void initDefault() {
        getTitleBar().setOnLeftClickListener(v -> {
            Activity activity = activity();
            if (activity != null) {
                activity.finish();
            }
        });
        getInputLayout().setMessageHandler(this::sendText);
        getMessageLayout().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadOlder();
                }
            }
        });
    }

    @Override
    public void setChatInfo(ChatInfo chatInfo) {
        super.setChatInfo(chatInfo);
        mHasOlder = true;
        getMessageLayout().setMessages(new ArrayList<>(), isGroup());
        load(null);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(mMessageListener);
        markRead();
    }

    /** Stops showing new messages; what came meanwhile counts as read. */
    public void exitChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(mMessageListener);
        if (getChatInfo() != null) {
            markRead();
        }
    }

    private void loadOlder() {
        MessageInfo first = getMessageLayout().getFirstMessage();
        if (getChatInfo() != null && mHasOlder && !mLoading && first != null) {
            load(first.getTimMessage());
        }
    }

    /** Loads a page of messages before {@code before}, or the latest page. */
    private void load(V2TIMMessage before) {
        ChatInfo chatInfo = getChatInfo();
        mLoading = true;
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                mLoading = false;
                if (chatInfo != getChatInfo()) {
                    return;
                }
                mHasOlder = messages.size() == PAGE_SIZE;
                List<MessageInfo> page = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    page.add(new MessageInfo(messages.get(i)));
                }
                if (before == null) {
                    getMessageLayout().setMessages(page, isGroup());
                } else {
                    getMessageLayout().addOlderMessages(page);
                }
            }

            @Override
            public void onError(int code, String desc) {
                mLoading = false;
                mHasOlder = false;
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), PAGE_SIZE, before, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), PAGE_SIZE, before, callback);
        }
    }

    /**
     * Only typed text is sent here, while TUIKit's own chat view also sends images, voice, video
     * and files from its input.
     */
    private void sendText(String text) {
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null) {
            return;
        }
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        V2TIMManager.getMessageManager().sendMessage(message,
                isGroup() ? null : chatInfo.getId(), isGroup() ? chatInfo.getId() : null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        if (chatInfo == getChatInfo()) {
                            getMessageLayout().addMessage(new MessageInfo(sent));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        String text = getContext().getString(R.string.tim_send_failed, desc);
                        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void markRead() {
        ChatInfo chatInfo = getChatInfo();
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }

    private boolean isGroup() {
        return getChatInfo() != null && getChatInfo().getType() == V2TIMConversation.V2TIM_GROUP;
    }

    private boolean isOfThisChat(V2TIMMessage msg) {
        ChatInfo chatInfo = getChatInfo();
        if (chatInfo == null || chatInfo.getId() == null) {
            return false;
        }
        return isGroup() ? chatInfo.getId().equals(msg.getGroupID())
                : msg.getGroupID() == null && chatInfo.getId().equals(msg.getUserID());
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
