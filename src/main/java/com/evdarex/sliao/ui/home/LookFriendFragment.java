/*
 * Builds a three-tab pager of user lists with text tabs above it. The adapter creates the page for
 * each index, and the page callback restyles the tabs to match the page shown. Each tab's click
 * moves the pager, so swipes and taps end in the same styling path.
 */
package com.evdarex.sliao.ui.home;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.ActiveFragment;
import com.evdarex.sliao.ui.find.NearbyFragment;
import com.evdarex.sliao.ui.find.YangFragment;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * The home page's friend page: the active, nearby and newcomer user lists, one tab each.
 */
public class LookFriendFragment extends BaseFragment {
    private ViewPager2 friendVP;
    /**
     * Indexed in page order, matching createFragment's positions 0 to 2.
     */
    private TextView[] tabTVs;

    public static LookFriendFragment newInstance() {
        return new LookFriendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_look_friend;
    }

    @Override
    protected void initView() {
        super.initView();
        friendVP = findViewById(R.id.vp_look_friend);
        tabTVs = new TextView[]{findViewById(R.id.tv_active), findViewById(R.id.tv_nearby), findViewById(R.id.tv_yang)};
        // FragmentStateAdapter(this) ties the pages to this fragment's child fragment manager and
        // lifecycle.
        friendVP.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return ActiveFragment.newInstance();
                    case 1:
                        return NearbyFragment.newInstance();
                    default:
                        // Any position past 1 gets the third page, and getItemCount keeps
                        // positions within 0 to 2.
                        return YangFragment.newInstance();
                }
            }

            @Override
            public int getItemCount() {
                // Must equal tabTVs.length, since onPageSelected and the tab clicks index that
                // array by page.
                return 3;
            }
        });
        friendVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabTVs.length; i++) {
                    tabTVs[i].setSelected(i == position);
                    // Fake bold changes only the paint, so the invalidate call below forces a
                    // redraw.
                    tabTVs[i].getPaint().setFakeBoldText(i == position);
                    tabTVs[i].invalidate();
                }
            }
        });
        for (int i = 0; i < tabTVs.length; i++) {
            // Java lambdas need an effectively final value, so each tab captures its own page
            // index rather than the loop variable.
            final int page = i;
            tabTVs[i].setOnClickListener((ThrottleClickListener) v -> friendVP.setCurrentItem(page));
        }
    }
}
