/*
 * Observes a LiveData of gift notifications. For each non-null value it builds the text from the
 * sender, the receiver, the gift's name from the local config and the amount, then shows the view
 * and schedules it to hide. Each new gift cancels the pending hide, so the banner stays up until
 * SHOW_MILLIS after the latest gift.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;

/**
 * The banner of the last gift sent in a room ("A 送给 B 礼物 x N"), shown for a few seconds.
 */
public class RoomGiftShow extends AppCompatTextView {
    /**
     * 3000 ms. For example, a gift arriving 2 s after the previous one keeps the banner up until 5
     * s after the first.
     */
    static final long SHOW_MILLIS = 3000;

    /**
     * A single Runnable instance, so that removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable mHide = () -> setVisibility(View.GONE);

    public RoomGiftShow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Hidden until the first gift arrives.
        setVisibility(View.GONE);
    }

    public void setGiftModel(LifecycleOwner owner, LiveData<RoomSendGiftNotify.RoomSendGiftData> model) {
        // Delivery follows the owner's lifecycle. A newly active observer also receives the
        // LiveData's latest value, so an earlier gift can show again.
        model.observe(owner, this::show);
    }

    private void show(@Nullable RoomSendGiftNotify.RoomSendGiftData data) {
        if (data == null) {
            return;
        }
        // The name comes from the locally cached config by gift id. An id missing from it leaves
        // the name empty.
        ConfigBean.GiftBean gift = VoiceRepository.getInstance().getConfigFromLocal().getGiftById(data.getGift().getId());
        setText(getContext().getString(R.string.app_room_gift_show,
                data.getSender() == null ? "" : data.getSender().getShowName(),
                data.getReceiver() == null ? "" : data.getReceiver().getShowName(),
                gift == null ? "" : gift.getName(), data.getAmount()));
        setVisibility(View.VISIBLE);
        // Cancels the earlier timer before posting a new one, so an old timer cannot hide a fresh
        // banner early.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_MILLIS);
    }
}
