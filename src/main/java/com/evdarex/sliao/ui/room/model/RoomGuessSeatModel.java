package com.evdarex.sliao.ui.room.model;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

/**
 * One seat of the guess game as its view shows it: number, player, whether it is empty or
 * forbidden, tag (0 none, 1 forbidden, 2 not ready, 3 ready, 4 score), score, status text ("out",
 * "playing") and whether its player is speaking. While the screen is paused (deactive) the seat
 * shows no speaking ripple.
 */
public class RoomGuessSeatModel {
    private volatile boolean mIsActive = true;
    private final DiffMutableLiveData<Integer> seatNo = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<TUser> user = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<Boolean> isShowEmpty = new DiffMutableLiveData<>(true);
    private final DiffMutableLiveData<Boolean> isShowForbidden = new DiffMutableLiveData<>(false);
    private final DiffMutableLiveData<Integer> tag = new DiffMutableLiveData<>(0);
    private final DiffMutableLiveData<Integer> score = new DiffMutableLiveData<>(0);
    private final DiffMutableLiveData<String> status = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<Boolean> isSpeaking = new DiffMutableLiveData<Boolean>(false) {
        @Override
        public void postDiffValue(Boolean value) {
            // a paused screen shows no ripple
            super.postDiffValue(mIsActive && Boolean.TRUE.equals(value));
        }
    };

    public DiffMutableLiveData<Integer> getSeatNo() {
        return seatNo;
    }

    public DiffMutableLiveData<TUser> getUser() {
        return user;
    }

    public DiffMutableLiveData<Boolean> getIsShowEmpty() {
        return isShowEmpty;
    }

    public DiffMutableLiveData<Boolean> getIsShowForbidden() {
        return isShowForbidden;
    }

    public DiffMutableLiveData<Integer> getTag() {
        return tag;
    }

    public DiffMutableLiveData<Integer> getScore() {
        return score;
    }

    public DiffMutableLiveData<String> getStatus() {
        return status;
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
