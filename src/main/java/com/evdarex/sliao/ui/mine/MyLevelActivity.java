/*
 * Shows the user's wealth and charm levels: the current and next level, the amount still lacking,
 * and a progress bar for each. onViewCreated binds the views, sets an action-bar icon that opens
 * the level explanation page, and calls getLevelInfo. getLevelInfo sends two independent requests,
 * each filling only its own group of views, so one can fail and show a toast while the other still
 * renders.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MyLevelActivity extends BaseActivity {

    private CustomActionBar mActionbar;
    private TextView mTvLackWealth;
    private TextView mTvLackCharmc;
    private ProgressBar mPbWealth;
    private ProgressBar mPbCharmc;
    private TextView mTvWealthLvLow;
    private TextView mTvWealthLvHigh;
    private TextView mTvCharmcLvLow;
    private TextView mTvCharmcLvHigh;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_level;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mTvLackWealth = (TextView) findViewById(R.id.tv_lack_wealth);
        mTvLackCharmc = (TextView) findViewById(R.id.tv_lack_charmc);
        mPbWealth = (ProgressBar) findViewById(R.id.pb_wealth);
        mPbCharmc = (ProgressBar) findViewById(R.id.pb_charmc);
        mTvWealthLvLow = (TextView) findViewById(R.id.tv_wealth_lv_low);
        mTvWealthLvHigh = (TextView) findViewById(R.id.tv_wealth_lv_high);
        mTvCharmcLvLow = (TextView) findViewById(R.id.tv_charmc_lv_low);
        mTvCharmcLvHigh = (TextView) findViewById(R.id.tv_charmc_lv_high);
        // The action-bar icon reads the level-explanation URL from the locally stored config each
        // time it is tapped.
        mActionbar.setStyle(
                getString(R.string.app_mine_my_level_title),
                R.mipmap.app_my_level_question,
                v -> {
                    ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
                    // Opens the web page only when the config holds a non-empty URL; otherwise the
                    // tap does nothing.
                    if (!TextUtils.isEmpty(configBean.getLevelExplain())) {
                        RouterUtil.getInstance().toWeb(this, configBean.getLevelExplain(), getString(R.string.app_mine_my_level_explain));
                    }
                }
        );
        getLevelInfo();
    }

    private void getLevelInfo() {
        SelfRepository.getInstance()
                .getSelfLevelDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(levelDetailBean -> {
                    // The lacking amount is shown as a bare number; the surrounding label comes
                    // from the layout.
                    mTvLackWealth.setText(String.valueOf(levelDetailBean.getLack()));
                    // The current and next level both use the same app_mine_my_level_lv format
                    // string.
                    mTvWealthLvLow.setText(String.format(getResources().getString(R.string.app_mine_my_level_lv), levelDetailBean.getLevel()));
                    mTvWealthLvHigh.setText(String.format(getResources().getString(R.string.app_mine_my_level_lv), levelDetailBean.getNextLevel()));
                    // The progress value is scaled by 100 and truncated by the int cast. Any
                    // result from 1 to 4 is raised to 5 so a small nonzero progress stays visible,
                    // while 0 stays empty. For example 0.049 becomes 4 and is shown as 5, and 0.42
                    // becomes 42.
                    int progress = (int) (levelDetailBean.getProgress() * 100);
                    mPbWealth.setProgress((progress < 5 && progress > 0) ? 5 : progress);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
        // Same steps as the wealth block, applied to the charm detail and its own views.
        SelfRepository.getInstance()
                .getSelfCharmLevelDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(levelDetailBean -> {
                    mTvLackCharmc.setText(String.valueOf(levelDetailBean.getLack()));
                    mTvCharmcLvLow.setText(String.format(getResources().getString(R.string.app_mine_my_level_lv), levelDetailBean.getLevel()));
                    mTvCharmcLvHigh.setText(String.format(getResources().getString(R.string.app_mine_my_level_lv), levelDetailBean.getNextLevel()));
                    int progress = (int) (levelDetailBean.getProgress() * 100);
                    // Same minimum-visible rule: a truncated value of 1 to 4 is shown as 5.
                    mPbCharmc.setProgress((progress < 5 && progress > 0) ? 5 : progress);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }
}
