/*
 * Shows the user's red-package balance, their current level, the experience still needed for the
 * next level, and a list of per-level withdrawal rewards. onViewCreated finds the views, builds
 * the list adapter, then starts three independent steps: the balance request, the
 * level/withdraw-info request and the WeChat-binding check. Tapping an unwithdrawn row's button
 * calls withdraw if the cached profile is bound to WeChat, and otherwise shows the bind dialog.
 * Confirming that dialog runs WeChat login and then binds the account. The balance text is written
 * by the first fetch and later by coin-change events from the self event bus, which is registered
 * here and unregistered in onDestroyView.
 */
package com.evdarex.sliao.ui.home.userRed;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.datacenter.repository.beans.UserWithdrawInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.third.Third;
import com.evdarex.third.beans.WeChatTokenBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.SpanUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class MyRedPackageActivity extends BaseActivity implements CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener {
    /**
     * Tag used to look up an already-showing bind dialog, so that repeated requests never stack a
     * second one.
     */
    private final static String FRAGMENT_TAG_BIND_WE_CHAT = "bind_we_chat";
    private CustomActionBar mActionbar;
    private TextView balanceTV;
    private TextView nowExperienceLevelTV;
    private TextView nextExperienceLevelTV;
    private RecyclerView userRedRecordRV;
    /**
     * Filled by getTaskLevelInfo; the click listener and withdraw read rows back by adapter
     * position, so positions must match what is displayed.
     */
    private BaseQuickAdapter<UserWithdrawInfoBean.WithdrawBean, BaseViewHolder> redRecordAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_red_package;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // Registered before any request starts and paired with the unregister in onDestroyView, so
        // coin-change events update balanceTV only while the views exist.
        SelfRepository.getInstance().getEventBus().register(this);
        mActionbar = findViewById(R.id.actionbar);
        balanceTV = findViewById(R.id.tv_balance);
        nowExperienceLevelTV = findViewById(R.id.tv_now_experience_level);
        nextExperienceLevelTV = findViewById(R.id.tv_next_experience_level);
        userRedRecordRV = findViewById(R.id.rv_user_red_record);
        mActionbar.setStyle(getString(R.string.app_home_user_red_my_red_package),
                getString(R.string.app_home_user_red_my_red_package_user_withdrawal_record),
                v -> RouterUtil.getInstance().toRedPackageWithdrawalRecordActivity(this)
        );
        mActionbar.getHeaderMenuText().setTextColor(ColorUtils.getColor(R.color.app_color_b1b7c8));
        (redRecordAdapter = new BaseQuickAdapter<UserWithdrawInfoBean.WithdrawBean, BaseViewHolder>(R.layout.app_item_home_my_red_package) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, UserWithdrawInfoBean.WithdrawBean item) {
                // Connector lines: the first row hides both lines, the last row of a list with
                // more than one entry shows both, and any other row shows only vw_line. For
                // example, with three rows, row 0 shows none, row 1 shows vw_line and row 2 shows
                // both; a single-row list takes the first branch.
                if (holder.getAdapterPosition() == 0){
                    holder.setGone(R.id.vw_line,true);
                    holder.setGone(R.id.vw_last_line,true);
                } else {
                    if (redRecordAdapter.getData().size()>1 && holder.getAdapterPosition() == redRecordAdapter.getData().size() - 1){
                        holder.setGone(R.id.vw_line,false);
                        holder.setGone(R.id.vw_last_line,false);
                    }else {
                        holder.setGone(R.id.vw_line,false);
                        holder.setGone(R.id.vw_last_line,true);
                    }
                }
                holder.setText(R.id.tv_user_experience_level,String.format(Locale.getDefault(),"%d级",item.getLevel()));
                // withdraw is in hundredths, so 150 becomes "1.50" followed by the unit suffix.
                holder.setText(R.id.tv_red_balance,String.format(Locale.getDefault(),"%.2f元",item.getWithdraw() * 1.0 / 100));
                //提现按钮
                Button withdrawalBtn = holder.getView(R.id.btn_withdrawal);
                // State 0 is styled as withdrawable and state 1 as already withdrawn; any other
                // value leaves the button as the recycled holder last set it.
                if (item.getState() == 0){
                    withdrawalBtn.setBackgroundResource(R.mipmap.app_home_user_red_package_withdrawal);
                    withdrawalBtn.setText(R.string.app_home_user_red_my_red_package_user_withdrawal_btn);
                } else if (item.getState() == 1){
                    withdrawalBtn.setBackgroundResource(R.drawable.app_solid_ffdadfea_corners_22dp);
                    withdrawalBtn.setText(R.string.app_home_user_red_my_red_package_user_withdrawal_already);
                }
                //进度条
                View progressBar = holder.getView(R.id.vw_progress_bar);
                // Only reached rows show the button, so unreached rows cannot fire the child click
                // below.
                if (item.getIsReached()){
                    progressBar.setBackgroundColor(ColorUtils.getColor(R.color.app_color_57beff));
                    holder.setBackgroundResource(R.id.vw_progress_ball, R.drawable.app_home_my_red_package_progress_ball);
                    withdrawalBtn.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setBackgroundColor(ColorUtils.getColor(R.color.app_color_deeaf7));
                    holder.setBackgroundResource(R.id.vw_progress_ball, R.drawable.app_home_my_red_package_progress_ball2);
                    withdrawalBtn.setVisibility(View.GONE);
                }
            }
        }).addChildClickViewIds(R.id.btn_withdrawal);
        redRecordAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            UserWithdrawInfoBean.WithdrawBean item = redRecordAdapter.getItem(position);
            // Rows in any state other than 0 ignore taps. Binding status comes from the locally
            // cached profile, not from a fresh request.
            if (item.getState() == 0){
                //判断是否绑定微信
                if (SelfRepository.getInstance().getSelfInfoFromLocal().getBindWechat()){
                    withdraw(item.getLevel(),position);
                }else {
                    showBindWeChatDialog();
                }
            }

        });
        userRedRecordRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        userRedRecordRV.setAdapter(redRecordAdapter);
        // The three steps do not wait on each other, so the results may arrive in any order.
        getSelfCoinNum();
        getTaskLevelInfo();
        bindWeChat();
    }

    /**
     * Prompts for binding as soon as the screen opens when the cached profile is not bound.
     */
    private void bindWeChat() {
        //判断是否绑定微信
        if (SelfRepository.getInstance().getSelfInfoFromLocal().getBindWechat()){
            return;
        }
        showBindWeChatDialog();
    }

    /**
     * Runs until ON_DESTROY. The next-level figure is the remaining experience, nextLevelExp minus
     * levelExp: with 300 and 120 it shows 180. Both numbers are appended after their labels at
     * 20sp in bold, and the list is replaced by the returned withdraws. Errors are toasted.
     */
    private void getTaskLevelInfo() {
        VoiceTaskRepository.getInstance()
                .getWithdrawInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userRedPackageBalanceResultBean -> {
                    SpanUtils.with(nowExperienceLevelTV)
                            .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_now_exp))
                            .append(String.valueOf(userRedPackageBalanceResultBean.getLevel().getLevel()))
                            .setFontSize(20, true)
                            .setBold()
                            .create();
                    SpanUtils.with(nextExperienceLevelTV)
                            .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_next_exp))
                            .append(String.valueOf(userRedPackageBalanceResultBean.getLevel().getNextLevelExp()-userRedPackageBalanceResultBean.getLevel().getLevelExp()))
                            .setFontSize(20, true)
                            .setBold()
                            .create();
                    redRecordAdapter.setList(userRedPackageBalanceResultBean.getWithdraws());
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });

    }

    /**
     * On success, only the row at the tapped position is marked state 1 rather than re-fetching
     * the list. setData rebinds that row, so its button switches to the withdrawn style.
     */
    private void withdraw(int level, int position) {
        VoiceTaskRepository.getInstance()
                .withdraw(level)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((Optional<?> aVoid) -> {
                    UserWithdrawInfoBean.WithdrawBean item = redRecordAdapter.getItem(position);
                    item.setState(1);
                    redRecordAdapter.setData(position,item);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    /**
     * 获取用户余额
     */
    private void getSelfCoinNum() {
        // Requests coin id 1000, the same id the event handler filters on. The amount is in
        // hundredths, so 2550 shows "25.50".
        SelfRepository.getInstance()
                .getSelfCoinNum(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((CoinNumBean coinNumBean) -> {
                    balanceTV.setText(String.format(Locale.getDefault(),"%.2f" ,coinNumBean.getNum() * 1.0 / 100));
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void showBindWeChatDialog() {
        // Returns early if the tagged dialog already exists, since bindWeChat and a row tap can
        // both ask for it.
        CommonWhiteDialogFragment fragment = (CommonWhiteDialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BIND_WE_CHAT);
        if (fragment != null) {
            return;
        }
        fragment = CommonWhiteDialogFragment.newInstance(
                getString(R.string.app_home_user_red_my_red_package_bind_we_chat),
                getString(R.string.app_home_user_red_my_red_package_bind_we_chat_context),
                getString(R.string.app_home_user_red_my_red_package_bind_we_chat_confirm),
                null,
                null
        );
        // showNow commits synchronously, so the tag can be found right away by the next
        // findFragmentByTag check.
        fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_BIND_WE_CHAT);
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment fragment) {
        LoadingManager.getInstance().showLoading();
        Third.getInstance().weChatLogin(new Third.WeChatLoginListener() {
            @Override
            public void onSuccess(WeChatTokenBean weChatTokenBean) {
                SelfRepository.getInstance()
                        .bindTripartite(0,weChatTokenBean.getUnionid(),weChatTokenBean.getOpenid())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            LoadingManager.getInstance().hideLoading();
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyRedPackageActivity.this)))
                        .subscribe(aVoid -> {
                            Toasty.normal(MyRedPackageActivity.this, getString(R.string.app_common_operate_success)).show();
                        }, throwable -> {
                            CommonUtil.toastThrowable(MyRedPackageActivity.this,throwable);
                        });
            }

            @Override
            public void onFailed(int code, String reason) {
                LoadingManager.getInstance().hideLoading();
                Toasty.normal(Utils.getApp(), reason).show();
            }
        });
    }

    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment fragment) {

    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onViewCreated so the bus stops delivering events to this
        // activity.
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    //用户金币变化事件
    @Subscribe
    public void onUserRedPackageBalanceChanged(UserCoinNumChangedNotify notify) {
        // Only changes to coin id 1000 update the balance; other coins are ignored. The value is
        // shown in hundredths, as in getSelfCoinNum.
        if (notify.getData().getCoinId() == 1000){
            balanceTV.setText(String.format(Locale.getDefault(),"%.2f" ,notify.getData().getNum() * 1.0 / 100));
        }
    }

}
