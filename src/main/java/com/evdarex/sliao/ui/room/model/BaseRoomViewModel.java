/*
 * Keeps the values a room screen binds to in step with the voice room that VoiceRoomRepository
 * reports as current. The constructor creates the LiveData through initProperties, seeds the room
 * values from the current room, then registers with the repository's event bus. Join, leave,
 * refresh, mode, name and password events all go through updateRoomDetail. Online-count, message
 * and gift events set their own values directly. The chat list is replaced by a copy on each add,
 * and it is trimmed to MAX_MESSAGES only when checkMessageLength is called. onCleared is final and
 * hands teardown to clearInternal, which unregisters from the bus.
 */
package com.evdarex.sliao.ui.room.model;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageAddedEvent;
import com.evdarex.datacenter.event.VoiceRoomRefreshedEvent;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.MessageExpressNotify;
import com.evdarex.datacenter.notify.MessageTextNotify;
import com.evdarex.datacenter.notify.RoomModeChangedNotify;
import com.evdarex.datacenter.notify.RoomNameChangedNotify;
import com.evdarex.datacenter.notify.RoomOnlineNumChangedNotify;
import com.evdarex.datacenter.notify.RoomPasswordOperatedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomLuckyGiftLotteryEffect;

import java.util.ArrayList;
import java.util.List;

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
 * What every room screen shows: the current room's name, id, online count and password flag,
 * its chat, the gifts sent in it, and the text and emotion switches. Subclasses add their own values in {@link #initProperties()}, which runs
 * before their constructor body, and tear down in {@link #clearInternal()}.
 */
public abstract class BaseRoomViewModel extends LifecycleToastViewModel {
    /**
     * The chat keeps this many lines; older ones go when the list is checked.
     */
    static final int MAX_MESSAGES = 100;

    /**
     * Null before any room is current and after leaving. Only updateRoomDetail assigns it;
     * subclasses read it directly.
     */
    @Nullable
    protected VoiceRoomDetailBean mRoomDetail;
    /**
     * These are not set where they are declared. initProperties assigns them before the
     * constructor's updateRoomDetail posts to them, so they are non-null from then on.
     */
    private DiffMutableLiveData<String> roomName;
    private DiffMutableLiveData<String> roomId;
    private DiffMutableLiveData<Boolean> isShowPassword;
    private DiffMutableLiveData<Boolean> isShowMessages;
    private DiffMutableLiveData<Boolean> isSendTextOpen;
    private DiffMutableLiveData<Boolean> isSendExpressOpen;
    private DiffMutableLiveData<Integer> onlineNum;
    /**
     * Always holds a non-null list that starts with the welcome tip. addMessage and
     * checkMessageLength replace the list, while onGIFEmotionCompleted changes items inside the
     * current one.
     */
    private MutableLiveData<List<RoomMessageViewModel>> messages;
    private MutableLiveData<RoomSendGiftNotify.RoomSendGiftData> giftModel;
    private MutableLiveData<RoomLuckyGiftLotteryEffect> luckyGiftLotteryEffect;

    public BaseRoomViewModel() {
        // Must come first: updateRoomDetail on the next line posts to these fields and would throw
        // on a null one.
        initProperties();
        // The current room may be null here, which leaves the empty defaults (null name and id, no
        // password, 0 online).
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
        // Registered last so that no event reaches a subscriber before the fields exist;
        // clearInternal undoes this.
        VoiceRoomRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Creates the LiveData fields; subclasses call super first.
     */
    protected void initProperties() {
        roomName = new DiffMutableLiveData<>();
        roomId = new DiffMutableLiveData<>();
        // Defaults before any room is known: no password, chat shown, text and emotion sending
        // open, nobody online.
        isShowPassword = new DiffMutableLiveData<>(false);
        isShowMessages = new DiffMutableLiveData<>(true);
        isSendTextOpen = new DiffMutableLiveData<>(true);
        isSendExpressOpen = new DiffMutableLiveData<>(true);
        onlineNum = new DiffMutableLiveData<>(0);
        List<RoomMessageViewModel> list = new ArrayList<>();
        // The one starting line is a tip with no sender and emotion id 0, so the chat is never
        // empty.
        list.add(new RoomMessageViewModel(RoomMessageViewModel.TYPE_TIP, null,
                Utils.getApp().getString(R.string.app_room_message_welcome), 0));
        messages = new MutableLiveData<>(list);
        giftModel = new MutableLiveData<>();
        luckyGiftLotteryEffect = new MutableLiveData<>();
    }

    /**
     * Final so a subclass cannot skip super.onCleared; subclasses override clearInternal instead.
     */
    @Override
    protected final void onCleared() {
        super.onCleared();
        clearInternal();
    }

    /**
     * Teardown when the view model is cleared; subclasses call super.
     */
    protected void clearInternal() {
        // Without this the bus would keep a reference to the cleared view model and go on
        // delivering events to it.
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

    public DiffMutableLiveData<Integer> getOnlineNum() {
        return onlineNum;
    }

    /**
     * The chat, oldest first; a new list on every change.
     */
    public MutableLiveData<List<RoomMessageViewModel>> getMessages() {
        return messages;
    }

    /**
     * The last gift sent in the room, for the gift banner.
     */
    public MutableLiveData<RoomSendGiftNotify.RoomSendGiftData> getGiftModel() {
        return giftModel;
    }

    /**
     * The user's own lucky gift that won, while its effect shows; null otherwise.
     */
    public MutableLiveData<RoomLuckyGiftLotteryEffect> getLuckyGiftLotteryEffect() {
        return luckyGiftLotteryEffect;
    }

    public void onLuckyGiftLotteryEffectCompleted() {
        // Null hides the effect until the next winning gift from the user.
        luckyGiftLotteryEffect.setValue(null);
    }

    /**
     * The emotion message has played once.
     *
     * @param emotionId the message's id
     */
    public void onGIFEmotionCompleted(long emotionId) {
        // Compares each line's getId, which comes from a counter when the line is built. The flag
        // changes on the object in the current list and messages is not set again, so no observer
        // is notified.
        for (RoomMessageViewModel message : messages.getValue()) {
            if (message.getId() == emotionId) {
                message.setIsEmotionPlayed(true);
            }
        }
    }

    /**
     * Drops the oldest lines beyond {@link #MAX_MESSAGES}.
     */
    public void checkMessageLength() {
        List<RoomMessageViewModel> list = messages.getValue();
        // Example: with 103 lines, subList(3, 103) keeps the newest 100 and drops the welcome tip
        // and the next two lines. The copy is needed because subList is only a view of the old
        // list.
        if (list.size() > MAX_MESSAGES) {
            messages.setValue(new ArrayList<>(list.subList(list.size() - MAX_MESSAGES, list.size())));
        }
    }

    private void addMessage(RoomMessageViewModel message) {
        // Copies rather than appending in place, so observers get a new list instance. setValue
        // ties this to the main thread, where the bus subscribers below run.
        List<RoomMessageViewModel> list = new ArrayList<>(messages.getValue());
        list.add(message);
        messages.setValue(list);
    }

    /**
     * Takes the room now current (null once left) and refreshes the room values from it.
     */
    protected void updateRoomDetail(@Nullable VoiceRoomDetailBean detail) {
        mRoomDetail = detail;
        // A null detail and a detail without a room are handled alike. Name and id become null,
        // the password flag false and the count 0; a room id 42 shows as "42".
        final DetailBean.RoomBean room = detail == null ? null : detail.getRoom();
        roomName.postDiffValue(room == null ? null : room.getName());
        roomId.postDiffValue(room == null ? null : String.valueOf(room.getId()));
        isShowPassword.postDiffValue(room != null && room.getHasPassword());
        onlineNum.postDiffValue(room == null ? 0 : room.getOnlineNum());
    }

    /**
     * Join, refresh and the three notifies below re-read the repository's current room instead of
     * reading the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomJoined(VoiceRoomJoinedEvent event) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomLeaved(VoiceRoomLeavedEvent event) {
        // Leaving resets the room values only; the chat lines and the gift values stay as they
        // were.
        updateRoomDetail(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomRefreshed(VoiceRoomRefreshedEvent event) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomModeChanged(RoomModeChangedNotify notify) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomNameChanged(RoomNameChangedNotify notify) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPasswordOperated(RoomPasswordOperatedNotify notify) {
        updateRoomDetail(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomOnlineNumChanged(RoomOnlineNumChangedNotify notify) {
        // Sets only onlineNum, from the notify's number; mRoomDetail is not re-read here.
        onlineNum.setDiffValue(notify.getData().getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomMessageAdded(VoiceRoomMessageAddedEvent event) {
        // Only text and express notifies become chat lines; any other message type is ignored.
        // Text lines carry the content and emotion id 0, and express lines carry the emotion id
        // and no content.
        if (event.getMessage() instanceof MessageTextNotify) {
            MessageTextNotify.Data data = ((MessageTextNotify) event.getMessage()).getData();
            addMessage(new RoomMessageViewModel(RoomMessageViewModel.TYPE_TEXT, data.getSender(), data.getContent(), 0));
        } else if (event.getMessage() instanceof MessageExpressNotify) {
            MessageExpressNotify.Data data = ((MessageExpressNotify) event.getMessage()).getData();
            addMessage(new RoomMessageViewModel(RoomMessageViewModel.TYPE_EMOTION, data.getSender(), null, data.getEmotionId()));
        }
    }

    /**
     * A gift shows in the banner and the chat; the user's own lucky gift that won shows its
     * effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGiftSent(VoiceRoomGiftSentEvent event) {
        RoomSendGiftNotify.RoomSendGiftData data = event.getNotify().getData();
        // The gift name comes from the locally cached config. An id not found there gives an empty
        // name, and a null receiver likewise gives an empty name, so the line still formats.
        ConfigBean.GiftBean gift = VoiceRepository.getInstance().getConfigFromLocal().getGiftById(data.getGift().getId());
        String line = Utils.getApp().getString(R.string.app_room_message_gift,
                data.getReceiver() == null ? "" : data.getReceiver().getShowName(),
                gift == null ? "" : gift.getName(), data.getAmount());
        addMessage(new RoomMessageViewModel(RoomMessageViewModel.TYPE_GIFT, data.getSender(), line, 0));
        // The banner gets every gift, whoever sent it.
        giftModel.setValue(data);
        // Example: the user's own gift with lottery 5 posts an effect with that gift id and 5. The
        // same gift from another user, or a lottery of 0, shows only the banner and the chat line.
        if (data.getLottery() > 0 && data.getSender() != null
                && data.getSender().getUserId() == SelfRepository.getInstance().getSelfInfoFromLocal().getUserId()) {
            luckyGiftLotteryEffect.setValue(new RoomLuckyGiftLotteryEffect(data.getGift().getId(), data.getLottery()));
        }
    }
}
