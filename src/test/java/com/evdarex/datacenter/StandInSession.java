package com.evdarex.datacenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.uikit.UIKit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.server.BackendStandIn;

/**
 * Test support: the backend stand-in, logging in, and waiting for results while the main looper
 * runs.
 */
public final class StandInSession {
    private static final long TIMEOUT_MS = 10_000;
    private static final List<ActivityController<?>> SHOWN = new ArrayList<>();

    private StandInSession() {
    }

    /**
     * A fresh server state; the app's start has set the data layer up, with no session. The
     * start screen counts as shown, so tests may open any screen.
     */
    public static BackendStandIn start() {
        // what AndroidUtilCode's provider does as the app starts (Robolectric creates none, and
        // the library would keep the previous test's app)
        Utils.init(RuntimeEnvironment.getApplication());
        UIKit.getInstance().setStartActivityLaunched();
        BackendStandIn server = BackendStandIn.start();
        server.reset();
        return server;
    }

    public static void end() {
        for (ActivityController<?> shown : SHOWN) {
            shown.pause().stop().destroy();
        }
        SHOWN.clear();
        VerifyRepository.getInstance().forceLogout(LogoutEvent.CODE_OTHER);
        idle();
    }

    /**
     * Shows a screen that {@link #end()} closes, so it hears nothing of the next tests.
     */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SHOWN.add(controller);
        return controller.get();
    }

    /**
     * Logs in with a QQ openid through the data layer, as the login screen does.
     */
    public static void loginByQQ(String openId) {
        await(VerifyRepository.getInstance().loginByQQ(openId, "token-" + openId));
    }

    /**
     * Waits until the app's push connection, which comes up after the login, hears the room's
     * topic.
     */
    public static void awaitRoomPush(long roomId) {
        idleUntil(() -> BackendStandIn.start().subscribed("room/" + roomId));
    }

    public static <T> T await(Single<T> single) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(value::set, error::set);
        idleUntil(() -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    public static Throwable awaitError(Single<?> single) {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(value::set, error::set);
        idleUntil(() -> value.get() != null || error.get() != null);
        if (error.get() == null) {
            throw new AssertionError("expected an error, got " + value.get());
        }
        return error.get();
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to the stand-in as another user's phone would make it. */
    public static JsonObject post(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + BackendStandIn.HOST + ":"
                    + BackendStandIn.HTTP_PORT + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (answer.get("code").getAsInt() != 0) {
                throw new AssertionError(answer.toString());
            }
            return answer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
