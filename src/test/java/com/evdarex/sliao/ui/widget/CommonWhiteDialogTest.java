package com.evdarex.sliao.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.sliao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWhiteDialogTest {
    private WidgetHostActivity mHost;

    @Before
    public void setUp() {
        StandInSession.start();
        mHost = Robolectric.buildActivity(WidgetHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void theButtonsReachTheListenerSetOnTheDialogAndCloseIt() {
        List<String> heard = new ArrayList<>();
        CommonWhiteDialog.CommonWhiteDialogListener listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                heard.add("confirm");
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                heard.add("cancel");
                dialog.dismiss();
            }
        };
        CommonWhiteDialog confirmed = whiteDialog(listener);
        assertEquals("清空消息", DialogViews.textOf(confirmed, R.id.tv_title));
        confirmed.requireDialog().findViewById(R.id.tv_confirm).performClick();
        StandInSession.idle();
        assertNull(confirmed.getDialog());

        whiteDialog(listener).requireDialog().findViewById(R.id.tv_cancel).performClick();
        StandInSession.idle();

        // the listener set on the dialog takes the host's place
        assertEquals(Arrays.asList("confirm", "cancel"), heard);
        assertEquals(0, mHost.heard.size());
    }

    @Test
    public void dialogsShownByTagCallTheirHostWithTagAndExtra() {
        CommonWhiteDialog.newInstance("请充值", "余额不足", "去充值", null)
                .showNow(mHost.getSupportFragmentManager(), "recharge");
        CommonWhiteDialog dialog = (CommonWhiteDialog) mHost.getSupportFragmentManager().findFragmentByTag("recharge");
        assertEquals("取消", DialogViews.textOf(dialog, R.id.tv_cancel));
        dialog.requireDialog().findViewById(R.id.tv_cancel).performClick();

        Bundle extra = new Bundle();
        extra.putInt("seatNo", 3);
        CommonWhiteDialogFragment.newInstance("上麦", null, null, null, extra)
                .showNow(mHost.getSupportFragmentManager(), "mic");
        CommonWhiteDialogFragment fragment = (CommonWhiteDialogFragment) mHost.getSupportFragmentManager().findFragmentByTag("mic");
        assertEquals("确定", DialogViews.textOf(fragment, R.id.tv_confirm));
        assertFalse(fragment.requireDialog().findViewById(R.id.tv_content).isShown());
        fragment.requireDialog().findViewById(R.id.tv_confirm).performClick();

        assertEquals(Arrays.asList("cancel recharge", "fragment confirm mic"), mHost.heard);
        assertEquals(3, mHost.whiteFragment.getExtra().getInt("seatNo"));
    }

    private CommonWhiteDialog whiteDialog(CommonWhiteDialog.CommonWhiteDialogListener listener) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(mHost);
        dialog.setTitle("清空消息");
        dialog.setContent("确定清空所有消息吗？");
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }
}
