/*
 * Shows one list page, of fans or of followed users, chosen by the int that createBundle puts in
 * the extras. initBeforeView reads that int, then onViewCreated titles the action bar and adds the
 * list fragment for that type.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

import java.util.Objects;

/**
 * My fans (type 0) or the users I follow (type 1): the list page with its title.
 */
public class FansFollowActivity extends BaseActivity {
    private static final String EXT_TYPE = "type";

    private int type;

    public static Bundle createBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Throws a NullPointerException when the activity is started without extras; a missing key
        // reads as 0, the fans list.
        type = Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_TYPE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_fans_follow;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        // Any type other than 0 gets the follow title.
        actionBar.setStyle(getString(type == 0 ? R.string.app_mine_fans_title : R.string.app_mine_follow_title));
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, FansFollowFragment.newInstance(type))
                    .commitNow();
        }
    }
}
