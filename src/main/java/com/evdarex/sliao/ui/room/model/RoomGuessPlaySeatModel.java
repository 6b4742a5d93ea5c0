package com.evdarex.sliao.ui.room.model;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

/**
 * The performer's seat of the guess game: who performs (null for nobody) and whether they are
 * speaking. While the screen is paused (deactive) the seat shows no speaking ripple.
 */
public class RoomGuessPlaySeatModel {
    private volatile boolean mIsActive = true;
    private final DiffMutableLiveData<TUser> user = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<Boolean> isSpeaking = new DiffMutableLiveData<Boolean>(false) {
        @Override
        public void postDiffValue(Boolean value) {
            // a paused screen shows no ripple
            super.postDiffValue(mIsActive && Boolean.TRUE.equals(value));
        }
    };

    public DiffMutableLiveData<TUser> getUser() {
        return user;
    }

    public DiffMutableLiveData<Boolean> getIsSpeaking() {
        return isSpeaking;
    }

    public void active() {
        mIsActive = true;
    }

    public void deactive() {
        mIsActive = false;
        isSpeaking.postDiffValue(false);
    }

    /**
     * The view model is cleared: the seat shows nobody.
     */
    public void clear() {
        mIsActive = false;
        user.postDiffValue(null);
        isSpeaking.postDiffValue(false);
    }
}
