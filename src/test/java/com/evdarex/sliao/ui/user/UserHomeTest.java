/*
 * Opens UserHomeActivity through open() for a user id and checks what the page shows once its data
 * arrives: another user's profile with follow state, the own page with editing, and the voice
 * intro starting. Each check first waits with StandInSession.idleUntil on a view that the data
 * fills in. Follow state is checked both on screen and through SelfRepository via isFocus(), so a
 * tap's result is seen on both sides.
 */
package com.evdarex.sliao.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * A user's home page: another user's (follow, unfollow) and the own one (edit).
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {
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
    public void anotherUsersHomeShowsTheProfileAndFollowsAfterAnUnfollowConfirmed() {
        UserHomeActivity home = open(10003);
        // User 10003 is already followed at the start, and the unfollow step below depends on
        // that.
        StandInSession.idleUntil(() -> "已关注".equals(text(home, R.id.tv_focus)) && "老张".equals(text(home, R.id.tv_nickname)));
        StandInSession.idleUntil(() -> home.findViewById(R.id.ll_room).getVisibility() == View.VISIBLE);

        StandInSession.idleUntil(() -> !text(home, R.id.tv_location).isEmpty());
        assertEquals("老张的电台", text(home, R.id.tv_family_name));
        assertEquals("2.82km", text(home, R.id.tv_location));
        assertEquals("夜猫子，常驻电台房", text(home, R.id.tv_sign));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom).getVisibility());
        RecyclerView gifts = home.findViewById(R.id.rv_red_gift);
        StandInSession.idleUntil(() -> gifts.getAdapter().getItemCount() == 5);

        // Tapping follow on a followed user asks first: the confirm dialog is found by its tag
        // "focus" and confirmed, and only then does tv_focus change.
        home.findViewById(R.id.ll_focus).performClick();
        CommonWhiteDialogFragment confirm = (CommonWhiteDialogFragment) home.getSupportFragmentManager().findFragmentByTag("focus");
        confirm.getDialog().findViewById(R.id.tv_confirm).performClick();
        StandInSession.idleUntil(() -> "关注".equals(text(home, R.id.tv_focus)));
        assertFalse(isFocus(10003));

        // The clock moves one second between the two taps on ll_focus, so the two taps do not
        // share a clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // On a user not followed, the tap follows with no confirm step in the test, and a success
        // toast appears.
        home.findViewById(R.id.ll_focus).performClick();
        StandInSession.idleUntil(() -> "已关注".equals(text(home, R.id.tv_focus)));
        assertEquals(home.getString(R.string.app_mine_focus_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(isFocus(10003));
    }

    @Test
    public void ownHomeOffersEditingAndNoFollowOrChat() {
        UserHomeActivity home = open(10001);
        StandInSession.idleUntil(() -> home.findViewById(R.id.btn_edit_info).getVisibility() == View.VISIBLE);
        StandInSession.idleUntil(() -> "小雨".equals(text(home, R.id.tv_nickname)));

        // On the own page both the bottom bar and the follow button are gone, so editing is the
        // only action offered.
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_focus).getVisibility());
        home.findViewById(R.id.btn_edit_info).performClick();
        // Editing is started for a result, so it is read from getNextStartedActivityForResult
        // rather than from the plain started activity.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void theVoiceIntroStartsOnceLoadedWhileTheScreenGoesOn() {
        UserHomeActivity home = open(10003);
        StandInSession.idleUntil(() -> home.findViewById(R.id.ll_voice).getVisibility() == View.VISIBLE);
        // the clip takes 3 s to load
        String url = CommonUtil.buildUrl(CommonRepository.getInstance().getApiConfigFromLocal().getFileServerUrl(), "voice/10003.mp3");
        // MediaInfo takes the duration and the preparation delay: here a 15300 ms clip that takes
        // 3000 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15300, 3000));
        long tapped = SystemClock.uptimeMillis();
        home.findViewById(R.id.ll_voice).performClick();
        // No clock time passes during the tap, so the click returns without waiting for the clip
        // to load.
        assertEquals(tapped, SystemClock.uptimeMillis());

        // Once the 3 s preparation delay has passed, the voice icon's animation is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((AnimationDrawable) home.findViewById(R.id.iv_open_voice).getBackground()).isRunning());
    }

    private static UserHomeActivity open(long userId) {
        return Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtras(UserHomeActivity.createBundle(userId))).setup().get();
    }

    /**
     * Asks the repository about a single id and reads the one entry in the answer.
     */
    private static boolean isFocus(long userId) {
        return StandInSession.await(SelfRepository.getInstance().isFocus(Collections.singletonList(userId)))
                .getFocuses()[0].getIsFocus();
    }

    private static String text(UserHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
