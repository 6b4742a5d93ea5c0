/*
 * Wraps the club requests. Every method posts to an endpoint under PATH through the shared
 * HttpClient instance and returns a Single. Calls that read data map the reply to a bean, a typed
 * list or an Integer. Calls that only change state go through postOptional and give an Optional
 * with no data the caller needs. The ids tie the calls together: a club's groupId comes from mine
 * or search, a red packet's id feeds packetReceiveInfo, and a notice's id feeds operateNotice.
 */
package com.evdarex.datacenter.http.modules.business.voice.im.club;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.ClubListBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.CreateCountBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.NoticesBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.PacketReceiveInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskInfoBean;
import com.evdarex.datacenter.repository.beans.SearchClubItemBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Single;

/**
 * Clubs: the user's list, search, create, join requests, daily red packet, tasks and red packets.
 */
public final class Api {
    private static final String PATH = "business/voice/im/club/";
    /**
     * A Gson TypeToken that captures List<SearchClubItemBean>. A plain Class cannot carry the
     * generic element type, so latest, richest and search pass this Type to post to get a typed
     * list back.
     */
    private static final Type CLUB_LIST = new TypeToken<List<SearchClubItemBean>>() { }.getType();

    private Api() {
    }

    public static Single<ClubListBean> mine() {
        return HttpClient.getInstance().post(PATH + "mine", ClubListBean.class);
    }

    public static Single<CreateCountBean> createCount() {
        return HttpClient.getInstance().post(PATH + "createCount", CreateCountBean.class);
    }

    /**
     * Replies with the same list shape as search, but takes no paging arguments.
     */
    public static Single<List<SearchClubItemBean>> latest() {
        return HttpClient.getInstance().post(PATH + "latest", CLUB_LIST);
    }

    public static Single<List<SearchClubItemBean>> richest() {
        return HttpClient.getInstance().post(PATH + "richest", CLUB_LIST);
    }

    /**
     * Pages by pageNo and pageSize, unlike notices, which pages by lastId.
     */
    public static Single<List<SearchClubItemBean>> search(String keywords, int pageNo, int pageSize) {
        return HttpClient.getInstance().post(PATH + "search", CLUB_LIST,
                "keywords", keywords, "pageNo", pageNo, "pageSize", pageSize);
    }

    /**
     * Asks to join the club groupId. The reply carries no data.
     */
    public static Single<Optional<Object>> apply(long groupId, String reason) {
        return HttpClient.getInstance().postOptional(PATH + "apply", Object.class, "groupId", groupId, "reason", reason);
    }

    /**
     * Creates a club together with its daily red packet in one call. giftNum and packetNum size
     * the packet, hour and minute give its time, and packetDesc gives its text. The CreateBean
     * reply holds the new server id and IM group id.
     */
    public static Single<CreateBean> create(String name, String portrait, String desc, int giftNum, int packetNum,
                                            int hour, int minute, String packetDesc) {
        return HttpClient.getInstance().post(PATH + "create", CreateBean.class, "name", name, "portrait", portrait,
                "desc", desc, "giftNum", giftNum, "packetNum", packetNum, "hour", hour, "minute", minute,
                "packetDesc", packetDesc);
    }

    /**
     * Takes boxed Integers, so any of these fields may be passed as null, whereas the int fields
     * of create always carry a value.
     */
    public static Single<Optional<Object>> modifyRedPacket(long groupId, Integer giftNum, Integer packetNum,
                                                           Integer hour, Integer minute, String desc) {
        return HttpClient.getInstance().postOptional(PATH + "modifyRedPacket", Object.class, "groupId", groupId,
                "giftNum", giftNum, "packetNum", packetNum, "hour", hour, "minute", minute, "desc", desc);
    }

    /**
     * type is boxed, so it may be null, while groupId is always sent.
     */
    public static Single<Optional<Object>> modifyTask(long groupId, Integer type, String content) {
        return HttpClient.getInstance().postOptional(PATH + "modifyTask", Object.class, "groupId", groupId,
                "type", type, "content", content);
    }

    public static Single<TaskInfoBean> taskInfo(long groupId) {
        return HttpClient.getInstance().post(PATH + "taskInfo", TaskInfoBean.class, "groupId", groupId);
    }

    /**
     * Submits a club task by groupId and type. The adventure module's taskSubmit, by contrast,
     * answers one task by taskId.
     */
    public static Single<Optional<Object>> submitTask(long groupId, int type, String content, List<String> files) {
        return HttpClient.getInstance().postOptional(PATH + "submitTask", Object.class, "groupId", groupId,
                "type", type, "content", content, "files", files);
    }

    public static Single<com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskRecordsBean> taskRecords(
            long groupId) {
        return HttpClient.getInstance().post(PATH + "taskRecords",
                com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskRecordsBean.class, "groupId", groupId);
    }

    /**
     * Takes plain ints, unlike modifyRedPacket, so every field is always sent.
     */
    public static Single<Optional<Object>> sendRedPacket(long groupId, int giftNum, int packetNum, String desc) {
        return HttpClient.getInstance().postOptional(PATH + "sendRedPacket", Object.class, "groupId", groupId,
                "giftNum", giftNum, "packetNum", packetNum, "desc", desc);
    }

    /**
     * Returns this module's PacketReceiveInfoBean. The adventure call of the same name returns a
     * different bean.
     */
    public static Single<PacketReceiveInfoBean> packetReceiveInfo(long redPacketId) {
        return HttpClient.getInstance().post(PATH + "packetReceiveInfo", PacketReceiveInfoBean.class,
                "redPacketId", redPacketId);
    }

    /**
     * lastId is boxed so that the first page can pass null. size limits how many notices come
     * back.
     */
    public static Single<NoticesBean> notices(Long lastId, int size) {
        return HttpClient.getInstance().post(PATH + "notices", NoticesBean.class, "lastId", lastId, "size", size);
    }

    /**
     * The reply maps to a bare Integer rather than a bean.
     */
    public static Single<Integer> unreadNum() {
        return HttpClient.getInstance().post(PATH + "unreadNum", Integer.class);
    }

    /**
     * noticeId is a NoticeBean id. NoticeBean.setState lets the shown list change locally after
     * this succeeds.
     */
    public static Single<Optional<Object>> operateNotice(long noticeId, int operate) {
        return HttpClient.getInstance().postOptional(PATH + "operateNotice", Object.class, "noticeId", noticeId,
                "operate", operate);
    }

    public static Single<Optional<Object>> clearNotices() {
        return HttpClient.getInstance().postOptional(PATH + "clearNotices", Object.class);
    }
}
