package com.evdarex.sliao.ui.main;

import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;

/**
 * The main screen, holding the app's tabs.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_main;
    }
}
