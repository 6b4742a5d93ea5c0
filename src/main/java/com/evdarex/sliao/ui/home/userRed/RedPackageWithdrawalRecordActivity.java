/*
 * Shows the user's withdrawal log as a paged list with pull-to-refresh and load-more. The lastId
 * field is the paging cursor: refresh clears it and asks for the first page, while load-more
 * passes it along. getWithdrawLog treats a null argument as the first page, which both replaces
 * the list and decides which refresh animation to finish.
 */
package com.evdarex.sliao.ui.home.userRed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.WithdrawLogBean;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RedPackageWithdrawalRecordActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private RecyclerView withdrawalRecordRV;
    private SmartRefreshLayout refreshSRL;
    private BaseQuickAdapter<WithdrawLogBean.LogBean, BaseViewHolder> mAdapter;
    /**
     * Id of the last entry of the most recent full page, sent as the cursor for load-more; null
     * means start from the first page.
     */
    private Long lastId;
    /**
     * Sent as the page size and also used to decide whether more pages exist.
     */
    private int PAGE_SIZE = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_red_package_withdrawal_record;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        withdrawalRecordRV = findViewById(R.id.rv_withdrawal_record);
        refreshSRL = findViewById(R.id.srl_refresh);
        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            lastId = null;
            getWithdrawLog(null);
        });
        refreshSRL.setOnLoadMoreListener(refreshLayout -> {
            getWithdrawLog(lastId);
        });
        mActionbar.setStyle(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_record));
        mAdapter = new BaseQuickAdapter<WithdrawLogBean.LogBean, BaseViewHolder>(R.layout.app_item_red_package_withrawal_record) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, WithdrawLogBean.LogBean logBean) {
                // Time is in milliseconds, formatted with TimeUtils' default pattern. The amount
                // is in hundredths and shown with a plus sign, so 500 becomes "+5.00".
                holder.setText(R.id.tv_time, TimeUtils.millis2String(logBean.getTime()));
                holder.setText(R.id.tv_account,String.format(Locale.getDefault(),"+%.2f",logBean.getAmount()*1.0/100));
            }
        };
        withdrawalRecordRV.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        withdrawalRecordRV.setAdapter(mAdapter);
        getWithdrawLog(null);
    }

    /**
     * The parameter shadows the field: null means a first-page load, and any other value appends
     * the page after that id.
     */
    private void getWithdrawLog(Long lastId) {
        VoiceTaskRepository.getInstance()
                .getWithdrawLog(PAGE_SIZE, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (lastId == null) {
                        refreshSRL.finishRefresh();
                    } else {
                        refreshSRL.finishLoadMore();
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(logsBean -> {
                    List<WithdrawLogBean.LogBean> data = Arrays.asList(logsBean.getLogs());
                    if (lastId == null) {
                        mAdapter.setList(data);
                    } else {
                        mAdapter.addData(data);
                    }
                    // A page shorter than PAGE_SIZE ends paging: after pages of 20 and then 7
                    // entries, no more data is set. A full page stores its 20th entry's id as the
                    // next cursor.
                    if (data.size() < PAGE_SIZE) {
                        refreshSRL.setNoMoreData(true);
                    } else {
                        this.lastId = data.get(PAGE_SIZE - 1).getId();
                        refreshSRL.setNoMoreData(false);
                    }
                    // The empty view is set only when a response returns no entries.
                    if (data.size() == 0){
                        mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(RedPackageWithdrawalRecordActivity.this, throwable);
                });
    }
}
