package com.caltenex.band.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.server.ApiServerStandIn;
import com.caltenex.band.my.ui.activity.SplashActivity;
import com.caltenex.band.my.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app the way its host does. Starts the API server stand-in, launches
 * SplashActivity with the real CrpApplication, follows the screens it opens, prints what each
 * shows and saves the last one as target/start-screen.png. Not a test: run it with -Dtest=AppLauncher
 * (README). Input: -Dstart.phone=... stores a logged-in phone number first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The host's clock starts near 1970; a phone's shows the real date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // With start.port unset, Integer.getInteger falls back to 0.
        ApiServerStandIn server = ApiServerStandIn.start(Integer.getInteger("start.port", 0));
        System.setProperty("band.server", server.baseUrl());
        System.out.println("[start] API server stand-in at " + server.baseUrl());
        String phone = System.getProperty("start.phone");
        // The phone number is stored before the splash is built, so the first screen finds it
        // already saved.
        if (phone != null) {
            AppSettings.setUserPhoneNumber(phone);
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        // At most five screens are followed after the splash, so a pair of screens that keep
        // opening each other cannot loop forever.
        for (int screens = 0; screens < 5; screens++) {
            Intent next = null;
            // Each step idles 100 ms of simulated time, up to 30 steps or 3 s, and stops at the
            // first recorded activity start.
            for (int i = 0; i < 30 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // If nothing starts within 3 s, or the intent names no component, the walk ends and
            // the current screen is the one saved.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The started class is built with the same intent, so its extras reach the new
            // activity.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(activity);
        }
        View root = activity.getWindow().getDecorView();
        // Both sides are clamped to at least 1, because createBitmap rejects a zero width or
        // height; a view that was never laid out yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] last screen saved as target/start-screen.png");
        server.stop();
    }

    private static void show(Activity activity) {
        // Idling 500 ms first lets posted work fill in the views before their texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[start] " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Two labels print as "[Login] [Phone] ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts appear in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
