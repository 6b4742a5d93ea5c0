package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.im.group.Api;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Clubs as IM groups: their detail, members and managers come from the server; their messages go
 * through the IM SDK.
 */
public class IMRepository extends BaseRepository {
    private static volatile IMRepository sInstance;

    private IMRepository() {
    }

    public static IMRepository getInstance() {
        if (sInstance == null) {
            synchronized (IMRepository.class) {
                if (sInstance == null) {
                    sInstance = new IMRepository();
                }
            }
        }
        return sInstance;
    }

    public Single<GroupDetailBean> getGroupDetail(long clubId) {
        return Api.detail(clubId);
    }

    /**
     * Whether the logged-in user is a member of the club.
     */
    public Single<Boolean> isInGroup(long clubId) {
        long selfId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
        return getGroupDetail(clubId).map(detail -> {
            for (TUser user : detail.getMembers()) {
                if (user != null && user.getUserId() == selfId) {
                    return true;
                }
            }
            return false;
        });
    }

    public Single<List<TUser>> getGroupMembers(long clubId) {
        return getGroupDetail(clubId).map(detail -> new ArrayList<>(detail.getMembers()));
    }

    /**
     * The club's secretaries, in the order of its manager ids.
     */
    public Single<List<TUser>> getGroupManagers(long clubId) {
        return getGroupDetail(clubId).map(detail -> {
            List<TUser> managers = new ArrayList<>();
            for (long id : detail.getManagerIds()) {
                for (TUser user : detail.getMembers()) {
                    if (user != null && user.getUserId() == id) {
                        managers.add(user);
                    }
                }
            }
            return managers;
        });
    }

    /**
     * Adds (operate 0) or removes (1) secretaries.
     */
    public Single<Optional<Object>> setGroupManagers(long clubId, int operate, List<Long> userIds) {
        return Api.setManagers(clubId, operate, userIds);
    }

    public Single<Optional<Object>> deleteGroupMembers(long clubId, List<Long> userIds) {
        return Api.deleteMembers(clubId, userIds);
    }

    public Single<Optional<Object>> dismissGroup(long clubId) {
        return Api.dismiss(clubId);
    }

    public Single<Optional<Object>> exitGroup(long clubId) {
        return Api.exit(clubId);
    }

    /**
     * Changes the club's name, avatar (uploaded first), privacy or description; a null is left as
     * it is. The fourth and fifth values (unused by this version) are ignored.
     */
    public Single<Optional<Object>> modifyGroupInfo(long clubId, String name, UploadFileInfoBean portrait,
                                                    Object unused4, Object unused5, Boolean privateMode,
                                                    String desc) {
        if (portrait == null) {
            return Api.modify(clubId, name, null, privateMode, desc);
        }
        return VoiceRepository.getInstance().uploadFile(portrait)
                .flatMap(file -> Api.modify(clubId, name, file.getPath(), privateMode, desc));
    }
}
