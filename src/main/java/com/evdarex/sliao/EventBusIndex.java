/*
 * Maps each listed subscriber class to a prebuilt list of its event-handling methods, so an
 * EventBus given this index can find handlers by table lookup instead of scanning each class's
 * methods. The static block fills the table once, when the class is loaded, by passing each entry
 * through putIndex. After that, getSubscriberInfo only reads the table. Each method entry pairs a
 * handler name with the single event or notify type it accepts and, for most entries, the thread
 * it is delivered on.
 */
package com.evdarex.sliao;

import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.TaskNotEndedNumChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomAudioStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessLikeInfoUpdatedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingIsSubmitStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingLikeInfoUpdatedEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageAddedEvent;
import com.evdarex.datacenter.event.VoiceRoomRefreshedEvent;
import com.evdarex.datacenter.event.VoiceServerStateChangedEvent;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameRoomListChangedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomModeChangedNotify;
import com.evdarex.datacenter.notify.RoomNameChangedNotify;
import com.evdarex.datacenter.notify.RoomOnlineNumChangedNotify;
import com.evdarex.datacenter.notify.RoomPasswordOperatedNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager;
import com.evdarex.sliao.ui.home.HomeTalkingFragment;
import com.evdarex.sliao.ui.home.userRed.MyRedPackageActivity;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.ui.party.RoomChatFragment;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.room.model.BaseRoomViewModel;
import com.evdarex.sliao.ui.room.model.RoomGuessViewModel;
import com.evdarex.sliao.ui.room.model.RoomSingViewModel;
import com.evdarex.sliao.util.WorldChatUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the greenrobot SubscriberInfoIndex contract: given a subscriber class, return its
 * handler descriptions, or null if this index has none for it.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class object, so a lookup with a subclass or superclass of a
     * listed class does not match its entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Created before any putIndex call, because putIndex writes straight into this map and
        // would fail on a null field.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every entry in this block uses ThreadMode.MAIN, so these handlers run on the Android
        // main thread whatever thread posts the event. Each name, together with its event type,
        // has to match a method on the subscriber class for EventBus to resolve it, so renaming a
        // handler or changing its parameter type means changing the entry here as well.
        putIndex(new SimpleSubscriberInfo(RoomSingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomAudioStateChanged", VoiceRoomAudioStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingChanged", VoiceRoomGameSingChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingLikeInfoUpdated", VoiceRoomGameSingLikeInfoUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingIsSubmitStateChanged", VoiceRoomGameSingIsSubmitStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ClubListManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubDismissed", ClubDismissedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubBeRemoved", ClubBeRemovedNotify.class, ThreadMode.MAIN),
        }));

        // No ThreadMode is given here, so the library default applies: POSTING, which runs the
        // handler on whatever thread posted UserCoinNumChangedNotify.
        putIndex(new SimpleSubscriberInfo(MyRedPackageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserRedPackageBalanceChanged", UserCoinNumChangedNotify.class),
        }));

        // Like ClubListManager, WorldChatUtil and ConversationManager, this class subscribes to
        // LogoutEvent. EventBus delivers one posted LogoutEvent to every registered instance of
        // each of these classes.
        putIndex(new SimpleSubscriberInfo(SystemAnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotice", SystemNoticeNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCycleSystemNoticeChanged", CycleSystemNoticeChangedNotify.class, ThreadMode.MAIN),
        }));

        // VoiceTaskInjector is referenced without an import, so it lives in this same package,
        // com.evdarex.sliao.
        putIndex(new SimpleSubscriberInfo(VoiceTaskInjector.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserTaskCompleted", UserTaskCompletedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameReward", EggRewardNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(RoomChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceServerStateChanged", VoiceServerStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Lists only handlers for this class itself. BaseRoomViewModel has its own separate entry
        // below, since a lookup matches only the exact class.
        putIndex(new SimpleSubscriberInfo(RoomGuessViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomAudioStateChanged", VoiceRoomAudioStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameGuessChanged", VoiceRoomGameGuessChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameGuessLikeInfoUpdated", VoiceRoomGameGuessLikeInfoUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGameGuessShowed", RoomGameGuessShowedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGameGuessPassed", RoomGameGuessPassedNotify.class, ThreadMode.MAIN),
        }));

        // With nine handlers, this is the largest entry in the table. It covers joining, leaving
        // and refreshing a room, plus room mode, name, online count, password, gift and message
        // updates, all delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(BaseRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomJoined", VoiceRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomLeaved", VoiceRoomLeavedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomRefreshed", VoiceRoomRefreshedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomModeChanged", RoomModeChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomNameChanged", RoomNameChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomOnlineNumChanged", RoomOnlineNumChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomPasswordOperated", RoomPasswordOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGiftSent", VoiceRoomGiftSentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomMessageAdded", VoiceRoomMessageAddedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WorldChatUtil.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // Handles both VoiceRoomJoinedEvent and VoiceRoomLeavedEvent, as BaseRoomViewModel does. A
        // single posted room event therefore reaches both subscribers if both are registered.
        putIndex(new SimpleSubscriberInfo(VoiceSocialApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNeedCertify", NeedCertifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomJoined", VoiceRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomLeaved", VoiceRoomLeavedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ConversationManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // None of these three entries names a ThreadMode, so all three handlers run on the posting
        // thread. A handler here that touches views depends on the event being posted from the
        // main thread.
        putIndex(new SimpleSubscriberInfo(HomeTalkingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGameRoomListChanged", GameRoomListChangedNotify.class),
            new SubscriberMethodInfo("onUserRedPackageBalanceChanged", UserCoinNumChangedNotify.class),
            new SubscriberMethodInfo("onTaskNotEndedNumChanged", TaskNotEndedNumChangedEvent.class),
        }));
    }

    /**
     * Uses the subscriber class that the info object reports as the key. Because HashMap.put
     * replaces an existing value, a second entry for a class already in the table would silently
     * drop the first. Each class appears only once in the static block above.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A plain map read. The table is never changed after static initialisation, so repeated
        // lookups for the same class return the same SubscriberInfo object.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this index has no entry for the class. The library then looks
            // for that class's handlers by other means, such as another index or reflection,
            // depending on how the bus was configured.
            return null;
        }
    }
}
