/*
 * Lets the user choose between two card categories and start a game with the top card of the
 * chosen one. Two AdventureFragment pages sit in a ViewPager2 with swiping turned off, so only the
 * two tab rows change pages. Each tab click also restyles the tabs and sets type, which stays
 * equal to the category of the fragment on screen. The next button reads that fragment's top card
 * and opens SetGameRedPacketActivity with the group id from the launching intent. Whatever that
 * screen returns, this one then closes.
 */
package com.evdarex.sliao.ui.club.game;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Objects;

/**
 * 创建游戏
 */
public class AdventureGameActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Extra key shared by createBundle and initBeforeView.
     */
    private static final String EXT_GROUP_ID = "groupId";
    /**
     * Request code for the game setup screen; onActivityResult finishes this activity on any
     * result that carries it.
     */
    public static final int ADVENTURE_GAME_CODE = 1000;

    private ImageView mHeaderBack;
    private RelativeLayout mRlAdv;
    private TextView mTvAdv;
    private View mVwAdv;
    private RelativeLayout mRlTruth;
    private TextView mTvTruth;
    private View mVwTruth;
    private ViewPager2 mVpAdvGame;
    private Button mBtnNext;

    /**
     * Category of the selected tab. It starts at 1 because page 0, which holds the category 1
     * fragment, is shown first; rl_adv sets it to 1 and rl_truth sets it to 0.
     */
    private int type = 1;
    private long groupId;

    /**
     * Created once here and returned by createFragment, or replaced by the pager's restored
     * fragments after recreation, so getGameContent is called on the same instances the pager shows.
     */
    private AdventureFragment adventureFragment = AdventureFragment.newInstance(1);
    private AdventureFragment voiceFragment = AdventureFragment.newInstance(0);

    /**
     * Builds the extras this activity needs; without them initBeforeView throws
     * NullPointerException.
     */
    public static Bundle createBundle(long groupId) {
        Bundle args = new Bundle();
        args.putLong(EXT_GROUP_ID, groupId);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_adventure_game;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        groupId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_GROUP_ID);
    }

    @Override
    protected void initView() {
        super.initView();

        mHeaderBack = (ImageView) findViewById(R.id.header_back);
        mRlAdv = (RelativeLayout) findViewById(R.id.rl_adv);
        mTvAdv = (TextView) findViewById(R.id.tv_adv);
        mVwAdv = findViewById(R.id.vw_adv);
        mRlTruth = (RelativeLayout) findViewById(R.id.rl_truth);
        mTvTruth = (TextView) findViewById(R.id.tv_truth);
        mVwTruth = findViewById(R.id.vw_truth);
        mVpAdvGame = (ViewPager2) findViewById(R.id.vp_adv_game);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mRlAdv.setOnClickListener(this);
        mRlTruth.setOnClickListener(this);
        mHeaderBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        initVp();
    }

    private void initVp(){
        // FragmentStateAdapter tags its fragments with "f" plus the item id, and the id defaults
        // to the position, so "f0" and "f1" find the pages the fragment manager restored.
        Fragment restored0 = getSupportFragmentManager().findFragmentByTag("f0");
        if (restored0 instanceof AdventureFragment) {
            adventureFragment = (AdventureFragment) restored0;
        }
        Fragment restored1 = getSupportFragmentManager().findFragmentByTag("f1");
        if (restored1 instanceof AdventureFragment) {
            voiceFragment = (AdventureFragment) restored1;
        }
        mVpAdvGame.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return adventureFragment;
                    case 1:
                        return voiceFragment;
                }
                // Unreachable while getItemCount returns 2.
                return new Fragment();
            }
        });
        // Keeps both pages created and attached, so each fragment builds its view and loads its
        // templates without being shown first, and keeps its cards while the other tab is up.
        mVpAdvGame.setOffscreenPageLimit(2);
        // Pages change only through the tab clicks, which keeps the tab styling and type matched
        // to the visible page.
        mVpAdvGame.setUserInputEnabled(false);
    }

    /**
     * Index 0 makes the first tab bold, gives it the first colour and shows its indicator view,
     * while the second tab is dimmed and its indicator hidden; any other index does the reverse.
     */
    private void focus(int index) {
        if (index == 0) {
            mTvAdv.setTextColor(Color.parseColor("#343434"));
            mTvAdv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwAdv.setVisibility(View.VISIBLE);
            mTvTruth.setTextColor(Color.parseColor("#959595"));
            mTvTruth.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwTruth.setVisibility(View.INVISIBLE);
        } else {
            mTvAdv.setTextColor(Color.parseColor("#959595"));
            mTvAdv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwAdv.setVisibility(View.INVISIBLE);
            mTvTruth.setTextColor(Color.parseColor("#343434"));
            mTvTruth.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwTruth.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThrottleClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.rl_adv:
                // Page, tab style and type change together; page 0 holds the category 1 fragment,
                // so type becomes 1.
                mVpAdvGame.setCurrentItem(0);
                focus(0);
                type = 1;
                break;
            case R.id.rl_truth:
                // Page 1 holds the category 0 fragment, so type becomes 0.
                mVpAdvGame.setCurrentItem(1);
                focus(1);
                type = 0;
                break;
            case R.id.btn_next:
                // Nothing is played until the chosen tab's templates have loaded.
                if (!(type == 1 ? adventureFragment : voiceFragment).hasCards()) {
                    break;
                }
                // Only reached once the chosen fragment has a card, so the getters below cannot
                // hit an empty list.
                Intent intent = new Intent(this, SetGameRedPacketActivity.class);
                // Reads the card from the fragment matching type.
                if (type == 1) {
                    intent.putExtras(SetGameRedPacketActivity.createBundle(groupId, adventureFragment.getGameContent(), adventureFragment.getTaskType(), type));
                }else {
                    intent.putExtras(SetGameRedPacketActivity.createBundle(groupId, voiceFragment.getGameContent(),voiceFragment.getTaskType(), type));
                }
                // The outcome comes back to onActivityResult under ADVENTURE_GAME_CODE.
                startActivityForResult(intent, ADVENTURE_GAME_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADVENTURE_GAME_CODE) {
            // Closes regardless of resultCode, so backing out of the setup screen also leaves this
            // one.
            finish();
        }
    }
}
