/*
 * Checks VerifyRepository's session handling against the server that StandInSession starts for
 * each test. A Recorder on the repository's event bus collects LoginEvent and LogoutEvent objects
 * in the order they arrive. A refused QQ login must raise ApiException and post nothing. A session
 * the server has dropped must make the next request fail with the token code and end in a logout
 * with the expired code.
 */
package com.evdarex.datacenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.http.ApiException;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class VerifyRepositoryTest {
    private BackendStandIn mServer;
    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        // The repository is a singleton, so its bus outlives the test; tearDown unregisters the
        // recorder so later tests don't feed it.
        VerifyRepository.getInstance().getEventBus().register(mRecorder);
    }

    @After
    public void tearDown() {
        StandInSession.end();
        VerifyRepository.getInstance().getEventBus().unregister(mRecorder);
    }

    @Test
    public void refusedLoginLeavesNoSession() {
        // The empty second argument is refused by the server with code 10, and no session or event
        // is left behind.
        Throwable error = StandInSession.awaitError(VerifyRepository.getInstance().loginByQQ("seed_qq_openid", ""));

        assertEquals(10, ((ApiException) error).getCode());
        assertFalse(VerifyRepository.getInstance().isLogin());
        assertTrue(mRecorder.events.isEmpty());
    }

    @Test
    public void sessionTheServerNoLongerKnowsEndsAsOutdatedLogin() {
        StandInSession.loginByQQ("seed_qq_openid");
        // After reset, the client still holds a token the server no longer accepts.
        mServer.reset();

        Throwable error = StandInSession.awaitError(VoiceTaskRepository.getInstance().getTaskList());
        // The logout is posted asynchronously; the two events are the login's LoginEvent and then
        // the LogoutEvent, so the logout is at index 1.
        StandInSession.idleUntil(() -> mRecorder.events.size() == 2);

        assertEquals(ApiException.CODE_TOKEN_INVALID, ((ApiException) error).getCode());
        assertEquals(LogoutEvent.CODE_EXPIRED, ((LogoutEvent) mRecorder.events.get(1)).getCode());
        assertFalse(VerifyRepository.getInstance().isLogin());
    }

    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onLogout(LogoutEvent event) {
            events.add(event);
        }
    }
}
