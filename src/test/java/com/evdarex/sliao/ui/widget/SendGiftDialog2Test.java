package com.evdarex.sliao.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.bean.SendGiftSeatBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendGiftDialog2Test {
    private WidgetHostActivity mHost;

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        mHost = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void aShopGiftToAUserCostsItsPriceAndTellsTheHost() {
        SendGiftDialog2 dialog = show(SendGiftDialog2.newInstance(1, null, 10002L, false));
        DialogViews.text(dialog, "1000");

        ((View) DialogViews.text(dialog, "麦克风").getParent()).performClick();
        dialog.requireDialog().findViewById(R.id.ll_send_gift).performClick();
        StandInSession.idleUntil(() -> mHost.sent != null);

        assertEquals("麦克风", mHost.sent.getName());
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("948", DialogViews.textOf(dialog, R.id.tv_user_balance));
        assertEquals(948, StandInSession.await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void giftsForAllSeatsBeyondTheBalanceGoToTheHostUnsent() {
        SendGiftDialog2 dialog = show(SendGiftDialog2.newInstance(SendGiftDialog2.TAB_SEATS,
                new ArrayList<>(Arrays.asList(seat(1, 10002), seat(2, 10003))), null, true));
        DialogViews.text(dialog, "1000");

        // 520 for each of the two seats is more than 1000
        ((View) DialogViews.text(dialog, "跑车").getParent()).performClick();
        dialog.requireDialog().findViewById(R.id.tv_all_wheat).performClick();
        dialog.requireDialog().findViewById(R.id.ll_send_gift).performClick();
        StandInSession.idle();

        assertEquals(Arrays.asList("notEnoughMoney"), mHost.heard);
        assertNull(mHost.sent);
        assertEquals(1000, StandInSession.await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void aBackpackGiftLeavesTheBackpack() {
        SendGiftDialog2 dialog = show(SendGiftDialog2.newInstance(3, null, 10002L, true));
        dialog.requireDialog().findViewById(R.id.tv_knapsack_item).performClick();
        DialogViews.text(dialog, "x5");

        dialog.requireDialog().findViewById(R.id.ll_send_gift).performClick();

        DialogViews.text(dialog, "x4");
        assertEquals("玫瑰", mHost.sent.getName());
        assertEquals("1000", DialogViews.textOf(dialog, R.id.tv_user_balance));
    }

    @Test
    public void theServerRefusesSendsBeyondTheBalanceOrTheBackpack() {
        // the dialog checks the balance it loaded; the server checks the one it holds
        ApiException coins = (ApiException) StandInSession.awaitError(
                VoiceRepository.getInstance().sendShopGift(Arrays.asList(10002L, 10003L), 5, 1));
        assertEquals("余额不足", coins.getMessage());
        ApiException bag = (ApiException) StandInSession.awaitError(
                VoiceRepository.getInstance().sendBagGift(10002L, 3, 2));
        assertEquals("背包礼物不足", bag.getMessage());
        ApiException nobody = (ApiException) StandInSession.awaitError(
                VoiceRepository.getInstance().sendShopGift(new ArrayList<>(), 1, 1));
        assertEquals("请选择需要赠送的对象", nobody.getMessage());

        assertEquals(1000, StandInSession.await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
        assertTrue(StandInSession.await(SelfRepository.getInstance().getSelfVoiceBagItems()).stream()
                .anyMatch(item -> item.getId() == 3 && item.getNum() == 1));
    }

    private SendGiftDialog2 show(SendGiftDialog2 dialog) {
        dialog.showNow(mHost.getSupportFragmentManager(), "gift");
        return dialog;
    }

    private static SendGiftSeatBean seat(int seatNo, long userId) {
        TUser user = new TUser();
        user.setUserId(userId);
        SendGiftSeatBean seat = new SendGiftSeatBean();
        seat.setSeatNo(seatNo);
        seat.setUser(user);
        return seat;
    }
}
