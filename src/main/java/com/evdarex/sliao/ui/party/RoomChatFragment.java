/*
 * Builds a home screen of voice rooms with search, rank and own-room buttons, a banner carousel, a
 * "today star" grid of up to three rooms and a two-column grid of rooms from one room group.
 * onViewCreated binds the views, click handlers and adapters and registers on the
 * VoiceMatchRepository event bus; onResume calls refresh once per view, and pull-to-refresh calls
 * it again. refresh combines three repository requests and, on the main thread, hands each result
 * to setStars, setBanner and setGroups. onDestroyView unregisters from the bus and clears
 * isInited, so a recreated view loads afresh. The host context must implement
 * HomeFragmentListener, which onAttach enforces.
 */
package com.evdarex.sliao.ui.party;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceServerStateChangedEvent;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.TodayStarBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceMatchRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.SelfOwnerVoiceRoomBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomListV2Bean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.ui.party.adapter.CommonAdapter;
import com.evdarex.sliao.ui.party.bean.HomeRoomBean;
import com.evdarex.sliao.ui.party.bean.HomeTitleBean;
import com.evdarex.sliao.ui.party.bean.HomeTypeBean;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
public class RoomChatFragment extends BaseFragment {
    private TextView searchTV;
    private ImageButton myRoomIBTN;
    private ImageButton rankIBTN;
    private TextView roomRecommendTV;
    private Banner<BannersBean.BannerBean, BannerImageAdapter<BannersBean.BannerBean>> homeBN;
    private RecyclerView hotRoomRV;
    private GridView starGV;
    private SmartRefreshLayout refreshSRL;

    private BaseQuickAdapter<HomeRoomBean, BaseViewHolder> mAdapter;
    private BannerImageAdapter<BannersBean.BannerBean> mBannerAdapter;
    /**
     * Full star list from the last successful refresh; the grid shows at most its first three, and
     * a grid click indexes this list by position, which lines up because the shown sublist starts
     * at index 0.
     */
    private List<TodayStarBean.RoomBean> mStars;

    /**
     * Set after the first resume of a view and cleared in onDestroyView, so each new view loads
     * once.
     */
    private boolean isInited;
    /**
     * True while a refresh is in flight; doFinally resets it after success, error or disposal.
     */
    private boolean isRefresh;

    /**
     * Host context, cast in onAttach.
     */
    private HomeFragmentListener mListener;

    /**
     * Contract the hosting context must implement; onAttach throws a ClassCastException otherwise.
     */
    public interface HomeFragmentListener {
        void homeFragmentMatchServerStart();

        void homeFragmentMatchServerCancel();
    }

    public static RoomChatFragment newInstance() {
        return new RoomChatFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_room_chat;
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchTV = findViewById(R.id.tv_search);
        myRoomIBTN = findViewById(R.id.ibtn_my_room);
        rankIBTN = findViewById(R.id.ibtn_rank);

        roomRecommendTV = findViewById(R.id.tv_room_recommend);
        homeBN = findViewById(R.id.bn_home);
        hotRoomRV = findViewById(R.id.rv_hot_room);
        starGV = findViewById(R.id.gv_star);
        refreshSRL = findViewById(R.id.srl_refresh);

        rankIBTN.setOnClickListener((ThrottleClickListener) v -> RouterUtil.getInstance().toHomeRankList(requireActivity(), 0));
        searchTV.setOnClickListener((ThrottleClickListener) v -> RouterUtil.getInstance().toHomeSearch(requireActivity()));
        // Own-room entry first fetches the current user from the server, then enterMyRoom chooses
        // between the certification dialog and entering the room.
        myRoomIBTN.setOnClickListener((ThrottleClickListener) v -> getSelfUserInfo());

        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        // Pull-to-refresh reuses the same loader as the first resume; while a load is running,
        // refresh returns early.
        refreshSRL.setOnRefreshListener(refreshLayout -> refresh());
        // Position maps straight into mStars, since the grid shows mStars or its first three items
        // in the same order.
        starGV.setOnItemClickListener((parent, view1, position, id) -> EnterRoomHelper.getInstance().enterRoom(mStars.get(position).getId(),null,requireActivity()));


        mAdapter = new BaseQuickAdapter<HomeRoomBean, BaseViewHolder>(R.layout.app_item_home_star) {
            @Override
            protected void convert(BaseViewHolder holder, HomeRoomBean item) {
                ImageUtil.getInstance().loadImage(requireContext(),
                        item.getCover(),
                        holder.getView(R.id.iv_cover),
                        R.mipmap.app_home_type_moren,
                        SizeUtils.dp2px(168),
                        SizeUtils.dp2px(168));
                // The hot badge shows only for the first two items: indexOf returns the first
                // matching position in the adapter data, so positions 0 and 1 show it and position
                // 2 onward hides it.
                holder.setVisible(R.id.tv_hot_state,RoomChatFragment.this.mAdapter.getData().indexOf(item)<2);
                holder.setText(R.id.tv_popularity, String.valueOf(item.getHot()));
                // The PK icon is removed from layout unless the room is flagged PK.
                holder.setGone(R.id.iv_pk, !item.isPk());
                holder.setText(R.id.tv_name, item.getName());
            }
        };
        mAdapter.setOnItemClickListener((adapter, v, position) -> EnterRoomHelper.getInstance().enterRoom(mAdapter.getItem(position).getId(),null,requireActivity()));

        // Two rooms per row.
        final GridLayoutManager manager = new GridLayoutManager(requireContext(), 2);
        hotRoomRV.setLayoutManager(manager);
        hotRoomRV.setAdapter(mAdapter);


        // Ties the banner to this fragment's lifecycle and scrolls it horizontally.
        homeBN.addBannerLifecycleObserver(this).setOrientation(RecyclerView.HORIZONTAL);

        // Lets onVoiceServerStateChanged receive bus events; paired with the unregister in
        // onDestroyView, so registrations stay one per view.
        VoiceMatchRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoiceMatchRepository.getInstance().getEventBus().unregister(this);
        // Forces the next onResume of a recreated view to reload.
        isInited = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume of each view; later resumes keep the shown data, and
        // pull-to-refresh reloads it.
        if (!isInited) {
            refresh();
            isInited = true;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast doubles as the check; on failure the rethrown exception names the offending
            // context.
            mListener = (HomeFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HomeFragmentListener");
        }
    }

    /**
     * Zip emits only when all three requests succeed; if any one fails, the error branch runs
     * instead and no partial data is shown.
     */
    private void refresh() {
        // Drops overlapping calls, such as a pull-to-refresh while the first load is still
        // running.
        if (isRefresh)
            return;
        isRefresh = true;
        // Results are packed in a fixed order: index 0 today stars, index 1 room groups, index 2
        // banners; the casts below rely on it.
        Single.zip(VoiceRepository.getInstance().getTodayStar(),
                VoiceRepository.getInstance().getRoomListV2(),
                CommonRepository
                        .getInstance()
                        .getBanners(0),
                (Function3<TodayStarBean,
                        VoiceRoomListV2Bean,
                        BannersBean,
                        Object[]>) (todayStarBean, roomListBean, bannersBean) ->
                        new Object[]{
                                todayStarBean,
                                roomListBean,
                                bannersBean,
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> isRefresh = false)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(results -> {
                    // Shown up front; setStars hides it again when the star list is empty.
                    roomRecommendTV.setVisibility(View.VISIBLE);
                    setStars(Arrays.asList(((TodayStarBean) results[0]).getRooms()));
                    setBanner(Arrays.asList(((BannersBean) results[2]).getBanners()));

                    // Both lists gain one entry per server group, kept in the same order, so
                    // typeList and titleList line up by index.
                    final List<HomeTypeBean> typeList = new ArrayList();
                    final List<HomeTitleBean> titleList = new ArrayList();
                    for (int i = 0; i < ((VoiceRoomListV2Bean) results[1]).getGroups().size(); i++) {
                        HomeTitleBean titleBean = new HomeTitleBean();
                        HomeTypeBean item = new HomeTypeBean();
                        // Groups with id -1 are put at the front of both lists, and the rest are
                        // appended in server order. Example: ids [5, -1, 7] give order [-1, 5, 7]
                        // with flags [1, 0, 2]. With several -1 groups, the last one ends up
                        // first.
                        if (((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getId() == -1) {
                            // Flag keeps the group's original server index.
                            titleBean.setFlag(i);
                            // Only front-inserted groups get a visible title.
                            titleBean.setShow(true);
                            titleBean.setTitle(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getName());
                            titleList.add(0, titleBean);
                            item.setFlag(i);
                            List<HomeRoomBean> listle = new ArrayList();
                            // Copies each server room into a HomeRoomBean field by field; a group
                            // with no rooms yields an empty list.
                            for (int j = 0; j < ((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().size(); j++) {
                                HomeRoomBean listleitem = new HomeRoomBean();
                                listleitem.setColumn(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getColumn());
                                listleitem.setCover(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getCover());
                                listleitem.setHot(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getHot());
                                listleitem.setId(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getId());
                                listleitem.setPk(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getIsPk());
                                listleitem.setTopic(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getTopic());
                                listleitem.setName(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getName());
                                listle.add(listleitem);
                            }
                            item.setRooms(listle);
                            typeList.add(0, item);
                        } else {
                            // Same copying as above, but appended at the end with a hidden title.
                            titleBean.setFlag(i);
                            titleBean.setShow(false);
                            titleBean.setTitle(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getName());
                            titleList.add(titleBean);
                            item.setFlag(i);
                            List<HomeRoomBean> listle = new ArrayList();
                            for (int j = 0; j < ((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().size(); j++) {
                                HomeRoomBean listleitem = new HomeRoomBean();
                                listleitem.setColumn(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getColumn());
                                listleitem.setCover(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getCover());
                                listleitem.setHot(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getHot());
                                listleitem.setId(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getId());
                                listleitem.setPk(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getIsPk());
                                listleitem.setTopic(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getTopic());
                                listleitem.setName(((VoiceRoomListV2Bean) results[1]).getGroups().get(i).getRooms().get(j).getName());
                                listle.add(listleitem);
                            }
                            item.setRooms(listle);
                            typeList.add(item);
                        }
                    }

                    // Only typeList drives the grid; setGroups shows just its first entry.
                    setGroups(typeList,titleList);
                    // Ends the pull-to-refresh header after a successful load.
                    refreshSRL.finishRefreshWithNoMoreData();
                }, e -> {
                    // Toasts the error and ends the refresh header at once, marked as
                    // unsuccessful.
                    CommonUtil.toastThrowable(getContext(), e);
                    refreshSRL.finishRefresh(0, false, true);
                });
    }

    /**
     * Builds a new adapter on every refresh, and the new list replaces the banner's contents.
     */
    private void setBanner(List<BannersBean.BannerBean> banners) {
        mBannerAdapter = new BannerImageAdapter<BannersBean.BannerBean>(banners) {
            @Override
            public void onBindView(BannerImageHolder holder, BannersBean.BannerBean data, int position, int size) {
                ImageUtil.getInstance().loadImage(requireContext(), data.getImage(), holder.imageView, R.mipmap.app_banner_moren);
            }
        };
        mBannerAdapter.setOnBannerListener((data, position) -> {
            // Link type 0 does nothing, 1 opens linkValue as a web page, and 2 treats linkValue as
            // a room id; a non-numeric value makes Long.parseLong throw NumberFormatException.
            switch (data.getLinkType()) {
                case 0:
                    break;
                case 1:
                    RouterUtil.getInstance().toWeb(requireActivity(), data.getLinkValue());
                    break;
                case 2:
                    EnterRoomHelper.getInstance().enterRoom(Long.parseLong(data.getLinkValue()),null,requireActivity());
                    break;
                default:
                    // Any other link type is reported through debugThrow.
                    com.evdarex.datacenter.utils.CommonUtil.debugThrow("Wrong link type: " + data.getLinkType());
                    break;
            }
        });
        homeBN.setAdapter(mBannerAdapter, true);
    }

    /**
     * Star list from the latest refresh; an empty list hides both the grid and the recommend
     * label.
     */
    private void setStars(List<TodayStarBean.RoomBean> stars) {
        mStars = stars;
        if (mStars.size() > 0) {
            starGV.setVisibility(View.VISIBLE);
            roomRecommendTV.setVisibility(View.VISIBLE);
        } else {
            starGV.setVisibility(View.GONE);
            roomRecommendTV.setVisibility(View.GONE);
        }
        // Caps the grid at three items. Example: five stars show indexes 0 to 2, while two stars
        // are both shown.
        starGV.setAdapter(new CommonAdapter<TodayStarBean.RoomBean>(getContext(), mStars.size() > 3 ? mStars.subList(0, 3) : mStars, R.layout.app_item_home_room) {
            @Override
            protected void convertView(View convertView, TodayStarBean.RoomBean item) {
                ImageUtil.getInstance().loadImage(requireContext(),
                        item.getCover(),
                        ((ImageView) convertView.findViewById(R.id.iv_cover)),
                        R.mipmap.app_home_type_moren,
                        SizeUtils.dp2px(115),
                        SizeUtils.dp2px(115));
                ((TextView) convertView.findViewById(R.id.tv_popularity)).setText(String.valueOf(item.getHot()));
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
            }
        });
    }

    /*
     *群组列表
     * */
    private void setGroups(List<HomeTypeBean> typeBeans, List<HomeTitleBean> titleBeans) {
        // Only the first entry is shown: the group with id -1 when there is one, otherwise the
        // first group in server order. With no groups the grid is emptied.
        mAdapter.setList(typeBeans.isEmpty() ? new ArrayList<>() : typeBeans.get(0).getRooms());
    }

    /**
     * Asks the server for the current user on each tap, then passes it to enterMyRoom on the main
     * thread.
     */
    private void getSelfUserInfo() {
        SelfRepository.getInstance()
                .getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::enterMyRoom, e -> CommonUtil.toastThrowable(getContext(), e));
    }

    private void enterMyRoom(TUser tUser) {
        // Uncertified users get the certification dialog, and no room lookup happens.
        if (!tUser.getIsCertified()) {//未认证
            CertifyDialogManager.getInstance().showDialog(requireActivity());
            return;
        }
        // Looks up the room this user owns; a null room gives a "does not exist" toast, otherwise
        // the user enters it.
        SelfRepository
                .getInstance()
                .getSelfOwnerVoiceRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(selfOwnerVoiceRoomBean -> {
                    SelfOwnerVoiceRoomBean.RoomBean room = selfOwnerVoiceRoomBean.getRoom();
                    if (room == null) {
                        Toasty.normal(requireContext(), getString(R.string.app_mine_own_room_not_exist)).show();
                    } else {
                        EnterRoomHelper.getInstance().enterRoom(room.getId(),null,requireActivity());
                    }
                }, e -> CommonUtil.toastThrowable(getContext(), e));

    }

    /**
     * Bus events for this subscriber are delivered on the main thread while the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceServerStateChanged(VoiceServerStateChangedEvent voiceServerStateChangedEvent) {

    }
}
