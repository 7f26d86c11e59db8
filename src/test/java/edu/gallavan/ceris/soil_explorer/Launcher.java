/*
 * Runs the app outside a device. main starts the local soil server on port 8321 and runs Start
 * through JUnitCore, so Robolectric sets up the Android environment. It then prints any failure
 * traces and exits with the test result.
 */
package edu.gallavan.ceris.soil_explorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import soilserver.SoilServer;

/**
 * The app's start on its host: starts the stand-in soil data server, then MainActivity under
 * Robolectric as Android would, grants the location permission as a user would, prints what the
 * screen shows and saves it as target/screen.png.
 */
public class Launcher {

    public static void main(String[] args) {
        SoilServer.start(8321);
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes the decor view draw real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Granting on the shadow application and then calling onRequestPermissionsResult with
            // request code 200 replays the user's answer to the prompt the activity raises at
            // start.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // Runs what the main looper has queued, so the config loading that follows the
            // permission finishes before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
            ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.navigation_drawer_righthand)).getExpandableListAdapter();
            for (int group = 0; group < menu.getGroupCount(); group++) {
                System.out.println("Menu: " + menu.getGroup(group));
            }
            // Group 0 holds the region names from the loaded config.
            for (int child = 0; child < menu.getChildrenCount(0); child++) {
                System.out.println("  Region: " + menu.getChild(0, child));
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, at 4 bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/screen.png");
        }
    }
}
