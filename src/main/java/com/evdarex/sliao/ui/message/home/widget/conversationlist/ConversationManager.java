/*
 * Holds one shared list of one-to-one IM conversations, built the first time getInstance is
 * called. The constructor subscribes to logout on the app's event bus, sets the IM SDK's
 * conversation listener, adds an IM connection listener, and loads once. After that, every new or
 * changed conversation and every connection reloads the whole list. A load keeps only C2C
 * conversations, turns each user's IM id into a server id, and swaps the list in under the
 * instance's lock, which getConversations and onLogout also use.
 */
package com.evdarex.sliao.ui.message.home.widget.conversationlist;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's one-to-one conversations, the latest first, kept up to date from IM: loaded when
 * IM connects (and when first asked for), changed as messages come, emptied on logout.
 */
public class ConversationManager {
    /**
     * volatile, so the double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile ConversationManager sInstance;

    /** Guarded by this. */
    private final List<ConversationInfo> mConversations = new ArrayList<>();

    private ConversationManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                refresh();
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                refresh();
            }
        });
        TUIKit.addIMEventListener(new IMEventListener() {
            @Override
            public void onConnected() {
                super.onConnected();
                refresh();
            }
        });
        // Also loads right away, which covers the case where IM is already connected when the
        // manager is first made.
        refresh();
    }

    public static ConversationManager getInstance() {
        if (sInstance == null) {
            synchronized (ConversationManager.class) {
                if (sInstance == null) {
                    sInstance = new ConversationManager();
                }
            }
        }
        return sInstance;
    }

    /** A copy of the conversations, the one with the newest message first. */
    public synchronized List<ConversationInfo> getConversations() {
        // Returns a copy, so callers can keep or change it while a reload swaps the list.
        return new ArrayList<>(mConversations);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        synchronized (this) {
            // Only the cached list is emptied; the listeners set in the constructor stay
            // registered.
            mConversations.clear();
        }
    }

    /** Loads every conversation again; nothing when IM is not logged in. */
    private void refresh() {
        // Asks from position 0 for up to Integer.MAX_VALUE conversations, so one page holds them
        // all, in the order the SDK returns them.
        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<ConversationInfo> conversations = new ArrayList<>();
                for (V2TIMConversation conversation : result.getConversationList()) {
                    // Only C2C (one-to-one) conversations are kept; every other type, such as
                    // groups, is skipped.
                    if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                        conversations.add(new ConversationInfo(IDConverterUtil.getServerIdByIMId(conversation.getUserID()),
                                conversation.getUserID(), conversation.getShowName()));
                    }
                }
                // The new list is built outside the lock and swapped in within one locked step, so
                // a reader never sees it half filled.
                synchronized (ConversationManager.this) {
                    mConversations.clear();
                    mConversations.addAll(conversations);
                }
            }

            // On failure the previous list stays as it was.
            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
