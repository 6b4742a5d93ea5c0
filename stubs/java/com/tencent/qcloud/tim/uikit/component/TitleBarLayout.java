/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat's title bar, a plain view with the members the app calls.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * Back group, middle title, an optional second right icon (hidden until shown) and the right
 * group (text, hidden while empty, and icon).
 */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout mLeftGroup;
    private final TextView mLeftTitle;
    private final TextView mMiddleTitle;
    private final ImageView mRight2Icon;
    private final LinearLayout mRightGroup;
    private final TextView mRightTitle;
    private final ImageView mRightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.tim_title_bar, this);
        mLeftGroup = findViewById(R.id.tim_title_left_group);
        mLeftTitle = findViewById(R.id.tim_title_left_text);
        mMiddleTitle = findViewById(R.id.tim_title_middle);
        mRight2Icon = findViewById(R.id.tim_title_right2_icon);
        mRightGroup = findViewById(R.id.tim_title_right_group);
        mRightTitle = findViewById(R.id.tim_title_right_text);
        mRightIcon = findViewById(R.id.tim_title_right_icon);
    }

    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mLeftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightGroup.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, POSITION position) {
        switch (position) {
            case LEFT:
                mLeftTitle.setText(title);
                mLeftTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
                break;
            case RIGHT:
                mRightTitle.setText(title);
                mRightTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
                break;
            default:
                mMiddleTitle.setText(title);
                break;
        }
    }

    public TextView getMiddleTitle() {
        return mMiddleTitle;
    }

    @Override
    public ImageView getRightIcon() {
        return mRightIcon;
    }

    @Override
    public TextView getRightTitle() {
        return mRightTitle;
    }

    /** The second right icon, left of the right group; a group chat shows it. */
    public ImageView getRight2Icon() {
        return mRight2Icon;
    }
}
