/*
 * Lets the user search clubs by typed name and page through the results, while a two-tab
 * ViewPager2 of club lists shows whenever no search is active. A search click or a pull-to-refresh
 * runs search(), which stores the trimmed text in keywords, resets pageNo to 1 and calls getData.
 * Load-more calls getData directly with the stored keywords and the current pageNo. setData hides
 * the tab area, shows the result list and advances pageNo. Clearing the input swaps back to the
 * tabs. The tab headers and the pager stay in step through focus(), which runs both when a page is
 * selected and when a header is clicked.
 */
package com.evdarex.sliao.ui.club;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.SearchClubItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Clicks on the four views registered in initView arrive through onThrottleClick; the clear icon
 * gets its own listener in clearButtonListener.
 */
public class SearchClubActivity extends BaseActivity implements ThrottleClickListener {
    private ViewPager2 mVpSearchClub;
    private EditText mEtSearch;
    private ImageView mIvInputClear;
    private TextView mTvSearch;
    private LinearLayout mLlNewClub;
    private TextView mTvNewClub;
    private View mVwNewClub;
    private LinearLayout mLlRichClub;
    private TextView mTvRichClub;
    private View mVwRichClub;
    private ImageView mIvBack;
    private LinearLayout mLlFrag;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvSearchClub;
    private BaseQuickAdapter<SearchClubItemBean, BaseViewHolder> mSearchClubAdapter;

    /**
     * The last submitted query. Load-more reuses it, so later pages follow the submitted query
     * even if the text box is edited afterwards.
     */
    private String keywords;
    /**
     * Rows requested per page, and also the threshold below which a page counts as the last one.
     */
    private int pageSize = 20;
    /**
     * The 1-based page that the next request asks for; search and refresh reset it to 1, and
     * setData increments it.
     */
    private int pageNo = 1;

    @Override
    protected void initView() {
        super.initView();
        mIvBack = findViewById(R.id.iv_back);
        mEtSearch = findViewById(R.id.et_search);
        mIvInputClear = findViewById(R.id.iv_input_clear);
        mTvSearch = findViewById(R.id.tv_search);
        mLlNewClub = findViewById(R.id.ll_new_club);
        mTvNewClub = findViewById(R.id.tv_new_club);
        mVwNewClub = findViewById(R.id.vw_new_club);
        mLlRichClub = findViewById(R.id.ll_rich_club);
        mTvRichClub = findViewById(R.id.tv_rich_club);
        mVwRichClub = findViewById(R.id.vw_rich_club);
        mVpSearchClub = findViewById(R.id.vp_search_club);
        mLlFrag = findViewById(R.id.ll_frag);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvSearchClub = findViewById(R.id.rv_search_club);

        mIvBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mLlNewClub.setOnClickListener(this);
        mLlRichClub.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_search_club;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        initSearchRv();
        initVp();
        // Sets the clear icon's starting visibility from the current text and keeps it in sync as
        // the text changes.
        clearButtonListener(mEtSearch, mIvInputClear);
    }

    private void initSearchRv() {
        // 加载刷新
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        mSrlRefresh.setEnableLoadMore(true);
        mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNo has already been advanced by setData past the last loaded page, so this
                // fetches the next one.
                getData(keywords);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh re-reads the text box through search(), so an edited box changes the
                // query rather than reloading the old one.
                pageNo = 1;

                search();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvSearchClub.setLayoutManager(llm);
        mSearchClubAdapter = new BaseQuickAdapter<SearchClubItemBean, BaseViewHolder>(R.layout.app_item_search_club) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SearchClubItemBean item) {
                // Loads the avatar through loadRoundImage with 26dp converted to pixels and the
                // default club image resource.
                ImageUtil.getInstance().loadRoundImage(SearchClubActivity.this,
                        item.getPortrait(),
                        helper.getView(R.id.iv_avatar),
                        SizeUtils.dp2px(26),
                        R.mipmap.app_default_club);
                ImageUtil.getInstance().loadImage(SearchClubActivity.this,
                        item.getRedPacketInfo().getGiftIcon(),
                        helper.getView(R.id.iv_gift),
                        0);

                helper.setText(R.id.tv_club_name, item.getName());
                // Count and reward are shown with an "x" prefix; for example, a count of 5 shows
                // as "x5".
                helper.setText(R.id.tv_gift_num, "x" + item.getRedPacketInfo().getNum());
                helper.setText(R.id.tv_gift_diamond_num, "x" + item.getRedPacketInfo().getReward());
            }
        };
        // Only ll_club_item is registered for child clicks, so the listener's switch only ever
        // sees that id.
        mSearchClubAdapter.addChildClickViewIds(R.id.ll_club_item);

        mSearchClubAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.ll_club_item:
                    // Opens the club home using the id of the item at the clicked adapter
                    // position.
                    RouterUtil.getInstance().toClubHome(SearchClubActivity.this, mSearchClubAdapter.getItem(position).getId());
                    break;
            }
        });

        mRvSearchClub.setAdapter(mSearchClubAdapter);
    }

    private void initVp() {
        // There are two pages, each a NewestClubFragment built with argument 0 or 1. Page 0 pairs
        // with the "new" header and page 1 with the "rich" header through focus().
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment createFragment(int pos) {
                // The plain Fragment is returned only for positions outside 0 and 1, which a count
                // of 2 does not request.
                Fragment fragment = new Fragment();
                switch (pos) {
                    case 0:
                        fragment = NewestClubFragment.newInstance(0);
                        break;
                    case 1:
                        fragment = NewestClubFragment.newInstance(1);
                        break;
                    default:
                        break;
                }
                return fragment;
            }
        };
        mVpSearchClub.setAdapter(adapter);
        // A limit of 2 keeps both pages created, so switching tabs does not rebuild them.
        mVpSearchClub.setOffscreenPageLimit(2);
        mVpSearchClub.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        focus(0);
                        break;
                    case 1:
                        focus(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Position 0 highlights the "new" header and any other value highlights the "rich" one. The
     * inactive underline is set INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void focus(int position) {
        if (position == 0){
            mTvNewClub.setTextColor(Color.parseColor("#FF8FF7"));
            mTvNewClub.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwNewClub.setVisibility(View.VISIBLE);
            mTvRichClub.setTextColor(Color.parseColor("#999999"));
            mTvRichClub.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwRichClub.setVisibility(View.INVISIBLE);
        } else {
            mTvNewClub.setTextColor(Color.parseColor("#999999"));
            mTvNewClub.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwNewClub.setVisibility(View.INVISIBLE);
            mTvRichClub.setTextColor(Color.parseColor("#FF8FF7"));
            mTvRichClub.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwRichClub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThrottleClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
            case R.id.ll_new_club:
                // The page callback also calls focus when the page changes; calling it here as
                // well covers a tap on the header that is already current.
                mVpSearchClub.setCurrentItem(0);
                focus(0);
                break;
            case R.id.ll_rich_club:
                mVpSearchClub.setCurrentItem(1);
                focus(1);
                break;
            default:
                break;
        }
    }

    /**
     * Text is trimmed first. Empty or blank input only shows a toast, leaving keywords and pageNo
     * as they were.
     */
    private void search() {
        String inputContent = mEtSearch.getText().toString().trim();
        if (StringUtils.isEmpty(inputContent)) {
            Toasty.normal(SearchClubActivity.this, R.string.app_search_club_input_club_name).show();
            return;
        }
        // Stored so that load-more pages stay on this query.
        keywords = inputContent;
        pageNo = 1;
        getData(inputContent);
        //手动隐藏软键盘
        KeyboardUtils.hideSoftInput(SearchClubActivity.this);
    }

    /**
     * Requests page pageNo of pageSize rows and handles the result on the main thread. AutoDispose
     * ties the subscription to this activity's lifecycle, so it is disposed at the event matching
     * the one in which it was subscribed.
     */
    private void getData(String inputContent) {
        VoiceRepository.getInstance().searchClub(inputContent, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::setData, this::LoadDataFail);
    }

    /**
     * Any result hides the tab area and shows the list, including an empty first page.
     */
    private void setData(List<SearchClubItemBean> data) {
        mLlFrag.setVisibility(View.GONE);
        mSrlRefresh.setVisibility(View.VISIBLE);
        // An empty first page clears the list and shows the empty view, and pageNo is left
        // unchanged. An empty later page goes on below, which keeps the results and ends load-more.
        if (data.size() == 0 && pageNo == 1) {
            mSearchClubAdapter.setList(data);
            mSearchClubAdapter.setEmptyView(R.layout.app_recyclerview_empty);
            mSrlRefresh.finishRefresh(true);
            mSrlRefresh.finishLoadMore(true);
        } else {
            if (pageNo == 1) {
                mSearchClubAdapter.setList(data);
                mSrlRefresh.finishRefresh(true);
            }
            else {
                mSearchClubAdapter.addData(data);
            }

                // With pageSize 20, a page of 12 rows ends loading after a 1000 ms delay and marks
                // that there is no more data. A full page of 20 leaves load-more enabled.
                if (data.size() < pageSize) {
                    mSrlRefresh.finishLoadMore(1000,true,true);
                }
                else {
                    mSrlRefresh.finishLoadMore(true);
                }
                // After the first page pageNo becomes 2, so the next load-more asks for page 2.
                pageNo++;
        }
    }

    /**
     * Both refresh and load-more are finished as failed. pageNo is not changed, so the next
     * load-more asks for the same page again.
     */
    private void LoadDataFail(Throwable throwable) {
        CommonUtil.toastThrowable(SearchClubActivity.this, throwable);
        //加载刷新关闭
        mSrlRefresh.finishRefresh(false);
        mSrlRefresh.finishLoadMore(false);
    }


    public void clearButtonListener(final EditText et, View view) {
        if (TextUtils.isEmpty(et.getText().toString())) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        //设置清除按钮的点击事件
        view.setOnClickListener(v -> {
            // Setting empty text triggers afterTextChanged, which hides this icon and brings back
            // the tab area.
            et.setText("");
            et.requestFocusFromTouch();
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the input, whether by typing or by the clear icon, returns from the
                // results to the tabs. Non-empty text only shows the icon and does not search.
                if (s.length() == 0) {
                    view.setVisibility(View.INVISIBLE);
                    mLlFrag.setVisibility(View.VISIBLE);
                    mSrlRefresh.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
