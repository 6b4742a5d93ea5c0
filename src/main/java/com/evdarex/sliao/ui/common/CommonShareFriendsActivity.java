/*
 * Shares either a party (type 0) or a voice room (any other type) with users chosen from the
 * user's own focus list, through TUIKit messages. initBeforeView reads the share payload and the
 * user's own id, and for a party it also starts fetching the party's initiator. onViewCreated
 * builds a paged, pull-to-refresh list whose row taps add or remove ids in a selection list. The
 * send button hands that list to the matching share call, and the screen finishes once the share
 * succeeds. setData sets the paging cursor from each page's last user id and clears it on refresh.
 */
package com.evdarex.sliao.ui.common;

import android.os.Bundle;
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
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.model.SharePartyBean;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CommonShareFriendsActivity extends BaseActivity {

    private static final String Type = "type";
    private static final String CONTENT = "content";

    private ImageView returnIV;
    private TextView myPartyTV;
    private RecyclerView peopleRV;
    private SmartRefreshLayout refreshSRL;

    private BaseQuickAdapter<TUser, BaseViewHolder> applyAdapter;

    /**
     * 0 means a party payload; any other value means a room payload.
     */
    private int type;

    /**
     * Filled in when getPartyUser returns. shareParty gets whatever value it holds at the moment
     * send is tapped.
     */
    private TUser Initiator;
    private SharePartyBean sharePartyBean;
    private ShareRoomBean shareRoomBean;

    /**
     * The user's own id, whose focus list is loaded.
     */
    private Long userId;
    /**
     * Load-more cursor. null makes the next response replace the list instead of appending to it.
     */
    private Long lastId;
    /**
     * Selected user ids, kept across refreshes and page loads.
     */
    private List<Long> selectApply = new ArrayList<>();
    /**
     * Both the request size and the threshold for a full page.
     */
    private int pageSize = 20;

    /**
     * The object is cast by type, so passing the wrong bean class for the type throws
     * ClassCastException.
     */
    public static Bundle createBundle(int type, Object object) {
        Bundle bundle = new Bundle();
        bundle.putInt(Type, type);
        if (type == 0) {
            bundle.putParcelable(CONTENT, (SharePartyBean) object);
        } else {
            bundle.putParcelable(CONTENT, (ShareRoomBean) object);
        }
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Throws if the activity was started without extras.
        type = Objects.requireNonNull(getIntent().getExtras()).getInt(Type);
        if (type == 0) {
            sharePartyBean = Objects.requireNonNull(getIntent().getExtras()).getParcelable(CONTENT);
            if (sharePartyBean != null) {
                // Started early so the initiator is likely loaded before the user taps send.
                getPartyUser(sharePartyBean.getUserId());
            }
        } else {
            shareRoomBean = Objects.requireNonNull(getIntent().getExtras()).getParcelable(CONTENT);
        }
        userId = Objects.requireNonNull(SelfRepository.getInstance().getSelfInfoFromLocal()).getUserId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_common_share_friends;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        returnIV = findViewById(R.id.iv_return);
        myPartyTV = findViewById(R.id.tv_my_party);
        peopleRV = findViewById(R.id.rv_people);
        refreshSRL = findViewById(R.id.srl_refresh);
        returnIV.setOnClickListener(v -> finish());
        myPartyTV.setOnClickListener(v -> {
            // With nothing selected, only a toast is shown and no request is sent.
            if (selectApply.size() == 0) {
                Toasty.normal(this, R.string.app_common_share_people).show();
                return;
            }
            if (type == 0) {
                shareParty(selectApply, Initiator, sharePartyBean.getPartyId(),
                        sharePartyBean.getPartyName(), sharePartyBean.getPartyCover());
            } else {
                shareRoom(selectApply, shareRoomBean.getRoomId(), shareRoomBean.getRoomName(), shareRoomBean.getCover());
            }
        });

        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            // The response arrives later on the main thread, so the cursor reset on the next line
            // runs first and setData then replaces the list.
            initData(null);
            lastId = null;
        });
        // Asks for the page after the last user id of the previous full page.
        refreshSRL.setOnLoadMoreListener(refreshLayout -> initData(lastId));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        peopleRV.setLayoutManager(layoutManager);
        applyAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_find_share_friends) {
            @Override
            protected void convert(BaseViewHolder holder, TUser item) {
                ImageUtil.getInstance().loadImage(CommonShareFriendsActivity.this, item.getPortrait(),
                        holder.getView(R.id.iv_user_header), R.mipmap.app_tx_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                holder.setText(R.id.tv_user_name, item.getNickName());
                // Re-applied on every bind because row views are recycled.
                holder.getView(R.id.iv_select).setSelected(selectApply.contains(item.getUserId()));
                ImageUtil.getInstance().loadImageLocal(getContext(),
                        NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getCharmLvl()),
                        holder.getView(R.id.iv_charmc_level));
                ImageUtil.getInstance().loadImageLocal(getContext(),
                        NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getLevel()),
                        holder.getView(R.id.iv_wealth_level));
            }
        };
        applyAdapter.addChildClickViewIds(R.id.ll_select, R.id.iv_user_header);
        applyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            TUser item = applyAdapter.getItem(position);
            switch (view.getId()) {
                case R.id.iv_user_header:
                    RouterUtil.getInstance().toUserHomeActivity(CommonShareFriendsActivity.this, item.getUserId());
                    break;
                case R.id.ll_select:
                    // The row's iv_select view shows whether its id is in selectApply (set again
                    // on every bind). selectApply holds the ids in tap order.
                    View goneView = view.findViewById(R.id.iv_select);
                    if(goneView.isSelected()){
                        goneView.setSelected(false);
                        for(int i=0; i< selectApply.size(); i++){
                            // Removes only the first matching id, then stops.
                            if(selectApply.get(i) == item.getUserId()){
                                selectApply.remove(i);
                                break;
                            }
                        }
                    }else {
                        goneView.setSelected(true);
                        selectApply.add(item.getUserId());
                    }
                    break;
                default:
                    break;
            }
        });
        peopleRV.setAdapter(applyAdapter);
        // Cleared before the first load so that setData replaces the list.
        lastId = null;
        initData(null);
    }

    /**
     * The parameter hides the field of the same name. doFinally checks the parameter: null ends a
     * refresh, anything else ends a load-more.
     */
    private void initData(Long lastId) {
        UserRepository.getInstance().getFocusesList(this.userId, lastId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // setData may already have moved the paging cursor, so the request's own cursor decides
                    if (lastId == null) {
                        refreshSRL.finishRefresh();
                    } else {
                        refreshSRL.finishLoadMore();
                    }
                    // The empty view is attached only after a request ends, whether it succeeded
                    // or failed.
                    applyAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setData, throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    private void setData(List<TUser> items) {
        // Example: the first page of 20 users is set and the cursor becomes the 20th user's id.
        // The next page of 7 is appended, and no-more-data is switched on.
        if (this.lastId == null) {
            applyAdapter.setList(items);
        } else {
            applyAdapter.addData(items);
        }
        if (items.size() < pageSize) {
            refreshSRL.setNoMoreData(true);
        } else {
            // Index pageSize - 1 (19) is the last item of a full page.
            this.lastId = items.get(pageSize - 1).getUserId();
        }
    }

    /**
     * The result lands in Initiator. On error only a toast is shown and Initiator keeps its value.
     */
    private void getPartyUser(Long userId) {
        UserRepository.getInstance().getUserInfoPreferLocal(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> Initiator = user, throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    /**
     * On success a toast is shown and the screen finishes. On failure it shows the error and stays
     * open, keeping the selection for another try.
     */
    private void shareRoom(List<Long> shareUserIdList, long roomId, String roomName, String roomCover) {
        TUIKitUtils.shareVoiceRoom2Users(shareUserIdList, roomId, roomName, roomCover)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userIdList -> {
                    Toasty.normal(this, R.string.app_common_share).show();
                    finish();
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }


    /**
     * Behaves like shareRoom but also sends the initiator user. Success finishes the screen, and
     * failure leaves it open.
     */
    private void shareParty(List<Long> shareUserIdList, TUser partyUser, long partyId, String partyName, String partyCover) {
        TUIKitUtils.shareParty2Users(shareUserIdList, partyUser, partyId, partyName, partyCover)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> {
                    Toasty.normal(this, R.string.app_common_share).show();
                    finish();
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }
}
