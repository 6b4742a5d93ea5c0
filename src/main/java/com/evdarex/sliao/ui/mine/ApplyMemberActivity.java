/*
 * Shows a guild's join applications in a list with pull-to-refresh and cursor paging, and lets the
 * user agree to one, remove one, or clear them all. The guild id must be in the launch extras.
 * Paging state is shared between the refresh listener and loadData: lastId holds the id of the
 * last item loaded, and isFirstPage decides whether a page replaces the list or is appended to it.
 * Tapping a row sends operation 0 (agree) or 2 (remove) through operate, which updates the list
 * locally on success. Clear-all asks for confirmation first, then clears on the server and empties
 * the local list.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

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
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.ApplyListBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ApplyMemberActivity extends BaseActivity {
    private static final String EXT_GUILD_ID = "guildId";
    /**
     * Page size for each request; a page shorter than this means there is no more data.
     */
    private static final int PAGE_SIZE = 20;
    private CustomActionBar mActionbar;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvApplyMembers;
    private long guildId;
    /**
     * Paging cursor, null for the first page and afterwards the id of the last application
     * received.
     */
    private Long lastId = null;
    /**
     * True until a non-empty page has been shown, so that page replaces the adapter data instead
     * of appending.
     */
    private boolean isFirstPage = true;
    private BaseQuickAdapter<ApplyListBean.ApplyBean, BaseViewHolder> mApplyMemberAdapter;

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Launching without extras throws a NullPointerException here, before any view is built.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        guildId = bundle.getLong(EXT_GUILD_ID);

    }

    public static Bundle createBundle(long guildId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_GUILD_ID, guildId);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_apply_member;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvApplyMembers = findViewById(R.id.rv_apply_members);
        // The action bar's right icon starts the clear-all flow.
        mActionbar.setStyle(getString(R.string.app_apply_member_title), R.mipmap.app_icon_message_clear,
                v -> {
                    clearAll();
                });
        initRv();
        getApplyMemberList();
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        mSrlRefresh.setEnableAutoLoadMore(true);
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getApplyMemberList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both are reset before fetching so the response replaces the list from its start.
                isFirstPage = true;
                lastId = null;
                getApplyMemberList();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvApplyMembers.setLayoutManager(layoutManager);
        mApplyMemberAdapter = new BaseQuickAdapter<ApplyListBean.ApplyBean,
                BaseViewHolder>(R.layout.app_item_apply_members) {

            @Override
            protected void convert(@NonNull BaseViewHolder helper, ApplyListBean.ApplyBean item) {
                TUser userInfo = item.getUserInfo();
                ImageUtil.getInstance().loadAvatar(ApplyMemberActivity.this, userInfo.getPortrait(),
                        helper.getView(R.id.iv_notice));
                helper.setText(R.id.tv_family_member_name, userInfo.getNickName());
                // Shows the chat number when it is non-empty, otherwise the numeric user id,
                // inside the app_mine_id format.
                helper.setText(R.id.tv_family_member_id, String.format(Locale.getDefault(), ApplyMemberActivity.this.getString(R.string.app_mine_id),
                        TextUtils.isEmpty(userInfo.getChatNo()) ? String.valueOf(userInfo.getUserId()) : userInfo.getChatNo()));
                // State 1 rows are drawn in the already-agreed style. A reused row gets the
                // pending style back for any other state.
                if (item.getState() == 1) {
                    setTvState(helper.getView(R.id.tv_state));
                } else {
                    TextView state = helper.getView(R.id.tv_state);
                    state.setText(R.string.app_apply_member_agree);
                    state.setBackgroundResource(R.drawable.app_mine_bg_button);
                    state.setTextColor(Color.WHITE);
                    state.setClickable(true);
                }
            }

        };
        // Only these three child views send clicks to the listener below.
        mApplyMemberAdapter.addChildClickViewIds(R.id.ll_right);
        mApplyMemberAdapter.addChildClickViewIds(R.id.iv_notice);
        mApplyMemberAdapter.addChildClickViewIds(R.id.tv_state);
        mApplyMemberAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_notice:
                    RouterUtil.getInstance().toUserHomeActivity(this,
                            mApplyMemberAdapter.getData().get(position).getUserInfo().getUserId());
                    break;
                case R.id.tv_state:
                    // Only pending (state 0) rows can be agreed; a tap on an agreed row is
                    // ignored, and operation code 0 is sent.
                    if (mApplyMemberAdapter.getItem(position).getState() == 0) {
                        operate(position, 0);
                    }
                    break;
                case R.id.ll_right:
                    // The right area sends operation 2 whatever the row's state, and success
                    // removes the row.
                    operate(position, 2);
                    break;
            }
        });
        mRvApplyMembers.setAdapter(mApplyMemberAdapter);

    }

    private void getApplyMemberList() {
        // lastId is null on the first call and after a refresh, so the server starts from the
        // beginning.
        VoiceRepository.getInstance().getGuildApplyList(guildId, lastId, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::loadData, this::loadDataFail);
    }

    private void loadData(ApplyListBean data) {
        List<ApplyListBean.ApplyBean> applies = Arrays.asList(data.getApplies());
        // An empty page ends both spinners and leaves the cursor and first-page flag as they were.
        // An empty first page clears the list.
        if (applies.size() == 0) {
            if (isFirstPage) {
                mApplyMemberAdapter.setList(applies);
            }
            mApplyMemberAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            mSrlRefresh.finishRefresh(true);
            mSrlRefresh.finishLoadMore(true);
        } else {
            if (isFirstPage) {
                isFirstPage = false;
                mApplyMemberAdapter.setList(applies);
                mSrlRefresh.finishRefresh(true);
            } else {
                // Later pages are appended after the rows already shown.
                mApplyMemberAdapter.addData(applies);
            }
            // Example: with PAGE_SIZE 20, a page of 13 stops load-more after a 1000 ms delay with
            // no more data, while a full page of 20 allows another load.
            if (applies.size() < PAGE_SIZE) {
                mSrlRefresh.finishLoadMore(1000, true, true);
            } else {
                mSrlRefresh.finishLoadMore(true);
            }
            // The next request continues after this id, so items must arrive in the server's
            // cursor order.
            lastId = applies.get(applies.size() - 1).getId();
        }

    }

    private void loadDataFail(Throwable throwable) {
        // Both spinners end as failed; lastId is unchanged, so the next load asks for the same
        // page again.
        CommonUtil.toastThrowable(this, throwable);
        mSrlRefresh.finishRefresh(false);
        mSrlRefresh.finishLoadMore(false);
    }

    private void operate(int position, int operate) {
        // The item captured at click time is removed in the success callback; its position is reused
        // to restyle it.
        ApplyListBean.ApplyBean item = mApplyMemberAdapter.getItem(position);
        VoiceRepository.getInstance().operateGuildApply(item.getId(), operate)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(optional -> {
                    // Operation 2 removes the row locally; any other operation is treated as an
                    // agree.
                    if (operate == 2) {
                        mApplyMemberAdapter.remove(item);
                        // Removing the last row shows the empty layout.
                        if (mApplyMemberAdapter.getData().size() == 0) {
                            mApplyMemberAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                        }
                    } else {
                        // The state is kept, so the row stays agreed when it is bound again.
                        item.setState(1);
                        // A row scrolled off screen has no view; it is drawn agreed when bound.
                        TextView tv = (TextView) mApplyMemberAdapter.getViewByPosition(position, R.id.tv_state);
                        if (tv != null) {
                            setTvState(tv);
                        }
                    }
                }, throwable -> {
                    // On failure only a toast is shown; the item's state and the row stay as they
                    // were.
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    /**
     * Agreed style: grey text on white, and no longer clickable.
     */
    private void setTvState(TextView textView) {
        textView.setText(R.string.app_apply_member_already_agree);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.parseColor("#CBCBCB"));
        textView.setClickable(false);

    }

    /**
     * No guild id is passed; on success the whole local list is emptied.
     */
    private void clearMember() {
        VoiceRepository.getInstance().clearGuildApply()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(optional -> {
                    // The adapter's own backing list is cleared in place, so notifyDataSetChanged
                    // is needed to redraw.
                    mApplyMemberAdapter.getData().clear();
                    mApplyMemberAdapter.notifyDataSetChanged();
                    mApplyMemberAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void clearAll() {
        // With an empty list the icon does nothing and no dialog appears.
        if (mApplyMemberAdapter.getData().size() > 0) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(this);
            dialog.setTitle(getString(R.string.app_apply_member_clear_msg));
            dialog.setContent(getString(R.string.app_apply_member_sure_clear_msg));
            dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    // The dialog closes at once, while the list is cleared later when the server
                    // call succeeds.
                    clearMember();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
