/*
 * Drives MainActivity through Robolectric for each use of the app, with the local soil server
 * answering on port 8321. Screen wraps the activity controller and taps menu groups and children
 * by index; Screen.idle is called after each step that waits on downloads or posted work.
 * MainActivity's static selection and the default shared preferences carry over between
 * activities, so tests set them before building a screen. Map results are read back as layer URLs,
 * as viewpoint centres in map units compared to within one unit, and as texts drawn on a
 * TextCanvas.
 */
package edu.gallavan.ceris.soil_explorer;

import static edu.gallavan.ceris.soil_explorer.Screen.SERVICES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soilserver.SoilServer;

/** A test for each use of the app, each through MainActivity as the app wires it together. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Service URLs under SERVICES that the layer-list assertions compare against; Tippecanoe is
     * the region the server config lists first.
     */
    static final String HILLSHADE = SERVICES + "Tippecanoe_Hillshade/MapServer";
    static final String DRAINAGE = SERVICES + "Tippecanoe_Drainage/MapServer";
    static final String ROADS = SERVICES + "Roads/MapServer";
    static final String STREAMS = SERVICES + "Streams/MapServer";

    /** Records the texts drawn on it. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        /**
         * Only this drawText overload is recorded; every other draw call goes to the plain Canvas.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    static Point center(MapView map) {
        // The centre comes back in the map's spatial reference, so tests compare it with projected
        // x and y.
        return (Point) map.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
    }

    static void touch(View view, long time, int action, float x, float y) {
        // Down time and event time are the same and meta state is 0; a down and an up a few
        // milliseconds apart make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void startAsksPermissionThenLoadsServerConfigAndFirstSelections() {
        SoilServer.start(8321);
        // GPS is on, so start does not detour to the location settings screen as it does in the
        // next test.
        shadowOf(Screen.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screen s = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
        // 200 is the request code the activity uses for the location permission prompt; the later
        // calls reuse it.
        assertEquals(200, shadowOf(s.activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        s.activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The assertions below need the work queued by the permission answer to run first.
        Screen.idle();

        assertEquals("Tippecanoe", s.title());
        assertEquals(Arrays.asList("Tippecanoe", "Yolo"), s.children(0));
        List<Object> groups = new ArrayList<>();
        for (int i = 0; i < s.menu().getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(s.menu().getExpandableListAdapter().getGroup(i));
        }
        assertEquals(Arrays.asList("Regions", "Overlays", "Layers", "Legend", "More Info", "Locate", "Settings", "Help"), groups);
        assertEquals(Arrays.asList(ROADS), s.overlays());
        // The first layer, Hillshade, is drawn over the hillshade basemap, so the same URL appears
        // twice.
        assertEquals(Arrays.asList(HILLSHADE, HILLSHADE), s.baseLayers());
        assertEquals("Hillshade", MainActivity.currentLayer);
    }

    @Test
    public void setdataIsReachedWithLocationOffAndWithPermissionDenied() {
        SoilServer.start(8321);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Screen.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Screen off = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
        Screen.idle();
        // With GPS off the activity opens the location settings for result code 1000 and leaves
        // the title empty until that result comes back, even a cancelled one.
        Intent settings = shadowOf(off.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(1000, shadowOf(off.activity).getNextStartedActivityForResult().requestCode);
        assertEquals("", off.title());
        shadowOf(off.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Screen.idle();
        assertEquals("Tippecanoe", off.title());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // currentRegion is static and still holds the first screen's region; clearing it makes the
        // denied screen's title come from its own load.
        MainActivity.currentRegion = "";
        Screen denied = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
        denied.activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Screen.idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals("Tippecanoe", denied.title());
    }

    @Test
    public void regionTapLoadsHillshadeExtentLayersOverlaysAndTitle() {
        Screen s = Screen.start("Server");
        // Group 0 is Regions, and child 1 is Yolo.
        s.tapChild(0, 1);
        assertEquals("Yolo", s.title());
        assertEquals(SERVICES + "Yolo_Hillshade/MapServer", s.baseLayers().get(0));
        // Group 2 lists Yolo's layers and group 1 its overlays, in config order.
        assertEquals(Arrays.asList("Hillshade", "Farmland Class", "Soil pH", "Aerial Imagery (USGS)"), s.children(2));
        assertEquals(Arrays.asList("Streams", "Watershed Boundaries"), s.children(1));
        assertEquals(-13570000, center(s.map()).getX(), 1);
        assertEquals(4670000, center(s.map()).getY(), 1);
    }

    @Test
    public void overlayTapTogglesItsTiledLayer() {
        Screen s = Screen.start("Server");
        // Tapping Streams adds its layer after Roads; tapping it again and then Roads turns both
        // off.
        s.tapChild(1, 1);
        assertEquals(Arrays.asList(ROADS, STREAMS), s.overlays());
        s.tapChild(1, 1);
        s.tapChild(1, 0);
        assertEquals(new ArrayList<String>(), s.overlays());
    }

    @Test
    public void layerTapDrawsOverHillshadeOrReplacesBasemapAndSetsIdentify() {
        Screen s = Screen.start("Server");
        s.tapChild(2, 1);
        assertEquals(Arrays.asList(HILLSHADE, DRAINAGE), s.baseLayers());
        // The drawn layer takes its opacity from the config, and Drainage Class becomes both the
        // legend title and the identify target.
        assertEquals(0.6f, s.map().getMap().getBasemap().getBaseLayers().get(1).getOpacity(), 0.001);
        assertEquals("Drainage Class", ((TextView) s.activity.findViewById(R.id.LegendLayerName)).getText().toString());
        assertTrue(((IdentifyFeatureLayerTouchListener) shadowOf(s.map()).getOnTouchListener()).enableTouch);

        s.tapChild(2, 3);
        // Layer 3, aerial imagery, replaces the whole basemap instead of drawing over the
        // hillshade, sets the map's maximum scale, and turns identify off.
        assertEquals(Arrays.asList(SERVICES + "Aerial_Imagery/MapServer"), s.baseLayers());
        assertEquals(1128.497176, s.map().getMap().getMaxScale(), 0.001);
        assertFalse(((IdentifyFeatureLayerTouchListener) shadowOf(s.map()).getOnTouchListener()).enableTouch);
    }

    @Test
    public void legendGroupTogglesPanelWithOneRowPerClass() {
        Screen s = Screen.start("Server");
        s.tapChild(2, 1);
        View panel = s.activity.findViewById(R.id.frag2);
        // Group 3 is Legend; its tap shows the frag2 panel, with one row per class of the current
        // layer, each with an image.
        s.tapGroup(3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView rows = s.activity.findViewById(R.id.navigation_drawer_right);
        assertEquals(4, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Well drained", ((TextView) row.findViewById(R.id.legendRow)).getText().toString());
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.legendImg)).getDrawable() != null);
        s.activity.findViewById(R.id.legendclose).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void moreInfoShowsCreditsDescriptionsOfLayerBasemapOverlaysAndTerms() {
        Screen s = Screen.start("Server");
        s.tapChild(2, 1);
        s.tapGroup(4);
        // The credits name the current layer, the basemap and each visible overlay with their
        // descriptions.
        String text = Screen.popupText();
        assertTrue(text, text.startsWith("Credits"));
        assertTrue(text, text.contains("Drainage Class, Tippecanoe County"));
        assertTrue(text, text.contains("Hillshade, Tippecanoe County"));
        assertTrue(text, text.contains("Roads: interstate"));
        TextView terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.infoText1);
        assertTrue(terms.getText().toString().contains("Terms of Use"));
    }

    @Test
    public void locateFollowsPositionInsideExtentUntilStopped() {
        Screen s = Screen.start("Server");
        // Fixes are given as longitude then latitude, inside Tippecanoe; group 5 is Locate, which
        // shows the stop button and centres the map on each fix.
        Screen.fix(-86.9, 40.42);
        s.tapGroup(5);
        View stop = s.activity.findViewById(R.id.navigationturnoff);
        assertEquals(View.VISIBLE, stop.getVisibility());
        Point first = s.map().getLocationDisplay().getMapLocation();
        assertEquals(first.getX(), center(s.map()).getX(), 1);
        assertEquals(first.getY(), center(s.map()).getY(), 1);

        Screen.fix(-86.8, 40.5);
        Point second = s.map().getLocationDisplay().getMapLocation();
        assertEquals(second.getX(), center(s.map()).getX(), 1);
        // A move of only 0.003 degrees north is still followed.
        Screen.fix(-86.8, 40.503);
        assertEquals(s.map().getLocationDisplay().getMapLocation().getY(), center(s.map()).getY(), 1);

        ExpandableListView left = s.activity.findViewById(R.id.navigation_drawer);
        int flat = left.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5));
        // Tapping group 5 again, here through the left drawer, keeps the map following later
        // fixes.
        left.performItemClick(left, flat, left.getItemIdAtPosition(flat));
        Screen.fix(-86.8, 40.506);
        second = s.map().getLocationDisplay().getMapLocation();
        assertEquals(second.getY(), center(s.map()).getY(), 1);

        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        Screen.fix(-86.75, 40.55);
        // After stop the map no longer moves: the centre stays at the last followed x.
        assertEquals(second.getX(), center(s.map()).getX(), 1);
    }

    @Test
    public void settingsOpensAndTheScreenIsRebuiltWithItsValues() {
        Screen s = Screen.start("Server");
        // Group 6 is Settings, which starts SettingsActivity; the keys checked next are the ones
        // the tests below change.
        s.tapGroup(6);
        assertEquals(SettingsActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[]{"data_source", "checkboxPref", "externalConfigFileName"}) {
            assertTrue(key, settings.findPreference(key) != null);
        }
        Screen.prefs().edit().putString("data_source", "External").putString("externalConfigFileName", "external").commit();
        // Stopping and restarting the same activity rebuilds the screen from the changed
        // preferences, loading the external config and adding a ninth group, History.
        s.controller.pause().stop().restart().resume();
        Screen.idle();
        assertEquals("Wildcat Creek", s.title());
        assertEquals("History", s.menu().getExpandableListAdapter().getGroup(8));
    }

    @Test
    public void helpShowsEachMenuIconWithItsText() {
        Screen s = Screen.start("Server");
        s.tapGroup(7);
        String text = Screen.popupText();
        // Every help string appears in the popup text, and the 8 image spans are the menu icons
        // shown beside them.
        for (int id : new int[]{R.string.Help, R.string.regions_or_back, R.string.overlays, R.string.layers, R.string.legend,
                R.string.more_info, R.string.bullseye, R.string.setting, R.string.more_help, R.string.tap, R.string.more}) {
            assertTrue(text, text.contains(s.activity.getString(id)));
        }
        TextView info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.infoText);
        Spanned spanned = (Spanned) info.getText();
        assertEquals(8, spanned.getSpans(0, spanned.length(), ImageSpan.class).length);
    }

    @Test
    public void externalConfigLoadsAndIsRecordedInHistory() {
        Screen.prefs().edit().putString("externalConfigFileName", "external").commit();
        Screen s = Screen.start("External");
        assertEquals("Wildcat Creek", s.title());
        assertEquals(Arrays.asList("Wildcat Creek", "Putah Creek"), s.children(0));
        // Group 8, History, records each external config name that loaded.
        assertEquals(Arrays.asList("external"), s.children(8));
        for (String unset : new String[]{null, ""}) {
            // With the name unset or empty, External still shows Wildcat Creek; this differs from
            // a name the server lacks, which the next test shows falling back to the server
            // config.
            Screen.prefs().edit().putString("externalConfigFileName", unset).commit();
            assertEquals("Wildcat Creek", Screen.start("External").title());
        }
    }

    @Test
    public void externalNameThatTheServerLacksFallsBackToItsConfig() {
        Screen.prefs().edit().putString("externalConfigFileName", "nosuch").commit();
        Screen s = Screen.start("External");
        assertEquals("Tippecanoe", s.title());
        assertEquals(Arrays.asList("Tippecanoe", "Yolo"), s.children(0));
        // A name the server lacks gives the server config and is not added to History.
        assertEquals(new ArrayList<String>(), s.children(8));
    }

    @Test
    public void historyTapReloadsWithThatConfig() {
        Screen.prefs().edit().putString("externalConfigFileName", "external").commit();
        Screen s = Screen.start("External");
        Screen.prefs().edit().putString("externalConfigFileName", "other").commit();
        // Tapping a History entry writes its name back to the preferences, finishes the activity
        // and starts a new MainActivity.
        s.tapChild(8, 0);
        assertEquals("external", Screen.prefs().getString("externalConfigFileName", ""));
        assertTrue(s.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineUsesBundledPackagesForMapLegendAndMoreInfo() {
        Screen s = Screen.start("Offline");
        assertEquals("World", s.title());
        // Offline reads bundled tile packages: a world basemap, the soil orders layer over it, and
        // the boundaries overlay.
        assertTrue(s.baseLayers().get(0).endsWith("world.tpk"));
        assertTrue(s.baseLayers().get(1).endsWith("soil_orders.tpk"));
        assertTrue(s.overlays().get(0).endsWith("country_and_admin_boundaries.tpk"));
        ListView rows = s.activity.findViewById(R.id.navigation_drawer_right);
        // The offline legend lists 15 classes, starting with Alfisols.
        assertEquals(15, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Alfisols", ((TextView) row.findViewById(R.id.legendRow)).getText().toString());
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.legendImg)).getDrawable() != null);

        s.tapGroup(4);
        String text = Screen.popupText();
        assertTrue(text, text.contains("Soil Orders: offline tile package"));
        assertTrue(text, text.contains("World Basemap"));
        assertTrue(text, text.contains("Country and Admin Boundaries"));

        s.tapChild(2, 1);
        // A layer tap offline swaps only the second base layer, keeping the world basemap under
        // it.
        assertEquals(2, s.baseLayers().size());
        assertTrue(s.baseLayers().get(1).endsWith("soil_moisture_regimes.tpk"));
    }

    @Test
    public void identifyTapShowsCalloutAndItsMoreInfoPages() throws Exception {
        Screen s = Screen.start("Server");
        s.tapChild(2, 1);
        MapView map = s.map();
        long now = SystemClock.uptimeMillis();
        // A single tap a quarter of the way into the map, with Drainage Class as the identify
        // target.
        touch(map, now, MotionEvent.ACTION_DOWN, map.getWidth() / 4f, map.getHeight() / 4f);
        touch(map, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 4f, map.getHeight() / 4f);
        // Idling 500 ms runs the delayed work after the tap, so the callout has its result.
        Screen.idleFor(500);
        assertTrue(map.getCallout().isShowing());
        // The callout view is the map's last child; its text starts with the layer name and a line
        // break.
        TextView callout = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertTrue(callout.getText().toString(), callout.getText().toString().startsWith("Drainage Class:\n"));
        assertFalse(callout.getText().toString().contains("No Data Found"));

        // Clicking the callout adds a paged info view as the newest child of the map.
        callout.performClick();
        View pages = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Drainage Class", ((TextView) pages.findViewById(R.id.title)).getText().toString());
        TextView info = pages.findViewById(R.id.infoText);
        String first = info.getText().toString();
        ImageSpan image = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ImageSpan.class)[0];
        // The first page's image loads in the background, and its drawable's level turns 1 when
        // ready; this waits up to about 2 seconds, in 100 waits of 20 ms.
        for (int i = 0; i < 100 && image.getDrawable().getLevel() != 1; i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        assertEquals(1, image.getDrawable().getLevel());
        Button next = pages.findViewById(R.id.next);
        assertEquals(View.VISIBLE, next.getVisibility());
        // next shows a different page, and privious returns to the first text.
        next.performClick();
        assertNotEquals(first, info.getText().toString());
        pages.findViewById(R.id.privious).performClick();
        assertEquals(first, info.getText().toString());
    }

    @Test
    public void identifyOutsideTheLayerSaysNoData() {
        Screen s = Screen.start("Server");
        s.tapChild(2, 1);
        // The centre is moved far east of the Tippecanoe data, so a tap near the corner finds no
        // feature.
        s.map().setViewpointCenterAsync(new Point(-9000000, 4930000, s.map().getSpatialReference()));
        long now = SystemClock.uptimeMillis();
        touch(s.map(), now, MotionEvent.ACTION_DOWN, 10, 10);
        touch(s.map(), now + 50, MotionEvent.ACTION_UP, 10, 10);
        Screen.idleFor(500);
        TextView callout = (TextView) s.map().getChildAt(s.map().getChildCount() - 1);
        assertEquals("Click Within Map:\nNo Data Found\n\n", callout.getText().toString());
    }

    @Test
    public void doubleTapTurnsNorthUpZoomsInAndShowsScaleBar() {
        Screen s = Screen.start("Server");
        // The map is rotated 30 degrees first, so the double tap's return to north-up can be seen.
        s.map().setViewpointRotationAsync(30);
        double scale = s.map().getMapScale();
        View map = s.map();
        long now = SystemClock.uptimeMillis();
        touch(map, now, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, now + 50, MotionEvent.ACTION_UP, 100, 100);
        // The second tap starts 150 ms after the first, close enough to count as a double tap.
        touch(map, now + 150, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, now + 200, MotionEvent.ACTION_UP, 100, 100);
        Screen.idle();
        // The double tap halves the scale, to within one.
        assertEquals(scale / 2, s.map().getMapScale(), 1);
        assertEquals(0, s.map().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getRotation(), 0);
        ScaleBar bar = s.activity.findViewById(R.id.scaleBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextCanvas canvas = new TextCanvas();
        bar.draw(canvas);
        // The first text drawn is the scale bar label: a whole number, then m or km, as
        // ScaleBar.label formats it.
        assertTrue(canvas.texts.toString(), canvas.texts.size() > 0 && canvas.texts.get(0).matches("\\d+ k?m"));
    }

    @Test
    public void coordinateReadoutShowsEachFix() {
        // checkboxPref switches the coordinate readout on.
        Screen.prefs().edit().putBoolean("checkboxPref", true).commit();
        Screen s = Screen.start("Server");
        Screen.fix(-86.9, 40.42);
        TextView gps = s.activity.findViewById(R.id.gpsString);
        assertEquals(View.VISIBLE, gps.getVisibility());
        // Latitude comes first, with five decimals each.
        assertEquals("Lat: 40.42000  \nLon: -86.90000", gps.getText().toString());
    }

    @Test
    public void noNetworkShowsSnackbarUntilTheNetworkIsBack() {
        Screen s = Screen.start("Server");
        ConnectivityManager connectivity = (ConnectivityManager) s.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the next menu tap show the no-internet snackbar;
        // restoring it and tapping again dismisses it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        s.tapGroup(3);
        assertTrue(MainActivity.connection_message.isShownOrQueued());
        // connection_message is static on MainActivity, so it is read there rather than through
        // the activity.
        TextView message = MainActivity.connection_message.getView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Internet! Please check connection and try again.", message.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        s.tapGroup(3);
        assertFalse(MainActivity.connection_message.isShownOrQueued());
    }

    @Test
    public void rotationRestoresRegionOverlayLayerAndViewpoint() {
        Screen s = Screen.start("Server");
        s.tapChild(0, 1);
        s.tapChild(1, 1);
        s.tapChild(2, 2);
        s.map().setViewpointCenterAsync(new Point(-13600000, 4650000, s.map().getSpatialReference()));
        // Recreate gives a new activity instance that restores the region, overlay, layer and
        // viewpoint; s.activity is pointed at it.
        s.controller.recreate();
        s.activity = s.controller.get();
        Screen.idle();
        assertEquals("Yolo", s.title());
        assertEquals("Soil pH", MainActivity.currentLayer);
        assertEquals(Arrays.asList(SERVICES + "Watersheds/MapServer"), s.overlays());
        assertEquals(-13600000, center(s.map()).getX(), 1);
        assertEquals(4650000, center(s.map()).getY(), 1);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The second part recreates before any permission answer, then answers on the new
        // instance, which must still load the first region.
        Screen early = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
        early.controller.recreate();
        early.activity = early.controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        early.activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screen.idle();
        assertEquals("Tippecanoe", early.title());
    }

    @Test
    public void layerListChangesRedrawTheMapView() {
        Screen s = Screen.start("Server");
        MapView map = s.map();
        shadowOf(map).clearWasInvalidated();
        map.getMap().getOperationalLayers().add(new ArcGISTiledLayer(STREAMS));
        // Adding an operational layer invalidates the MapView; its draw output includes the
        // layer's URL as text, which TextCanvas records.
        assertTrue(shadowOf(map).wasInvalidated());
        TextCanvas canvas = new TextCanvas();
        map.draw(canvas);
        assertTrue(canvas.texts.contains(STREAMS));
        shadowOf(map).clearWasInvalidated();
        // Removing by index invalidates the MapView again.
        map.getMap().getOperationalLayers().remove(1);
        assertTrue(shadowOf(map).wasInvalidated());
    }
}
