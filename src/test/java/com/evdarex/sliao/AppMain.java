/*
 * Drives the app from launch to the main screen and leaves what it showed. The server is started
 * first, then SplashActivity is built and run until it finishes. Each activity it starts is opened
 * from the recorded intent by open(). The QQ button leads through the QQ login activity back to
 * the main screen. Visible texts of the login and main screens are printed via collect, and the
 * main window is drawn into a PNG.
 */
package com.evdarex.sliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.sliao.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start, run under Robolectric (the README's start command): the backend stand-in,
 * the launcher, login through the QQ stand-in, then the main screen, whose texts are printed and
 * whose picture is saved as target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMain {

    @Test
    public void start() throws IOException {
        StandInSession.start();
        Application app = RuntimeEnvironment.getApplication();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing marks that it has already started its next activity.
        StandInSession.idleUntil(splash::isFinishing);
        Activity login = open(shadowOf(splash).getNextStartedActivity());
        print("login", login);

        login.findViewById(R.id.btn_login_qq).performClick();
        // Building the QQ login activity is what carries out the login; its instance is not needed
        // afterwards.
        open(shadowOf(app).getNextStartedActivity());
        StandInSession.idleUntil(login::isFinishing);
        Activity main = open(shadowOf(login).getNextStartedActivity());
        // Lets the main screen's pending work settle before its texts are read.
        StandInSession.idle();
        print("main", main);

        // The relative path resolves against the working directory, and the target directory must
        // exist or the stream fails with an IOException.
        File png = new File("target/main-screen.png");
        save(main.getWindow().getDecorView(), png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        StandInSession.end();
    }

    private static Activity open(Intent intent) throws IOException {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so that a missing class propagates through start's throws IOException.
            throw new IOException(e);
        }
    }

    private static void print(String name, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden children never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, parent before children; each non-empty text is added as " [text]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, File file) throws IOException {
        // Sized to the view's laid-out bounds; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
