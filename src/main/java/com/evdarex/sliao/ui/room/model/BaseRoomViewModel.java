package com.evdarex.sliao.ui.room.model;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.uikit.activity.LifecycleToastViewModel;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * What every room screen shows: the current room's name, id and password flag, and the text and
 * emotion switches. Subclasses add their own values in {@link #initProperties()}, which runs
 * before their constructor body, and tear down in {@link #clearInternal()}.
 */
public abstract class BaseRoomViewModel extends LifecycleToastViewModel {
    @Nullable
    protected VoiceRoomDetailBean mRoomDetail;
    private DiffMutableLiveData<String> roomName;
    private DiffMutableLiveData<String> roomId;
    private DiffMutableLiveData<Boolean> isShowPassword;
    private DiffMutableLiveData<Boolean> isShowMessages;
    private DiffMutableLiveData<Boolean> isSendTextOpen;
    private DiffMutableLiveData<Boolean> isSendExpressOpen;

    public BaseRoomViewModel() {
        initProperties();
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
        VoiceRoomRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Creates the LiveData fields; subclasses call super first.
     */
    protected void initProperties() {
        roomName = new DiffMutableLiveData<>();
        roomId = new DiffMutableLiveData<>();
        isShowPassword = new DiffMutableLiveData<>(false);
        isShowMessages = new DiffMutableLiveData<>(true);
        isSendTextOpen = new DiffMutableLiveData<>(true);
        isSendExpressOpen = new DiffMutableLiveData<>(true);
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        clearInternal();
    }

    /**
     * Teardown when the view model is cleared; subclasses call super.
     */
    protected void clearInternal() {
        VoiceRoomRepository.getInstance().getEventBus().unregister(this);
    }

    @Nullable
    public VoiceRoomDetailBean getRoomDetail() {
        return mRoomDetail;
    }

    public DiffMutableLiveData<String> getRoomName() {
        return roomName;
    }

    public DiffMutableLiveData<String> getRoomId() {
        return roomId;
    }

    public DiffMutableLiveData<Boolean> getIsShowPassword() {
        return isShowPassword;
    }

    public DiffMutableLiveData<Boolean> getIsShowMessages() {
        return isShowMessages;
    }

    public DiffMutableLiveData<Boolean> getIsSendTextOpen() {
        return isSendTextOpen;
    }

    public DiffMutableLiveData<Boolean> getIsSendExpressOpen() {
        return isSendExpressOpen;
    }

    /**
     * Takes the room now current (null once left) and refreshes the room values from it.
     */
    protected void updateRoomDetail(@Nullable VoiceRoomDetailBean detail) {
        mRoomDetail = detail;
        final DetailBean.RoomBean room = detail == null ? null : detail.getRoom();
        roomName.postDiffValue(room == null ? null : room.getName());
        roomId.postDiffValue(room == null ? null : String.valueOf(room.getId()));
        isShowPassword.postDiffValue(room != null && room.getHasPassword());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomJoined(VoiceRoomJoinedEvent event) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomLeaved(VoiceRoomLeavedEvent event) {
        updateRoomDetail(null);
    }
}
