/*
 * Builds MainActivity through Robolectric, then polls and drains the main looper until the config
 * store reports an update or about five seconds pass. It then walks three view trees with the same
 * recursive printer: the activity's decor view, the dialog fragment tagged "p1Dlg" and any
 * AlertDialog still showing. The config URL property has to be set before the activity is built,
 * and the screen picture is taken last because it needs the view already laid out.
 */
package com.garrovex.cast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import config.ConfigStore;
import configserver.ConfigServer;

/**
 * Starts the app under Robolectric as Android would (App, then the launcher screen), prints the
 * texts that MainActivity, its first dialog and an expiry notice show and, where Robolectric draws
 * (native graphics, which the pom turns on for this run on x86_64), saves a picture of the screen
 * to target/main-activity.png. Without -Dcast.config.url it answers the config request from
 * stubs/config.json through the stand-in config server. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("cast.config.url") == null) {
            System.setProperty("cast.config.url", new ConfigServer(0, new File("stubs/config.json")).url());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs at most 50 passes of 100 ms, about 5 s of wall time. Each pass drains the main
        // looper so results posted from other threads get delivered. Once the limit is reached the
        // run goes on anyway and prints whatever the screen holds.
        for (int i = 0; i < 50 && !ConfigStore.configUpdated.getValue(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("MainActivity shows:");
        print(screen);
        // The lookup returns null when no fragment carries that tag, and a fragment without a view
        // is skipped too.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("p1Dlg");
        if (dialog != null && dialog.getView() != null) {
            System.out.println("Its first dialog shows:");
            print(dialog.getView());
        }
        // Only AlertDialog instances that are still showing are printed; dialogs already dismissed
        // and other dialog types are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                System.out.println("A notice shows:");
                print(shown.getWindow().getDecorView());
            }
        }
        // Without native graphics mode the run ends after the text output and writes no picture.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        // The bitmap takes the decor view's laid-out size. Android's createBitmap rejects a width
        // or height of 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-activity.png");
    }

    /**
     * Walks depth first and prints each non-empty TextView's text, indented two spaces. Buttons
     * are TextViews, so their labels print as well. A view that is INVISIBLE or GONE is cut off
     * together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
