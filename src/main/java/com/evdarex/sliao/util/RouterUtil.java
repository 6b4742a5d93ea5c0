/*
 * Starts every screen the app moves to. Each to* method builds an Intent for its target and starts
 * it from the given activity, sometimes for a result, and takes its extras from the target's own
 * createBundle so the key names live with the screen that reads them. Routes with no screen behind
 * them end in toMissingPage, which only shows a toast. Entering a room runs through toRoom, which
 * picks the sing or guess screen from the room's game and first clears any open room screen;
 * toVoiceRoom reopens the current room from VoiceRoomRepository the same way. The chat routes
 * build a ChatInfo that gives the IM conversation's type, ids and title.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.AddSecretaryActivity;
import com.evdarex.sliao.ui.club.ClubChatActivity;
import com.evdarex.sliao.ui.club.ClubHomeActivity;
import com.evdarex.sliao.ui.club.ClubInfoActivity;
import com.evdarex.sliao.ui.club.ClubMembersActivity;
import com.evdarex.sliao.ui.club.ClubMessageActivity;
import com.evdarex.sliao.ui.club.CreateClubActivity;
import com.evdarex.sliao.ui.club.CustomTaskActivity;
import com.evdarex.sliao.ui.club.ModifyClubDescActivity;
import com.evdarex.sliao.ui.club.RedPacketDetailActivity;
import com.evdarex.sliao.ui.club.SearchClubActivity;
import com.evdarex.sliao.ui.club.TaskSubmitRecordActivity;
import com.evdarex.sliao.ui.club.game.GameRedPacketDetailActivity;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.find.smallWorld.WorldChatActivity;
import com.evdarex.sliao.ui.home.WebActivity;
import com.evdarex.sliao.ui.home.rankList.RankListActivity;
import com.evdarex.sliao.ui.home.userRed.MyRedPackageActivity;
import com.evdarex.sliao.ui.home.userRed.RedPackageWithdrawalRecordActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.FansFollowActivity;
import com.evdarex.sliao.ui.mine.MatchRecordActivity;
import com.evdarex.sliao.ui.mine.ModifyNicknameActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.room.GuessRoomActivity;
import com.evdarex.sliao.ui.room.RoomSingleChatActivity;
import com.evdarex.sliao.ui.room.SingRoomActivity;
import com.evdarex.sliao.ui.room.setting.RoomSettingActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

/**
 * Every way from one screen to another. A page this version of the app doesn't have shows one
 * short toast instead.
 */
public final class RouterUtil {
    /**
     * Volatile for the double-checked locking in getInstance; the instance keeps no state, so
     * sharing it is harmless.
     */
    private static volatile RouterUtil sInstance;

    private RouterUtil() {
    }

    public static RouterUtil getInstance() {
        if (sInstance == null) {
            synchronized (RouterUtil.class) {
                if (sInstance == null) {
                    sInstance = new RouterUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Started with no flags, so the splash screen goes on top of whatever the task already holds.
     */
    public void toSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    /**
     * The login screen, alone: the screens of the session that ended are closed.
     */
    public void toLogin(@Nullable Activity activity) {
        // With no activity, the application context starts the screen. Starting from a context
        // that is not an activity needs FLAG_ACTIVITY_NEW_TASK, which is set below in both cases.
        Context context = activity != null ? activity : Utils.getApp();
        // NEW_TASK together with CLEAR_TASK empties the task before login opens, so Back cannot
        // return to the screens that were open.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void toMain(Activity activity) {
        // The same pair of flags leaves the main screen alone in its task, with nothing behind it
        // for Back to reach.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Opens the url in the device's browser.
     */
    public void toExternalWeb(Activity activity, String url) {
        try {
            // The system picks the app for the parsed url. Only a missing handler is caught, and
            // it becomes a toast instead of a crash; other exceptions still propagate.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toasty.normal(activity, R.string.app_no_browser).show();
        }
    }

    public void toAboutUs(Activity activity) {
        // This and the other routes that call toMissingPage ignore their arguments and only toast.
        toMissingPage(activity);
    }

    public void toActivityDetail(Context context, long partyId) {
        toMissingPage(context);
    }

    public void toAuthentication(Activity activity) {
        toMissingPage(activity);
    }

    public void toCustomer(Activity activity) {
        toMissingPage(activity);
    }

    public void toDressUpMall(Activity activity) {
        toMissingPage(activity);
    }

    public void toFamilyDetails(Activity activity, long guildId, long userId) {
        toMissingPage(activity);
    }

    public void toHomeSearch(Activity activity) {
        toMissingPage(activity);
    }

    public void toMineRecharge(@Nullable Context context) {
        // The context may be null here; toMissingPage then falls back to the application context.
        toMissingPage(context);
    }

    public void toMyAttention(Context context, long clubId) {
        toMissingPage(context);
    }

    public void toMyBackpack(Activity activity) {
        toMissingPage(activity);
    }

    public void toMyParty(Activity activity) {
        toMissingPage(activity);
    }

    public void toMyWallet(Activity activity) {
        toMissingPage(activity);
    }

    public void toPartyWorld(Activity activity) {
        toMissingPage(activity);
    }

    public void toReport(Activity activity, long userId) {
        toMissingPage(activity);
    }

    public void toRoomBackground(Activity activity) {
        toMissingPage(activity);
    }

    public void toRoomBlackList(Activity activity) {
        toMissingPage(activity);
    }

    public void toRoomEditNoticeActivity(Activity activity, String notice) {
        toMissingPage(activity);
    }

    public void toRoomManager(Activity activity, int role) {
        toMissingPage(activity);
    }

    /**
     * The current room's settings.
     *
     * @param micUseType 0 free mic, 1 mic order
     */
    public void toRoomSetting(Activity activity, boolean isAnchor, String cover, int role, String slogan,
                              String context, Integer micUseType, boolean isGame) {
        // micUseType is a boxed Integer and goes to the bundle as is, null included; cover, slogan
        // and context are passed unchanged.
        activity.startActivity(new Intent(activity, RoomSettingActivity.class)
                .putExtras(RoomSettingActivity.createBundle(isAnchor, cover, role,
                        slogan, context, micUseType, isGame)));
    }

    public void toSetting(Activity activity) {
        toMissingPage(activity);
    }

    public void toVoiceIdentify(Activity activity) {
        toMissingPage(activity);
    }

    public void toUserHomeActivity(Activity activity, long userId) {
        activity.startActivity(new Intent(activity, UserHomeActivity.class).putExtras(UserHomeActivity.createBundle(userId)));
    }

    /**
     * @param requestCode the result comes back with extra UserHomeActivity.USEREDIT (whether
     *                    anything was edited)
     */
    public void toUserEditInformation(Activity activity, int requestCode) {
        // The result reaches this activity's onActivityResult under the given requestCode.
        activity.startActivityForResult(new Intent(activity, EditInformationActivity.class), requestCode);
    }

    /**
     * @param type 0 the nickname, 1 the signature
     */
    public void toModifyNickname(Activity activity, int type, @Nullable String data) {
        // A null data is passed on, leaving the editor without a starting value.
        activity.startActivity(new Intent(activity, ModifyNicknameActivity.class)
                .putExtras(ModifyNicknameActivity.createBundle(type, data)));
    }

    /**
     * @param type 0 my fans, 1 the users I follow
     */
    public void toFansFollow(Activity activity, int type) {
        activity.startActivity(new Intent(activity, FansFollowActivity.class).putExtras(FansFollowActivity.createBundle(type)));
    }

    public void toMyLevel(Activity activity) {
        activity.startActivity(new Intent(activity, MyLevelActivity.class));
    }

    public void toMatchRecord(Activity activity, int gender) {
        activity.startActivity(new Intent(activity, MatchRecordActivity.class)
                .putExtras(MatchRecordActivity.createBundle(gender)));
    }

    /**
     * The one-field editor, for a result.
     *
     * @param reqCode 1 party title, 2 party content, 3 room slogan, 4 room introduction
     */
    public void toTitleModifyActivity(Activity activity, int reqCode, int requestCode, String title,
                                      @Nullable String context, @Nullable String data) {
        // reqCode tells the editor which field it edits, while requestCode is the Android code the
        // result returns under; they are separate numbers. Editing a room slogan, for example,
        // passes reqCode 3 with whatever requestCode the caller matches in onActivityResult.
        activity.startActivityForResult(new Intent(activity, CommonModifyActivity.class)
                .putExtras(CommonModifyActivity.createBundle(reqCode, title, context, data)), requestCode);
    }

    /**
     * The page in the app's web screen, titled with the page's own title.
     */
    public void toWeb(Activity activity, String url) {
        // A null title makes the web screen use the page's own title.
        toWeb(activity, url, null);
    }

    /**
     * @param title null for the page's own title
     */
    public void toWeb(Activity activity, String url, @Nullable String title) {
        // url and title go unchanged into WebActivity's bundle.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtras(WebActivity.createBundle(url, title)));
    }

    /**
     * @param type the first tab: 0 wealth, 1 charm, 2 room
     */
    public void toHomeRankList(Activity activity, int type) {
        // type only chooses the first tab shown.
        activity.startActivity(new Intent(activity, RankListActivity.class).putExtras(RankListActivity.createBundle(type)));
    }

    public void toUserTaskActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UserTaskActivity.class));
    }

    public void toMyRedPackageActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MyRedPackageActivity.class));
    }

    public void toRedPackageWithdrawalRecordActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RedPackageWithdrawalRecordActivity.class));
    }

    /**
     * Opens the screen of the room just entered: the sing room for a rob-sing game room, the
     * guess room for a draw-and-guess one; a room screen that is open closes first.
     */
    public void toRoom(Activity activity, VoiceRoomJoinBean joined) {
        // The join result carries the room and whether this join is a new one.
        VoiceRoomDetailBean room = joined.getRoom();
        // Only a room with mode 1 and a game takes the game's id; every other room gets 0. For
        // example, mode 1 with game 2 gives 2, while mode 0, or mode 1 with no game, gives 0.
        int game = room.getMode() == 1 && room.getGame() != null ? room.getGame().getId() : 0;
        // Game ids other than 1 and 2 have no room screen, so the user sees the not-available
        // toast and nothing opens.
        if (game != 1 && game != 2) {
            toMissingPage(activity);
            return;
        }
        // Leaving one room screen for another first clears it and everything above it.
        if (activity instanceof SingRoomActivity || activity instanceof GuessRoomActivity) {
            // This runs before the new room starts; otherwise the clear-top start of MainActivity
            // would also finish the room screen just opened.
            finishRoomAndTops(activity);
        }
        if (game == 1) {
            // isNewJoin goes to the room screen so it can tell a fresh join from a reopened one.
            activity.startActivity(new Intent(activity, SingRoomActivity.class)
                    .putExtras(SingRoomActivity.createBundle(joined.getIsNewJoin())));
        } else {
            activity.startActivity(new Intent(activity, GuessRoomActivity.class)
                    .putExtras(GuessRoomActivity.createBundle(joined.getIsNewJoin())));
        }
    }

    /**
     * Opens the screen of the room the user is in.
     */
    public void toVoiceRoom(Activity activity) {
        // With no current room nothing opens and no toast appears.
        VoiceRoomDetailBean room = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (room != null) {
            // isNewJoin false: the user is already in this room and only its screen is being
            // reopened.
            toRoom(activity, new VoiceRoomJoinBean(room, false));
        }
    }

    /**
     * Closes the room screen and the screens above it, back to the main screen.
     */
    public void finishRoomAndTops(Activity activity) {
        // CLEAR_TOP finishes every activity above MainActivity in the task. SINGLE_TOP hands the
        // intent to the existing MainActivity through onNewIntent instead of recreating it.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void toPrivateChat(Activity activity, long userId) {
        // Only the user id goes to the private chat screen.
        activity.startActivity(new Intent(activity, PrivateChatActivity.class).putExtras(PrivateChatActivity.createBundle(userId)));
    }

    /**
     * @param imId the world chat's IM group, joined already
     */
    public void toWorldChat(Activity activity, String imId) {
        ChatInfo chatInfo = new ChatInfo();
        // A group conversation keyed by the IM group id alone; no server id is set, unlike the
        // club chat.
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        chatInfo.setId(imId);
        // The title is the fixed world chat string, not the group's own name.
        chatInfo.setChatName(activity.getString(R.string.app_world_chat_title));
        activity.startActivity(new Intent(activity, WorldChatActivity.class).putExtras(WorldChatActivity.createBundle(chatInfo)));
    }

    /**
     * The one-to-one chat as a panel over the room.
     */
    public void toRoomSingleChat(Activity activity, long userId, String imId, String showName) {
        ChatInfo chatInfo = new ChatInfo();
        // A one-to-one conversation: the server id is the app's user id, the id is the IM account
        // and showName is the title.
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setServerId(userId);
        chatInfo.setId(imId);
        chatInfo.setChatName(showName);
        activity.startActivity(new Intent(activity, RoomSingleChatActivity.class).putExtras(RoomSingleChatActivity.createBundle(chatInfo)));
        // Called right after startActivity, it replaces the default open animation with the dialog
        // enter animation; 0 leaves the room screen underneath without an exit animation.
        activity.overridePendingTransition(R.anim.app_dialog_enter, 0);
    }

    public void toClubChat(Activity activity, long clubId, String imId, String name) {
        // Opening an existing club chat, so isCreate is false.
        toClubChat(activity, clubId, imId, name, false);
    }

    /**
     * @param isCreate the club was just created: the chat offers to invite members
     */
    public void toClubChat(Activity activity, long clubId, String imId, String name, boolean isCreate) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        // The club id stored as server id is what toTaskSubmitRecord reads back from this
        // ChatInfo.
        chatInfo.setServerId(clubId);
        chatInfo.setId(imId);
        chatInfo.setChatName(name);
        activity.startActivity(new Intent(activity, ClubChatActivity.class)
                .putExtras(ClubChatActivity.createBundle(chatInfo, isCreate)));
    }

    // ---- clubs ----

    public void toClubSearch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchClubActivity.class));
    }

    public void toClubCreate(Activity activity) {
        activity.startActivity(new Intent(activity, CreateClubActivity.class));
    }

    public void toClubMessage(Activity activity) {
        activity.startActivity(new Intent(activity, ClubMessageActivity.class));
    }

    /**
     * The club's public page (members, daily red packet, join).
     */
    public void toClubHome(Activity activity, long clubId) {
        activity.startActivity(new Intent(activity, ClubHomeActivity.class)
                .putExtras(ClubHomeActivity.createBundle(clubId)));
    }

    /**
     * The club's settings; answers 1000 when the user left or dismissed the club.
     */
    public void toClubDetail(Activity activity, long clubId, int requestCode) {
        // The caller tells this result apart by its own requestCode and the result code 1000.
        activity.startActivityForResult(new Intent(activity, ClubInfoActivity.class)
                .putExtras(ClubInfoActivity.createBundle(clubId)), requestCode);
    }

    /**
     * @param type 0 the members, else the secretaries
     */
    public void toClubMembers(Activity activity, int type, ArrayList<TUser> users,
                              long selfId, long clubId, int roleType, long[] managerIds) {
        // users, roleType and managerIds are passed unchanged; type chooses between the members
        // list and the secretaries list.
        activity.startActivity(new Intent(activity, ClubMembersActivity.class)
                .putExtras(ClubMembersActivity.createBundle(type, users, selfId, clubId,
                        roleType, managerIds)));
    }

    public void toAddSecretary(Activity activity, long clubId) {
        activity.startActivity(new Intent(activity, AddSecretaryActivity.class)
                .putExtras(AddSecretaryActivity.createBundle(clubId)));
    }

    public void toClubModifyDesc(Activity activity, long clubId, String desc, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ModifyClubDescActivity.class)
                .putExtras(ModifyClubDescActivity.createBundle(clubId, desc)), requestCode);
    }

    /**
     * @param task the custom task set now, or null
     */
    public void toCustomTask(Activity activity, long clubId,
                             @Nullable GroupDetailBean.TaskInfoBean task) {
        // A null task is passed on, for a club with no custom task set.
        activity.startActivity(new Intent(activity, CustomTaskActivity.class)
                .putExtras(CustomTaskActivity.createBundle(clubId, task)));
    }

    public void toRedPacketDetail(Activity activity, PacketInfoBean packet,
                                  long redPacketId) {
        // The packet and its id go to the detail screen together.
        activity.startActivity(new Intent(activity, RedPacketDetailActivity.class)
                .putExtras(RedPacketDetailActivity.createBundle(packet, redPacketId)));
    }

    public void toGameRedPacketDetail(Activity activity,
                                      AdventurePacketInfoBean packet,
                                      long redPacketId) {
        // Same as the club red packet detail, but for the game packet bean and its screen.
        activity.startActivity(new Intent(activity, GameRedPacketDetailActivity.class)
                .putExtras(GameRedPacketDetailActivity.createBundle(packet, redPacketId)));
    }

    /**
     * The submissions of the club's task; the chat's server id is the club's.
     */
    public void toTaskSubmitRecord(Activity activity, ChatInfo chatInfo) {
        // Only the server id is taken from the chat, which is the club id for a ChatInfo built by
        // toClubChat.
        activity.startActivity(new Intent(activity, TaskSubmitRecordActivity.class)
                .putExtras(TaskSubmitRecordActivity.createBundle(chatInfo.getServerId())));
    }

    private static void toMissingPage(@Nullable Context context) {
        // A null context falls back to the application context, so the toast can be shown from any
        // caller.
        Toasty.normal(context != null ? context : Utils.getApp(), R.string.app_page_not_in_version).show();
    }
}
