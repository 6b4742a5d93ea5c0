/*
 * Lists the viewer's club join requests and invitations page by page and lets the viewer accept,
 * delete or clear them. Pages are fetched with a cursor: lastId is null for the first page and
 * then holds the id of the last notice received. isFirstPage decides whether a result replaces or
 * extends the adapter list. Pull-to-refresh resets both fields, and load-more reuses the current
 * cursor. Accepting, deleting and clearing each call VoiceRepository and change the list only
 * after the call succeeds.
 */
package com.evdarex.sliao.ui.club;

import android.graphics.Color;
import android.widget.TextView;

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
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.NoticesBean;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.widget.BlackCustomDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

public class ClubMessageActivity extends BaseActivity {

    private CustomActionBar mActionbar;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvClubNotice;
    private BaseQuickAdapter<NoticesBean.NoticeBean, BaseViewHolder> mClubMsgAdapter;
    /**
     * Paging cursor: null asks for the first page.
     */
    private Long lastId = null;
    private final static int PAGE_SIZE = 20;
    /**
     * True until a non-empty page is shown; after that, pages are appended.
     */
    private boolean isFirstPage = true;
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_message;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvClubNotice = findViewById(R.id.rv_club_notice);
        mActionbar.setStyle(getString(R.string.app_club_notice_title), R.mipmap.app_icon_message_clear, view ->
                clearAll());
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        initRv();
        // The first page loads once here, not in onResume; after that, only pull-to-refresh and
        // load-more fetch again.
        getClubMsgList();
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        mSrlRefresh.setEnableAutoLoadMore(true);
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                getClubMsgList();
            }

            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                // Resetting both fields makes the next result replace the list from the start.
                isFirstPage = true;
                lastId = null;
                getClubMsgList();

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRvClubNotice.setLayoutManager(manager);
        mClubMsgAdapter = new BaseQuickAdapter<NoticesBean.NoticeBean, BaseViewHolder>(R.layout.app_item_apply_members) {
            @Override
            protected void convert(BaseViewHolder holder, NoticesBean.NoticeBean data) {
                TUser info = data.getUserInfo();
                ImageUtil.getInstance().loadRoundImage(ClubMessageActivity.this,info.getPortrait(), holder.getView(R.id.iv_notice), SizeUtils.dp2px(26),R.mipmap.app_tx_moren);
                holder.setText(R.id.tv_family_member_name,info.getNickName());
                // type 0 is a join request, otherwise an invitation
                holder.setText(R.id.tv_family_member_id,data.getType() == 0?"申请加入【"+data.getGroupInfo().getGroupName()+"】":"邀请你加入【"+data.getGroupInfo().getGroupName()+"】");
                // The label is set from the notice's state on every bind, so recycled rows get the
                // right look; state 1 is agreed, and any other value shows the agree button.
                if (data.getState() == 1){
                    setTvState(holder.getView(R.id.tv_state),1);
                }else {
                    setTvState(holder.getView(R.id.tv_state),0);
                }
            }
        };
        // The right swipe button deletes, the avatar opens the sender's home page, and the state
        // label accepts.
        mClubMsgAdapter.addChildClickViewIds(R.id.ll_right);
        mClubMsgAdapter.addChildClickViewIds(R.id.iv_notice);
        mClubMsgAdapter.addChildClickViewIds(R.id.tv_state);
        mClubMsgAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.ll_right:
                    deleteMsg(position);
                    break;
                case R.id.iv_notice:
                    RouterUtil.getInstance().toUserHomeActivity(this,mClubMsgAdapter.getData().get(position).getUserInfo().getUserId());
                    break;
                case R.id.tv_state:
                    operate(position);
                    break;
            }
        });
        mRvClubNotice.setAdapter(mClubMsgAdapter);
    }

    private void getClubMsgList(){
        NotifyRepository.getInstance().getClubApplyList(lastId,PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::loadData, this::loadDataFail);
    }

    private void loadData(NoticesBean noticesBean){
        List<NoticesBean.NoticeBean> list = Arrays.asList(noticesBean.getNotices());
        // An empty page on refresh clears the list, while on load-more the existing rows stay.
        // Either way both indicators stop and load-more is turned off until a later page has data.
        if (list.size() == 0) {
            if (isFirstPage){
                mClubMsgAdapter.setList(list);
            }
            mClubMsgAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            mSrlRefresh.finishRefresh(true);
            mSrlRefresh.finishLoadMore(true);
            mSrlRefresh.setEnableLoadMore(false);
        } else {
            // Load-more is turned back on here because an earlier empty page may have turned it
            // off.
            mSrlRefresh.setEnableLoadMore(true);
            if (isFirstPage){
                isFirstPage = false;
                mClubMsgAdapter.setList(list);
                mSrlRefresh.finishRefresh(true);
            }else {
                mClubMsgAdapter.addData(list);
            }
            // A short page marks the end: with 20 per page, a page of 7 finishes loading after
            // 1000 ms and flags no more data, while a full page of 20 leaves load-more open.
            if ( list.size() < PAGE_SIZE) {
                mSrlRefresh.finishLoadMore(1000, true, true);
            }else {
                mSrlRefresh.finishLoadMore(true);
            }
            // The cursor moves to the last notice: if a page ends with id 341, the next request
            // passes 341.
            lastId = list.get(list.size()-1).getId();
        }
    }

    /**
     * A failure toasts the error and ends both refresh and load-more as failed; lastId and
     * isFirstPage are left as they were, so a retry asks for the same page.
     */
    private void loadDataFail(Throwable e){
        CommonUtil.toastThrowable(this, e);
        mSrlRefresh.finishRefresh(false);
        mSrlRefresh.finishLoadMore(false);
    }

    private void deleteMsg(int position) {
            // The item object is kept rather than the position, since rows may shift while the
            // request runs.
            NoticesBean.NoticeBean item = mClubMsgAdapter.getItem(position);
            // Sends operation code 2 for this notice; the row is removed only if the call
            // succeeds.
            VoiceRepository.getInstance().operateClubRequest(item.getId(),2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(s -> {
                                // If the notice is no longer in the list, nothing changes.
                                int index = mClubMsgAdapter.getData().indexOf(item);
                                if (index < 0) {
                                    return;
                                }
                                mClubMsgAdapter.getData().remove(index);
                                mClubMsgAdapter.notifyItemRemoved(index);
                                // Rebinds the first row with the new size as the payload, and an
                                // emptied list gets the empty view.
                                mClubMsgAdapter.notifyItemChanged(0, mClubMsgAdapter.getData().size());
                                if (mClubMsgAdapter.getData().size() == 0) {
                                    mClubMsgAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                                }
                            },
                            e -> CommonUtil.toastThrowable(this, e)

                    );
    }

    private void operate(int p){
        // Accepting sends operation code 0 for the tapped notice.
        VoiceRepository.getInstance().operateClubRequest(mClubMsgAdapter.getItem(p).getId(),0)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(s -> {
                // The notice is marked agreed, so a rebound row keeps the agreed look, and the
                // displayed label is switched to it. After that, ClubListManager is asked to reload
                // the club list.
                mClubMsgAdapter.getItem(p).setState(1);
                // getViewByPosition returns null when the row is not on screen; the state set
                // above still takes effect when the row is bound again.
                TextView tv = (TextView) mClubMsgAdapter.getViewByPosition(p,R.id.tv_state);
                if (tv != null) {
                    setTvState(tv,1);
                }
                ClubListManager.getInstance().refreshClubListSimple();
            }, e -> CommonUtil.toastThrowable(this, e));
    }

    /**
     * Styles the label for a state: 1 gives a grey, non-clickable agreed label, so tapping it no
     * longer calls operate; any other value gives the clickable agree button.
     */
    private void setTvState(TextView tv, int state){
        if (state == 1){
            tv.setText("已同意");
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.parseColor("#CBCBCB"));
            tv.setClickable(false);
        }else {
            tv.setText("同意");
            tv.setBackgroundResource(R.drawable.app_solid_ffe53ce7_corners_11dp);
            tv.setTextColor(Color.WHITE);
            tv.setClickable(true);
        }
    }

    private void clearAll() {
        // When nothing is listed, the clear icon does nothing and no dialog appears.
        if (mClubMsgAdapter.getData().size() > 0) {
            BlackCustomDialog dialog = new BlackCustomDialog(this);
            dialog.setTitleText(getString(R.string.app_apply_member_clear_msg));
            dialog.setContentText(getString(R.string.app_apply_club_sure_clear_msg));
            dialog.setListener(new BlackCustomDialog.CacheDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Clears every request on the server; local rows are emptied and the empty
                    // view shown only after success.
                    VoiceRepository.getInstance().clearClubRequest()
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ClubMessageActivity.this)))
                            .subscribe(s -> {
                                        mClubMsgAdapter.getData().clear();
                                        mClubMsgAdapter.notifyDataSetChanged();
                                        mClubMsgAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                                    },
                                    e -> CommonUtil.toastThrowable(ClubMessageActivity.this, e)

                            );
                    // The dialog closes right after the request starts, without waiting for its
                    // result.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
