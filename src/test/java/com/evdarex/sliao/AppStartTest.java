/*
 * Checks the app's screens against the server from StandInSession. startedBy runs an activity
 * until it finishes and returns the intent it started. The tests cover where the launcher goes
 * with and without a session, and a QQ login ending on the main screen with the same user known to
 * both sides. They also cover the toast shown for an expired logout, and the dialogs raised by a
 * task-completed push and its claim.
 */
package com.evdarex.sliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.qqapi.QQLoginActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskCompleteDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void launcherGoesToLoginWithoutASessionAndToMainWithOne() {
        // With no session the splash goes to login; after loginByQQ the same splash goes to the
        // main screen.
        assertEquals(LoginActivity.class.getName(), startedBy(SplashActivity.class).getComponent().getClassName());

        StandInSession.loginByQQ("seed_qq_openid");
        assertEquals(MainActivity.class.getName(), startedBy(SplashActivity.class).getComponent().getClassName());
    }

    @Test
    public void qqLoginFromTheLoginScreenReachesMain() {
        // Runs the splash first so its start-up work is done before the login screen is built.
        startedBy(SplashActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.btn_login_qq).performClick();
        // The click starts QQLoginActivity from the application, so the intent is recorded on the
        // app's shadow, not the activity's.
        Intent qq = shadowOf(mApp).getNextStartedActivity();
        assertEquals(QQLoginActivity.class.getName(), qq.getComponent().getClassName());
        // Creating QQLoginActivity completes the login, after which the login screen finishes.
        Robolectric.buildActivity(QQLoginActivity.class, qq).setup();
        StandInSession.idleUntil(() -> login.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        long userId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
        // The user saved locally must be the one the server ties to the stored token.
        assertEquals(userId, mServer.userIdOf(SelfRepository.getInstance().getToken()));
    }

    @Test
    public void outdatedLoginIsToldAndUserLogoutIsNot() {
        VerifyRepository.getInstance().getEventBus().post(new LogoutEvent(LogoutEvent.CODE_USER));
        StandInSession.idle();
        // A logout by the user shows no toast but still returns to the login screen.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        VerifyRepository.getInstance().getEventBus().post(new LogoutEvent(LogoutEvent.CODE_EXPIRED));
        StandInSession.idle();
        // getNextStartedActivity consumes each intent, so this check sees the second logout's own
        // navigation.
        assertEquals(mApp.getString(R.string.app_login_tip_outdated), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedTaskShowsItsDialogOnMainAndConfirmClaimsTheReward() {
        // Main is built before login so that it is already listening when the push arrives.
        Robolectric.buildActivity(MainActivity.class).setup();

        // the push connection coming up completes the daily login
        StandInSession.loginByQQ("seed_qq_openid");
        StandInSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserTaskCompleteDialog);
        UserTaskCompleteDialog dialog = (UserTaskCompleteDialog) ShadowDialog.getLatestDialog();
        assertEquals("每日登录", ((TextView) dialog.findViewById(R.id.tv_reward_title)).getText().toString());

        dialog.findViewById(R.id.btn_confirm).performClick();
        StandInSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserTaskObtainRewardDialog);

        // The server's balance of 10 appears as "+0.10", a hundredth per unit.
        assertEquals(10, mServer.state().redPacket(10001));
        assertEquals("+0.10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_red_packet)).getText().toString());
    }

    /**
     * Runs the splash screen until it moves on, and answers where it went.
     */
    private Intent startedBy(Class<? extends Activity> launcher) {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        StandInSession.idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }
}
