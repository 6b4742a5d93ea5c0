/*
 * Shows one home tab as a header above a three-column grid of rooms, with the rooms taken from the
 * HomeTypeBean passed in the fragment arguments. newInstance stores the bean, and initView reads
 * it back and builds the header's rank grid and featured-room grid. initView then puts the first
 * three rooms in the header and the rest in the RecyclerView, and finally calls getWealthData.
 * getWealthData fetches the wealth and charm rank lists together and fills the two rank tiles with
 * up to five portraits each. Room taps go through enterRoom, and rank-tile taps open the rank list
 * at the tapped tile's position.
 */
package com.evdarex.sliao.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.adapter.CommonAdapter;
import com.evdarex.sliao.ui.home.bean.HomeRankBean;
import com.evdarex.sliao.ui.home.bean.HomeRoomBean;
import com.evdarex.sliao.ui.home.bean.HomeTypeBean;
import com.evdarex.sliao.ui.home.view.RoomItemHelper;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeAllFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance, which writes the bean, and initView, which reads it back.
     */
    private static final String DATA = "data";
    private RecyclerView roomRV;
    private GridView rankGV;
    private CommonAdapter<HomeRankBean> rankGVAdapter;
    private GridView homeItemUserGV;
    private CommonAdapter<HomeRoomBean> headerRankGVAdapter;
    /**
     * Reassigned on every convertView call, so it only ever holds the five avatar views of the
     * rank tile being bound at that moment.
     */
    private List<ImageView> views;
    private HomeTypeBean homeTypeBean;


    private BaseQuickAdapter<HomeRoomBean, BaseViewHolder> mAdapter;

    /**
     * The bean travels as a Parcelable in the arguments, so initView can read it from getArguments
     * when it builds the views.
     */
    public static HomeAllFragment newInstance(HomeTypeBean homeTypeBean) {
        HomeAllFragment fragment = new HomeAllFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA, homeTypeBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home_all;
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        roomRV = findViewById(R.id.rv_room);
        // The header is inflated without a parent and its two grids are looked up inside it rather
        // than in the fragment layout, because it only joins the list when addHeaderView runs at
        // the end of initView.
        View headerView = View.inflate(requireContext(), R.layout.app_item_home_room_rank_header, null);
        rankGV = headerView.findViewById(R.id.gv_rank);
        homeItemUserGV = headerView.findViewById(R.id.gv_home_item_user);

        // Everything below calls homeTypeBean.getRooms() without a null check, so the fragment
        // must be created through newInstance.
        if (getArguments() != null) {
            homeTypeBean = getArguments().getParcelable(DATA);
        }
        roomRV = findViewById(R.id.rv_room);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(),3);
        roomRV.setLayoutManager(gridLayoutManager);
        mAdapter = new BaseQuickAdapter<HomeRoomBean, BaseViewHolder>(R.layout.app_item_home_room) {
            // Index given to RoomItemHelper is the item position below the header wrapped
            // through 0..3.
            @Override
            protected void convert(BaseViewHolder baseViewHolder, HomeRoomBean item) {
                 // With the one header in place, adapter position 1 is the first grid room and
                 // gets index 0, and position 5 gets (5 - 1) % 4 = 0 again.
                 RoomItemHelper.adaptItem(getContext(),baseViewHolder,item,(baseViewHolder.getAdapterPosition() - getHeaderLayoutCount()) % 4);
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> enterRoom(((HomeRoomBean)adapter.getItem(position)).getId()));
        roomRV.setAdapter(mAdapter);

        // 添加榜单数据
        rankGVAdapter = new CommonAdapter<HomeRankBean>(getContext(), R.layout.app_item_home_room_rank) {
            @Override
            protected void convertView(View item, HomeRankBean homeRankBean) {
                // A fresh list per bound tile keeps views.get(i) pointing at this tile's avatars,
                // not those of the tile bound before it.
                views = new ArrayList<>();
                views.add(item.findViewById(R.id.iv_avatar1));
                views.add(item.findViewById(R.id.iv_avatar2));
                views.add(item.findViewById(R.id.iv_avatar3));
                views.add(item.findViewById(R.id.iv_avatar4));
                views.add(item.findViewById(R.id.iv_avatar5));

                // 财富榜
                if (homeRankBean.getRankType() == 0) {
                    item.findViewById(R.id.gv_rank).setBackgroundResource(R.mipmap.app_home_wealth_rank_list_bg);
                    ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_home_rank_wealth_icon, (ImageView) item.findViewById(R.id.iv_rank_type));
                    ((TextView) item.findViewById(R.id.tv_rank_type)).setText(R.string.app_home_rank_wealth_txt);
                } else {
                    item.findViewById(R.id.gv_rank).setBackgroundResource(R.mipmap.app_home_charm_rank_list_bg);
                    ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_home_rank_charm_icon, (ImageView) item.findViewById(R.id.iv_rank_type));
                    ((TextView) item.findViewById(R.id.tv_rank_type)).setText(R.string.app_home_rank_charm_txt);
                }
                // getWealthData caps covers at five, matching the five avatar views, so
                // views.get(i) stays in range. With fewer covers, the remaining avatar views are
                // not loaded.
                for (int i = 0; i < homeRankBean.getCovers().size(); i++) {
                    ImageUtil.getInstance().loadImage(requireContext(),homeRankBean.getCovers().get(i),views.get(i),R.mipmap.app_tx_moren);
                }
            }
        };
        // The tile position goes to the rank list as is: 0 for the wealth tile and 1 for the charm
        // tile, following the order of rankBeanList.
        rankGV.setOnItemClickListener((parent, view, position, id) -> RouterUtil.getInstance().toHomeRankList(requireActivity(),position));
        rankGV.setAdapter(rankGVAdapter);

        headerRankGVAdapter = new CommonAdapter<HomeRoomBean>(requireContext() ,R.layout.app_item_home_room) {
            @Override
            protected void convertView(View item, HomeRoomBean homeRoomBean) {
                // The index comes from the full rooms list, so the three header rooms get 0, 1 and
                // 2. indexOf returns the first equal element, so equal rooms would share an index.
                RoomItemHelper.adaptItem(requireContext(),item,homeRoomBean,homeTypeBean.getRooms().indexOf(homeRoomBean));
            }
        };
        homeItemUserGV.setAdapter(headerRankGVAdapter);
        homeItemUserGV.setOnItemClickListener((parent, view, position, id) -> enterRoom(homeTypeBean.getRooms().get(position).getId()));
        // With no rooms, the featured grid is hidden, leaving only the rank tiles in the header.
        if (homeTypeBean.getRooms().size() == 0) {
            homeItemUserGV.setVisibility(View.GONE);
        }

        // With fewer than three rooms, all of them go to the header and the grid list stays empty.
        // With seven rooms, indices 0 to 2 go to the header and the four rooms at 3 to 6 fill the
        // grid.
        if (homeTypeBean.getRooms().size() < 3) {
            headerRankGVAdapter.setDatas(homeTypeBean.getRooms());
        } else {
            headerRankGVAdapter.setDatas(homeTypeBean.getRooms().subList(0, 3));
            mAdapter.setList(homeTypeBean.getRooms().subList(3, homeTypeBean.getRooms().size()));
        }
        // Once added, the header makes getHeaderLayoutCount nonzero, which is the offset convert
        // subtracts from adapter positions.
        mAdapter.addHeaderView(headerView,1);
        // Runs last because its subscriber writes into rankGVAdapter, which must already exist.
        getWealthData();
    }

    private void enterRoom(long id) {
        EnterRoomHelper.getInstance().enterRoom(id,null,requireActivity());
    }

    private void getWealthData() {
        // zip emits only after both requests succeed, and if either fails only the error toast
        // runs and the rank grid keeps its current data. The two results are RankListBean classes
        // from different packages, so they are passed on in an Object[] and cast back in the
        // subscriber.
        Single.zip(
                VoiceRepository.getInstance().wealthRankList(0),
                VoiceRepository.getInstance().charmRankList(0),
                (RankListBean wealthRank, com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean charmRank) -> {
                    Object[] result = new Object[2];
                    result[0] = wealthRank;
                    result[1] = charmRank;
                    return result;
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(os -> {
                    List<HomeRankBean> rankBeanList = new ArrayList<>();

                    HomeRankBean homeRankBean = new HomeRankBean();
                    homeRankBean.setRankType(0);

                    List<String> wealthCovers = new ArrayList<>();
                    // Only the first five entries contribute a portrait, so a list of eight gives
                    // covers from indices 0 to 4.
                    for (int i = 0; i < ((RankListBean) os[0]).getList().length; i++) {
                        if (i < 5) {
                            wealthCovers.add(((RankListBean) os[0]).getList()[i].getUser().getPortrait());
                        }
                    }
                    homeRankBean.setCovers(wealthCovers);
                    rankBeanList.add(homeRankBean);


                    // Built the same way as the wealth entry, but from os[1] and with rank type 1,
                    // which picks the charm styling in convertView.
                    HomeRankBean charmRank = new HomeRankBean();
                    charmRank.setRankType(1);

                    List<String> charmCovers = new ArrayList<>();
                    for (int i = 0; i < ((com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean) os[1]).getList().length; i++) {
                        if (i < 5) {
                            charmCovers.add(((com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean) os[1]).getList()[i].getUser().getPortrait());
                        }
                    }

                    charmRank.setCovers(charmCovers);

                    rankBeanList.add(charmRank);

                    // The list order, wealth first and then charm, fixes which tile sits at
                    // position 0 and which at 1 for the click listener.
                    rankGVAdapter.setDatas(rankBeanList);
                }, e -> CommonUtil.toastThrowable(requireContext(),e));
    }
}
