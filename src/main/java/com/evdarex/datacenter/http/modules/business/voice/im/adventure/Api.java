/*
 * Wraps the club adventure game's requests. Each one posts to an endpoint under PATH through the
 * shared HttpClient. The calls that return data give a Single of a bean. play and taskSubmit go
 * through postOptional, so their reply holds no data. Together they cover cards, playing, packet
 * receivers and task submission.
 */
package com.evdarex.datacenter.http.modules.business.voice.im.adventure;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TaskUndoneBean;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TemplatesBean;
import com.evdarex.datacenter.repository.beans.AdventurePacketReceiveInfoBean;

import java.util.List;

import io.reactivex.Single;

/**
 * The club adventure game: cards, playing a game red packet, its receivers and the tasks it sets.
 */
public final class Api {
    private static final String PATH = "business/voice/im/adventure/";

    private Api() {
    }

    /**
     * type picks the kind of card that comes back; in TemplateBean, 1 means dare and 0 means
     * truth.
     */
    public static Single<TemplatesBean> templates(int type) {
        return HttpClient.getInstance().post(PATH + "templates", TemplatesBean.class, "type", type);
    }

    /**
     * Sends every argument as a named field. Because the result is Optional<Void>, only success or
     * failure matters to the caller.
     */
    public static Single<Optional<Void>> play(long groupId, int coin, int packetNum, int punishNum, int taskType,
                                              String gameContent, int gameType) {
        return HttpClient.getInstance().postOptional(PATH + "play", Void.class, "groupId", groupId, "coin", coin,
                "packetNum", packetNum, "punishNum", punishNum, "taskType", taskType, "gameContent", gameContent,
                "gameType", gameType);
    }

    /**
     * Returns AdventurePacketReceiveInfoBean from the repository package, which is not the
     * PacketReceiveInfoBean of the club module.
     */
    public static Single<AdventurePacketReceiveInfoBean> packetReceiveInfo(long redPacketId) {
        return HttpClient.getInstance().post(PATH + "packetReceiveInfo", AdventurePacketReceiveInfoBean.class,
                "redPacketId", redPacketId);
    }

    /**
     * Gives the user's unsubmitted tasks in groupId. Each TaskBean id is what taskSubmit takes as
     * taskId.
     */
    public static Single<TaskUndoneBean> taskUndone(long groupId) {
        return HttpClient.getInstance().post(PATH + "taskUndone", TaskUndoneBean.class, "groupId", groupId);
    }

    /**
     * Answers one task by taskId. files is a list of strings sent in the request as given.
     */
    public static Single<Optional<Object>> taskSubmit(long taskId, String content, List<String> files) {
        return HttpClient.getInstance().postOptional(PATH + "taskSubmit", Object.class, "taskId", taskId,
                "content", content, "files", files);
    }
}
