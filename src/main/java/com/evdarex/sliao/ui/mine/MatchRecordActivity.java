/*
 * Shows the signed-in account's match records as a paged list, with pull-to-refresh and automatic
 * load-more. The gender value from the launching intent only decides which of two string formats
 * each row uses for its amount. getMatchRecord fetches a page from lastRecordId, and loadData
 * either replaces the rows on the first page or appends them, then moves the cursor to the last
 * record's id. onResume and refresh reset the paging state, so returning to the screen reloads
 * from the first page.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;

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
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;
import com.evdarex.datacenter.repository.VoiceMatchRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.TimeUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MatchRecordActivity extends BaseActivity {

    /**
     * Intent extra key shared by createBundle and initBeforeView.
     */
    private static final String EXT_GENDER = "gender";
    private static final int PAGE_SIZE = 20;
    /**
     * True until a non-empty page has been shown; it decides whether loadData replaces the rows or
     * appends to them.
     */
    private boolean isFirstPage = true;
    private BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> mMatchRecordAdapter;
    private int gender;
    /**
     * Paging cursor: null asks for the first page, otherwise it holds the id of the last record
     * loaded.
     */
    private Long lastRecordId = null;

    private CustomActionBar mActionbar;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvMatchRecord;

    /**
     * Builds the extras for starting this activity. initBeforeView reads the same key back and
     * throws if the intent carries no extras at all.
     */
    public static Bundle createBundle(int gender) {
        Bundle b = new Bundle();
        b.putInt(EXT_GENDER, gender);
        return b;
    }


    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        gender = Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_GENDER);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvMatchRecord = findViewById(R.id.rv_match_record);
        mActionbar.setStyle(getString(R.string.app_match_record_title));

        initRv();
    }


    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        // Load-more starts by itself when the list is scrolled to its end, without a pull-up.
        mSrlRefresh.setEnableAutoLoadMore(true);
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getMatchRecord();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh drops the cursor, so the reply replaces the current rows instead of
                // being appended.
                isFirstPage = true;
                lastRecordId = null;
                getMatchRecord();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        mRvMatchRecord.setLayoutManager(layoutManager);

        mMatchRecordAdapter = new BaseQuickAdapter<LogsBean.LogBean,BaseViewHolder>(R.layout.app_item_match_record) {
            @SuppressLint("StringFormatInvalid")
            @Override
            protected void convert(@NotNull BaseViewHolder holder, LogsBean.LogBean item) {
                // The start time is formatted with a pattern taken from a string resource, so each
                // locale's resources can give their own pattern.
                String stringTime = new SimpleDateFormat(getString(R.string.app_mine_match_record_time), Locale.getDefault()).format(item.getStartTime()).trim();
                // Duration in seconds: the millisecond difference is cast to int and then divided
                // by 1000. For example, start 1000 and end 91000 give 90000 ms, so 90 is passed to
                // getHMTime.
                String time = TimeUtil.getHMTime((int) ( item.getEndTime() - item.getStartTime()) / 1000);
                holder.setText(R.id.tv_match_record_time, String.format(Locale.getDefault(), getString(R.string.app_mine_match_my_record_time), stringTime,time));
                holder.setText(R.id.tv_match_record_name, item.getUser().getNickName());
                // Gender 0 picks the income format and any other value picks the recharge format;
                // both are filled with item.getNum().
                if(gender == 0){
                    holder.setText(R.id.tv_match_record_content, String.format(Locale.getDefault(), getString(R.string.app_mine_match_my_record_income), item.getNum()));
                }else{
                    holder.setText(R.id.tv_match_record_content, String.format(Locale.getDefault(), getString(R.string.app_mine_match_my_record_recharge), item.getNum()));
                }
                ImageUtil.getInstance().loadAvatar(getContext(), item.getUser().getPortrait(), holder.getView(R.id.iv_avatar));
                // The charm level and the wealth level are each mapped to a local icon by
                // NumToNumImageUtile and loaded into their own image views.
                ImageUtil.getInstance().loadImageLocal(getContext(),NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getUser().getCharmLvl()), holder.getView(R.id.iv_user_charm));
                ImageUtil.getInstance().loadImageLocal(getContext(),NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getUser().getLevel()), holder.getView(R.id.iv_user_level));
            }
        };
        // Tapping anywhere on a row opens the home page of that record's user.
        mMatchRecordAdapter.setOnItemClickListener((adapter, view, position) -> {
            RouterUtil.getInstance().toUserHomeActivity(this, mMatchRecordAdapter.getItem(position).getUser().getUserId());
        });

        mRvMatchRecord.setAdapter(mMatchRecordAdapter);
    }

    /**
     * 获取匹配记录
     */
    private void getMatchRecord() {
        VoiceMatchRepository.getInstance().getChatLogs(lastRecordId, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(chatLogs -> {
                    loadData(Arrays.asList(chatLogs.getLogs()));
                }, throwable -> {
                    // On failure both indicators end as failed and the cursor is kept, so the next
                    // load-more repeats the same request.
                    CommonUtil.toastThrowable(this, throwable);
                    mSrlRefresh.finishRefresh(false);
                    mSrlRefresh.finishLoadMore(false);
                });
    }

    /**
     * 加载数据
     */
    private void loadData(List<LogsBean.LogBean> chatLogs) {
        // An empty reply shows the empty view and ends both indicators without changing
        // isFirstPage or lastRecordId, so a later load-more sends the same cursor again.
        if (chatLogs.size() == 0) {
            mMatchRecordAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            mSrlRefresh.finishRefresh(true);
            mSrlRefresh.finishLoadMore(true);
        } else {
            if (isFirstPage) {
                isFirstPage = false;
                mMatchRecordAdapter.setList(chatLogs);
                mSrlRefresh.finishRefresh(true);
            } else {
                mMatchRecordAdapter.addData(chatLogs);
            }
            // Example: 12 records is below 20, so load-more ends after 1000 ms and is marked as
            // having no more data; a full page of 20 keeps load-more enabled.
            if (chatLogs.size() < PAGE_SIZE) {
                mSrlRefresh.finishLoadMore(1000, true, true);
            } else {
                mSrlRefresh.finishLoadMore(true);
            }
            // The cursor is the id of the last log record, and the next getChatLogs call sends it.
            lastRecordId = chatLogs.get(chatLogs.size() - 1).getId();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_match_record;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to this screen reloads from the first page.
        isFirstPage = true;
        lastRecordId = null;
        getMatchRecord();
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }


}
