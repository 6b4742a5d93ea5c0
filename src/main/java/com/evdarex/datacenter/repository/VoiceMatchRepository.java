package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.http.modules.business.voice.room.match.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;

import io.reactivex.Single;

/**
 * Voice matching: the chats the user was matched into.
 */
public class VoiceMatchRepository extends BaseRepository {
    private static volatile VoiceMatchRepository sInstance;

    private VoiceMatchRepository() {
    }

    public static VoiceMatchRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceMatchRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceMatchRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * A page of the user's match chats, newest first.
     *
     * @param lastId the last log of the previous page, null for the first page
     */
    public Single<LogsBean> getChatLogs(Long lastId, int size) {
        return Api.chatLogs(lastId, size);
    }
}
