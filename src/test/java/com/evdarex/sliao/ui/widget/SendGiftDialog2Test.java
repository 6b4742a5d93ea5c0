/*
 * Opens the gift dialog from user 10002's home page and checks both ways of paying. A shop gift
 * takes coins from the balance; a backpack gift takes one from its item count and leaves the
 * balance alone. setUp waits for the gift button, taps it, takes the dialog by its tag send_gift,
 * and waits until the text 1000 shows. That is the same text tv_user_balance still reads after a
 * backpack gift.
 */
package com.evdarex.sliao.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.user.UserHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The gift dialog as a user's home page opens it from its gift button.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftDialog2Test {
    private SendGiftDialog2 mDialog;

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtras(UserHomeActivity.createBundle(10002))).setup().get();
        StandInSession.idleUntil(() -> home.findViewById(R.id.btn_send_gift).isShown());
        home.findViewById(R.id.btn_send_gift).performClick();
        mDialog = (SendGiftDialog2) home.getSupportFragmentManager().findFragmentByTag("send_gift");
        DialogViews.text(mDialog, "1000");
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void aShopGiftCostsItsPrice() {
        ((View) DialogViews.text(mDialog, "麦克风").getParent()).performClick();
        mDialog.requireDialog().findViewById(R.id.ll_send_gift).performClick();
        StandInSession.idleUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));

        // The gift cost 52 coins (1000 before, 948 after), and both the dialog and the
        // repository's coin count agree.
        assertEquals("948", DialogViews.textOf(mDialog, R.id.tv_user_balance));
        assertEquals(948, StandInSession.await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void aBackpackGiftLeavesTheBackpack() {
        // Sending follows straight after the tab shows x5, with no item clicked; afterwards x4
        // shows and the balance is unchanged.
        mDialog.requireDialog().findViewById(R.id.tv_knapsack_item).performClick();
        DialogViews.text(mDialog, "x5");

        mDialog.requireDialog().findViewById(R.id.ll_send_gift).performClick();

        DialogViews.text(mDialog, "x4");
        assertEquals("1000", DialogViews.textOf(mDialog, R.id.tv_user_balance));
    }
}
