/*
 * Shows four rank lists as swipeable pages, with a tab strip above them that stays in step with
 * the pager. A caller builds the launch extras with createBundle. initBeforeView reads the
 * optional start page into type, and onViewCreated uses it after setting up the pager.
 * initTitleAdapter then builds the tab strip, links tab clicks and page swipes both ways, and
 * fills in the titles last.
 */
package com.evdarex.sliao.ui.party.rankList;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.R;
import com.evdarex.sliao.magicindicator.CommonNavigator;
import com.evdarex.sliao.magicindicator.LinePagerIndicator;
import com.evdarex.sliao.magicindicator.MagicIndicator;
import com.evdarex.sliao.magicindicator.ViewPagerHelper;
import com.evdarex.sliao.magicindicator.title.SimplePagerTitleView;
import com.evdarex.sliao.ui.party.adapter.HomeTitleNavigatorAdapter;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Arrays;

public class RankListActivity extends BaseActivity {
    /**
     * Key for the start page extra. createBundle writes it and initBeforeView reads it.
     */
    public static final String TYPE = "type";
    /**
     * Boxed so that null means no extras were passed; in that case the pager stays on its first
     * page.
     */
    private Integer type;
    private MagicIndicator titleMD;
    private ImageView returnIV;
    private ViewPager2 rankTypeVP;
    /**
     * Titles come from the application context when the field is set up. Their order must match
     * the pager positions, so tab i opens page i.
     */
    private String[] title = {Utils.getApp().getString(R.string.app_home_rank_list_title_wealth),
            Utils.getApp().getString(R.string.app_home_rank_list_title_charm),
            Utils.getApp().getString(R.string.app_home_rank_list_title_friend),
            Utils.getApp().getString(R.string.app_home_rank_list_title_room)};

    private HomeTitleNavigatorAdapter<String> titleAdapter;


    /**
     * For example, createBundle(2) opens the activity on the third page.
     */
    public static Bundle createBundle(int type) {
        Bundle b = new Bundle();
        b.putInt(TYPE, type);
        return b;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // If extras exist but lack this key, Bundle.getInt gives 0, so the first page is chosen.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt(TYPE);
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        returnIV = findViewById(R.id.iv_return);
        rankTypeVP = findViewById(R.id.vp_rank_type);
        titleMD = findViewById(R.id.md_title);
        returnIV.setOnClickListener((ThrottleClickListener) v -> finish());
        rankTypeVP.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Each position gets a RankListFragment built with the same index. Any other
                // position gets an empty Fragment.
                switch (position) {
                    case 0:
                        return RankListFragment.newInstance(0);
                    case 1:
                        return RankListFragment.newInstance(1);
                    case 2:
                        return RankListFragment.newInstance(2);
                    case 3:
                        return RankListFragment.newInstance(3);
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                // Kept equal to the length of title so that every tab has a page.
                return 4;
            }
        });
        // This runs after the adapter is set, so the page exists. Passing false jumps to it
        // without a scroll animation.
        if (type != null)
            rankTypeVP.setCurrentItem(type, false);
        initTitleAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_rank_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    private void initTitleAdapter() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        titleAdapter = new HomeTitleNavigatorAdapter<String>() {

            @Override
            public void getTitleViewConvert(SimplePagerTitleView view, String str) {
                view.setText(str);
                // The unselected colour is white at alpha 0xCC. Both sizes are 15, so only the
                // colour marks the selected tab.
                view.setNormalColor(Color.parseColor("#CCFFFFFF"));
                view.setmNormalSize(15);
                view.setmSelectedSize(15);
                view.setSelectedColor(Color.parseColor("#FFFFFFFF"));
                view.setPadding(SizeUtils.dp2px(19.0f), 0, SizeUtils.dp2px(19.0f), 0);
            }

            @Override
            public void getIndicatorConvert(LinePagerIndicator indicator) {
                // Sizes are given in dp and converted to pixels for the screen density.
                indicator.setLineHeight(SizeUtils.dp2px((float) 2.67));
                indicator.setLineWidth(SizeUtils.dp2px((float) 16.67));
                indicator.setRoundRadius(SizeUtils.dp2px((float) 1.33));
                indicator.setColors(Color.parseColor("#FFFFFF"));
            }
        };
        // Tapping a tab moves the pager to that page at once, with no animation.
        titleAdapter.addItemOnClickListener((view, position) -> {
            rankTypeVP.setCurrentItem(position, false);
        });
        commonNavigator.setAdapter(titleAdapter);
        titleMD.setNavigator(commonNavigator);
        // Binds the indicator to the pager so that swiping also moves the highlighted tab.
        ViewPagerHelper.bind(titleMD, rankTypeVP);
        // The titles are set last, once the navigator is attached and bound.
        titleAdapter.setListData(Arrays.asList(title));
    }
}
