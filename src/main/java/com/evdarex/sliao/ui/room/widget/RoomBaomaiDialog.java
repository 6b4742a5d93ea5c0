/*
 * Shows a full-width dialog at the bottom of the screen listing the room's audience members,
 * loaded from VoiceRoomRepository.getMemberAudience into a BaseQuickAdapter. Tapping a member's
 * hold-mic button hands that user, the seat number from the arguments and the dialog itself to the
 * host activity through RoomBaomaiDialogListener. The host then calls refreshData to drop the user
 * from the list. Tapping an avatar opens that user's home page. onAttach requires the host to
 * implement the listener, which the click handler relies on.
 */
package com.evdarex.sliao.ui.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class RoomBaomaiDialog extends DialogFragment {
    private static final String SEAT_NO = "seat_no";
    private RoomBaomaiDialogListener mListener;
    private RecyclerView baomaiRV;
    private BaseQuickAdapter<TUser, BaseViewHolder> mAdapter;

    /**
     * The seat number is kept in the fragment arguments, so it is still there when the fragment is
     * recreated.
     */
    public static RoomBaomaiDialog newInstance(int seatNo) {
        RoomBaomaiDialog fragment = new RoomBaomaiDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SEAT_NO, seatNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The view is built here and wrapped in an AlertDialog, so no onCreateView is used.
        View view = View.inflate(getContext(), R.layout.app_dialog_room_baomai, null);
        baomaiRV = view.findViewById(R.id.rv_bao_mai);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        baomaiRV.setLayoutManager(layoutManager);
        mAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_room_baomai) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, TUser item) {
                // Each row shows a 52dp avatar with a default image, the display name, and charm
                // and wealth level icons looked up from the user's levels.
                ImageUtil.getInstance().loadImage(getContext(), item.getPortrait(), helper.getView(R.id.iv_user_header), R.mipmap.app_tx_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                helper.setText(R.id.tv_user_name, item.getShowName());
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getCharmLvl()), helper.getView(R.id.iv_charmc_level));
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getLevel()), helper.getView(R.id.iv_wealth_level));
            }
        };
        // Only these two child views report clicks to the listener below.
        mAdapter.addChildClickViewIds(R.id.btn_shang_mai, R.id.iv_user_header);
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()) {
                case R.id.btn_shang_mai:
                    // The dialog passes itself so that the host can call refreshData once the user
                    // has taken the seat.
                    mListener.roomBaomaiDialogMicHold((TUser) adapter.getItem(position), getArguments().getInt(SEAT_NO), this);
                    break;
                case R.id.iv_user_header:
                    TUser user = (TUser) adapter.getItem(position);
                    RouterUtil.getInstance().toUserHomeActivity(getActivity(), user.getUserId());
                    break;
            }
        });
        baomaiRV.setAdapter(mAdapter);
        // The load starts after the adapter is attached, so the result always has a list to fill.
        initData();
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a clear message, rather
            // than later at the first hold-mic tap.
            mListener = (RoomBaomaiDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RoomBaomaiDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is styled in onStart, once the dialog has one: full width, wrap-content
        // height, bottom gravity, no dim and a transparent background.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.0f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    // 被抱麦后刷新数据
    public void refreshData(TUser user) {
        // Removes the matching adapter item, so the user passed in should be the object the
        // adapter handed out in the click callback.
        mAdapter.remove(user);
    }

    private void initData() {
        // 获取麦下人员列表
        VoiceRoomRepository.getInstance()
                .getMemberAudience()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(RoomBaomaiDialog.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(tUsers -> mAdapter.setList(tUsers), throwable -> CommonUtil.toastThrowable(getContext(), throwable));

    }

    public interface RoomBaomaiDialogListener {
        void roomBaomaiDialogMicHold(TUser user, int seatNo, RoomBaomaiDialog roomBaomaiDialog);
    }
}
