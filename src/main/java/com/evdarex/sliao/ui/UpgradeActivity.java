/*
 * Shows an upgrade prompt from an AndroidBean passed in the launching Intent's extras, displays
 * its content text, and opens its download URL in an external browser when the positive button is
 * tapped. When the bean marks the upgrade as mandatory, the negative button and its divider are
 * hidden and back presses are ignored, so the prompt stays open. Otherwise either the negative
 * button or back finishes it with RESULT_CANCELED.
 */
package com.evdarex.sliao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdarex.datacenter.http.modules.beans.serverconfig.AndroidBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Objects;

public class UpgradeActivity extends BaseActivity {
    private static final String ARG_DATA = "data";

    private AndroidBean mData;

    private TextView contentTV;
    private TextView negativeTV;
    private TextView positiveTV;
    private View bottomLineVW;

    /**
     * Stores the bean under the same key that initBeforeView reads, so callers start this activity
     * with these extras.
     */
    public static Bundle createBundle(AndroidBean data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DATA, data);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Runs before initView, which reads mData. requireNonNull fails fast if the activity was
        // started without any extras.
        mData = Objects.requireNonNull(getIntent().getExtras()).getParcelable(ARG_DATA);
    }

    @Override
    protected void initView() {
        super.initView();
        contentTV = findViewById(R.id.tv_content);
        negativeTV = findViewById(R.id.tv_negative);
        positiveTV = findViewById(R.id.tv_positive);
        bottomLineVW = findViewById(R.id.vw_bottom_line);

        contentTV.setText(mData.getContent());
        if (mData.getMust()){
            negativeTV.setVisibility(View.GONE);
            bottomLineVW.setVisibility(View.GONE);
            positiveTV.setOnClickListener((ThrottleClickListener) v -> {
                RouterUtil.getInstance().toExternalWeb(this, mData.getDownloadUrl());
            });
        }else{
            negativeTV.setOnClickListener((ThrottleClickListener) v -> {
                setResult(RESULT_CANCELED);
                finish();
            });
            positiveTV.setOnClickListener((ThrottleClickListener) v -> {
                RouterUtil.getInstance().toExternalWeb(this, mData.getDownloadUrl());
            });
        }
        // Tapping outside the window does not close it, so the buttons and back press are the only
        // ways to leave.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // When the upgrade is mandatory, back press does nothing at all, because super is not
        // called.
        if (!mData.getMust()){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_upgrade;
    }
}
