package com.evdarex.sliao.ui.room.model;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

/**
 * One seat of the sing game as its view shows it: number, player, tag (0 forbidden, 1 empty,
 * 2 not ready, 3 ready, 4 playing, 5 out), whether it is forbidden, singing or speaking. While the
 * screen is paused (deactive) the seat shows no speaking wave.
 */
public class RoomSingSeatModel {
    private final DiffMutableLiveData<Integer> seatNo = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<TUser> user = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<Integer> tag = new DiffMutableLiveData<>(1);
    private final DiffMutableLiveData<Boolean> isForbidden = new DiffMutableLiveData<>(false);
    private final DiffMutableLiveData<Boolean> isSinging = new DiffMutableLiveData<>(false);
    private volatile boolean active = true;
    private final DiffMutableLiveData<Boolean> isSpeaking = new DiffMutableLiveData<Boolean>(false) {
        @Override
        public void postDiffValue(Boolean value) {
            super.postDiffValue(active ? value : Boolean.FALSE);
        }
    };

    public DiffMutableLiveData<Integer> getSeatNo() {
        return seatNo;
    }

    public DiffMutableLiveData<TUser> getUser() {
        return user;
    }

    public DiffMutableLiveData<Integer> getTag() {
        return tag;
    }

    public DiffMutableLiveData<Boolean> getIsForbidden() {
        return isForbidden;
    }

    public DiffMutableLiveData<Boolean> getIsSinging() {
        return isSinging;
    }

    public DiffMutableLiveData<Boolean> getIsSpeaking() {
        return isSpeaking;
    }

    public void active() {
        active = true;
    }

    public void deactive() {
        active = false;
        isSpeaking.postDiffValue(false);
    }

    /**
     * The view model is cleared: the seat shows nobody.
     */
    public void clear() {
        user.postDiffValue(null);
        isSpeaking.postDiffValue(false);
        isSinging.postDiffValue(false);
    }
}
