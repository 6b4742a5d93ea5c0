/*
 * Checks the wealth rankings. The main screen's rank button opens RankListActivity on today's
 * page, and a sent gift changes this week's order. The UI test takes the started intent, builds
 * RankListActivity from it and polls until today's page and its list exist. It then reads the
 * podium and the rows below it. The ranking test reads places straight from VoiceRepository
 * through place().
 */
package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.rankList.RankListActivity;
import com.evdarex.sliao.ui.home.rankList.RankListItemFragment;
import com.evdarex.sliao.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankListTest {
    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void rankButtonOpensTodaysWealthPodiumWithCutNamesAndGaps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.idle();
        main.findViewById(R.id.ibtn_rank).performClick();
        // The click only records the intent, so the rank screen is built from that intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class, intent).setup().get();
        // rows() stays null until today's page has a view, so both checks guard the poll.
        StandInSession.idleUntil(() -> rows(ranks) != null && rows(ranks).getAdapter().getItemCount() == 3);
        View page = today(ranks).getView();

        // 老张 5200, 甜甜的小美呀 3100, 阿华 3000, then 小雨 800 and 若若 500 below
        assertEquals("老张", text(page, R.id.tv_user_name1));
        // First place shows this label instead of a gap.
        assertEquals("今日之星", text(page, R.id.tv_user_num1));
        // The six-character name is cut to its first four characters followed by "...".
        assertEquals("甜甜的小...", text(page, R.id.tv_user_name2));
        // Each place below first shows its gap to the place above: 5200 − 3100 = 2100, then 3100 −
        // 3000 = 100.
        assertEquals("2100", text(page, R.id.tv_user_num2));
        assertEquals("距上一名", text(page, R.id.tv_contribution2));
        assertEquals("100", text(page, R.id.tv_user_num3));
        View fourth = rows(ranks).findViewHolderForAdapterPosition(1).itemView;
        // Fourth place sits at adapter position 1, and its gap is 3000 − 800 = 2200.
        assertEquals("4", text(fourth, R.id.tv_rank_num));
        assertEquals("2200", text(fourth, R.id.tv_contribution_num));
        // The yesterday section is polled for rather than asserted at once, since it need not be
        // visible when the podium is.
        StandInSession.idleUntil(() -> page.findViewById(R.id.ll_yesterday).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGiftSentMovesTheSenderUpTheWeeksWealthRanking() {
        // this week 小雨 has given 800, after 若若's 1000
        assertEquals(5, place(10001));
        StandInSession.await(VoiceRepository.getInstance().sendShopGift(10002, 5, 1));
        // The gift raises the sender's total from 800 to 1320, past the 1000 above it, so the
        // sender moves from fifth to fourth.
        assertEquals(4, place(10001));
        assertEquals(1320, StandInSession.await(VoiceRepository.getInstance().wealthRankList(1)).getList()[3].getNum());
    }

    /** The user's place in this week's wealth ranking, from 1. */
    private static int place(long userId) {
        // Fetches this week's list afresh on each call so it sees the latest totals. It returns -1
        // when the user is absent, which fails the equality checks.
        RankListBean.ItemBean[] list = StandInSession.await(VoiceRepository.getInstance().wealthRankList(1)).getList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].getUser().getUserId() == userId) {
                return i + 1;
            }
        }
        return -1;
    }

    private static RankListItemFragment today(RankListActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // The page whose "flag" argument is 10 is the one treated here as today's, and a
                // page with no view yet is skipped.
                if (f instanceof RankListItemFragment && f.getView() != null && f.requireArguments().getInt("flag") == 10) {
                    return (RankListItemFragment) f;
                }
            }
        }
        return null;
    }

    private static RecyclerView rows(RankListActivity activity) {
        RankListItemFragment today = today(activity);
        return today == null ? null : today.getView().findViewById(R.id.rv_rank);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
