/*
 * Shows one home tab as a three-column grid of all rooms from the HomeTypeBean passed through the
 * fragment arguments, and tapping a room enters it through EnterRoomHelper.
 */
package com.evdarex.sliao.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.bean.HomeRoomBean;
import com.evdarex.sliao.ui.home.bean.HomeTypeBean;
import com.evdarex.sliao.ui.home.view.RoomItemHelper;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.uikit.Fragment.BaseFragment;

public class HomeOtherFragment extends BaseFragment {
    private static final String DATA = "data";
    private HomeTypeBean homeTypeBean;
    private BaseQuickAdapter<HomeRoomBean, BaseViewHolder> mAdapter;
    private  RecyclerView roomRV;

    /**
     * Stores the bean as a Parcelable under DATA, so initView can read it back from getArguments.
     */
    public static HomeOtherFragment newInstance(HomeTypeBean homeTypeBean) {
        HomeOtherFragment fragment = new HomeOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA, homeTypeBean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home_other;
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            // The adapter below calls homeTypeBean.getRooms() without a null check, so the
            // fragment must be created through newInstance.
            homeTypeBean = getArguments().getParcelable(DATA);
        }
        roomRV = findViewById(R.id.rv_room);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(),3);
        roomRV.setLayoutManager(gridLayoutManager);

        // The adapter is built straight from the bean's room list and is given no header here.
        mAdapter = new BaseQuickAdapter<HomeRoomBean, BaseViewHolder>(R.layout.app_item_home_room, homeTypeBean.getRooms()) {
            // Index given to RoomItemHelper is the item position wrapped through 0..3.
            @Override
            protected void convert(BaseViewHolder baseViewHolder, HomeRoomBean item) {
                // No header is added here, so the index is just the position modulo 4: position 6
                // gives 2.
                RoomItemHelper.adaptItem(getContext(),baseViewHolder,item,(baseViewHolder.getAdapterPosition() - getHeaderLayoutCount()) % 4);
            }
        };
        roomRV.setAdapter(mAdapter);
        // The tapped room's id is read from the adapter item at the clicked position.
        mAdapter.setOnItemClickListener((adapter, view, position) -> enterRoom(((HomeRoomBean)adapter.getItem(position)).getId()));
    }

    private void enterRoom(long id) {
        EnterRoomHelper.getInstance().enterRoom(id,null,requireActivity());
    }
}
