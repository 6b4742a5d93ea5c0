package com.tencent.qcloud.tim.uikit.utils;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Message helpers.
 */
public class TUIKitUtils {

    private TUIKitUtils() {
    }

    /**
     * Whether the message is a group system tip (a member joined, the group info changed and the
     * like) rather than something a member said: such tips are not shown as a message.
     */
    public static boolean isGroupNotCareMessage(V2TIMMessage msg) {
        return msg.getGroupID() != null && !msg.getGroupID().isEmpty()
                && msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
    }
    /**
     * Sends the voice room to each user (by server id) as a 3010 message; emits the user ids, or
     * the first failure.
     */
    public static Single<List<Long>> shareVoiceRoom2Users(List<Long> userIds, long roomId, String roomName,
                                                          String roomCover) {
        Type3010.DataBean.RoomBean room = new Type3010.DataBean.RoomBean();
        room.setId(roomId);
        room.setName(roomName);
        room.setCover(roomCover);
        Type3010.DataBean data = new Type3010.DataBean();
        data.setRoom(room);
        Type3010 message = new Type3010();
        message.setType(Type3010.TYPE);
        message.setData(data);
        return sendToUsers(userIds, new Gson().toJson(message));
    }

    /**
     * Sends the party, with its initiator (may be null), to each user (by server id) as a 3012
     * message; emits the user ids, or the first failure.
     */
    public static Single<List<Long>> shareParty2Users(List<Long> userIds, TUser initiator, long partyId,
                                                      String partyName, String partyCover) {
        Type3012.DataBean.PartyBean party = new Type3012.DataBean.PartyBean();
        party.setId(partyId);
        party.setName(partyName);
        party.setCover(partyCover);
        Type3012.DataBean data = new Type3012.DataBean();
        data.setParty(party);
        data.setUser(initiator);
        Type3012 message = new Type3012();
        message.setType(Type3012.TYPE);
        message.setData(data);
        return sendToUsers(userIds, new Gson().toJson(message));
    }

    private static Single<List<Long>> sendToUsers(List<Long> userIds, String json) {
        return Single.create(emitter -> {
            List<Long> sent = new ArrayList<>();
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            // The SDK may answer a send later, so the ids go out when the last send has succeeded,
            // and the first failure goes out when it is heard.
            for (Long userId : userIds) {
                V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data);
                V2TIMManager.getMessageManager().sendMessage(message, IDConverterUtil.getIMIdByServerId(userId), null,
                        V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(V2TIMMessage v2TIMMessage) {
                                synchronized (sent) {
                                    sent.add(userId);
                                    if (sent.size() == userIds.size()) {
                                        emitter.onSuccess(sent);
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String desc) {
                                emitter.tryOnError(new IllegalStateException(code + " " + desc));
                            }
                        });
                if (emitter.isDisposed()) {
                    return;
                }
            }
        });
    }
}
