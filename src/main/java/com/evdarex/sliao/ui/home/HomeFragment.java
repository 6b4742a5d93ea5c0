/*
 * Home screen with three swipeable pages in a ViewPager2 under a row of three tab headers, plus
 * two announcement views. A tap on a header moves the pager to its page. The page-change callback
 * then restyles all three labels and indicators, so the tap handlers never touch styling
 * themselves. Both announcement views enter a room when their listener fires. They are activated
 * in onResume and deactivated in onPause, so they run only while the fragment is resumed.
 */
package com.evdarex.sliao.ui.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.WorldFragment;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.ThrottleClickListener;

public class HomeFragment extends BaseFragment {
    /**
     * Pager holding the three home pages; its position is the single source of which tab looks
     * selected.
     */
    private ViewPager2 homeVP;
    /**
     * Clickable tab headers; each one only calls setCurrentItem with its fixed index.
     */
    private ConstraintLayout talkCL;
    private ConstraintLayout friendCL;
    private ConstraintLayout worldCL;
    /**
     * Tab labels whose color, size and boldness are switched in onPageSelected.
     */
    private TextView talkTV;
    private TextView friendTV;
    private TextView worldTV;
    /**
     * Indicator views, shown only under the selected tab.
     */
    private View talkVW;
    private View friendVW;
    private View worldVW;
    /**
     * Announcement views started and stopped in step with onResume and onPause.
     */
    private SystemAnnouncementView noticeSACV;
    private AnnouncementView noticeACV;

    /**
     * Takes no arguments, so the fragment needs no Bundle to be created.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        homeVP = findViewById(R.id.vp_home);
        talkCL = findViewById(R.id.cl_talk);
        friendCL = findViewById(R.id.cl_friend);
        worldCL = findViewById(R.id.cl_world);
        talkTV = findViewById(R.id.tv_talk);
        friendTV = findViewById(R.id.tv_friend);
        worldTV = findViewById(R.id.tv_world);
        talkVW = findViewById(R.id.vw_talk);
        friendVW = findViewById(R.id.vw_friend);
        worldVW = findViewById(R.id.vw_world);
        noticeSACV = findViewById(R.id.sacv_notice);
        noticeACV = findViewById(R.id.acv_notice);

        // Both announcement views enter the room they report, with null as the second argument;
        // requireActivity is evaluated when the callback fires, so it throws if the fragment is no
        // longer attached at that time.
        noticeSACV.setListener(
                roomId -> EnterRoomHelper
                        .getInstance()
                        .enterRoom(roomId, null, requireActivity())
        );
        noticeACV.setListener(
                roomId -> EnterRoomHelper
                        .getInstance()
                        .enterRoom(roomId, null, requireActivity())
        );

        // The adapter is built on this fragment's child manager and view lifecycle, so the pages
        // belong to this fragment rather than the activity's fragment manager.
        homeVP.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Positions 0 to 2 map to real pages. Any other position gets an empty Fragment.
                switch (position) {
                    case 0:
                        return HomeTalkingFragment.newInstance();
                    case 1:
                        return LookFriendFragment.newInstance();
                    case 2:
                        return WorldFragment.newInstance();
                    default:
                        break;
                }
                return new Fragment();
            }

            @Override
            public int getItemCount() {
                // The count of 3 must match cases 0 to 2 here, the three tab headers and the three
                // branches in onPageSelected; adding a page means changing all four.
                return 3;
            }
        });
        homeVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each branch sets all three tabs explicitly, so nothing from the previous
                // selection is left over. For example, position 1 makes friendTV white
                // (0xFFFFFFFF), 16.67dp and bold with friendVW visible. It makes talkTV and
                // worldTV 0xCC-alpha white at 15.33dp, not bold, with their indicators gone.
                // Unknown positions change nothing.
                switch (position) {
                    case 0:
                        talkTV.setTextColor(0xFFFFFFFF);
                        talkTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.67f);
                        talkTV.getPaint().setFakeBoldText(true);
                        talkVW.setVisibility(View.VISIBLE);

                        friendTV.setTextColor(0xCCFFFFFF);
                        friendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        friendTV.getPaint().setFakeBoldText(false);
                        friendVW.setVisibility(View.GONE);

                        worldTV.setTextColor(0xCCFFFFFF);
                        worldTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        worldTV.getPaint().setFakeBoldText(false);
                        worldVW.setVisibility(View.GONE);
                        break;
                    case 1:
                        talkTV.setTextColor(0xCCFFFFFF);
                        talkTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        talkTV.getPaint().setFakeBoldText(false);
                        talkVW.setVisibility(View.GONE);

                        friendTV.setTextColor(0xFFFFFFFF);
                        friendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.67f);
                        friendTV.getPaint().setFakeBoldText(true);
                        friendVW.setVisibility(View.VISIBLE);

                        worldTV.setTextColor(0xCCFFFFFF);
                        worldTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        worldTV.getPaint().setFakeBoldText(false);
                        worldVW.setVisibility(View.GONE);
                        break;
                    case 2:
                        talkTV.setTextColor(0xCCFFFFFF);
                        talkTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        talkTV.getPaint().setFakeBoldText(false);
                        talkVW.setVisibility(View.GONE);

                        friendTV.setTextColor(0xCCFFFFFF);
                        friendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                        friendTV.getPaint().setFakeBoldText(false);
                        friendVW.setVisibility(View.GONE);

                        worldTV.setTextColor(0xFFFFFFFF);
                        worldTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.67f);
                        worldTV.getPaint().setFakeBoldText(true);
                        worldVW.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Taps only move the pager; the restyling happens through the page-change callback that
        // setCurrentItem triggers.
        talkCL.setOnClickListener((ThrottleClickListener) view1 -> homeVP.setCurrentItem(0));
        friendCL.setOnClickListener((ThrottleClickListener) view1 -> homeVP.setCurrentItem(1));
        worldCL.setOnClickListener((ThrottleClickListener) view1 -> homeVP.setCurrentItem(2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts both announcement views each time the fragment resumes; onPause stops them, so
        // the two calls stay paired.
        noticeSACV.active();
        noticeACV.active();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause so the announcements do not run while the fragment is not in the
        // foreground.
        noticeSACV.deactive();
        noticeACV.deactive();
    }
}
