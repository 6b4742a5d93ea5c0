/*
 * Builds the one-line text preview for an IM message, choosing wording by chat kind, element type
 * and, for custom messages, the JSON "type" field in the payload. Group messages have a bigger set
 * of custom types than one-to-one messages. Group custom types that read as system notices return
 * at once, while other group briefs fall through to a sender-name prefix. One-to-one briefs never
 * get a prefix. Notice types that need fields are parsed a second time with Gson into their notify
 * classes, and local self info is used to replace the current user's own name with the "you"
 * string.
 */
package com.evdarex.sliao.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.ClubAdventureGameEndedNotify;
import com.evdarex.datacenter.notify.ClubAdventureGameJoinedNotify;
import com.evdarex.datacenter.notify.ClubAdventureGameTaskNotSubmitNotify;
import com.evdarex.datacenter.notify.ClubManagementManagerChangedNotify;
import com.evdarex.datacenter.notify.ClubManagementMemberJoinedNotify;
import com.evdarex.datacenter.notify.ClubRedPacketNotify;
import com.evdarex.datacenter.notify.ClubRedPacketReceivedNotify;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.PersonalSendGiftNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUtil {

    private static final String TAG = IMUtil.class.getSimpleName();

    public static String resolveMessageBrief(@NonNull V2TIMMessage message) {
        // Messages the UI kit helper flags here get the unknown brief before any element is
        // examined.
        if (TUIKitUtils.isGroupNotCareMessage(message)) {
            return Utils.getApp().getString(R.string.app_im_message_brief_unknown);
        } else {
            // Starts empty, and in a one-to-one chat a message with element type NONE is returned
            // this way.
            String elemBrief = "";
            if (!TextUtils.isEmpty(message.getGroupID())) {// 群聊消息
                switch (message.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                        elemBrief = message.getTextElem().getText();
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_image);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_audio);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_video);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                        // The payload bytes are decoded as UTF-8 and parsed with JSONObject only
                        // to read "type"; cases that need more fields parse the same string again
                        // with Gson.
                        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
                        int type;
                        try {
                            JSONObject obj = new JSONObject(data);
                            // getInt throws JSONException when "type" is missing or not numeric,
                            // so a malformed payload lands in the catch below.
                            type = obj.getInt("type");
                        } catch (JSONException e) {
                            Log.e(TAG, "解析IM扩展消息失败", e);
                            elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                            // This break leaves the element-type switch, not a type switch, so a
                            // malformed payload still reaches the sender prefix step.
                            break;
                        }
                        // 系统通知类消息直接返回，不加发送者前缀
                        switch (type) {
                            case Constants.TYPE_SHARE_VOICE_ROOM://主播房分享信息类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_voice_room);
                                break;
                            case Constants.TYPE_SHARE_USER://个人信息分享类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_user);
                                break;
                            case Constants.TYPE_SHARE_PARTY://聚会信息分享类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_party);
                                break;
                            case Constants.TYPE_CLUB_TASK_UPDATED:
                                // Returns directly, unlike the share and task-submitted cases,
                                // which break and later get the sender prefix.
                                return Utils.getApp().getString(R.string.app_im_message_brief_club_task_updated);
                            case Constants.TYPE_CLUB_TASK_SUBMITTED:
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_club_task_submitted);
                                break;
                            case Constants.TYPE_CLUB_RED_PACKET:
                                ClubRedPacketNotify clubRedPacketNotify = new Gson().fromJson(data, ClubRedPacketNotify.class);
                                // Packet type 0 selects the _normal format and 1 the _daily
                                // format, each filled with the packet's desc; any other value
                                // falls back to the unknown brief, which does get the prefix.
                                switch (clubRedPacketNotify.getData().getPacket().getType()) {
                                    case 0:
                                        return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_red_packet_normal), clubRedPacketNotify.getData().getPacket().getDesc());
                                    case 1:
                                        return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_red_packet_daily), clubRedPacketNotify.getData().getPacket().getDesc());
                                    default:
                                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                                        break;
                                }

                                // Reached only from the inner default branch, since both other
                                // branches return.
                                break;
                            case Constants.TYPE_CLUB_RED_PACKET_RECEIVED:
                                ClubRedPacketReceivedNotify clubRedPacketReceivedNotify = new Gson().fromJson(data, ClubRedPacketReceivedNotify.class);
                                // Read from local storage; its user id is compared with the opener
                                // and sender ids so the current user's own name is shown as the
                                // "you" string.
                                SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();

                                String openerName;
                                String senderName;
                                if (clubRedPacketReceivedNotify.getData().getOpener().getUserId() == info.getUserId()) {
                                    openerName = Utils.getApp().getString(R.string.app_im_message_you);
                                } else {
                                    openerName = clubRedPacketReceivedNotify.getData().getOpener().getShowName();
                                }
                                if (clubRedPacketReceivedNotify.getData().getSender().getUserId() == info.getUserId()) {
                                    senderName = Utils.getApp().getString(R.string.app_im_message_you);
                                } else {
                                    senderName = clubRedPacketReceivedNotify.getData().getSender().getShowName();
                                }
                                // The _empty format needs both conditions. Example: remain 0 with
                                // another user as sender still uses the regular received format.
                                // Both formats take the opener first, then the sender.
                                if (clubRedPacketReceivedNotify.getData().getRemain() <= 0
                                        && clubRedPacketReceivedNotify.getData().getSender().getUserId() == info.getUserId()
                                ) {
                                    return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_red_packet_received_empty), openerName, senderName);
                                } else {
                                    return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_red_packet_received), openerName, senderName);
                                }
                            case Constants.TYPE_CLUB_RED_PACKET_EXPIRED:
                                return Utils.getApp().getString(R.string.app_im_message_brief_club_red_packet_expired);
                            case Constants.TYPE_CLUB_MANAGEMENT_MANAGER_CHANGED:
                                ClubManagementManagerChangedNotify clubManagementManagerChangedNotify = new Gson().fromJson(data, ClubManagementManagerChangedNotify.class);
                                // Data type 0 uses the manager_set format; any other value uses
                                // the remove format, each with the affected user's show name.
                                if (clubManagementManagerChangedNotify.getData().getType() == 0) {
                                    return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_management_manager_set), clubManagementManagerChangedNotify.getData().getUser().getShowName());
                                } else {
                                    return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_management_manager_remove), clubManagementManagerChangedNotify.getData().getUser().getShowName());
                                }
                            case Constants.TYPE_CLUB_MANAGEMENT_MEMBER_JOINED:
                                ClubManagementMemberJoinedNotify clubManagementMemberJoinedNotify = new Gson().fromJson(data, ClubManagementMemberJoinedNotify.class);
                                return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_management_member_joined), clubManagementMemberJoinedNotify.getData().getUser().getShowName());
                            case Constants.TYPE_CLUB_MANAGEMENT_DESC_UPDATED:
                                return Utils.getApp().getString(R.string.app_im_message_brief_club_management_desc_updated);
                            case Constants.TYPE_CLUB_OWNER_RED_PACKET_UPDATED:
                                return Utils.getApp().getString(R.string.app_im_message_brief_club_owner_red_packet_updated);
                            case Constants.TYPE_CLUB_ADVENTURE_GAME://公会探险福袋
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game);
                                break;
                            case Constants.TYPE_CLUB_ADVENTURE_GAME_JOINED://公会探险福袋加入
                                // Uses the same opener/sender "you" replacement as the red packet
                                // received case.
                                ClubAdventureGameJoinedNotify clubAdventureGameJoinedNotify = new Gson().fromJson(data, ClubAdventureGameJoinedNotify.class);
                                SelfInfo.Info selfInfo = SelfRepository.getInstance().getSelfInfoFromLocal();

                                String opener;
                                String sender;
                                if (clubAdventureGameJoinedNotify.getData().getOpener().getUserId() == selfInfo.getUserId()) {
                                    opener = Utils.getApp().getString(R.string.app_im_message_you);
                                } else {
                                    opener = clubAdventureGameJoinedNotify.getData().getOpener().getShowName();
                                }
                                if (clubAdventureGameJoinedNotify.getData().getSender().getUserId() == selfInfo.getUserId()) {
                                    sender = Utils.getApp().getString(R.string.app_im_message_you);
                                } else {
                                    sender = clubAdventureGameJoinedNotify.getData().getSender().getShowName();
                                }
                                return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game_joined), opener, sender);
                            case Constants.TYPE_CLUB_ADVENTURE_GAME_TASK_SUBMITTED://公会探险任务提交
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game_task_submitted);
                                break;
                            case Constants.TYPE_CLUB_ADVENTURE_GAME_TASK_NOT_SUBMIT://公会探险任务未提交
                                ClubAdventureGameTaskNotSubmitNotify clubAdventureGameTaskNotSubmitNotify = new Gson().fromJson(data, ClubAdventureGameTaskNotSubmitNotify.class);
                                StringBuilder unsubmittedUserNamesStringBuilder = new StringBuilder();
                                // Each name is wrapped in curly quotes and separated by "、".
                                // Example: users A and B give “A”、“B”. An empty list puts an empty
                                // string into the format.
                                for (int i = 0, size = clubAdventureGameTaskNotSubmitNotify.getData().getUsers().size(); i < size; i++) {
                                    TUser user = clubAdventureGameTaskNotSubmitNotify.getData().getUsers().get(i);
                                    if (i > 0) {
                                        unsubmittedUserNamesStringBuilder.append("、");
                                    }
                                    unsubmittedUserNamesStringBuilder.append("“").append(user.getShowName()).append("”");
                                }
                                return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game_task_not_submit), unsubmittedUserNamesStringBuilder);
                            case Constants.TYPE_CLUB_ADVENTURE_GAME_ENDED://公会探险福袋结束
                                ClubAdventureGameEndedNotify clubAdventureGameEndedNotify = new Gson().fromJson(data, ClubAdventureGameEndedNotify.class);
                                // With no users, the plain ended string is used; otherwise the
                                // names are joined exactly as in the task-not-submitted case.
                                if (clubAdventureGameEndedNotify.getData().getUsers().size() == 0) {
                                    return Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game_ended);
                                } else {
                                    StringBuilder unsubmittedUserNamesStringBuilder1 = new StringBuilder();
                                    for (int i = 0, size = clubAdventureGameEndedNotify.getData().getUsers().size(); i < size; i++) {
                                        TUser user = clubAdventureGameEndedNotify.getData().getUsers().get(i);
                                        if (i > 0) {
                                            unsubmittedUserNamesStringBuilder1.append("、");
                                        }
                                        unsubmittedUserNamesStringBuilder1.append("“").append(user.getShowName()).append("”");
                                    }
                                    return String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_im_message_brief_club_adventure_game_ended_users), unsubmittedUserNamesStringBuilder1);
                                }
                            // Unrecognized custom types break rather than return, so group chats
                            // still prefix them with the sender.
                            default:
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                                break;
                        }
                        break;
                    default:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                        break;
                }
                // Only messages from others are prefixed, with the friend remark first, then the
                // group name card, then the nickname. The nickname branch is taken even if it is
                // empty. Example: no remark and name card "Captain" give "Captain：" followed by
                // the brief.
                if (!message.isSelf()) {
                    if (!TextUtils.isEmpty(message.getFriendRemark())) {
                        elemBrief = message.getFriendRemark() + "：" + elemBrief;
                    } else if (!TextUtils.isEmpty(message.getNameCard())) {
                        elemBrief = message.getNameCard() + "：" + elemBrief;
                    } else {
                        elemBrief = message.getNickName() + "：" + elemBrief;
                    }
                }
            } else if (!TextUtils.isEmpty(message.getUserID())) {// 单聊消息
                switch (message.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_NONE:
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                        elemBrief = message.getTextElem().getText();
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_image);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_audio);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_video);
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                        // Same two-step parse as in the group branch: JSONObject for "type", then
                        // Gson for the gift case.
                        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
                        int type;
                        try {
                            JSONObject obj = new JSONObject(data);
                            type = obj.getInt("type");
                        } catch (JSONException e) {
                            Log.e(TAG, "解析IM扩展消息失败", e);
                            elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                            break;
                        }
                        switch (type) {
                            case Constants.TYPE_SHARE_VOICE_ROOM://主播房分享信息类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_voice_room);
                                break;
                            case Constants.TYPE_SHARE_USER://个人信息分享类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_user);
                                break;
                            case Constants.TYPE_SHARE_PARTY://聚会信息分享类型
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_share_party);
                                break;
                            case Constants.TYPE_PERSONAL_SEND_GIFT:
                                PersonalSendGiftNotify personalSendGiftNotify = new Gson().fromJson(data, PersonalSendGiftNotify.class);
                                // The gift name comes from the locally cached config by id. An id
                                // missing from the config shows the common unknown-gift string,
                                // and the amount fills the format's second slot.
                                ConfigBean.GiftBean gift = VoiceRepository.getInstance().getConfigFromLocal().getGiftById(personalSendGiftNotify.getData().getGift().getId());
                                elemBrief = String.format(Locale.getDefault(),
                                        Utils.getApp().getString(R.string.app_im_message_brief_personal_send_gift),
                                        gift == null ? Utils.getApp().getString(R.string.app_common_gift_unknown) : gift.getName(),
                                        personalSendGiftNotify.getData().getAmount());
                                break;
                            default:
                                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                                break;
                        }
                        break;
                    default:
                        elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                        break;
                }
            } else {
                // A message with neither a group id nor a user id gets the unknown brief.
                elemBrief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
            }
            return elemBrief;
        }
    }
}
