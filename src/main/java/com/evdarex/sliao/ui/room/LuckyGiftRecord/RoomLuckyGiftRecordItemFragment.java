/*
 * Shows a paged list of lucky gift lottery log entries. Each row shows a user's id, nickname,
 * avatar and count, and tapping a row opens that user's home page. rankData turns the flag
 * argument into a key and type pair for the repository request. Pull-to-refresh starts again from
 * the first page and load-more passes the lastId cursor. setData replaces or appends rows and
 * moves the cursor, and the request's finish step stops both refresh indicators.
 */
package com.evdarex.sliao.ui.room.LuckyGiftRecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.room.gift.beans.GiftLotteryLogsBean;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lint's CheckResult warning is suppressed because the Disposable returned by subscribe is not
 * kept; AutoDispose ends the subscription instead.
 */
@SuppressLint("CheckResult")
public class RoomLuckyGiftRecordItemFragment extends BaseFragment {

    private static final String FLAG = "flag";
    private SmartRefreshLayout refreshSRL;
    private RecyclerView rankRV;
    private BaseQuickAdapter<GiftLotteryLogsBean.LogBean, BaseViewHolder> userAdapter;
    /**
     * Paging cursor holding the id of the last entry of the latest full page. Null means the first
     * page, which makes setData replace the list instead of appending to it.
     */
    private Long lastId;
    /**
     * Picks the list variant. Only 10 to 13 and 20 to 23 lead to a request in rankData, and the
     * value stays 0 when no arguments were set.
     */
    private int flag;

    public static RoomLuckyGiftRecordItemFragment newInstance(int flag) {
        RoomLuckyGiftRecordItemFragment fragment = new RoomLuckyGiftRecordItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FLAG, flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_luck_gift_list_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            flag = getArguments().getInt(FLAG);
        }
        rankRV = findViewById(R.id.rv_rank);
        refreshSRL = findViewById(R.id.srl_refresh);
        // Refresh starts again from the first page, while load-more continues from the cursor that
        // setData stored.
        refreshSRL.setOnRefreshListener(refreshLayout -> initData());
        refreshSRL.setOnLoadMoreListener(refreshLayout -> rankData(lastId));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rankRV.setLayoutManager(linearLayoutManager);

        userAdapter = new BaseQuickAdapter<GiftLotteryLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_room_lucky_gift_list){

            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, GiftLotteryLogsBean.LogBean logBean) {
                // The id line shows the chat number when it is non-empty and otherwise falls back
                // to the numeric user id.
                baseViewHolder.setText(R.id.tv_user_id, String.format(Locale.getDefault(), getString(R.string.app_mine_id), TextUtils.isEmpty(logBean.getUserInfo().getChatNo()) ? String.valueOf(logBean.getUserInfo().getUserId()) : logBean.getUserInfo().getChatNo()));
                baseViewHolder.setText(R.id.tv_user_name, logBean.getUserInfo().getNickName());
                ImageUtil.getInstance().loadAvatar(requireContext(),logBean.getUserInfo().getPortrait(), baseViewHolder.getView(R.id.iv_user_avatar));
                baseViewHolder.setText(R.id.tv_contribution_num, String.valueOf(logBean.getNum()));
            }
        };
        userAdapter.setOnItemClickListener((adapter, view1, position) -> RouterUtil.getInstance().toUserHomeActivity(getActivity(), userAdapter.getItem(position).getUserInfo().getUserId()));
        rankRV.setAdapter(userAdapter);
        rankData(null);
    }

    /**
     * The cursor is cleared just after the request is issued. The reply is delivered later on the
     * main thread, so setData sees lastId as null and replaces the rows.
     */
    private void initData() {
        rankData(null);
        lastId = null;
    }

    /**
     * Maps the flag to the repository key and type: 10 to 13 give keys 1 to 4 with type 1, and 20
     * to 23 give keys 1 to 4 with type 0. For example, flag 22 requests key 3 with type 0, and any
     * other flag sends no request. The parameter shadows the field, so the caller chooses the
     * cursor.
     */
    private void rankData(Long lastId) {
        switch (flag) {
            case 10:
                getLuckyListData(1, 1, lastId);
                break;
            case 11:
                getLuckyListData(2, 1, lastId);
                break;
            case 12:
                getLuckyListData(3, 1, lastId);
                break;
            case 13:
                getLuckyListData(4, 1, lastId);
                break;
            case 20:
                getLuckyListData(1, 0, lastId);
                break;
            case 21:
                getLuckyListData(2, 0, lastId);
                break;
            case 22:
                getLuckyListData(3, 0, lastId);
                break;
            case 23:
                getLuckyListData(4, 0, lastId);
                break;
        }
    }

    /**
     * Requests up to 20 entries after the given cursor and handles the reply on the main thread.
     * Both indicators are stopped on success or failure, the subscription ends at ON_DESTROY, and
     * errors appear as a toast.
     */
    private void getLuckyListData(int key, int type, Long lastId) {
        VoiceRoomRepository.getInstance()
                .getLuckyGiftLotteryLogs(key, type, lastId, 20)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshSRL.finishLoadMore();
                    refreshSRL.finishRefresh();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data -> setData(Arrays.asList(data.getLogs())),throwable -> CommonUtil.toastThrowable(requireContext(),throwable));
    }

    /**
     * Rows are replaced when no cursor is held and appended otherwise. A full page of 20 stores
     * the id at index 19 as the next cursor. A reply of 7 turns load-more off and leaves lastId
     * unchanged.
     */
    private void setData(List<GiftLotteryLogsBean.LogBean> data) {
        if (lastId == null) {
            userAdapter.setList(data);
        } else {
            userAdapter.addData(data);
        }
        if (data.size() < 20) {
            refreshSRL.setNoMoreData(true);
        } else {
            lastId = data.get(19).getId();
            refreshSRL.setNoMoreData(false);
        }
    }
}
