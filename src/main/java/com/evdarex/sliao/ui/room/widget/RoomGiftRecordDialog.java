/*
 * Loads the current room's gift log from VoiceRoomRepository each time the view is created. It
 * shows the log in a bottom-anchored list, or an empty label when there are no entries. Each row
 * is bound from one log entry and falls back to placeholder images and empty names when the
 * sender, receiver or gift is missing. The request is tied to the fragment's ON_DESTROY, and
 * onStart restyles the window into a full-width bottom panel.
 */
package com.evdarex.sliao.ui.room.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomIncomeLogsBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The gifts sent in the current room, newest first, at the bottom: who gave whom which gift, how
 * many, and when.
 */
public class RoomGiftRecordDialog extends DialogFragment {
    /**
     * Shows month-day and 24-hour time, with no year or seconds. SimpleDateFormat keeps mutable
     * state, and this instance is used only from row binding on the main thread.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public RoomGiftRecordDialog() {
    }

    public static RoomGiftRecordDialog newInstance() {
        return new RoomGiftRecordDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_room_dialog_gift_record, container, false);
        // A local variable, because only the subscription callback below uses it.
        View emptyTV = view.findViewById(R.id.tv_empty);
        RecyclerView recordRV = view.findViewById(R.id.rv_record);
        recordRV.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<VoiceRoomIncomeLogsBean.LogBean, BaseViewHolder> adapter =
                new BaseQuickAdapter<VoiceRoomIncomeLogsBean.LogBean, BaseViewHolder>(R.layout.app_room_dialog_item_gift_record) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, VoiceRoomIncomeLogsBean.LogBean log) {
                        // Sender and receiver may each be null. A null one gets an empty name, and
                        // a null sender also gets the default avatar.
                        TUser sender = log.getSenderInfo();
                        TUser receiver = log.getReceiverInfo();
                        // With no sender, the URL passed is null and app_tx_moren is given as the
                        // placeholder.
                        ImageUtil.getInstance().loadImage(getContext(), sender == null ? null : sender.getPortrait(),
                                (ImageView) holder.getView(R.id.iv_avatar), R.mipmap.app_tx_moren);
                        // Both names fill the gift-record line resource in order: the sender
                        // first, then the receiver.
                        holder.setText(R.id.tv_line, getString(R.string.app_room_dialog_gift_record_line,
                                sender == null ? "" : sender.getNickName(), receiver == null ? "" : receiver.getNickName()));
                        // The log time is read as milliseconds since the epoch, which is what the
                        // Date constructor takes.
                        holder.setText(R.id.tv_time, mTimeFormat.format(new Date(log.getTime())));
                        ConfigBean.GiftBean gift = log.getGift();
                        // With no gift, the icon URL is null and app_room_gift is given as the
                        // placeholder.
                        ImageUtil.getInstance().loadImage(getContext(), gift == null ? null : gift.getIcon(),
                                (ImageView) holder.getView(R.id.iv_gift), R.mipmap.app_room_gift);
                        // The gift name and the count fill the num string. For example, a log with
                        // num 5 shows the gift's name and 5, or an empty name with 5 if the gift
                        // is missing.
                        holder.setText(R.id.tv_gift, String.format(Locale.getDefault(),
                                getString(R.string.app_room_dialog_gift_record_num), gift == null ? "" : gift.getName(), log.getNum()));
                    }
                };
        recordRV.setAdapter(adapter);

        VoiceRoomRepository.getInstance().getIncomeLogs()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // A null log list becomes an empty one, so the empty-label check treats null
                    // and empty alike.
                    adapter.setList(bean.getLogs() == null ? new ArrayList<>() : bean.getLogs());
                    emptyTV.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once the dialog's window exists. A null window keeps the default
        // look.
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Full width, content height, pinned to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
