/*
 * Shows a paged list of users for the signed-in account, taken from the fans list when the type
 * argument is 0 and from the focuses list for any other value, with a button on each row that
 * enters that user's room. Each page goes through two requests in a row: the user page first, then
 * getUserRoomId for that page's user ids, and the rows are shown only after the second reply.
 * isFirstPage and lastRecordId hold the paging state. onResume and pull-to-refresh reset them to
 * the first page, while load-more keeps them. roomIdBeans is shared by the second reply, the row
 * binding and the click handler.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserRoomIdBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FansFollowFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the list type that onCreate reads back.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Rows asked for per request; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    private BaseQuickAdapter<TUser, BaseViewHolder> mFansFollowAdapter;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvFansFollow;
    private int type;
    /**
     * True until a non-empty page has been shown; it decides whether the next reply replaces the
     * rows and room ids or is appended to them.
     */
    private boolean isFirstPage = true;
    /**
     * Paging cursor sent with the next request: null asks for the first page, otherwise it holds
     * the user id of the last row loaded so far.
     */
    private Long lastRecordId = null;
    /**
     * Room ids from the getUserRoomId replies of the loaded pages. The adapter and the room-button
     * click handler both read this.
     */
    private List<UserRoomIdBean.RoomIdBean> roomIdBeans;


    /**
     * Keeps the type in the fragment arguments, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static FansFollowFragment newInstance(int type) {
        FansFollowFragment fragment = new FansFollowFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so instances are
        // expected to come from newInstance.
        type = requireArguments().getInt(ARG_TYPE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvFansFollow = findViewById(R.id.rv_fans_follow);

        initRv();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here means each return to the foreground reloads from the first page, and that
        // reply replaces the rows already shown.
        isFirstPage = true;
        lastRecordId = null;
        getFansFocusesList(type);
    }

    private void getFansFocusesList(int type) {
        if (type == 0) {
            // AutoDispose binds the subscription to this fragment's lifecycle, so a reply that
            // arrives after the matching lifecycle event is dropped instead of reaching the views.
            SelfRepository.getInstance().getSelfFansList(lastRecordId, PAGE_SIZE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::LoadData, this::LoadDataFail);
        } else {
            SelfRepository.getInstance().getSelfFocusesList(lastRecordId, PAGE_SIZE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::LoadData, this::LoadDataFail);
        }
    }

    /**
     * Handles errors from both the user-page request and the room-id request. Both indicators end
     * as failed, and lastRecordId is not advanced, so the next load-more asks for the same page
     * again.
     */
    private void LoadDataFail(Throwable throwable) {
        CommonUtil.toastThrowable(requireContext(), throwable);
        mSrlRefresh.finishRefresh(false);
        mSrlRefresh.finishLoadMore(false);
    }


    private void LoadData(List<TUser> userInfo) {
        // An empty page shows the empty view and ends both indicators. An empty first page clears
        // the adapter data; lastRecordId is left as it was.
        if (userInfo.size() == 0) {
            if (isFirstPage) {
                mFansFollowAdapter.setList(userInfo);
            }
            mFansFollowAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            mSrlRefresh.finishRefresh(true);
            mSrlRefresh.finishLoadMore(true);
        } else {
            getFollowInfos(userInfo);
        }
    }

    /**
     * Second step for a non-empty page: collects the page's user ids in order and asks which of
     * them have a room, so the rows appear together with their room buttons.
     */
    private void getFollowInfos(List<TUser> attentionInfo) {
        List<Long> userIds = new ArrayList<>();

        for (TUser user : attentionInfo) {
            userIds.add(user.getUserId());
        }

        VoiceRepository.getInstance().getUserRoomId(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userRoomIdBean -> {
                    // The first page replaces this; later pages are merged with earlier pages.
                    List<UserRoomIdBean.RoomIdBean> merged = isFirstPage || roomIdBeans == null
                            ? new ArrayList<>() : new ArrayList<>(roomIdBeans);
                    merged.addAll(Arrays.asList(userRoomIdBean.getRoomIds()));
                    // Assigned before setList or addData below, so the rows bound by those calls
                    // already see this page's room ids.
                    roomIdBeans = merged;

                    if (isFirstPage) {
                        isFirstPage = false;
                        mFansFollowAdapter.setList(attentionInfo);
                        mSrlRefresh.finishRefresh(true);
                    } else {
                        mFansFollowAdapter.addData(attentionInfo);
                    }

                    // Example: a page of 7 users is below 20, so load-more ends after 1000 ms and
                    // is marked as having no more data; a full page of 20 keeps load-more enabled.
                    if (attentionInfo.size() < PAGE_SIZE) {
                        mSrlRefresh.finishLoadMore(1000, true, true);
                    } else {
                        mSrlRefresh.finishLoadMore(true);
                    }
                    // The cursor comes from the last user of the page. A page ending with user id
                    // 512 makes 512 the lastRecordId for the next load-more request.
                    lastRecordId = attentionInfo.get(attentionInfo.size() - 1).getUserId();
                }, throwable -> LoadDataFail(throwable));
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(requireContext()));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(requireContext()));
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps isFirstPage and lastRecordId, so the reply is appended after the
                // rows already shown.
                getFansFocusesList(type);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isFirstPage = true;
                lastRecordId = null;
                getFansFocusesList(type);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        mRvFansFollow.setLayoutManager(layoutManager);

        mFansFollowAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_fans_follow) {
            @Override
            protected void convert(@NotNull BaseViewHolder holder, TUser item) {
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getPortrait(), holder.getView(R.id.iv_user_header));
                holder.setText(R.id.tv_user_name, item.getNickName());
                // The id line shows the chat number when there is one and falls back to the
                // numeric user id when it is null or empty.
                holder.setText(R.id.tv_user_id, String.format(Locale.getDefault(), getString(R.string.app_mine_id), TextUtils.isEmpty(item.getChatNo()) ? String.valueOf(item.getUserId()) : item.getChatNo()));
                // The room button starts hidden and is shown only when an entry with a non-null
                // room id has this row's user id. Entries with a null room id are skipped, and the
                // loop returns at the first match.
                holder.setGone(R.id.btn_follow_user_room, true);
                for (int i = 0; i < roomIdBeans.size(); i++) {
                    if (roomIdBeans.get(i).getRoomId() != null) {
                        if (roomIdBeans.get(i).getUserId() == item.getUserId()) {
                            holder.setGone(R.id.btn_follow_user_room, false);
                            return;
                        } else {
                            holder.setGone(R.id.btn_follow_user_room, true);
                        }
                    }
                }
            }
        };

        // Only the avatar and the room button report child clicks; other taps on the row are not
        // handled here.
        mFansFollowAdapter.addChildClickViewIds(R.id.iv_user_header);
        mFansFollowAdapter.addChildClickViewIds(R.id.btn_follow_user_room);
        mFansFollowAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            // Stays 0 when no entry in roomIdBeans has this row's user id, and 0 is then passed to
            // enterRoom.
            long roomId = 0;
            if (id == R.id.iv_user_header) {
                RouterUtil.getInstance().toUserHomeActivity(requireActivity(), mFansFollowAdapter.getItem(position).getUserId());
            } else if (id == R.id.btn_follow_user_room) {
                long userId = mFansFollowAdapter.getItem(position).getUserId();
                for (UserRoomIdBean.RoomIdBean roomIdBean : roomIdBeans) {
                    if (roomIdBean.getUserId() == userId) {
                        // The first entry with this user id is used. requireNonNull throws if that
                        // entry's room id is null.
                        roomId = Objects.requireNonNull(roomIdBean.getRoomId());
                        break;
                    }
                }
                EnterRoomHelper.getInstance().enterRoom(roomId, null, requireActivity());
            }
        });

        mRvFansFollow.setAdapter(mFansFollowAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_fans_follow;
    }
}
