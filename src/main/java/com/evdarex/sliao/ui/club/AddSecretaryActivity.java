/*
 * Lists club members who can be made secretaries and sends the checked ones to the repository as
 * group managers. loadUser fetches the group's members and then its managers, drops members who
 * are already managers, and appends the rest to tUserList. mHashMap holds each row's check state
 * keyed by list position: 0 is unchecked, 1 is checked, and other values show as checked with a
 * white overlay. Row taps toggle a state, the action bar's select-all checks rows around the
 * visible range, and the invite button collects the positions marked 1. Refresh and onRestart
 * clear the list, the map and the paging fields before reloading, keeping positions and keys
 * aligned.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.jetbrains.annotations.NotNull;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * @description 添加俱乐部秘书
 */
public class AddSecretaryActivity extends BaseActivity implements ThrottleClickListener{

    private static final String EXT_CLUB_ID = "clubId";
    /**
     * A loaded list shorter than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 500;
    private long clubId;
    private List<TUser> tUserList = new ArrayList<>();
    /**
     * Must hold a key for every position in tUserList, because the code compares the unboxed
     * values and a missing key would throw.
     */
    private HashMap<Integer, Integer> mHashMap = new HashMap<>();
    /**
     * The visible row range last recorded by the scroll listener; checkedAll uses it to choose
     * which rows to check.
     */
    private int firstVisible, lastVisible;
    /**
     * Becomes false on the first scroll-state change after lastVisible is non-zero, that is, once
     * a scroll has already recorded a position.
     */
    private boolean isFirst = true;
    /**
     * Set by checkedAll before the list has scrolled, so the next scroll-state change narrows the
     * selection to the rows actually visible.
     */
    private boolean isFirstInAllClick;
    /**
     * Set to a user id once a load has filled the list; onLoadMore treats a non-null value as
     * nothing left to fetch.
     */
    private Long lastRecordId = null;
    /**
     * Decides whether loaded rows replace the adapter's list or are appended to it.
     */
    private boolean isFirstPage = true;

    private CustomActionBar mActionbar;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvMyAttention;
    private BaseQuickAdapter<TUser, BaseViewHolder> mMyAttentionAdapter;
    private Button mBtnInvite;

    public static Bundle createBundle(long clubId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID, clubId);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull only catches missing extras; a missing key still yields 0 from getLong.
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvMyAttention = findViewById(R.id.rv_family_members);
        mBtnInvite = findViewById(R.id.btn_invite);

        mBtnInvite.setOnClickListener(this);
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // Builds the adapter before loading, because the load callbacks call into it.
        initRv();
        loadUser();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the screen the same way a pull-to-refresh does. Clearing the list and the map
        // together keeps the map keys matched to positions; without this the reload would append
        // the same members a second time.
        tUserList.clear();
        mHashMap.clear();
        isFirstPage = true;
        lastRecordId = null;
        loadUser();
    }

    private void loadDataFail(Throwable throwable){
        // Ends both the refresh and the load-more animations as failed, whichever one started the
        // load.
        CommonUtil.toastThrowable(this, throwable);
        mSrlRefresh.finishRefresh(false);
        mSrlRefresh.finishLoadMore(false);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_invite) {
            List<Long> ids = new ArrayList<>();
            List<Integer> pos = new ArrayList<>();
            // Gathers the user id of every position whose state is exactly 1. For example, the map
            // {0:1, 1:0, 2:1} sends the ids of rows 0 and 2.
            Set<Integer> keySet = mHashMap.keySet();
            for (Integer key : keySet) {
                if (mHashMap.get(key) == 1) {
                    ids.add(mMyAttentionAdapter.getItem(key).getUserId());
                    pos.add(key);
                }
            }
            if (ids.size() == 0) {
                Toasty.normal(this, "请选择添加的群秘书").show();
                return;
            }
            // On success the activity finishes; on error a toast is shown and the selection stays
            // as it was.
            IMRepository.getInstance().setGroupManagers(clubId, 0, ids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(optional -> finish(), d -> CommonUtil.toastThrowable(this, d));
        }
    }

    private void loadUser(){
        // Holds only this load's candidates, while tUserList accumulates every row shown.
        List<TUser> shuchuList = new ArrayList<>();

        // The managers request starts only after the members arrive. Both callbacks run on the
        // main thread and are disposed with the activity's lifecycle.
        IMRepository.getInstance().getGroupDetail(clubId).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(groupInfoBean -> {
            List<TUser> groupInfoBeanMembers = groupInfoBean.getMembers();
            shuchuList.addAll(groupInfoBeanMembers);

            IMRepository.getInstance().getGroupManagers(clubId).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(managers -> {
                // Removes each member whose user id matches any manager. For members A, B and C
                // with manager B, the rows A and C remain.
                if (managers.size() > 0) {
                    for (int i = 0; i < managers.size(); i++) {
                        if (shuchuList.size() > 0) {
                            Iterator<TUser> iterator = shuchuList.iterator();
                            while (iterator.hasNext()){
                                if (iterator.next().getUserId() == managers.get(i).getUserId()) iterator.remove();
                            }
                        }
                    }
                }

                // Every candidate starts unchecked, keyed by its position in the whole list.
                for (int i = 0; i < shuchuList.size(); i++) {
                    // Offset by the current list size so appended rows continue the numbering.
                    // With 3 rows already listed and 2 new ones, keys 3 and 4 are added before
                    // addAll.
                    mHashMap.put(tUserList.size() + i, 0);
                }

                tUserList.addAll(shuchuList);

                // With no candidates, the empty view is shown, the invite button is hidden, and
                // the title appears without the select-all action.
                if (tUserList.size() == 0) {
                    mActionbar.setStyle(getString(R.string.app_club_add_secretary_title));
                    mMyAttentionAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    mBtnInvite.setVisibility(View.GONE);
                    mSrlRefresh.finishRefresh(true);
                    mSrlRefresh.finishLoadMore(true);
                    return;
                }

                mActionbar.setStyle(getString(R.string.app_club_add_secretary_title),"全部勾选",v -> {
                    checkedAll();
                });
                mBtnInvite.setVisibility(View.VISIBLE);

                // The first load hands tUserList to the adapter; later loads append only the new
                // rows.
                if (isFirstPage) {
                    isFirstPage = false;
                    mMyAttentionAdapter.setList(tUserList);
                    mSrlRefresh.finishRefresh(true);
                } else {
                    mMyAttentionAdapter.addData(shuchuList);
                }

                // The test uses the whole list's size, not this load's. A short list ends
                // load-more after a 1000 ms delay and marks that there is no more data.
                if (tUserList.size() < PAGE_SIZE) {
                    mSrlRefresh.finishLoadMore(1000, true, true);
                    mSrlRefresh.setNoMoreData(true);
                } else {
                    mSrlRefresh.finishLoadMore(true);
                }
                // Once this is non-null, onLoadMore stops instead of calling loadUser again.
                lastRecordId = shuchuList.get(shuchuList.size() - 1).getUserId();
            }, throwable -> {
                loadDataFail(throwable);
            });
        }, throwable -> {
            loadDataFail(throwable);
        });
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        mSrlRefresh.setEnableAutoLoadMore(true);
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The members come whole in one request, so once they are listed there is no
                // next page; fetching again would append the same members.
                if (lastRecordId != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                loadUser();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Performs the same reset as onRestart, so check keys restart at 0 together with
                // the rows.
                tUserList.clear();
                mHashMap.clear();
                isFirstPage = true;
                lastRecordId = null;
                loadUser();
            }
        });

        LinearLayoutManager mLMmyAttention = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvMyAttention.setLayoutManager(mLMmyAttention);
        mMyAttentionAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_club_attention_members) {
            @Override
            protected void convert(@NotNull BaseViewHolder helper, TUser item) {
                ImageUtil.getInstance().loadRoundImage(AddSecretaryActivity.this, item.getPortrait(), (ImageView) helper.getView(R.id.iv_avatar), SizeUtils.dp2px(26), R.mipmap.app_tx_moren);
                helper.setText(R.id.tv_club_member_name, item.getNickName());
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getCharmLvl()), (ImageView) helper.getView(R.id.iv_user_charm));
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getLevel()), (ImageView) helper.getView(R.id.iv_user_level));

                ImageView imageView = helper.getView(R.id.iv_checked);
                // The check icon comes from the map by layout position. State 1 shows checked, 0
                // shows unchecked, and any other value shows checked with the white overlay
                // visible.
                if (mHashMap.get(helper.getLayoutPosition()) == 1) {
                    ImageUtil.getInstance().loadImageLocal(AddSecretaryActivity.this, R.mipmap.app_my_attention_checked, imageView);
                    helper.setVisible(R.id.vw_white, false);
                } else if (mHashMap.get(helper.getLayoutPosition()) == 0) {
                    ImageUtil.getInstance().loadImageLocal(AddSecretaryActivity.this, R.mipmap.app_my_attention_unchecked, imageView);
                    helper.setVisible(R.id.vw_white, false);
                } else {
                    ImageUtil.getInstance().loadImageLocal(AddSecretaryActivity.this, R.mipmap.app_my_attention_checked, imageView);
                    helper.setVisible(R.id.vw_white, true);
                }
            }
        };
        mMyAttentionAdapter.setList(tUserList);
        mMyAttentionAdapter.addChildClickViewIds(R.id.ll_choose);
        mMyAttentionAdapter.addChildClickViewIds(R.id.ll_item_choose);
        mMyAttentionAdapter.addChildClickViewIds(R.id.iv_avatar);
        mMyAttentionAdapter.setOnItemChildClickListener( (adapter, view, position) -> {

            // Both choose areas toggle the row; the avatar opens that user's home page.
            switch (view.getId()) {
                case R.id.ll_choose:
                case R.id.ll_item_choose:
                    chooseMember(position);
                    break;
                case R.id.iv_avatar:
                    RouterUtil.getInstance().toUserHomeActivity(this, mMyAttentionAdapter.getItem(position).getUserId());
            }
        });
        mRvMyAttention.setAdapter(mMyAttentionAdapter);
        mRvMyAttention.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Trace: on the first scroll event lastVisible is still 0, so isFirst stays true
                // and the range is recorded. On the next event lastVisible is non-zero, so isFirst
                // turns false.
                if (lastVisible != 0) {
                    isFirst = false;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                firstVisible = layoutManager.findFirstVisibleItemPosition();

                // Completes a select-all made before any scroll. Every row is reset to 0, then
                // firstVisible through lastVisible inclusive are set to 1. With rows 5 to 12
                // visible, only those 8 rows remain checked.
                if (isFirstInAllClick) {
                    for (int i = 0; i < tUserList.size(); i++) {
                        mHashMap.put(i, 0);
                    }
                    for (int i = firstVisible; i < lastVisible + 1; i++) {
                        mHashMap.put(i, 1);
                    }
                    mMyAttentionAdapter.notifyDataSetChanged();
                    isFirstInAllClick = false;
                }
            }
        });

    }

    /**
     * Toggles between 1 and 0 and leaves any other state unchanged. notifyDataSetChanged then
     * rebinds every row from the map, so the icon follows the map even if the direct load missed.
     */
    private void chooseMember(int position){
        int i = position;
        ImageView imageView = (ImageView) mMyAttentionAdapter.getViewByPosition(position, R.id.iv_checked);
        if (mHashMap.get(i) == 1) {
            ImageUtil.getInstance().loadImageLocal(AddSecretaryActivity.this, R.mipmap.app_my_attention_unchecked, imageView);
            mHashMap.put(i, 0);

        } else if (mHashMap.get(i) == 0) {
            ImageUtil.getInstance().loadImageLocal(AddSecretaryActivity.this, R.mipmap.app_my_attention_checked, imageView);
            mHashMap.put(i, 1);
        }

        mMyAttentionAdapter.notifyDataSetChanged();
    }

    private void checkedAll(){
        if (tUserList.size() == 0) {
            return;
        }

        // Before the list has scrolled, the visible range isn't known yet, so rows from
        // firstVisible (initially 0) to the end are checked and the scroll listener narrows them
        // later. For example, with 20 rows all 20 are checked at first.
        if (isFirst) {
            for (int i = firstVisible; i < tUserList.size(); i++) {
                if (mHashMap.get(i) != 2) {
                    mHashMap.put(i, 1);
                }
            }
            isFirstInAllClick = true;
        } else {
            // After scrolling, only firstVisible through lastVisible inclusive are checked, and
            // entries in state 2 are left as they are.
            for (int i = firstVisible; i < lastVisible + 1; i++) {
                if (mHashMap.get(i) != 2) {
                    mHashMap.put(i, 1);
                }
            }
        }
        mMyAttentionAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_add_secretary;
    }

}
