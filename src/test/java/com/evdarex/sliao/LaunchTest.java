package com.evdarex.sliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.sliao.ui.home.HomeTalkingFragment;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the launcher's splash sets up before the screens after it: the bundled files and the
 * server config.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void theAnchorSignUpShowsAfterAPlainStart() {
        StandInSession.loginByQQ("seed_qq_openid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedBy(SplashActivity.class)).setup().get();
        StandInSession.idleUntil(() -> talking(main) != null);

        assertEquals(View.VISIBLE, talking(main).getView().findViewById(R.id.iv_anchor_apply).getVisibility());
    }

    @Test
    public void theSplashInstallLeavesTheEntryToneInPlace() throws IOException {
        startedBy(SplashActivity.class);

        File tone = new File(DataCenter.getInstance().getDefaultTone().getPath());
        assertTrue(tone.isFile());
        // an MPEG audio frame's sync word
        byte[] start = Arrays.copyOf(Files.readAllBytes(tone.toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFB}, start);
    }

    /**
     * Runs the launcher until it moves on, and answers where it went.
     */
    private static Intent startedBy(Class<? extends Activity> launcher) {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        StandInSession.idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static HomeTalkingFragment talking(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTalkingFragment && f.getView() != null) {
                return (HomeTalkingFragment) f;
            }
        }
        return null;
    }
}
