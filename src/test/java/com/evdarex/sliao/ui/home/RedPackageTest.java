/*
 * Drives the red-packet screen under Robolectric, reached the way a user reaches it: by tapping
 * the main screen's floating button. Each test starts a StandInSession in setUp and ends it in
 * tearDown, so every test begins from the session's seeded accounts and balances. One test logs in
 * with QQ and checks two things: the WeChat bind dialog appears, and tapping withdraw writes
 * nothing to the log. The other logs in with WeChat, withdraws one tier and follows that
 * withdrawal into the record screen.
 */
package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.userRed.MyRedPackageActivity;
import com.evdarex.sliao.ui.home.userRed.RedPackageWithdrawalRecordActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class RedPackageTest {
    /**
     * Returned by StandInSession.start and kept so a test can read the server's stored counts
     * through state() while it waits.
     */
    private BackendStandIn mServer;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void withoutWeChatTheBindDialogComesInsteadOfAWithdraw() {
        StandInSession.loginByQQ("seed_qq_openid");
        MyRedPackageActivity red = openFromTheFloatingButton();
        // A QQ login has no WeChat bound, so the screen adds the bind dialog under this tag as
        // soon as it opens.
        assertNotNull(red.getSupportFragmentManager().findFragmentByTag("bind_we_chat"));

        withdrawButton(red, 0).performClick();
        // Lets any request the tap started finish before the log is read back, so the empty log
        // shows the tap did not withdraw.
        StandInSession.idle();
        assertEquals(0, StandInSession.await(VoiceTaskRepository.getInstance().getWithdrawLog(20, null)).getLogs().length);
    }

    @Test
    public void withdrawOnAReachedTierMarksItAndShowsInTheRecord() {
        // 阿华 logs in with WeChat, level 2
        StandInSession.await(VerifyRepository.getInstance().loginByWeChat("seed_wechat_openid", "token"));
        MyRedPackageActivity red = openFromTheFloatingButton();
        // With WeChat bound the dialog is never added, which leaves the withdraw buttons free to
        // act.
        assertNull(red.getSupportFragmentManager().findFragmentByTag("bind_we_chat"));
        assertEquals("2.50", ((TextView) red.findViewById(R.id.tv_balance)).getText().toString());

        // the push topic is heard once the daily login counts
        StandInSession.idleUntil(() -> mServer.state().completeValue(10002, 101) == 1);
        // Row 1 is the 1.00 tier, one this account has reached, so the tap withdraws instead of
        // being refused.
        withdrawButton(red, 1).performClick();
        StandInSession.idleUntil(() -> "已提现".contentEquals(withdrawButton(red, 1).getText()));
        // the 1.00 tier is taken off the balance
        StandInSession.idleUntil(() -> "1.50".contentEquals(((TextView) red.findViewById(R.id.tv_balance)).getText()));

        ((CustomActionBar) red.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        // getNextStartedActivity pops the intent the header menu started, and building the record
        // screen from it hands over the same extras.
        Intent intent = shadowOf(red).getNextStartedActivity();
        RedPackageWithdrawalRecordActivity record = Robolectric.buildActivity(RedPackageWithdrawalRecordActivity.class, intent).setup().get();
        RecyclerView rows = record.findViewById(R.id.rv_withdrawal_record);
        // Rows exist only after the record request returns, so the test waits for exactly one
        // before reading the row's holder.
        StandInSession.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The amount is signed, and it matches the 2.50 to 1.50 drop checked above.
        assertEquals("+1.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_account)).getText().toString());
    }

    /**
     * Builds MainActivity, taps its red-packet button and builds the screen from the started
     * intent. It returns only once four tier rows and a non-empty balance are shown, because
     * withdrawButton reads bound holders and the callers assert on the balance at once.
     */
    private MyRedPackageActivity openFromTheFloatingButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's startup requests finish before its button is tapped.
        StandInSession.idle();
        main.findViewById(R.id.btn_my_red).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyRedPackageActivity red = Robolectric.buildActivity(MyRedPackageActivity.class, intent).setup().get();
        RecyclerView tiers = red.findViewById(R.id.rv_user_red_record);
        StandInSession.idleUntil(() -> tiers.getAdapter().getItemCount() == 4 && ((TextView) red.findViewById(R.id.tv_balance)).length() > 0);
        return red;
    }

    private static TextView withdrawButton(MyRedPackageActivity red, int row) {
        RecyclerView tiers = red.findViewById(R.id.rv_user_red_record);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must wait for the list first, as openFromTheFloatingButton does.
        return tiers.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_withdrawal);
    }
}
