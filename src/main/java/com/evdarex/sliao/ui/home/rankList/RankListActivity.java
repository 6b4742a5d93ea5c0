/*
 * Hosts the ranking screen: three tab labels and a non-swipeable ViewPager2 whose pages are
 * RankListFragment instances for flags 0, 1 and 2. Tapping a label, or a child fragment calling
 * setCurentItem, changes the page, and the page callback then restyles the labels so the chosen
 * one is selected, bold and 16sp while the others are plain and 14sp. An optional TYPE extra, read
 * in initBeforeView before initView runs, picks the starting page.
 */
package com.evdarex.sliao.ui.home.rankList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

public class RankListActivity  extends BaseActivity  implements RankListFragment.ViewPagerListener{
    public static final String TYPE = "type";
    private ImageView returnIV;
    private TextView wealthTV;
    private TextView charmTV;
    private TextView partyTV;
    /**
     * Label marked selected on the last page change, kept so the next change can clear its
     * selected state; null before the first selection.
     */
    private View oldView;
    private ViewPager2 rankTypeVP;
    /**
     * Boxed so that null can mean no extras arrived; the pager then keeps its default first page.
     */
    private Integer type;//处理是否有传入的参数
    /**
     * Builds the extras for launching this screen; type is the page index, so 1 opens the charm
     * page.
     */
    public static Bundle createBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        return bundle;
    }
    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // If extras exist but lack TYPE, Bundle.getInt returns 0, so type becomes 0 rather than
        // staying null.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt(TYPE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        returnIV = findViewById(R.id.iv_return);
        wealthTV = findViewById(R.id.tv_wealth);
        charmTV = findViewById(R.id.tv_charm);
        partyTV = findViewById(R.id.tv_party);
        rankTypeVP = findViewById(R.id.vp_rank_type);
        returnIV.setOnClickListener((ThrottleClickListener) v -> {
            finish();
        });
        wealthTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTypeVP.setCurrentItem(0);
        });
        charmTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTypeVP.setCurrentItem(1);
        });
        partyTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTypeVP.setCurrentItem(2);
        });
        // Page position equals the flag handed to RankListFragment; getItemCount limits positions
        // to 0 through 2, so the default branch only covers positions outside that range.
        FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return RankListFragment.newInstance(0);//财富类型
                    case 1:
                        return RankListFragment.newInstance(1);//魅力类型
                    case 2:
                        return RankListFragment.newInstance(2);//厅派对类型
                    default:
                        return new Fragment();
                }

            }
            @Override
            public int getItemCount() {
                return 3;
            }
        };
        rankTypeVP.setAdapter(pagerAdapter);
        // With swiping off, pages change only through the label taps, the initial jump below and
        // setCurentItem from child fragments.
        rankTypeVP.setUserInputEnabled(false); //不能滑动
        rankTypeVP.setOffscreenPageLimit(1);  //预加载的视图数量
        rankTypeVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only the selected state needs clearing through oldView; bold and text size are
                // reset for all three labels in each case below.
                if (oldView != null) {
                    oldView.setSelected(false);
                }
                switch (position) {
                    case 0://财富榜
                        wealthTV.setSelected(true);
                        wealthTV.getPaint().setFakeBoldText(true);
                        wealthTV.setTextSize(16);
                        charmTV.getPaint().setFakeBoldText(false);
                        charmTV.setTextSize(14);
                        partyTV.getPaint().setFakeBoldText(false);
                        partyTV.setTextSize(14);
                        oldView = wealthTV;
                        break;
                    case 1://魅力榜
                        charmTV.setSelected(true);
                        wealthTV.getPaint().setFakeBoldText(false);
                        wealthTV.setTextSize(14);
                        charmTV.getPaint().setFakeBoldText(true);
                        charmTV.setTextSize(16);
                        partyTV.getPaint().setFakeBoldText(false);
                        partyTV.setTextSize(14);
                        oldView = charmTV;
                        break;
                    case 2://厅派对
                        partyTV.setSelected(true);
                        wealthTV.getPaint().setFakeBoldText(false);
                        wealthTV.setTextSize(14);
                        charmTV.getPaint().setFakeBoldText(false);
                        charmTV.setTextSize(14);
                        partyTV.getPaint().setFakeBoldText(true);
                        partyTV.setTextSize(16);
                        oldView = partyTV;
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // The callback registered above must exist before this jump so that a move to another page
        // restyles the labels; false skips the scroll animation.
        if (type != null){
            rankTypeVP.setCurrentItem(type, false);
        }
    }

    /**
     * Called by a RankListFragment when its inner pager is dragged past an edge; unlike the
     * initial jump, this change animates.
     */
    @Override
    public void setCurentItem(int position) {
         rankTypeVP.setCurrentItem(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_rank_list;
    }
    
    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
}
