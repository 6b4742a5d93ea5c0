/*
 * Shows a bottom-anchored list of recommended rooms, requested from VoiceRoomGameSingRepository
 * each time the view is created. An empty-state label appears when the result holds no rooms or a
 * null list. A row tap and a tap on the row's enter button both go through enter, which dismisses
 * the dialog and hands the room id to EnterRoomHelper. The subscription is tied to the fragment's
 * ON_DESTROY, and onStart reshapes the window into a full-width bottom panel.
 */
package com.evdarex.sliao.ui.room.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.uikit.util.CommonUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Other game rooms to go to, from the server's recommendation, at the bottom. Tapping a room
 * closes the list and enters it the way other room lists do (EnterRoomHelper, which first asks
 * whether to leave the current room).
 */
public class RoomGameRoomRecommendDialog extends DialogFragment {
    /**
     * A field so that the click listeners and the subscription callback all work on the one
     * adapter built in onCreateView.
     */
    private BaseQuickAdapter<VoiceRoomBaseInfo, BaseViewHolder> mAdapter;
    /**
     * Its visibility is set only after a successful load. Until then the layout decides it.
     */
    private View emptyTV;

    public RoomGameRoomRecommendDialog() {
    }

    public static RoomGameRoomRecommendDialog newInstance() {
        return new RoomGameRoomRecommendDialog();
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
        View view = inflater.inflate(R.layout.app_room_dialog_recommend, container, false);
        emptyTV = view.findViewById(R.id.tv_empty);
        RecyclerView roomRV = view.findViewById(R.id.rv_room);
        roomRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseQuickAdapter<VoiceRoomBaseInfo, BaseViewHolder>(R.layout.app_room_dialog_item_recommend) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, VoiceRoomBaseInfo room) {
                holder.setText(R.id.tv_room_name, room.getName());
                // The room id fills the placeholder of the localized recommend-id string resource.
                holder.setText(R.id.tv_room_id, String.format(Locale.getDefault(),
                        getString(R.string.app_room_dialog_recommend_id), room.getId()));
            }
        };
        // Row clicks and enter-button clicks share one path, so both enter the room the same way.
        mAdapter.setOnItemClickListener((a, v, position) -> enter(mAdapter.getItem(position)));
        // Child clicks fire only for views registered here, so tv_enter must be added for the
        // child listener to receive taps.
        mAdapter.addChildClickViewIds(R.id.tv_enter);
        mAdapter.setOnItemChildClickListener((a, v, position) -> enter(mAdapter.getItem(position)));
        roomRV.setAdapter(mAdapter);

        VoiceRoomGameSingRepository.getInstance().getRecommendRooms()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // A null room list becomes an empty one, so the empty-label check below treats
                    // null and empty alike.
                    mAdapter.setList(bean.getRooms() == null ? new ArrayList<>() : bean.getRooms());
                    // The label shows for zero rooms and hides for one or more.
                    emptyTV.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
        return view;
    }

    private void enter(VoiceRoomBaseInfo room) {
        // The activity is captured before dismiss, so the helper still gets it while the fragment
        // is being removed.
        FragmentActivity activity = requireActivity();
        dismiss();
        EnterRoomHelper.getInstance().enterRoom(room.getId(), null, activity);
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
