package com.evdarex.sliao.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.HomeFragment;
import com.evdarex.sliao.ui.mine.MineFragment;
import com.evdarex.sliao.util.WorldChatUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * The main screen: the app's tabs, one shown at a time, chosen with the bar at the bottom.
 */
public class MainActivity extends BaseActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_CLUB = 1;
    public static final int TAB_MINE = 2;

    private static final int[] TAB_BUTTON_IDS = {R.id.tv_tab_home, R.id.tv_tab_club, R.id.tv_tab_mine};

    private int mCurrentTab = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // the small world's chat is joined with the session
        WorldChatUtil.getInstance();
        int first = -1;
        for (int tab = 0; tab < TAB_BUTTON_IDS.length; tab++) {
            TextView button = findViewById(TAB_BUTTON_IDS[tab]);
            if (createTab(tab) == null) {
                button.setVisibility(View.GONE);
                continue;
            }
            final int index = tab;
            button.setOnClickListener((ThrottleClickListener) v -> showTab(index));
            if (first < 0) {
                first = tab;
            }
        }
        if (first >= 0) {
            showTab(first);
        }
    }

    /**
     * Shows the tab, making its page the first time.
     */
    public void showTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        String tag = "tab" + tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            // only the tabs: a tab's pager may keep its pages in this manager too
            if (shown.getTag() != null && shown.getTag().startsWith("tab")) {
                transaction.hide(shown);
            }
        }
        Fragment page = getSupportFragmentManager().findFragmentByTag(tag);
        if (page == null) {
            transaction.add(R.id.fl_content, createTab(tab), tag);
        } else {
            transaction.show(page);
        }
        transaction.commitNow();
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            findViewById(TAB_BUTTON_IDS[i]).setSelected(i == tab);
        }
        mCurrentTab = tab;
    }

    /**
     * The page of a tab, null for a tab this version doesn't have.
     */
    @Nullable
    private Fragment createTab(int tab) {
        switch (tab) {
            case TAB_HOME:
                return HomeFragment.newInstance();
            case TAB_CLUB:
                return com.evdarex.sliao.ui.club.ClubFragment.newInstance();
            case TAB_MINE:
                return MineFragment.newInstance();
            default:
                return null;
        }
    }
}
