/*
 * Shows one ranking category (flag 0, 1 or 2 from the arguments) as a ViewPager2 of today, week
 * and month pages, each a RankListItemFragment created with a numeric code derived from the flag.
 * Labels switch the inner page on tap and are marked selected from onPageSelected. The scroll
 * callbacks track whether the pager actually moved; when a drag ends at the first or last page
 * without movement, the fragment asks its host, through the ViewPagerListener obtained in
 * onAttach, to move the outer pager to the neighbouring category.
 */
package com.evdarex.sliao.ui.home.rankList;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.ThrottleClickListener;

public class RankListFragment extends BaseFragment {
    private final static String FLAG = "flag";
    private ViewPager2 rankTimeVP;
    private TextView todayTV;
    private TextView weekTV;
    private TextView monthTV;
    /**
     * Category index; stays 0 when no arguments were set, so such a fragment behaves as the first
     * category.
     */
    private int flag;
    /**
     * Host activity cast in onAttach; used only from the page-scroll callback, which runs after
     * attach.
     */
    private ViewPagerListener mListener;
    /**
     * Scroll tracking written by onPageScrolled and read when the scroll state returns to idle;
     * currentPosition holds the first visible page at the latest offset.
     */
    private int currentPosition = 0;
    private int lastPositionOffsetPixels = 0;
    /**
     * True when the latest onPageScrolled saw a pixel offset different from the previous call,
     * meaning the pager really moved.
     */
    private boolean isSmooth = false;
    /**
     * The flag travels through arguments so it survives the fragment being recreated by
     * FragmentStateAdapter or the system.
     */
    public static RankListFragment newInstance(int flag) {
        RankListFragment f = new RankListFragment();
        Bundle b = new Bundle();
        b.putInt(FLAG, flag);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            flag = getArguments().getInt(FLAG);
        }
        todayTV = findViewById(R.id.tv_today);
        weekTV = findViewById(R.id.tv_week);
        monthTV = findViewById(R.id.tv_month);
        rankTimeVP = findViewById(R.id.vp_rank_time);
        todayTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTimeVP.setCurrentItem(0);
        });
        weekTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTimeVP.setCurrentItem(1);
        });
        monthTV.setOnClickListener((ThrottleClickListener) v -> {
            rankTimeVP.setCurrentItem(2);
        });
        // Item codes follow (flag + 1) * 10 + position: for flag 1 the week page (position 1) gets
        // 21. Any flag other than 0 to 2 leaves the pager without an adapter.
        switch (flag){
            case 0://财富总榜
                rankTimeVP.setAdapter(new FragmentStateAdapter(this) {
                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position){
                            case 0://日榜
                                return RankListItemFragment.newInstance(10);
                            case 1://周榜
                                return RankListItemFragment.newInstance(11);
                            case 2://月榜
                                return RankListItemFragment.newInstance(12);
                            default:
                                return new Fragment();
                        }

                    }
                    @Override
                    public int getItemCount() {
                        return 3;
                    }
                });
                break;
            case 1: //魅力总榜
                rankTimeVP.setAdapter(new FragmentStateAdapter(this) {
                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position){
                            case 0://日榜
                                return RankListItemFragment.newInstance(20);
                            case 1://周榜
                                return RankListItemFragment.newInstance(21);
                            case 2://月榜
                                return RankListItemFragment.newInstance(22);
                            default:
                                return new Fragment();
                        }

                    }
                    @Override
                    public int getItemCount() {
                        return 3;
                    }
                });
                break;
            case 2: //厅派对总榜
                rankTimeVP.setAdapter(new FragmentStateAdapter(this) {
                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position){
                            case 0://日榜
                                return RankListItemFragment.newInstance(30);
                            case 1://周榜
                                return RankListItemFragment.newInstance(31);
                            case 2://月榜
                                return RankListItemFragment.newInstance(32);
                            default:
                                return new Fragment();
                        }

                    }
                    @Override
                    public int getItemCount() {
                        return 3;
                    }
                });
                break;

        }
        rankTimeVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                currentPosition = position;
                // An overscroll drag at the first or last page reports offset 0 on every call, so
                // the difference stays 0 and isSmooth is false; a real move to another page
                // changes the offset between calls.
                isSmooth = Math.abs(positionOffsetPixels-lastPositionOffsetPixels)>0;
                lastPositionOffsetPixels = positionOffsetPixels;
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Exactly one label is selected per position; any other position changes nothing.
                switch (position) {
                    case 0:
                        todayTV.setSelected(true);
                        weekTV.setSelected(false);
                        monthTV.setSelected(false);
                        break;
                    case 1:
                        todayTV.setSelected(false);
                        weekTV.setSelected(true);
                        monthTV.setSelected(false);
                        break;
                    case 2:
                        todayTV.setSelected(false);
                        weekTV.setSelected(false);
                        monthTV.setSelected(true);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 0 is ViewPager2.SCROLL_STATE_IDLE. A still drag at the first page moves
                // the host one category back: flag 1 goes to page 0 and flag 2 to page 1, while
                // flag 0 has no earlier category and does nothing.
                if(state == 0 && currentPosition == 0 && !isSmooth){
                    switch (flag){
                        case 1:
                            mListener.setCurentItem(0);//设置财富的榜单
                            break;
                        case 2:
                            mListener.setCurentItem(1);//设置魅力榜单
                            break;
                    }
                }
                // The same check at the last page moves one category forward: flag 0 goes to page
                // 1 and flag 1 to page 2; flag 2 is already the last.
                if(state == 0 && currentPosition == 2 && !isSmooth){
                    switch (flag){
                        case 0:
                            mListener.setCurentItem(1);//设置魅力榜单
                            break;
                        case 1:
                            mListener.setCurentItem(2);//设置厅派对榜单
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the host context to implement ViewPagerListener; otherwise attachment fails
        // with a ClassCastException naming the context.
        try {
            mListener = (ViewPagerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ViewPagerListner");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_rank_list;
    }

    /**
     * Lets the fragment move its host's outer pager; RankListActivity implements it by calling
     * setCurrentItem with animation.
     */
    public interface ViewPagerListener{
        public void setCurentItem(int position);
    }
}
