/*
 * Checks the nearby-users page reached from the main screen: its order, its distance labels, its
 * room buttons and its gender filters. The helpers walk three levels of fragment managers down to
 * the NearbyFragment that has a view. They then read the names from whichever rows of its list
 * have view holders. names() returns an empty list while the page or its rows are missing, so
 * idleUntil keeps polling instead of failing.
 */
package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.NearbyFragment;
import com.evdarex.sliao.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindUsersTest {
    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void nearbyListsEveryoneForAnUnsetGenderAndFiltersByGender() {
        StandInSession.loginByQQ("seed_qq_openid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.idle();
        // The friend tab has to be shown before its nearby page can be picked.
        main.findViewById(R.id.cl_friend).performClick();
        StandInSession.idle();
        main.findViewById(R.id.tv_nearby).performClick();
        // Four rows means every nearby user is listed, with no gender filter applied.
        StandInSession.idleUntil(() -> names(main).size() == 4);

        // nearest first; the room button for those in a room: all but 阿杰
        assertEquals(List.of("甜甜的小美呀", "老张", "阿杰", "若若"), names(main));
        // Near distances are whole metres, such as "350m", and far ones are kilometres with one
        // decimal, such as "1.2km".
        assertTrue(text(row(main, 0), R.id.tv_user_location).matches("\\d+m"));
        assertTrue(text(row(main, 3), R.id.tv_user_location).matches("\\d+\\.\\dkm"));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.ibtn_follow_user_room).getVisibility());
        // The button is INVISIBLE rather than GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, row(main, 2).findViewById(R.id.ibtn_follow_user_room).getVisibility());

        nearby(main).getView().findViewById(R.id.tv_look_nv).performClick();
        // The first filter leaves two users and the second swaps to the other two, and each step
        // waits while the list reloads.
        StandInSession.idleUntil(() -> names(main).size() == 2);
        assertEquals(List.of("甜甜的小美呀", "若若"), names(main));
        nearby(main).getView().findViewById(R.id.tv_look_nan).performClick();
        StandInSession.idleUntil(() -> names(main).equals(List.of("老张", "阿杰")));
    }

    private static NearbyFragment nearby(MainActivity main) {
        // Searches the activity, tab, home and page fragments in turn, and only a page with a
        // created view counts, so a page still being built is skipped.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment home : tab.getChildFragmentManager().getFragments()) {
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    if (page instanceof NearbyFragment && page.getView() != null) {
                        return (NearbyFragment) page;
                    }
                }
            }
        }
        // Returns null until the page is attached, and the callers treat that as not yet loaded.
        return null;
    }

    private static RecyclerView users(MainActivity main) {
        NearbyFragment nearby = nearby(main);
        return nearby == null ? null : nearby.getView().findViewById(R.id.rv_user);
    }

    private static View row(MainActivity main, int i) {
        // Throws if the row has no view holder, so callers check that one exists first.
        return users(main).findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        RecyclerView users = users(main);
        for (int i = 0; users != null && i < users.getAdapter().getItemCount(); i++) {
            // Only rows that have been laid out have view holders, so unbound positions are left
            // out and the size counts only rows that are bound.
            if (users.findViewHolderForAdapterPosition(i) != null) {
                names.add(text(row(main, i), R.id.tv_user_name));
            }
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
