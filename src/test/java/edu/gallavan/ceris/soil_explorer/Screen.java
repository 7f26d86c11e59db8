/*
 * Test helper that drives MainActivity under Robolectric. start() launches the local SoilServer on
 * port 8321, commits the data source preference, clears MainActivity's static region and layer,
 * grants fine location and enables GPS, and only then builds the activity with setup(), so
 * onCreate already sees all of it. Tests then tap the right-hand drawer menu, feed GPS fixes, and
 * read back the toolbar title, the map's layers and the latest popup's text. Every action ends by
 * idling the main looper, so work the activity posted has run before a test asserts.
 */
package edu.gallavan.ceris.soil_explorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import soilserver.SoilServer;

/** Starts MainActivity as Android does, against the stand-in server, and taps its menu. */
class Screen {
    static final String SERVICES = "http://localhost:8321/arcgis/rest/services/";

    final ActivityController<MainActivity> controller;
    MainActivity activity;

    Screen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
    }

    /**
     * This is the same default preference store that start() writes data_source into.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app with the location permission granted and location on, built for the data source. */
    static Screen start(String dataSource) {
        SoilServer.start(8321);
        // commit() writes synchronously, so the value is stored before the activity below reads
        // it.
        prefs().edit().putString("data_source", dataSource).commit();
        // These statics outlive any one activity in the same JVM, so they are emptied to keep one
        // test's region and layer from leaking into the next.
        MainActivity.currentRegion = "";
        MainActivity.currentLayer = "";
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Permission and GPS provider are set before setup() so the activity's first run finds
        // location allowed and on.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() drives the activity through create, start, resume and visible in one call.
        Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
        // Runs whatever the activity posted to the main looper during setup.
        idle();
        return screen;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by millis, running delayed messages that fall due, which
     * plain idle() does not reach.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A GPS fix at this longitude and latitude. */
    static void fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        // The shadow hands the fix to registered listeners; idle() then runs any callbacks posted
        // to the main looper.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    ExpandableListView menu() {
        return activity.findViewById(R.id.navigation_drawer_righthand);
    }

    void tapGroup(int group) {
        ExpandableListView menu = menu();
        // Converts a packed group position into a flat list position, which counts the visible
        // children of expanded groups above it; performItemClick then goes through the list's
        // normal click handling.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        menu.performItemClick(menu, flat, menu.getItemIdAtPosition(flat));
        idle();
    }

    void tapChild(int group, int child) {
        ExpandableListView menu = menu();
        // The group is expanded first, because a child of a collapsed group has no flat position.
        menu.expandGroup(group);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        menu.performItemClick(menu, flat, menu.getItemIdAtPosition(flat));
        idle();
    }

    List<String> children(int group) {
        List<String> names = new ArrayList<>();
        // Reads the adapter directly, so the names come back whether or not the group is expanded;
        // each child is cast to String.
        for (int i = 0; i < menu().getExpandableListAdapter().getChildrenCount(group); i++) {
            names.add((String) menu().getExpandableListAdapter().getChild(group, i));
        }
        return names;
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    MapView map() {
        return activity.findViewById(R.id.mapView);
    }

    static List<String> names(List<Layer> layers) {
        List<String> names = new ArrayList<>();
        for (Layer layer : layers) {
            names.add(layer.getName());
        }
        return names;
    }

    List<String> baseLayers() {
        return names(map().getMap().getBasemap().getBaseLayers());
    }

    List<String> overlays() {
        return names(map().getMap().getOperationalLayers());
    }

    static String popupText() {
        // Takes the most recent popup shown anywhere in the app; a NullPointerException follows if
        // none has been shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.infoText)).getText().toString();
    }
}
