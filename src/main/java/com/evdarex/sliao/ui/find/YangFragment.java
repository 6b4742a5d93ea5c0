/*
 * Shows a refreshable list of users filtered by a three-way selector, each row with avatar, name,
 * id, distance, a gender icon and a room button when the user has a room. Loading runs in two
 * steps: getYangByData asks UserRepository.userNewComer for users of the chosen gender value, then
 * setSearchData asks VoiceRepository for those users' room ids, and setSearchUserData merges both
 * into findUserBeans for the adapter. The loadSeq counter shared by these steps drops responses
 * from superseded loads. The first selection comes from the user's own profile in iniData; after
 * that the three tabs and pull-to-refresh reload through the same path.
 */
package com.evdarex.sliao.ui.find;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserNewComerBean;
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

public class YangFragment extends BaseFragment {

    private SmartRefreshLayout refreshSRL;
    private RecyclerView userRV;
    private TextView lookNanTV,lookNvTV,allTV;
    private ImageView searchIV;
    /**
     * Gender value of the current selection, 0, 1 or 2, reused by pull-to-refresh. It defaults to
     * 2, but nothing loads until iniData or a tap calls setState.
     */
    private int selectState = 2;
    private BaseQuickAdapter<FindUserBean, BaseViewHolder> mAdapter;
    /**
     * Rows last given to the adapter; the child-click handler indexes it by adapter position,
     * which stays in step because setSearchUserData passes this same list to mAdapter.
     */
    private List<FindUserBean> findUserBeans;
    /**
     * Incremented by each getYangByData call; a callback whose captured value differs from it
     * belongs to an older load and is ignored.
     */
    private int loadSeq;

    public static YangFragment newInstance() {
        return new YangFragment();
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_nearby;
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
        // Refresh reloads the current selection; the list is never paged, so setNoMoreData(true)
        // keeps the footer in its no-more state.
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            getYangByData(selectState);
        });
        refreshSRL.setNoMoreData(true);
        searchIV.setOnClickListener(view -> {
            RouterUtil.getInstance().toHomeSearch(getActivity());
        });
        // The three tabs pass gender values 1, 0 and 2 to setState, which both reloads and
        // restyles.
        lookNanTV.setOnClickListener(view -> {
            setState(1);
        });
        lookNvTV.setOnClickListener(view -> {
            setState(0);
        });
        allTV.setOnClickListener(view -> {
            setState(2);
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        userRV.setLayoutManager(manager);
        (mAdapter = new BaseQuickAdapter<FindUserBean, BaseViewHolder>(R.layout.app_item_find_nearby_user) {
            @Override
            protected void convert(BaseViewHolder holder, FindUserBean item) {
                ImageView iv_user_header = holder.getView(R.id.iv_user_header);
                ImageUtil.getInstance().loadRoundImage(getContext(), item.getUser().getPortrait(), iv_user_header, SizeUtils.dp2px(52), R.mipmap.app_tx_moren);
                holder.setText(R.id.tv_user_name, item.getUser().getNickName());
                holder.setText(R.id.tv_user_id,
                        String.format(Locale.getDefault(), getString(R.string.app_room_dialog_user_card_id), item.getUser().getUserId()));
                double locDistance = item.getDistance();
                // Distances above 1000 are divided by 1000 and formatted with the first string,
                // smaller ones are truncated to an int with the second, e.g. 2500 shows 2.5 and
                // 800.7 shows 800.
                String showLoc = locDistance > 1000 ? String.format(Locale.getDefault(),getString(R.string.app_find_nearby_location), item.getDistance() / 1000.00) : String.format(Locale.getDefault(),getString(R.string.app_find_nearby_location2),(int)item.getDistance());
                holder.setText(R.id.tv_user_location, showLoc);
                ImageView iv_user_sex = holder.getView(R.id.iv_user_sex);
                // The icon is made visible on every bind because rows are recycled and gender 2
                // sets it GONE; without this a recycled row would keep the icon hidden.
                holder.setVisible(R.id.iv_user_sex, true);
                switch (item.getUser().getGender()) {
                    case 1:
                        ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_icon_sex_nan, iv_user_sex);
                        break;
                    case 0:
                        ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_icon_sex_nv, iv_user_sex);
                        break;
                    case 2:
                        iv_user_sex.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // The room button shows only when setSearchUserData found a room id for this user.
                if (item.getRoomId() != null) {
                    holder.setVisible(R.id.ibtn_follow_user_room, true);
                } else {
                    holder.setVisible(R.id.ibtn_follow_user_room, false);
                }
            }
        }).addChildClickViewIds(R.id.ibtn_follow_user_room, R.id.iv_user_header);
        // Both child views were registered with addChildClickViewIds above; the room button joins
        // the row's room and the avatar opens the user's home page.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.ibtn_follow_user_room:
                    enterRoom(findUserBeans.get(position).getRoomId());
                    break;
                case R.id.iv_user_header:
                    RouterUtil.getInstance().toUserHomeActivity(getActivity(),findUserBeans.get(position).getUser().getUserId());
                    break;
                default:
                    break;
            }
        });
        userRV.setAdapter(mAdapter);
        iniData();
    }

    /**
     * Starts a load for the state before recording it in selectState, then shows the chosen tab in
     * dark bold text and greys the other two. Values other than 0, 1 and 2 do nothing.
     */
    private void setState(int state){
        switch (state) {
            case 2:
                getYangByData(2);
                selectState = 2;
                lookNanTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNanTV.getPaint().setFakeBoldText(false);
                lookNvTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNvTV.getPaint().setFakeBoldText(false);
                allTV.setTextColor(Color.parseColor("#ff343434"));
                allTV.getPaint().setFakeBoldText(true);
                break;
            case 0:
                getYangByData(0);
                selectState = 0;
                lookNanTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNanTV.getPaint().setFakeBoldText(false);
                lookNvTV.setTextColor(Color.parseColor("#ff343434"));
                lookNvTV.getPaint().setFakeBoldText(true);
                allTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                allTV.getPaint().setFakeBoldText(false);
                break;
            case 1:
                getYangByData(1);
                selectState = 1;
                lookNanTV.setTextColor(Color.parseColor("#ff343434"));
                lookNanTV.getPaint().setFakeBoldText(true);
                lookNvTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                lookNvTV.getPaint().setFakeBoldText(false);
                allTV.setTextColor(Color.parseColor("#ff9a9a9a"));
                allTV.getPaint().setFakeBoldText(false);
                break;
            default:
                break;
        }
    }

    private void iniData(){
        // Reads the user's own profile, preferring the local copy, and picks the starting state:
        // gender 1 selects 0, 0 selects 1 and 2 selects 2, while any other value or a failure
        // leaves the list empty until a tab or refresh.
        SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(u -> {
                    switch (u.getGender()){
                        case 1:
                            setState(0);
                            break;
                        case 0:
                            setState(1);
                            break;
                        case 2:
                            setState(2);
                            break;
                        default:
                            break;
                    }
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    private void getYangByData(int gender){
        // Captures this load's number, e.g. tapping two tabs quickly gives seq 1 and 2, so the
        // reply for seq 1 arriving after the second tap is dropped.
        final int seq = ++loadSeq;
        UserRepository.getInstance().userNewComer(gender)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Runs on success, error or disposal, stale loads included, so the refresh
                    // spinner stops once users arrive, before the room ids are fetched.
                    refreshSRL.finishRefresh();
                    refreshSRL.setNoMoreData(true);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userBean -> {
                    if (seq != loadSeq) {
                        return;
                    }
                    setSearchData(Arrays.asList(userBean.getUsers()));
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    private void setSearchData(List<UserNewComerBean.UserBean> users) {
        // Captures the current number without incrementing, so if any getYangByData starts while
        // room ids are pending, this result is discarded.
        final int seq = loadSeq;
        List<Long> userIds = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            userIds.add(users.get(i).getUser().getUserId());
        }
        VoiceRepository.getInstance().getUserRoomId(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userRoomIdBean -> {
                    if (seq != loadSeq) {
                        return;
                    }
                    setSearchUserData(users, userRoomIdBean);
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    private void setSearchUserData(List<UserNewComerBean.UserBean> users, UserRoomIdBean idBean) {
        findUserBeans = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            FindUserBean findUserBean = new FindUserBean();
            findUserBean.setUser(users.get(i).getUser());
            findUserBean.setFcous(users.get(i).getIsFocus());
            findUserBean.setDistance(users.get(i).getDistance());
            // Scans the room-id array for the first entry with the same user id; users with no
            // match keep roomId unset, which hides their room button.
            for (int j = 0; j < idBean.getRoomIds().length; j++) {
                if (users.get(i).getUser().getUserId() == idBean.getRoomIds()[j].getUserId()) {
                    findUserBean.setRoomId(idBean.getRoomIds()[j].getRoomId());
                    break;
                }
            }
            findUserBeans.add(findUserBean);
        }
        // setList replaces the whole adapter dataset with the new rows.
        mAdapter.setList(findUserBeans);
    }

    private void enterRoom(long roomId) {
        VoiceRoomRepository.getInstance()
                .joinRoom(roomId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ignore -> {
                    RouterUtil.getInstance().toVoiceRoom(requireActivity());
                }, e -> {
                    // Error code 7 from joinRoom opens the password dialog for this room and skips
                    // the toast; every other error, including other ApiException codes, is shown
                    // as a toast.
                    if (e instanceof ApiException && ((ApiException) e).getCode() == 7) {//password error
                        CommonEnterRoomPasswordDialog.newInstance()
                                .setUserId(roomId)
                                .show(getChildFragmentManager(), "CommonEnterRoomPasswordDialog");
                        return;
                    }
                    CommonUtil.toastThrowable(requireContext(), e);
                });
    }
}
