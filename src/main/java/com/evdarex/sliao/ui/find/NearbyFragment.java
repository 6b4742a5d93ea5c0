/*
 * Lists users returned by UserRepository.userNearby under one of three filter tabs; a row opens
 * that user's profile or joins their voice room. The first tab comes from the signed-in user's
 * gender. After that, tab presses and pull-to-refresh call getNearByData, which fetches users, has
 * setSearchData look up their room ids, and has setSearchUserData merge both into FindUserBean
 * rows. nearbyRequest is shared by both steps, so a superseded load never reaches the adapter.
 * enterRoom either navigates to the room or opens a password dialog on error code 7.
 */
package com.evdarex.sliao.ui.find;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNearbyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserRoomIdBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.model.FindUserBean;
import com.evdarex.sliao.ui.widget.CommonEnterRoomPasswordDialog;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NearbyFragment extends BaseFragment {

    private ImageView searchIV;
    private TextView lookNanTV,lookNvTV,allTV;
    private SmartRefreshLayout refreshSRL;
    private RecyclerView userRV;
    private BaseQuickAdapter<FindUserBean,BaseViewHolder> mAdapter;
    /**
     * Last chosen tab, reused by pull-to-refresh: 0 and 1 filter by gender and 2 shows all. It
     * starts at 2.
     */
    private int selectState=2;
    /**
     * The rows the adapter currently shows. The child click handler reads rows from it by adapter
     * position.
     */
    private List<FindUserBean> findUserBeans;
    /**
     * Load counter: each load keeps its own number, and a reply is used only while that number is
     * still the latest. It is read and written only on the main thread.
     */
    private int nearbyRequest;
    public static NearbyFragment newInstance() {
        return new NearbyFragment();
    }

    @Override
    protected View getStatusBar() {
      return   findViewById(R.id.vw_status);
    }

    @Override
    protected void initView() {
        super.initView();
        searchIV = findViewById(R.id.iv_search);
        lookNanTV = findViewById(R.id.tv_look_nan);
        lookNvTV = findViewById(R.id.tv_look_nv);
        allTV = findViewById(R.id.tv_all);
        userRV = findViewById(R.id.rv_user);
        refreshSRL = findViewById(R.id.srl_refresh);
        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshSRL.setRefreshFooter(new ClassicsFooter(requireContext()));
        // Repeats the load for selectState, so a refresh keeps the current tab.
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            // 刷新
            getNearByData(selectState);
        });
        searchIV.setOnClickListener(v->{

            RouterUtil.getInstance().toHomeSearch(getActivity());
        });
        // tv_look_nan loads type 1, tv_look_nv type 0 and tv_all type 2, the same codes convert
        // maps to the male, female and hidden icon.
        lookNanTV.setOnClickListener(v->{
            setState(1);
        });
        lookNvTV.setOnClickListener(v->{
            setState(0);
        });
        allTV.setOnClickListener(v->{
            setState(2);
        });
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        userRV.setLayoutManager(mLayoutManager);
        (mAdapter=new BaseQuickAdapter<FindUserBean,BaseViewHolder>(R.layout.app_item_find_nearby_user) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, FindUserBean findUserBean) {
                ImageView imageView = holder.getView(R.id.iv_user_header);
                ImageUtil.getInstance().loadRoundImage(getContext(), findUserBean.getUser().getPortrait(), imageView, SizeUtils.dp2px(52), R.mipmap.app_tx_moren);
                holder.setText(R.id.tv_user_name,findUserBean.getUser().getNickName());
                holder.setText(R.id.tv_user_id, String.format(Locale.getDefault(), getString(R.string.app_room_dialog_user_card_id), findUserBean.getUser().getUserId()));
                // Above 1000 the distance is divided by 1000.0 for the first string; otherwise it
                // is truncated to int for the second. So 1500 gives 1.5, while 1000 gives 1000 and
                // 42.9 gives 42.
                holder.setText(R.id.tv_user_location,findUserBean.getDistance()>1000?String.format(Locale.getDefault(),getString(R.string.app_find_nearby_location),findUserBean.getDistance() / 1000.0):String.format(Locale.getDefault(),getString(R.string.app_find_nearby_location2),(int)findUserBean.getDistance()));
                ImageView sexIV = holder.getView(R.id.iv_user_sex);
                // Reset to visible on each bind, since gender 2 sets it GONE on a holder that may
                // be reused. Unlisted gender codes keep it visible with its earlier image.
                holder.setVisible(R.id.iv_user_sex,true);
                switch (findUserBean.getUser().getGender()){
                    case 0:
                        ImageUtil.getInstance().loadImageLocal(getContext(),R.mipmap.app_icon_sex_nv,sexIV);
                        break;
                    case 1:
                        ImageUtil.getInstance().loadImageLocal(getContext(),R.mipmap.app_icon_sex_nan,sexIV);
                        break;
                    case 2:
                        sexIV.setVisibility(View.GONE);
                        break;

                }
                // The room button is visible only when a room was matched. This keeps a null
                // roomId from reaching enterRoom's long parameter.
                if (findUserBean.getRoomId()!=null){
                    holder.setVisible(R.id.ibtn_follow_user_room,true);
                }else {
                    holder.setVisible(R.id.ibtn_follow_user_room,false);
                }
            }
        }).addChildClickViewIds(R.id.ibtn_follow_user_room,R.id.iv_user_header);
        // Handles the two registered child views, reading the row from findUserBeans at the
        // clicked position.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.iv_user_header:
                    RouterUtil.getInstance().toUserHomeActivity(getActivity(),findUserBeans.get(position).getUser().getUserId());
                    break;
                case R.id.ibtn_follow_user_room:
                    enterRoom(findUserBeans.get(position).getRoomId());
                    break;

            }
        });
        userRV.setAdapter(mAdapter);
        // Called after the adapter is attached, so the first load has somewhere to put its rows.
        iniData();

    }

    /**
     * Fires the load before selectState is updated; that is safe because the type is passed
     * directly. It then darkens and fake-bolds the chosen tab and greys the others. Other state
     * values are ignored.
     */
    private void setState(int state) {
        switch (state){
            case 0:

                getNearByData(0);
                selectState=0;
                lookNanTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNanTV.getPaint().setFakeBoldText(false);
                lookNvTV.setTextColor(Color.parseColor("#ff343434"));
                lookNvTV.getPaint().setFakeBoldText(true);
                allTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                allTV.getPaint().setFakeBoldText(false);
                break;
            case 1:
                getNearByData(1);
                selectState=1;
                lookNanTV.setTextColor(Color.parseColor("#ff343434"));
                lookNanTV.getPaint().setFakeBoldText(true);
                lookNvTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNvTV.getPaint().setFakeBoldText(false);
                allTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                allTV.getPaint().setFakeBoldText(false);
                break;
            case 2:
                getNearByData(2);
                selectState=2;
                lookNanTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNanTV.getPaint().setFakeBoldText(false);
                lookNvTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNvTV.getPaint().setFakeBoldText(false);
                allTV.setTextColor(Color.parseColor("#ff343434"));
                allTV.getPaint().setFakeBoldText(true);
                break;
        }
    }

    /**
     * Picks the default tab from the signed-in user's gender, preferring a local copy: 0 opens tab
     * 1, 1 opens tab 0, 2 opens all.
     */
    private void iniData() {
        SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    // show the opposite gender by default
                    switch (user.getGender()){
                        case 0:
                            setState(1);
                            break;
                        case 1:
                            setState(0);
                            break;
                        case 2:
                            setState(2);
                            break;

                    }

                }, err->{
                    // On failure, or an unlisted gender, nothing is loaded until the user picks a
                    // tab or pulls to refresh.
                    CommonUtil.toastThrowable(getContext(), err);
                });
    }

    /**
     * Bumps nearbyRequest before subscribing, so every reply from an older call fails the check
     * below. Callers are main-thread click, refresh and subscribe callbacks.
     */
    private void getNearByData(int type) {
        final int request = ++nearbyRequest;
        UserRepository.getInstance().userNearby(type)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Ends the refresh animation however the load ends, even for a stale reply. It
                    // also marks the footer no-more-data, since nothing is paged.
                    refreshSRL.finishRefresh();
                    refreshSRL.setNoMoreData(true);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((userNearbyBean -> {
                    // Example: loads 3 and 4 overlap. A reply from 3 arriving after 4 was started
                    // sees nearbyRequest at 4 and is skipped.
                    if (request != nearbyRequest) return;
                    setSearchData(Arrays.asList(userNearbyBean.getUsers()));
                }), err->{
                    // The error toast shows whether or not this load is still the latest.
                    CommonUtil.toastThrowable(getContext(), err);
                });
    }

    /**
     * Gathers each user's id, in list order and duplicates included, for one room-id request.
     */
    private void setSearchData(List<UserNearbyBean.UserBean> users) {
        List<Long> ids=new ArrayList<>();
        for (int i=0;i<users.size();i++){
            ids.add(users.get(i).getUser().getUserId());
        }
        // Captured right after getNearByData's check passed, so it equals that load's number. A
        // newer tab press before the room ids arrive makes this answer stale.
        final int request = nearbyRequest;
        VoiceRepository.getInstance().getUserRoomId(ids)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((userRoomIdBean -> {
                    if (request != nearbyRequest) return;
                    setSearchUserData(users,userRoomIdBean);
                }), err->{
                    CommonUtil.toastThrowable(getContext(), err);
                });


    }

    /**
     * Starts a new list and copies each user's user, focus flag and distance into a FindUserBean.
     */
    private void setSearchUserData(List<UserNearbyBean.UserBean> users, UserRoomIdBean userRoomIdBean) {
        findUserBeans = new ArrayList<>();
        for (int i=0;i<users.size();i++){
            FindUserBean findUserBean=new FindUserBean();
            findUserBean.setUser(users.get(i).getUser());
            findUserBean.setFcous(users.get(i).getIsFocus());
            findUserBean.setDistance(users.get(i).getDistance());
            // Finds the first room entry whose user id equals this user's. For example, users 5
            // and 9 against entries (9, 300) and (9, 301) give user 9 room 300, and user 5 no
            // match.
            for (int index=0;index<userRoomIdBean.getRoomIds().length;index++){
                if (users.get(i).getUser().getUserId()==userRoomIdBean.getRoomIds()[index].getUserId()){
                    findUserBean.setRoomId(userRoomIdBean.getRoomIds()[index].getRoomId());
                    break;
                }
            }
            findUserBeans.add(findUserBean);

        }
        // Hands the new list to the adapter. findUserBeans was reassigned just above, so clicks
        // read the same rows.
        mAdapter.setList(findUserBeans);
    }

    /**
     * Joins roomId with a null second argument and opens the voice room screen on success. Other
     * API codes and non-API errors are toasted.
     */
    private void enterRoom(long roomId) {
            VoiceRoomRepository.getInstance().joinRoom(roomId, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(beans -> {
                        RouterUtil.getInstance().toVoiceRoom(requireActivity());
                    }, throwable -> {
                        if (throwable instanceof ApiException) {
                            // code 7: the room asks for a password
                            if (((ApiException) throwable).getCode() == 7) {
                                // Passes the room id into the dialog through setUserId and shows
                                // it as a child of this fragment.
                                CommonEnterRoomPasswordDialog.newInstance()
                                        .setUserId(roomId)
                                        .show(getChildFragmentManager(), "CommonEnterRoomPasswordDialog");
                            } else {
                                CommonUtil.toastThrowable(requireContext(), throwable);
                            }
                        } else {
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }
                    });
    }
    @Override
    protected int getLayoutId() {
        // Uses the nearby layout, which supplies the ids found in initView.
        return R.layout.app_fragment_nearby;
    }



}
