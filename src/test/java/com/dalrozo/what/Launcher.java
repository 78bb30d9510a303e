/*
 * Prints and saves pictures of what MainActivity shows at start instead of asserting anything.
 * start reads the target package from resources, installs it unless the no.target property is
 * true, and serves billing. It then opens the screen twice: once with 3000 ms of looper time and
 * once with 10000 ms. Unlike the AppTest subclasses, no static state is reset, so the second open
 * sees what the first one left behind.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric plays the device. It does the device's part (the target app
 * installed, unless -Dno.target=true; Play billing's bind intent served by the stand-in), then opens
 * MainActivity as the home screen does, twice: the first start and a later one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String target = RuntimeEnvironment.getApplication().getString(com.dual.wapp.plus.R.string.load_pkg);
        if (!Boolean.getBoolean("no.target")) {
            Device.installApp(target, "/data/app/" + target + "/base.apk");
        }
        Device.servePlayBilling(new PlayBillingService());
        // Three seconds covers the first start; the later one gets ten, long enough for its timed
        // launch.
        open("first", 3000);
        open("later", 10000);
    }

    private void open(String name, long runMillis) throws Exception {
        System.out.println("=== " + name + " start: the home screen opens MainActivity");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // A hundred rounds, about a second of real time, let background threads post before the
        // first look at the screen.
        AppTest.settle(100);
        show(name, activity);
        AppTest.idleFor(runMillis);
        System.out.println("--- after " + runMillis + " ms");
        show(name + "-end", activity);
    }

    private void show(String name, Activity activity) throws Exception {
        // A finishing screen is not printed or drawn; only its dialog and start requests are
        // reported.
        if (!activity.isFinishing()) {
            System.out.println("screen:");
            print(activity.getWindow().getDecorView());
            png(activity.getWindow().getDecorView(), name);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
            png(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        Intent started;
        // Every start request posted so far is printed and consumed, so the next call reports only
        // new ones.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("device asked to start: " + started);
        }
        System.out.println("screen finished: " + activity.isFinishing());
    }

    private static void print(View view) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text is printed, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void png(View view, String name) throws Exception {
        // A view with no size is skipped, since Bitmap.createBitmap rejects a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/launcher-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: target/launcher-" + name + ".png)");
    }
}
