/*
 * Carries a list of MusicBean entries as its payload and hands it straight to BaseDataEvent.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.MusicListBean;

import java.util.List;

public class VoiceRoomMusicListChangedEvent extends BaseDataEvent<List<MusicListBean.MusicBean>>{
    public VoiceRoomMusicListChangedEvent(List<MusicListBean.MusicBean> data) {
        super(data);
    }

    /**
     * Only delegates to BaseDataEvent, returning whatever list the constructor received.
     */
    @Override
    public List<MusicListBean.MusicBean> getData() {
        return super.getData();
    }
}
