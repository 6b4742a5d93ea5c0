/*
 * Checks what the launcher's splash sets up and two flows that depend on it, against the server
 * from StandInSession. The tests cover the anchor sign-up icon on the talking tab after a normal
 * start, and the bundled entry tone being installed as real audio. They also cover a WeChat login:
 * WeChat is installed with its signing certificate, its answer is fed to WXEntryActivity, and the
 * login must reach the main screen. startedBy and talking are shared helpers.
 */
package com.evdarex.sliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.PathUtil;
import com.evdarex.sliao.ui.home.HomeTalkingFragment;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import org.robolectric.RuntimeEnvironment;

/**
 * What the launcher's splash sets up before the screens after it: the bundled files and the
 * server config.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The package name the WeChat SDK targets and checks for.
     */
    private static final String WECHAT = "com.tencent.mm";
    /** The WeChat app's signing certificate, which the WeChat SDK checks before it talks to the app. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603550406130238363112"
            + "3010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c"
            + "6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f75205265736561"
            + "72636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d"
            + "3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f06035504071308536865"
            + "6e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30"
            + "38060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603"
            + "550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc8"
            + "7ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85"
            + "cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500"
            + "038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d386"
            + "4456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a1"
            + "3fff7b891499";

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
        // Main is built from the intent the splash actually started, as a normal launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedBy(SplashActivity.class)).setup().get();
        // The talking fragment is nested and created later, so the test waits until talking()
        // finds it with a view.
        StandInSession.idleUntil(() -> talking(main) != null);

        assertEquals(View.VISIBLE, talking(main).getView().findViewById(R.id.iv_anchor_apply).getVisibility());
    }

    @Test
    public void theSplashInstallLeavesTheEntryToneInPlace() throws IOException {
        startedBy(SplashActivity.class);

        // where VoiceSocialApplication points the default entry tone (read here: under Robolectric the
        // application is created before the test sets AndroidUtilCode's app, so its files dir is stale)
        File tone = new File(PathUtil.getInstalledPath(), "sound/room_user_enter.mp3");
        assertTrue(tone.isFile());
        // an MPEG audio frame's sync word
        byte[] start = Arrays.copyOf(Files.readAllBytes(tone.toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFB}, start);
    }

    @Test
    public void aWeChatLoginReachesTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        // Installed with WeChat's certificate so the SDK's signature check passes and the login
        // request is sent.
        weChat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        startedBy(SplashActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.btn_login_wechat).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        // The login request is addressed to the WeChat package.
        assertEquals(WECHAT, request.getComponent().getPackageName());
        // WeChat's answer, as the WeChat app sends it back: the user agreed, here is a login code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat_user_1";
        // Copied from the request's extras so the answer carries the same state the app sent.
        resp.state = new SendAuth.Req(request.getExtras()).state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        // The content, SDK version and package extras match the values passed for the checksum
        // extra.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(answer)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, WECHAT)
                .putExtra(ConstantsAPI.CHECK_SUM, a.a(content, Build.SDK_INT, WECHAT))
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)).setup();
        // WXEntryActivity passes the code to the login, which ends with the login screen
        // finishing.
        StandInSession.idleUntil(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(VerifyRepository.getInstance().isLogin());
    }

    /**
     * Runs the launcher until it moves on, and answers where it went.
     */
    private static Intent startedBy(Class<? extends Activity> launcher) {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        StandInSession.idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches the children of each top-level fragment, one level deep, and returns null until a
     * HomeTalkingFragment has its view.
     */
    private static HomeTalkingFragment talking(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeTalkingFragment && f.getView() != null) {
                    return (HomeTalkingFragment) f;
                }
            }
        }
        return null;
    }
}
