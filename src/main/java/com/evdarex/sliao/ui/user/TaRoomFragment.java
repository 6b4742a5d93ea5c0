/*
 * Lists the rooms that one user owns or manages. The user arrives in the arguments bundle written
 * by newInstance and is read back in onCreate. onViewCreated builds the list adapter first and
 * then issues a single room request. Its result is appended to the adapter, or an empty view is
 * shown if it is empty. Tapping a row's content area enters that room.
 */
package com.evdarex.sliao.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TaRoomFragment extends BaseFragment {
    private static final String ARG_USER = "user";

    private TUser mTUser;
    private RecyclerView mRvTaRoom;
    private BaseQuickAdapter<OwnBean.RoomBean, BaseViewHolder> mTaRoomAdapter;


    /**
     * The user is stored as a Parcelable under ARG_USER. onCreate reads it through
     * requireArguments, which throws IllegalStateException if the fragment was created without
     * arguments, so instances should be made here.
     */
    public static TaRoomFragment newInstance(TUser user) {
        TaRoomFragment fragment = new TaRoomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before the view exists, because both the row binding and the room
        // request read this user's id.
        mTUser = (TUser) requireArguments().getParcelable(ARG_USER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_ta_room;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRvTaRoom = findViewById(R.id.rv_ta_room);
        // The adapter is created before the request starts because the success callback writes
        // straight into mTaRoomAdapter.
        initRv();
        getUserManageRoomList();
    }

    private void initRv() {
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        mRvTaRoom.setLayoutManager(manager);

        (mTaRoomAdapter = new BaseQuickAdapter<OwnBean.RoomBean, BaseViewHolder>(R.layout.app_item_ta_room) {
            @Override
            protected void convert(BaseViewHolder holder, OwnBean.RoomBean item) {
                ImageUtil.getInstance().loadImage(requireContext(),
                        item.getCover(), holder.getView(R.id.iv_party),
                        R.mipmap.app_today_star_moren, SizeUtils.dp2px(54), SizeUtils.dp2px(54));
                holder.setText(R.id.tv_party_name, item.getName());
                // The room number shows the lucky number when it is non-empty, otherwise the
                // numeric id. For example, an empty luckyNo with id 1234 formats "1234" into the
                // string resource.
                holder.setText(R.id.tv_room_id, String.format(Locale.getDefault(), TaRoomFragment.this.getString(R.string.app_my_party_room_num), TextUtils.isEmpty(item.getLuckyNo()) ? String.valueOf(item.getId()) : item.getLuckyNo()));

                TextView view = holder.getView(R.id.tv_role);
                // Any room whose owner id differs from the profile user's id is labelled manager.
                // The two branches set text, color and background together, so a recycled row
                // never keeps the other role's style.
                if (item.getOwnerId() == mTUser.getUserId()) {
                    view.setText(R.string.app_user_home_room_owner);
                    view.setTextColor(Color.parseColor("#FF90F8"));
                    view.setBackgroundResource(R.drawable.app_solid_ffeafe_corners_7dp);
                } else {
                    view.setText(R.string.app_user_home_room_manager);
                    view.setTextColor(Color.parseColor("#82A0FF"));
                    view.setBackgroundResource(R.drawable.app_solid_ffeaefff_corners_7dp);
                }

            }
        }).addChildClickViewIds(R.id.ll_content);

        // Clicks only arrive for ll_content, the one child id registered above. The position is
        // mapped back to its room, and that room's id is used to enter it.
        mTaRoomAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.ll_content) {
                EnterRoomHelper.getInstance().enterRoom(mTaRoomAdapter.getItem(position).getId(), null, requireActivity());
            }
        });

        mRvTaRoom.setAdapter(mTaRoomAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 查询房间
     */
    private void getUserManageRoomList() {
        // Results are delivered on the main thread. AutoDispose ends the subscription at the
        // lifecycle event that matches the point where it was subscribed, so callbacks stop after
        // the fragment is torn down.
        VoiceRepository.getInstance().getUserManageRoomList(mTUser.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    List<OwnBean.RoomBean> data = Arrays.asList(bean.getRooms());

                    // An empty result shows the shared empty layout. Otherwise addData appends to
                    // whatever the adapter already holds instead of replacing it.
                    if (data.size() == 0) {
                        mTaRoomAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    } else {
                        mTaRoomAdapter.addData(data);
                    }

                }, e -> {
                    CommonUtil.toastThrowable(requireContext(), e);
                });
    }
}
