package com.evdarex.sliao;

import com.evdarex.datacenter.event.ClubApplyUnreadNumChangedEvent;
import com.evdarex.datacenter.event.FansNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.event.FocusNotifyOpenChangedEvent;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.ResolvedFansNotifyAddedEvent;
import com.evdarex.datacenter.event.ResolvedSystemNotifyAddedEvent;
import com.evdarex.datacenter.event.SelfInfoChangedEvent;
import com.evdarex.datacenter.event.SelfMusicListChangedEvent;
import com.evdarex.datacenter.event.SingleChatNotifyOpenChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyOpenChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.event.TaskNotEndedNumChangedEvent;
import com.evdarex.datacenter.event.ToneAddedEvent;
import com.evdarex.datacenter.event.ToneOpenedChangedEvent;
import com.evdarex.datacenter.event.ToneSettedEvent;
import com.evdarex.datacenter.event.VoiceMatchRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceMatchRoomLeavedEvent;
import com.evdarex.datacenter.event.VoiceMatchStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomAudioStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessLikeInfoUpdatedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingIsSubmitStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingLikeInfoUpdatedEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentAllMicEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageAddedEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageRemovedEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageReplacedEvent;
import com.evdarex.datacenter.event.VoiceRoomRankUpdatedEvent;
import com.evdarex.datacenter.event.VoiceRoomRefreshedEvent;
import com.evdarex.datacenter.event.VoiceServerStateChangedEvent;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.GameRoomListChangedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.MessageExpressNotify;
import com.evdarex.datacenter.notify.MessageTextNotify;
import com.evdarex.datacenter.notify.RoomBackgroundChangedNotify;
import com.evdarex.datacenter.notify.RoomBlackListOperatedNotify;
import com.evdarex.datacenter.notify.RoomBroadcasterApplyNotify;
import com.evdarex.datacenter.notify.RoomCounterOperatedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.RoomHotChangedNotify;
import com.evdarex.datacenter.notify.RoomMatchClientNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.RoomMatchCountStartedNotify;
import com.evdarex.datacenter.notify.RoomMatchOrderReceivedNotify;
import com.evdarex.datacenter.notify.RoomMatchSettledNotify;
import com.evdarex.datacenter.notify.RoomMatchSuccessNotify;
import com.evdarex.datacenter.notify.RoomMicUseTypeChangedNotify;
import com.evdarex.datacenter.notify.RoomModeChangedNotify;
import com.evdarex.datacenter.notify.RoomNameChangedNotify;
import com.evdarex.datacenter.notify.RoomOnlineNumChangedNotify;
import com.evdarex.datacenter.notify.RoomPKPunishmentChangedNotify;
import com.evdarex.datacenter.notify.RoomPKStateChangedNotify;
import com.evdarex.datacenter.notify.RoomPasswordOperatedNotify;
import com.evdarex.datacenter.notify.RoomPublicScreenOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatBossOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatDressChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatLockOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatMicBanOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatMicOperatedNotify;
import com.evdarex.datacenter.notify.RoomSeatNumChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatScoreChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatSitDownNotify;
import com.evdarex.datacenter.notify.RoomSeatStandUpNotify;
import com.evdarex.datacenter.notify.RoomTimerOperatedNotify;
import com.evdarex.datacenter.notify.RoomTimerTimeAddedNotify;
import com.evdarex.datacenter.notify.RoomTopicChangedNotify;
import com.evdarex.datacenter.notify.RoomUserChatBanOperatedNotify;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.notify.RoomUserRoleChangedNotify;
import com.evdarex.datacenter.notify.RoomWillDismissNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.sliao.manager.SoundManager;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager;
import com.evdarex.sliao.ui.home.HomeTalkingFragment;
import com.evdarex.sliao.ui.home.userRed.MyRedPackageActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.match.dialog.MatchServerStartDialog;
import com.evdarex.sliao.ui.match.model.MatchViewModel;
import com.evdarex.sliao.ui.match.room.model.MatchRoomViewModel;
import com.evdarex.sliao.ui.message.MessageFragment;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationLayout;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.ui.mine.AccountSettingsActivity;
import com.evdarex.sliao.ui.mine.MyTipsVoiceActivity;
import com.evdarex.sliao.ui.party.PartyFragment;
import com.evdarex.sliao.ui.party.RoomChatFragment;
import com.evdarex.sliao.ui.party.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.room.model.BaseRoomViewModel;
import com.evdarex.sliao.ui.room.model.BroadcasterRoomViewModel;
import com.evdarex.sliao.ui.room.model.NormalRoomViewModel;
import com.evdarex.sliao.ui.room.model.RoomGuessViewModel;
import com.evdarex.sliao.ui.room.model.RoomSingViewModel;
import com.evdarex.sliao.ui.room.model.RoomViewModel;
import com.evdarex.sliao.ui.room.widget.RoomMusicListDialog;
import com.evdarex.sliao.util.WorldChatUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Precomputed subscriber table for greenrobot EventBus, used once an instance is added to an
 * EventBus builder. With it, EventBus takes each subscriber's handlers from this table instead of
 * scanning the class by reflection. Each entry gives a method name, its single event parameter
 * type and a thread mode. These must match a real method on that exact class, or registering an
 * instance of it fails.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class; lookups do not match subclasses or superclasses by
     * themselves. Written only during static initialization and only read afterwards, so no
     * locking is needed.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be created before any putIndex call below, since putIndex writes straight into this
        // map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to keep walking up to superclasses after this entry. A
        // superclass that has its own entry here adds its handlers too. Method names are plain
        // strings, so renaming a handler in the subscriber class without updating it here breaks
        // registration.
        putIndex(new SimpleSubscriberInfo(RoomSingViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomAudioStateChanged", VoiceRoomAudioStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingChanged", VoiceRoomGameSingChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingLikeInfoUpdated", VoiceRoomGameSingLikeInfoUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameSingIsSubmitStateChanged", VoiceRoomGameSingIsSubmitStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Same event type as NormalRoomViewModel's onRoomUserEnterLeaveNotify; every registered
        // subscriber of a type receives each post, not just one.
        putIndex(new SimpleSubscriberInfo(SoundManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomUserEnterLeaveNotify", RoomUserEnterLeaveNotify.class, ThreadMode.MAIN),
        }));

        // Three subscribers in this table all take LogoutEvent through a method named onLogout.
        // Each receives the event independently, and their order across classes is not set by this
        // table.
        putIndex(new SimpleSubscriberInfo(ClubListManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubDismissed", ClubDismissedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubBeRemoved", ClubBeRemovedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MatchRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceMatchRoomJoined", VoiceMatchRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceMatchRoomLeaved", VoiceMatchRoomLeavedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomMatchCountStarted", RoomMatchCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomMatchClientNotEnoughMoney", RoomMatchClientNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomMatchSettled", RoomMatchSettledNotify.class, ThreadMode.MAIN),
        }));

        // Both this dialog and RoomChatFragment handle VoiceServerStateChangedEvent; changing that
        // event's fields affects both.
        putIndex(new SimpleSubscriberInfo(MatchServerStartDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceServerStateChanged", VoiceServerStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // MainActivity and MessageFragment list several of the same unread and notify-open events.
        // A new event of this kind needs an entry in each class that should react to it.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClubApplyUnreadNumChanged", ClubApplyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFansNotifyUnreadNumChanged", FansNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFocusNotifyOpenChanged", FocusNotifyOpenChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSingleChatNotifyOpenChanged", SingleChatNotifyOpenChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotifyOpenChanged", SystemNotifyOpenChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomJoined", VoiceRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomLeaved", VoiceRoomLeavedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AccountSettingsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode is given, so EventBus uses its default POSTING mode. The handler runs on
        // whatever thread posts UserCoinNumChangedNotify, not necessarily the main thread. Any
        // view work in it relies on the poster being on the main thread.
        putIndex(new SimpleSubscriberInfo(MyRedPackageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserRedPackageBalanceChanged", UserCoinNumChangedNotify.class),
        }));

        // Listed separately from MainActivity even for the same event, because entries are per
        // class and are not shared between unrelated subscribers.
        putIndex(new SimpleSubscriberInfo(ConversationLayout.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSingleChatNotifyOpenChanged", SingleChatNotifyOpenChangedEvent.class, ThreadMode.MAIN),
        }));

        // Neither VoiceMatchInjector nor VoiceTaskInjector is imported, so both resolve to classes
        // in this same package. Moving either to another package requires adding an import here.
        putIndex(new SimpleSubscriberInfo(VoiceMatchInjector.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomMatchOrderReceivedNotify", RoomMatchOrderReceivedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomMatchSuccessNotify", RoomMatchSuccessNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BroadcasterRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onToneOpenedChanged", ToneOpenedChangedEvent.class, ThreadMode.MAIN),
        }));

        // If RoomViewModel extends an indexed class such as BaseRoomViewModel, the superclass
        // handlers are added through the true flag, not by repeating them here.
        putIndex(new SimpleSubscriberInfo(RoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomPKStateChanged", RoomPKStateChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomPKPunishmentChanged", RoomPKPunishmentChangedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SystemAnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotice", SystemNoticeNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCycleSystemNoticeChanged", CycleSystemNoticeChangedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VoiceTaskInjector.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserTaskCompleted", UserTaskCompletedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameReward", EggRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubCreated", ClubCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftReward", LuckyGiftRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftPondReward", LuckyGiftPondRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameBoxCreated", GameBoxCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGiftSent", RoomGiftSentNotify.class, ThreadMode.MAIN),
        }));

        // Both handlers lack a thread mode and run on the posting thread, unlike almost every
        // other entry, which requests MAIN.
        putIndex(new SimpleSubscriberInfo(MyTipsVoiceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onToneAdded", ToneAddedEvent.class),
            new SubscriberMethodInfo("onToneSetted", ToneSettedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MatchViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceMatchStateChanged", VoiceMatchStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(RoomChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceServerStateChanged", VoiceServerStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(RoomGuessViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomAudioStateChanged", VoiceRoomAudioStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameGuessChanged", VoiceRoomGameGuessChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGameGuessLikeInfoUpdated", VoiceRoomGameGuessLikeInfoUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGameGuessShowed", RoomGameGuessShowedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGameGuessPassed", RoomGameGuessPassedNotify.class, ThreadMode.MAIN),
        }));

        // The largest shared set of room handlers. Any room view model whose superclass chain
        // reaches this class also gets these handlers when it registers, because every entry keeps
        // superclass checking on.
        putIndex(new SimpleSubscriberInfo(BaseRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomJoined", VoiceRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomLeaved", VoiceRoomLeavedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomRefreshed", VoiceRoomRefreshedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomModeChanged", RoomModeChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomNameChanged", RoomNameChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomOnlineNumChanged", RoomOnlineNumChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomPasswordOperated", RoomPasswordOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomBlackListOperated", RoomBlackListOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomUserChatBanOperated", RoomUserChatBanOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomPublicScreenOperated", RoomPublicScreenOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGiftSent", VoiceRoomGiftSentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomGiftSentAllMic", VoiceRoomGiftSentAllMicEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomMessageAdded", VoiceRoomMessageAddedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomMessageRemoved", VoiceRoomMessageRemovedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomMessageReplaced", VoiceRoomMessageReplacedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WorldChatUtil.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // The application class receives login, logout, certify, upgrade and room join or leave
        // events on the main thread. Like any subscriber, it must register with the bus before any
        // of these are posted.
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

        putIndex(new SimpleSubscriberInfo(RoomMusicListDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfMusicListChanged", SelfMusicListChangedEvent.class, ThreadMode.MAIN),
        }));

        // onVoiceRoomAudioStateChanged is also listed for RoomSingViewModel and
        // RoomGuessViewModel. Each class declares its own method of that name, since lookup is by
        // the exact declaring class.
        putIndex(new SimpleSubscriberInfo(NormalRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageExpress", MessageExpressNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageText", MessageTextNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatBossOperated", RoomSeatBossOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatMicOperated", RoomSeatMicOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatLockOperated", RoomSeatLockOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatScoreChanged", RoomSeatScoreChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomCounterOperated", RoomCounterOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomTimerOperated", RoomTimerOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomTimerTimeAdded", RoomTimerTimeAddedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomTopicChanged", RoomTopicChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomBroadcasterApply", RoomBroadcasterApplyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomWillDismiss", RoomWillDismissNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomBackgroundChanged", RoomBackgroundChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatMicBanOperated", RoomSeatMicBanOperatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomUserRoleChanged", RoomUserRoleChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomHotChanged", RoomHotChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomUserEnterLeaveNotify", RoomUserEnterLeaveNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomMicUseTypeChanged", RoomMicUseTypeChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatSitDown", RoomSeatSitDownNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatStandUp", RoomSeatStandUpNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatNumChanged", RoomSeatNumChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomSeatDressChanged", RoomSeatDressChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomRankUpdated", VoiceRoomRankUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomAudioStateChanged", VoiceRoomAudioStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // All three handlers use the default POSTING mode, so they run on the poster's thread.
        // GameRoomListChangedNotify and TaskNotEndedNumChangedEvent reach this fragment only here.
        // UserCoinNumChangedNotify also reaches MyRedPackageActivity.
        putIndex(new SimpleSubscriberInfo(HomeTalkingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGameRoomListChanged", GameRoomListChangedNotify.class),
            new SubscriberMethodInfo("onUserRedPackageBalanceChanged", UserCoinNumChangedNotify.class),
            new SubscriberMethodInfo("onTaskNotEndedNumChanged", TaskNotEndedNumChangedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFansNotifyUnreadNumChanged", FansNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFocusNotifyOpenChanged", FocusNotifyOpenChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotifyOpenChanged", SystemNotifyOpenChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onResolvedSystemNotifyAdded", ResolvedSystemNotifyAddedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onResolvedFansNotifyAdded", ResolvedFansNotifyAddedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PartyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onClubApplyUnreadNumChanged", ClubApplyUnreadNumChangedEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Registering the same subscriber class twice would silently replace the earlier entry, since
     * the map keeps one value per key. All handlers for a class must therefore sit in a single
     * SimpleSubscriberInfo.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class in a subscriber's hierarchy while it walks upward. Returns
     * null for any class not listed, including framework superclasses. For those, EventBus finds
     * nothing here and goes on with its own lookup.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches give the same result as returning the map value directly: the stored
        // entry, or null when the class is absent.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
