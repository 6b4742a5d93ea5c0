/*
 * Shows UserSignInDialog on WidgetHostActivity, which is the listener the dialog reports its
 * closing to, and signs in for the logged-in user. Login happens inside the test rather than in
 * setUp, after StandInSession.start. The check runs from the dialog's streak text, through today's
 * reward cell, to the sign button. It then looks at the toast, the disabled button and the
 * backpack through SelfRepository.
 */
package com.evdarex.sliao.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSignInDialogTest {
    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void signingInGivesTodaysRewardAndMarksTheDay() {
        // 10001 signed in yesterday, the first day of the row: today is the second, two roses
        StandInSession.loginByQQ("seed_qq_openid");
        WidgetHostActivity host = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
        UserSignInDialog dialog = UserSignInDialog.newInstance();
        // showNow commits the dialog at once, so requireDialog below already has its views.
        dialog.showNow(host.getSupportFragmentManager(), "sign");
        DialogViews.text(dialog, "已连续签到01天");
        RecyclerView days = dialog.requireDialog().findViewById(R.id.rv_sign_day);
        // Layout positions start at 0, so position 1 is the second day, which is today for this
        // user.
        View today = days.getLayoutManager().findViewByPosition(1);
        assertEquals("玫瑰x2", ((TextView) today.findViewById(R.id.tv_reward_context)).getText().toString());
        assertEquals(View.VISIBLE, today.findViewById(R.id.iv_gift_bg).getVisibility());

        dialog.requireDialog().findViewById(R.id.btn_sign).performClick();
        // The streak count moving from 01 to 02 is the sign that the sign-in went through; the
        // toast and button are checked only after it.
        DialogViews.text(dialog, "已连续签到02天");

        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        TextView sign = dialog.requireDialog().findViewById(R.id.btn_sign);
        assertEquals("已签到", sign.getText().toString());
        assertFalse(sign.isEnabled());
        // After signing in, the backpack item with id 1 holds 7.
        assertTrue(StandInSession.await(SelfRepository.getInstance().getSelfVoiceBagItems()).stream()
                .anyMatch(item -> item.getId() == 1 && item.getNum() == 7));
    }
}
