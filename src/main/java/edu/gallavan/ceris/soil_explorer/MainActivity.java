/*
 * Runs a soil map viewer whose content comes from a downloaded config file, from bundled tile
 * packages, or from nothing, chosen by the data_source preference and by connectivity. Each
 * onStart asks for fine location and checks the device location settings, and these outcomes lead
 * to Setdata, either directly or after the settings dialog returns through onActivityResult.
 * Setdata resolves the config through blocking async tasks and fills two expandable drawers that
 * share one adapter. It then attaches the listeners that load regions, overlays and layers onto
 * one ArcGISMap, and selects a region by a simulated click. The drawer groups are addressed by
 * fixed positions, and the selection lives in fields such as currentRegion, currentLayer,
 * overlayToggle and legendDataToUse that every handler reads. onSaveInstanceState stores indices,
 * config name, data source and viewpoint, and Setdata replays them as clicks.
 */
package edu.gallavan.ceris.soil_explorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.LayerList;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * The Google API callbacks are implemented here because EnableGPSAutoMatically registers this
 * activity as both connection listeners on the client it builds. The navigation listener is set on
 * both the left and the right NavigationView.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Bundle key for the integer list that onSaveInstanceState writes in the order region,
     * overlay, layer, region count. The replay code reads items 0, 1 and 2 by position, so the
     * order of the adds must not change.
     */
    private static final String LIST_STATE = "listState";
    /**
     * Legend of the last selected layer, mapping each label to its swatch bitmap. Because it is a
     * LinkedHashMap, the legend rows are shown in the order the parser inserted them. Being
     * static, it is shared by every instance of the activity.
     */
    public static LinkedHashMap<String, Bitmap> legendDataToUse;
    /**
     * On/off state of each overlay of the current region, indexed by the child's position in the
     * Overlays group: 1 means the overlay is on the map and 0 means it is not. A region selection
     * reallocates it at the size of that region's overlay list, with every entry 0.
     */
    public static int[] overlayToggle;
    /**
     * Display name of the selected layer. It is "" until a layer is chosen and again after each
     * region change. Handlers compare it with the fixed basemap-style layer names to decide legend
     * and identify behaviour.
     */
    public static String currentLayer = "";
    /**
     * Display name of the selected region and the toolbar title. It is "" until the first region
     * click, and while it is "" the More Info popup stays closed and the Legend group toggles the
     * legend panel.
     */
    public static String currentRegion = "";
    public static Snackbar connection_message;
    /**
     * Name of the config file in use. It is saved as CONFIG_FILE, and the saved list indices are
     * replayed only while this name still matches, because indices from another config could point
     * to different entries.
     */
    public static String configFile = "";
    /**
     * External config name read from the externalConfigFileName preference. "NoExternalFile" is
     * the default that marks an absent preference, and the value becomes "configFile" when Setdata
     * falls back to the name that getCustomConfigString returns.
     */
    public static String customFile = "NoExternalFile";
    /**
     * External config name last resolved by Setdata or chosen from History. A History tap also
     * writes it back to the externalConfigFileName preference before the activity restarts.
     */
    public static String externalString = "";
    /**
     * Holds "Server", "External" or "Offline" from the preference, or "Offline_Notforcurrentbuild"
     * when Setdata has no internet or gets an empty Server config name. Branches test for
     * "Offline" exactly, so the last value takes the online paths whenever isInternetOn is true.
     */
    public String data_source;
    Button legendButton;
    ArrayAdapter<String> legendAdapter;
    ArrayList<String> legendRowName;
    /**
     * Extent and maximum scale of the last layer or region hillshade read from the config: items 0
     * to 3 are envelope coordinates and item 4 is the maximum scale. It is passed to every
     * IdentifyFeatureLayerTouchListener.
     */
    double[] mapExtent;
    /**
     * Values read for the region's "Hillshade" entry when a region is selected; they are copied
     * into mapExtent.
     */
    double[] extents;
    DrawerLayout drawer;
    ScaleBar scaleBar;
    /**
     * Service description URLs, each ending in "?f=pjson", built for the More Info popup from the
     * overlays that are switched on at that moment.
     */
    private ArrayList<String> overlayServiceDescToFetch;
    /**
     * Saved state that is still to be replayed. It comes from onCreate or from
     * onSaveInstanceState, and is set to null once the region handler has replayed it or when the
     * data source no longer matches.
     */
    private Bundle saveCurrentSate;
    /**
     * Map view looked up in Setdata; every handler reads this one field instead of looking it up
     * again.
     */
    private MapView mMapView;
    /**
     * Location display, fetched again from the map view before each use, so it always refers to
     * the current map view's display.
     */
    private LocationDisplay mLocationDisplay;
    private Viewpoint view;
    /**
     * Anchor for Locate following. It is set when Locate starts inside the basemap extent and
     * reset after each re-centre, and the 30 m distance test measures from it.
     */
    private LocationDataSource.Location lastKnowLocation;
    /**
     * The listeners that the last Locate tap and the last Setdata run added; each is removed
     * before its replacement is added.
     */
    private ViewpointChangedListener locateViewpointListener;
    private LocationDisplay.LocationChangedListener locateListener;
    /**
     * Listener that writes latitude and longitude into the gpsString text view. It is kept so the
     * next Setdata run can remove it before adding a new one; otherwise each run would stack
     * another listener.
     */
    private LocationDisplay.LocationChangedListener coordinateListener;
    /**
     * The client that onStart connected; onStop disconnects it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Group names in drawer order. Handlers address groups by index: 0 Regions, 1 Overlays, 2
     * Layers, 3 Legend, 4 More Info, 5 Locate, 6 Settings, 7 Help, and 8 History in External mode
     * only. Reordering the adds changes what every groupPosition test means.
     */
    private ArrayList<String> listDataHeader = new ArrayList<>();
    /**
     * Children of each group, keyed by group name. The action groups 3 to 7 get empty lists, so
     * lookups by name never miss.
     */
    private HashMap<String, List<String>> listDataChild = new HashMap<>();
    /**
     * Number of regions at the end of Setdata, saved as the fourth item of LIST_STATE.
     */
    int region_Count = 0;
    /**
     * Service URL when online, or asset file name when offline, of the overlay last fetched. It is
     * cleared on every region selection, and More Info reads it to decide whether anything is
     * loaded.
     */
    private String overlayURLS = "";
    /**
     * Layer service URL when online, or asset file name when offline: "Soil Orders" becomes
     * "soil_orders.tpk". An empty value means no layer is chosen, which keeps More Info closed and
     * lets the Legend group toggle the panel.
     */
    private String layerURL = "";
    /**
     * URL of the layer now used as basemap: the region hillshade, or the selected layer itself
     * when that layer replaces the basemap.
     */
    public String baseMapNameURLSpecial = "";
    /**
     * 1 when the selected layer is itself the basemap, 0 when the hillshade is. More Info fetches
     * a separate basemap description only at 0, since at 1 the layer text already covers the
     * basemap.
     */
    public int specialBase = 0;
    /**
     * Last clicked child positions in the Regions, Layers and Overlays groups; onSaveInstanceState
     * stores them for the replay.
     */
    int region_inx = 0;
    int layer_inx = 0;
    int overlay_inx = 0;
    /**
     * Set by a Locate tap and cleared by any drawer tap or by the stop button. The location
     * listener checks it before re-centring, so Locate can stop without removing that listener.
     */
    boolean locateOn = false;
    /**
     * Value of the checkboxPref preference read in Setdata. The coordinate listener and the layer
     * handler check it to show or hide the coordinate readout.
     */
    boolean gpson = false;
    /**
     * Overlay child position mapped to its URL or asset name. The More Info popup iterates its
     * keys and reads overlayToggle at each one; a region selection replaces it with an empty map.
     */
    private HashMap<Integer, String> OverlayUrlList;
    /**
     * Tiled layer created for each overlay position on its first toggle-on and reused afterwards.
     * Toggle-off passes this same instance to remove, so the layer that was added is the one that
     * leaves the map. A region selection reallocates the array with every entry null.
     */
    private ArcGISTiledLayer[] overlayToggleDeleteTiles;

    /**
     * Only inflates the layout and keeps the saved bundle. Map and drawer setup waits until
     * onStart's permission and location-settings flow reaches Setdata.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle saveCurrentSate) {
        // Runs before super.onCreate and before any ArcGIS object is built.
        runtimeArcGIS.enableRun();
        super.onCreate(saveCurrentSate);
        setContentView(R.layout.activity_main);
        // Both branches store the incoming bundle, which is null on a fresh start. Setdata later
        // decides whether its contents are replayed.
        if (saveCurrentSate != null) {
            this.saveCurrentSate = saveCurrentSate;

        } else {
            this.saveCurrentSate = null;
        }


    }

    /**
     * Returns whatever internetConnection.DisplayNetwork reports for the coordinator layout.
     * Setdata uses the result to choose its data paths, while the drawer listeners call it and
     * discard the result.
     */
    public boolean checkInternetconnection(){
        internetConnection ic = new internetConnection();
        return  ic.DisplayNetwork(findViewById(R.id.soilCoordinatorLayout), this);

    }

    /**
     * Resolves the config file, rebuilds the drawer lists, attaches every drawer listener and then
     * clicks a region. It can run several times in one activity lifetime, once per onStart, and
     * each async .get() below blocks the calling thread until its task ends.
     */
    void Setdata(){

        // Read once per run. The listeners capture this value, so a change in connectivity
        // switches their online or offline paths only at the next Setdata run.
        boolean isInternetOn = checkInternetconnection();
        // Reads "Server" when the preference has never been set.
        data_source = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("data_source", "Server");
        gpson= PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("checkboxPref",false);
        System.out.println(data_source);
        // Captured by the layer handlers and by the coordinate listener, which write coordinates
        // into it.
        TextView gps=this.findViewById(R.id.gpsString);
        // One-element arrays let the anonymous listeners change a value held by an effectively
        // final local. The same pattern is used for the map layers further down.
        final String[] configFilePath = {""};
        // Server mode asks the server for the current config name and downloads the file only when
        // that name differs from the one used last time.
        if (isInternetOn && data_source.equals("Server")) {
            String configName = "";

            try {
                // get() waits for the async task, so configName is set before the comparisons
                // below. On interruption or failure it stays "", and the source then becomes
                // Offline_Notforcurrentbuild.
                configName = new getConfigString(getResources().getString(R.string.configNameURL)).execute().get();
                configFile = configName;
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Example: with lastUsedConfigFile "a.config" and the server answering "b.config", the
            // name and a timestamp are stored and b.config is downloaded. When the server answers
            // "b.config" again on a later run, the stored configFilePath is reused without
            // downloading.
            if (!configName.equals("")) {
                String latestConfigFile = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("lastUsedConfigFile", "");
                if (!configName
                        .equals(latestConfigFile)) {
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().putString("lastUsedConfigFile", configName).apply();
                    // Seconds since the epoch, stored as text under configChangeTimeStamp.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String timeStamp = tsLong.toString();
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().putString("configChangeTimeStamp", timeStamp).apply();
                    if (!Objects.equals(configName, "")) {
                        getConfigFile configDownload = new getConfigFile(this, configName);
                        try {
                            // Blocks until the download task returns a local path. If it throws,
                            // configFilePath stays "" for this run, and lastUsedConfigFile has
                            // already been updated to the new name.
                            String downloadedPath = configDownload.execute().get();
                            configFilePath[0] = downloadedPath;
                            PreferenceManager.getDefaultSharedPreferences(this)
                                    .edit().putString("configFilePath", configFilePath[0]).apply();

                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                } else configFilePath[0] = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("configFilePath", "");
            } else  data_source="Offline_Notforcurrentbuild";

        } else if (isInternetOn && data_source.equals("External")) {
            String configName = "";
	    try {
                Context con = getApplicationContext();
                Toast.makeText(con, "", Toast.LENGTH_LONG).show();



                // External mode uses the config name entered in settings. Names are normalised to
                // end in ".config": "soils.CONFIG" becomes "soils.config" and "soils" becomes
                // "soils.config". A name with another extension, such as "soils.txt", is kept as
                // is, and so is an empty or missing name, which the checks below replace.
                customFile = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("externalConfigFileName", "NoExternalFile");
                customFile = customFile.trim();
                configFile = customFile;
                // Only the second dot-separated part is tested, so "soils.v2.config" splits into
                // "soils", "v2", "config", fails the test on "v2", and is kept unchanged.
                String[] part = customFile.split("\\.");
                if (part.length > 1) {
                    if (part[1].equalsIgnoreCase("config")) {
                        customFile = part[0] + ".config";
                    }
                } else if (!customFile.equals("") && !customFile.equals("NoExternalFile")) {
                    customFile += ".config";

                }

                // With no name in settings, the server's regular config name is asked for first.
                if (customFile.equals("NoExternalFile")) {
                    configName = new getConfigString(getResources().getString(R.string.configNameURL)).execute().get();
                } else {
                    configName = customFile;
                }

                // When no usable name exists, getCustomConfigString supplies one and customFile
                // becomes "configFile". Because an absent preference leaves customFile as
                // "NoExternalFile", this branch then always runs and replaces the name fetched
                // just above.
                if (configName.equals("") || customFile.equals("") || customFile.equals("NoExternalFile")) {
                    customFile = "configFile";
                    try {
                        configName = new getCustomConfigString().execute().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                // Both fields record the resolved name; configFile is what onSaveInstanceState
                // saves as CONFIG_FILE.
                externalString = configName;
                configFile = configName;
	    } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Skipped when no name was resolved; configFilePath then stays "".
            if (!Objects.equals(configName, ""))
                try {
                    getConfigFile configDownload = new getConfigFile(this, configName);
                    String downloadedPath = configDownload.execute().get();
                    configFilePath[0] = downloadedPath;
                    // An empty path means the External download produced nothing, so the server's
                    // regular config is fetched and downloaded instead, and it is not added to
                    // History.
                    if (configFilePath[0].equals("")) {
                        configName = new getConfigString(getResources().getString(R.string.configNameURL)).execute().get();
                        configDownload = new getConfigFile(this, configName);
                        downloadedPath = configDownload.execute().get();
                        configFilePath[0] = downloadedPath;
                    } else {
                        // The History entry is the name cut at its first dot: "soils.config"
                        // becomes "soils". A name without a dot makes substring receive -1 and
                        // throw; the catch below then skips both the History entry and the
                        // CustomConfigFilePath preference.
                        SQLiteHelper sql= new SQLiteHelper(this);
                        String historyName=configName.replace(configName.substring(configName.indexOf("."),configName.length()),"");
                        sql.addString(historyName);
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit().putString("CustomConfigFilePath", configFilePath[0]).apply();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Without internet every source is relabelled, and the later tests for "Offline" do not
        // match, so no regions are listed.
        if (!isInternetOn) data_source="Offline_Notforcurrentbuild";

        // The map, its basemap and its layer arrays are created once per Setdata run and then
        // captured by every listener.
        mMapView = this.findViewById(R.id.mapView);
        configFileParser configParser = new configFileParser();
	LegendParser legendParser = new LegendParser();
        // The listeners swap the basemap tile, the latest overlay tile and the thematic tile
        // through these arrays.
        ArcGISTiledLayer[] tiledLayer = {null};
        // Web Mercator map; Locate projects each location fix into this reference before comparing
        // it with the basemap extent.
        ArcGISMap map = new ArcGISMap(SpatialReferences.getWebMercator());
        ArcGISTiledLayer[] overlayLayerTile = {null};
        ArcGISTiledLayer[] mapLayerTile = {null};
        // The lists are rebuilt on each run so a change of data source, which adds or drops
        // History, starts from a clean state.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataHeader.add("Regions");
        listDataHeader.add("Overlays");
        listDataHeader.add("Layers");
        listDataHeader.add("Legend");
        listDataHeader.add("More Info");
        listDataHeader.add("Locate");
        listDataHeader.add("Settings");
        listDataHeader.add("Help");
        // History is added only in External mode, as group 8.
        if (data_source.equals("External")) listDataHeader.add("History");

        if (isInternetOn && data_source.equals("Server")) {

        } else if (isInternetOn && data_source.equals("External")) {

        }
        // Built from tiledLayer[0], which is still null here; a region selection later sets the
        // hillshade tile or the world tile package as the basemap.
        Basemap[] basemap = {new Basemap(tiledLayer[0])};
        map.setBasemap(basemap[0]);
        mMapView.setMap(map);
        // Overlays go into the operational layers, while the basemap and thematic tiles go into
        // the basemap's base layers. A region change clears only this list.
        final LayerList mMapOperationalLayers = map.getOperationalLayers();
        final ArrayList<String> region;
        // Regions come from the downloaded config whenever online and not "Offline". With no
        // internet the list is empty, and "Offline" gets the single "World" entry below.
        if (isInternetOn && !data_source.equals("Offline"))
            region = configParser.fetchRegions(configFilePath[0], MainActivity.this, data_source);
        else region=new ArrayList<>();
        if (data_source.equals("Offline")) region.add("World");
        // Every group receives a list so the adapter finds children for each name. Overlays and
        // Layers start empty until a region is selected.
        listDataChild.put(listDataHeader.get(0), region);// Header, Child data
        listDataChild.put(listDataHeader.get(1), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(2), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(3), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(4), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(5), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(6), new ArrayList<String>());
        listDataChild.put(listDataHeader.get(7), new ArrayList<String>());
        if (data_source.equals("External")) {
            List<String> externalHistory;
            SQLiteHelper db = new SQLiteHelper(this);
            externalHistory = db.getAllStrings();
            // Names stored by earlier External downloads, read back from SQLite for the History
            // group.
            listDataChild.put(listDataHeader.get(8), externalHistory);

        }
        ExpandableListView expListView = findViewById(R.id.navigation_drawer);
        ExpandableListView expListView_right = findViewById(R.id.navigation_drawer_righthand);
        final ListView legendListView = findViewById(R.id.navigation_drawer_right);
        // Both drawers share one adapter built over the same header list and child map.
        ExpandListAdapter listAdapter = new ExpandListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView_right.setAdapter(listAdapter);
        // Expanding a group collapses the others, so at most one group is open. The replay
        // arithmetic for flat list positions further down depends on this.
        expListView_right.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0, count = listAdapter.getGroupCount(); i < count; i++) {
                    if (i != groupPosition) {
                        expListView_right.collapseGroup(i);
                    }
                }
            }
        });
        // Position 0 is the Regions header and position 1 its first child, so this selects
        // "World".
        if (data_source.equals("Offline")) {
            expListView.expandGroup(0);
            expListView.performItemClick(expListView,1, expListView.getItemIdAtPosition(1));

        }
        // A bundle saved under another data source describes lists that no longer exist, so it is
        // dropped before any replay.
        if (saveCurrentSate != null){
            if (!data_source.equals(saveCurrentSate.getString("DATA_SOURCE"))){
                saveCurrentSate = null;
            }
        }
        // Group taps on the right drawer: resize the drawer, toggle the legend, start Locate, open
        // Settings, or show the More Info or Help popups.
        expListView_right.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onGroupClick(ExpandableListView listdata, View view, int groupPosition, long id) {
                // The returned value is not used in this listener.
                checkInternetconnection();
                // Any drawer tap ends Locate following; only a tap on Locate turns it on again
                // below.
                locateOn=false;//make false on changing any option
                ImageButton gpsoff = findViewById(R.id.navigationturnoff);
                gpsoff.setVisibility(View.GONE);
                NavigationView navRight = findViewById(R.id.nav_view_right);
                // Tapping an open group closes the drawer. The min() always chooses the 60 dp
                // width: at density 2, round(120.5) = 121 and round(400.5) = 401, so the width
                // becomes 121 px.
                if (listdata.isGroupExpanded(groupPosition)) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                    ViewGroup.LayoutParams params = navRight.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int collapsedWidth = Math.round(60 * scale + 0.5f);
                    params.width = Math.min(Math.round(scale * 200 + 0.5f), collapsedWidth);
                    navRight.setLayoutParams(params);
                } else {
                    // Groups 3 to 7 are actions without children, so the drawer closes and narrows
                    // instead of widening.
                    if (groupPosition == 3 || groupPosition == 4 || groupPosition == 5 || groupPosition == 6 || groupPosition == 7) {
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.END);
                        ViewGroup.LayoutParams params = navRight.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        params.width = Math.round(60 * scale + 0.5f);
                        navRight.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = navRight.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        navRight.setLayoutParams(params);
                    }
                }
                //toggle legend only for certain layers
                try {
                    // && binds tighter than ||, so this reads group 3 AND (no region OR no layer
                    // OR the layer is none of the three named basemap-style layers). With "Soil
                    // Orders" selected the legend panel toggles, while with one of the named
                    // layers it does not.
                    if (groupPosition == 3 && (currentRegion.equals("") || layerURL.equals("")|| !currentLayer.equals("Aerial Imagery (USGS)") && !currentLayer.equals("Topography (USGS Topo)") && !currentLayer.equals("Hillshade"))) {
                        FrameLayout legendPanel = findViewById(R.id.frag2);
                        if (legendPanel.getVisibility() == View.GONE) {
                            legendPanel.setVisibility(View.VISIBLE);
                        } else {
                            legendPanel.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {

                }
                // Locate follows the device only when the current location lies inside the full
                // extent of the basemap tile. Without a basemap or a location fix, the calls throw
                // and the catch below ends the tap quietly.
                if (groupPosition == 5) {
                    locateOn= true;
                    try {
                        gpsoff.setVisibility(View.VISIBLE);
                        Envelope extent = tiledLayer[0].getFullExtent();
                        // WKID 4326, the geographic reference that the location coordinates are
                        // read in.
                        SpatialReference wgs84 = SpatialReference.create(4326);
                        mLocationDisplay = mMapView.getLocationDisplay();
                        // Rebuilds the fix as a point in 4326 and projects it to Web Mercator so
                        // it can be compared with the extent of the basemap tile.
                        Geometry projectedLocation =GeometryEngine.project(
                                Point.createWithM(mLocationDisplay.getLocation().getPosition().getX(), mLocationDisplay.getLocation().getPosition().getY(), mLocationDisplay.getLocation().getPosition().getZ(), wgs84),
                                SpatialReferences.getWebMercator());
                        // A location outside the extent skips the panning, but the listener below
                        // is still installed and pans once a later fix moves inside.
                        if (mLocationDisplay != null && extent.getXMin() <= ((Point)projectedLocation).getX() &&
                                extent.getXMax() >= ((Point)projectedLocation).getX() &&
                                extent.getYMin() <= (((Point)projectedLocation).getY())&&
                                extent.getYMax() >= ((Point)projectedLocation).getY()) {
                            // The first anchor for the 30 m test in the location listener.
                            lastKnowLocation=mLocationDisplay.getLocation();
                            // Navigation auto-pan is set, the display is started, and the view is
                            // centred on the map location at the display's initial zoom scale.
                            mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.NAVIGATION);
                            mLocationDisplay.startAsync();
                            mMapView.setViewpointCenterAsync(mLocationDisplay.getMapLocation(),
                                    mLocationDisplay.getInitialZoomScale());
                            mMapView.invalidate();
                            mMapView.resume();
                            mMapView.getLocationDisplay().startAsync();
                            // On each viewpoint change the scale bar is attached to the map view
                            // again and redrawn.
                            if (locateViewpointListener != null) mMapView.removeViewpointChangedListener(locateViewpointListener);
                            mMapView.addViewpointChangedListener(locateViewpointListener = new ViewpointChangedListener() {
                                @Override
                                public void viewpointChanged(ViewpointChangedEvent event) {
                                    ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                    scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                    scaleBar.addTarget(mMapView);
                                    scaleBar.invalidate();

                                }
                            });
                        }

                        // This listener stays registered after Locate ends, until the next Locate
                        // tap replaces it; locateOn decides whether it acts.
                        if (locateListener != null) mMapView.getLocationDisplay().removeLocationChangedListener(locateListener);
                        // Re-centres after larger moves, keeping the current scale and resetting
                        // rotation.
                        mMapView.getLocationDisplay().addLocationChangedListener(locateListener = new LocationDisplay.LocationChangedListener() {
                            @Override
                            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                                if (locateOn){
                                    try {
                                        Envelope extent=tiledLayer[0].getFullExtent();
                                        SpatialReference wgs84 = SpatialReference.create(4326);
                                        mLocationDisplay = mMapView.getLocationDisplay();
                                        // distanceBetween takes latitude (Y) before longitude (X)
                                        // and writes metres into results[0]. The map
                                        // re-centres only after a move of more than 30 m from
                                        // lastKnowLocation, so small jitter does not keep panning.
                                        float results[] = new float[5];
                                        Location.distanceBetween(
                                                mLocationDisplay.getLocation().getPosition().getY(),
                                                mLocationDisplay.getLocation().getPosition().getX(),
                                                lastKnowLocation.getPosition().getY(),
                                                lastKnowLocation.getPosition().getX(),
                                                results);
                                        // Example: a fix 45 m from the anchor passes, becomes the
                                        // new anchor and is checked against the extent, while a
                                        // fix 12 m away is ignored and the anchor stays.
                                        if((results[0]>30 || results[0]<-30) && mLocationDisplay!=null){
                                            lastKnowLocation=mLocationDisplay.getLocation();
                                            Geometry projectedLocation =GeometryEngine.project(
                                                    Point.createWithM(mLocationDisplay.getLocation().getPosition().getX(), mLocationDisplay.getLocation().getPosition().getY(), mLocationDisplay.getLocation().getPosition().getZ(), wgs84),
                                                    SpatialReferences.getWebMercator());
                                            if (extent.getXMin() <= ((Point)projectedLocation).getX() &&
                                                    extent.getXMax() >= ((Point)projectedLocation).getX() &&
                                                    extent.getYMin() <= (((Point)projectedLocation).getY())&&
                                                    extent.getYMax() >= ((Point)projectedLocation).getY()) {
                                                mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.NAVIGATION);
                                                // Uses the current map scale as the zoom scale, so
                                                // re-centring keeps the user's zoom instead of
                                                // jumping back to the initial scale.
                                                mLocationDisplay.setInitialZoomScale(mMapView.getMapScale());
                                                mLocationDisplay.startAsync();
                                                mMapView.setViewpointCenterAsync(mLocationDisplay.getMapLocation());
                                                mMapView.resume();
                                                mMapView.getLocationDisplay().startAsync();
                                                // Resets the map rotation to 0 after each re-centre.
                                                mMapView.setViewpointRotationAsync(0);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });
                    }catch (Exception e){

                    }
                }
                // Returning from Settings triggers onStart, which leads to Setdata again, so
                // changed preferences take effect then.
                if (groupPosition == 6) {
                    Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                }
                DrawerLayout drawer;
                // Online More Info builds its text from the service descriptions of the layer, the
                // basemap and each overlay that is on.
                if ((isInternetOn && !data_source.equals("Offline"))) {
                    if (groupPosition == 4) {
                        // The popup needs a region and at least one loaded URL; otherwise the tap
                        // does nothing here.
                        if (currentRegion.equals("") || (layerURL.equals("") && overlayURLS.equals("") && baseMapNameURLSpecial.equals(""))) {
                        } else {
                            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupView = inflater.inflate(R.layout.more_info, null);
                            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView infoTextView = popupView.findViewById(R.id.infoText);
                            infoTextView.setMovementMethod(new ScrollingMovementMethod());
                            TextView infoTextView1 = popupView.findViewById(R.id.infoText1);
                            infoTextView.setMovementMethod(new ScrollingMovementMethod());
                            //Clear previous list
                            overlayServiceDescToFetch = new ArrayList<>();
                            //Add overlay description links to a list
                            for (int overlayId : OverlayUrlList.keySet()) {
                                if (overlayToggle[overlayId] == 1) {
                                    overlayServiceDescToFetch.add(OverlayUrlList.get(overlayId) + "?f=pjson");
                                }
                            }
                            try {
                                String layerText = serviceDescParser.fetchText(layerURL);
                                String overlayText = "";
                                String baseMapText = "";
                                // The basemap description is fetched only when the hillshade is
                                // the basemap.
                                if (specialBase==0) baseMapText = serviceDescParser.fetchText(baseMapNameURLSpecial);
                                overlayText = serviceDescParser.fetchOverlayText(overlayServiceDescToFetch);
                                // The credit heading is bold, followed by the layer HTML, the
                                // basemap HTML and the overlay text, separated by blank lines.
                                infoTextView.setText(CustomTextOperations.makeBold(getResources().getString(R.string.Credit)+"\n\n","")
                                        .append(Html.fromHtml(layerText))
                                        .append("\n\n").append(Html.fromHtml(baseMapText)).append("\n\n").append(overlayText));
                                infoTextView1.setText(Html.fromHtml(getResources().getString(R.string.termsofuse)));
                                infoTextView1.setVisibility(View.VISIBLE);
                                infoTextView1.setMovementMethod(LinkMovementMethod.getInstance());
                                // Runs after setText because Linkify scans the text that is
                                // already set.
                                Linkify.addLinks(infoTextView, Linkify.ALL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Outside-touchable plus focusable lets a tap outside close the popup
                            // as well as the dismiss button.
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            //Needed to let the popup window to be dismissed upon touching outside of it.
                            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            // Shown centred over the whole window.
                            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

                            // The left drawer is closed if open, even when the tap came from the
                            // right drawer.
                            drawer = findViewById(R.id.drawer_layout);
                            if (drawer.isDrawerOpen(GravityCompat.START)) {
                                drawer.closeDrawer(GravityCompat.START);
                            }
                        }
                    }
                } else if (data_source.equals("Offline")) {
                    if (groupPosition == 4) {
                        // Offline has no basemap URL to test, so only region, layer and overlay
                        // are checked.
                        if (currentRegion.equals("") || (layerURL.equals("") && overlayURLS.equals(""))) {
                        } else {
                            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupView = inflater.inflate(R.layout.more_info, null);
                            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView infoTextView = popupView.findViewById(R.id.infoText);
                            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            try {
                                String layerText = "";
                                if (!layerURL.equals("")){
                                    // The file name comes from the asset name: "soil_orders.tpk"
                                    // becomes "soil_ordersDescription.txt", matching the name the
                                    // layer handler gives hexDumpUtilDescription.
                                    layerText = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+layerURL.replaceAll(" ", "_").toLowerCase().replace(".tpk", "Description.txt"));
                                }
                                String worldDescription = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+"worldDescription.txt");
                                String countryBoundDesc = "";
                                // Offline has a single overlay, so index 0 is the boundaries
                                // overlay.
                                if (overlayToggle[0] ==1){
                                    countryBoundDesc = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+"country_and_admin_boundariesDescription.txt");
                                }

                                // The terms of use are appended inline as bold text after the
                                // three descriptions.
                                infoTextView.setText(CustomTextOperations.makeBold(getResources().getString(R.string.Credit)+"\n\n","")
                                        .append(Html.fromHtml(layerText))
                                        .append("\n\n").append(Html.fromHtml(worldDescription))
                                        .append("\n\n").append(Html.fromHtml(countryBoundDesc))
                                        .append( CustomTextOperations.makeBold("Terms of Use ", "(https://mapsite.example/terms-of-use.php )")));
                                Linkify.addLinks(infoTextView, Linkify.ALL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                            drawer = findViewById(R.id.drawer_layout);
                            if (drawer.isDrawerOpen(GravityCompat.START)) {
                                drawer.closeDrawer(GravityCompat.START);
                            }
                        }
                    }
                }
                // Help builds one text from eight icon-and-caption sections followed by closing
                // notes.
                if (groupPosition == 7) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.more_info, null);
                    final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView infoTextView = popupView.findViewById(R.id.infoText);
                    infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Captions come from string resources so they follow the device language.
                    String  Regions= getString(R.string.regions_or_back);
                    String   Overlays = getString(R.string.overlays);
                    String   Layers = getString(R.string.layers);
                    String   Legend = getString(R.string.legend);
                    String   More_Info = getString(R.string.more_info);
                    String   Bullseye = getString(R.string.bullseye);
                    String   Setting = getString(R.string.setting);
                    String   Tap = getString(R.string.tap);
                    String   More_Help = getString(R.string.more_help);
                    String   More = getString(R.string.more);
                    String   Terms_of_Use = getString(R.string.termsofuse);



                    // Each getter ignores its source argument and always returns its own icon,
                    // which is why every section is parsed separately with its own getter.
                    Html.ImageGetter imgGetter_1 = new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;

                            // Bounds are set to the intrinsic size; without them the image span
                            // would have zero size and draw nothing.
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_map_black_24px);

                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());

                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_2 = new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;

                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_overlay);

                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_3 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_layer);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };

                    Html.ImageGetter imgGetter_4 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_legrnd);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_5 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_info);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_6 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_locate);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_7 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_settings_black_24dp);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };

                    Html.ImageGetter imgGetter_8 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_help);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };



                    // The img src value is the Drawable's toString and is never read, since each
                    // getter ignores it; the tag only marks where the icon goes.
                    String start_p="<br><br>";
                    String new_s_p1= " <h1>"+getResources().getString(R.string.Help)+"</h1>" +"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_map_black_24px) + "'/>";
                    String new_s_p2=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_overlay) + "'/>";
                    String new_s_p3=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_layer) + "'/>";
                    String new_s_p4=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_legrnd) + "'/>";
                    String new_s_p5=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_info) + "'/>";
                    String new_s_p6=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_locate) + "'/>";
                    String new_s_p7=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_settings_black_24dp) + "'/>";
                    String new_s_p8=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_help) + "'/>";

                    // concat joins the parsed sections into one text while keeping each section's
                    // image spans.
                    infoTextView.setText(TextUtils.concat(
                            Html.fromHtml(new_s_p1+Regions, imgGetter_1,null),
                            Html.fromHtml(new_s_p2+Overlays, imgGetter_2,null),
                            Html.fromHtml(new_s_p3+Layers, imgGetter_3,null),
                            Html.fromHtml(new_s_p4+Legend, imgGetter_4,null),
                            Html.fromHtml(new_s_p5+More_Info, imgGetter_5,null),
                            Html.fromHtml(new_s_p6+Bullseye, imgGetter_6,null),
                            Html.fromHtml(new_s_p7+Setting, imgGetter_7,null),
                            Html.fromHtml(new_s_p8+More_Help, imgGetter_8,null),
                            Html.fromHtml("<br><br>"+Tap+"<br><br>"+More+"<br><br>"+Terms_of_Use)));


                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);

                    popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }

                // false lets the list do its default expand or collapse after this handler.
                return false;
            }
        });
        // The same one-open-group rule for the left drawer, which the replay arithmetic also
        // depends on.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0, count = listAdapter.getGroupCount(); i < count; i++) {
                    if (i != groupPosition) {
                        expListView.collapseGroup(i);
                    }
                }
            }
        });
        // Mirrors the right drawer's group handler, using the left NavigationView and the START
        // drawer edge.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onGroupClick(ExpandableListView listdata, View view, int groupPosition, long id) {
                checkInternetconnection();
                locateOn=false;//make false on changing any option
                ImageButton gpsoff = findViewById(R.id.navigationturnoff);
                gpsoff.setVisibility(View.GONE);
                NavigationView navLeft = findViewById(R.id.nav_view);
                // Same sizing as on the right: an open group closes the drawer at the collapsed
                // width.
                if (listdata.isGroupExpanded(groupPosition)) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    ViewGroup.LayoutParams parmas = navLeft.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int collapsedWidth = Math.round(60 * scale + 0.5f);
                    parmas.width = Math.min(Math.round(scale * 200 + 0.5f), collapsedWidth);
                    navLeft.setLayoutParams(parmas);
                } else {
                    if (groupPosition == 3 || groupPosition == 4 || groupPosition == 5 || groupPosition == 6 || groupPosition == 7) {
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        ViewGroup.LayoutParams parmas = navLeft.getLayoutParams();
                        float scale = getResources().getDisplayMetrics().density;
                        parmas.width = Math.round(60 * scale + 0.5f);
                        navLeft.setLayoutParams(parmas);
                    } else {
                        ViewGroup.LayoutParams params = navLeft.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        navLeft.setLayoutParams(params);
                    }
                }
                try {
                    // Same legend-toggle rule as the right drawer; here a failure is printed
                    // instead of ignored.
                    if (groupPosition == 3 && (currentRegion.equals("") || layerURL.equals("")|| !currentLayer.equals("Aerial Imagery (USGS)") && !currentLayer.equals("Topography (USGS Topo)") && !currentLayer.equals("Hillshade"))) {
                        FrameLayout legendPanel = findViewById(R.id.frag2);
                        if (legendPanel.getVisibility() == View.GONE) {
                            legendPanel.setVisibility(View.VISIBLE);
                        } else {
                            legendPanel.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Locate behaves as in the right drawer. Both drawers store into the same listener
                // fields, so a Locate tap from either side replaces the previous listeners.
                if (groupPosition == 5) {
                    locateOn= true;
                    try {
                        gpsoff.setVisibility(View.VISIBLE);
                        Envelope extent = tiledLayer[0].getFullExtent();
                        SpatialReference wgs84 = SpatialReference.create(4326);
                        mLocationDisplay = mMapView.getLocationDisplay();
                        Geometry projectedLocation =GeometryEngine.project(
                                Point.createWithM(mLocationDisplay.getLocation().getPosition().getX(), mLocationDisplay.getLocation().getPosition().getY(), mLocationDisplay.getLocation().getPosition().getZ(), wgs84),
                                SpatialReferences.getWebMercator());
                        if (mLocationDisplay != null && extent.getXMin() <= ((Point)projectedLocation).getX() &&
                                extent.getXMax() >= ((Point)projectedLocation).getX() &&
                                extent.getYMin() <= (((Point)projectedLocation).getY())&&
                                extent.getYMax() >= ((Point)projectedLocation).getY()) {
                            lastKnowLocation=mLocationDisplay.getLocation();
                            mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.NAVIGATION);
                            mLocationDisplay.startAsync();
                            mMapView.setViewpointCenterAsync(mLocationDisplay.getMapLocation(),
                                    mLocationDisplay.getInitialZoomScale());
                            mMapView.invalidate();
                            mMapView.resume();
                            mMapView.getLocationDisplay().startAsync();
                            if (locateViewpointListener != null) mMapView.removeViewpointChangedListener(locateViewpointListener);
                            mMapView.addViewpointChangedListener(locateViewpointListener = new ViewpointChangedListener() {
                                @Override
                                public void viewpointChanged(ViewpointChangedEvent event) {
                                    ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                    scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                    scaleBar.addTarget(mMapView);
                                    scaleBar.invalidate();

                                }
                            });
                        }

                        // The previous Locate listener is removed so that repeated taps keep only
                        // one listener registered.
                        if (locateListener != null) mMapView.getLocationDisplay().removeLocationChangedListener(locateListener);
                        mMapView.getLocationDisplay().addLocationChangedListener(locateListener = new LocationDisplay.LocationChangedListener() {
                            @Override
                            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                                if (locateOn){
                                    try {
                                        Envelope extent=tiledLayer[0].getFullExtent();
                                        SpatialReference wgs84 = SpatialReference.create(4326);
                                        mLocationDisplay = mMapView.getLocationDisplay();
                                        float results[] = new float[5];
                                        Location.distanceBetween(
                                                mLocationDisplay.getLocation().getPosition().getY(),
                                                mLocationDisplay.getLocation().getPosition().getX(),
                                                lastKnowLocation.getPosition().getY(),
                                                lastKnowLocation.getPosition().getX(),
                                                results);
                                        if((results[0]>30 || results[0]<-30) && mLocationDisplay!=null){
                                            lastKnowLocation=mLocationDisplay.getLocation();
                                            Geometry projectedLocation =GeometryEngine.project(
                                                    Point.createWithM(mLocationDisplay.getLocation().getPosition().getX(), mLocationDisplay.getLocation().getPosition().getY(), mLocationDisplay.getLocation().getPosition().getZ(), wgs84),
                                                    SpatialReferences.getWebMercator());
                                            if (extent.getXMin() <= ((Point)projectedLocation).getX() &&
                                                    extent.getXMax() >= ((Point)projectedLocation).getX() &&
                                                    extent.getYMin() <= (((Point)projectedLocation).getY())&&
                                                    extent.getYMax() >= ((Point)projectedLocation).getY()) {
                                                mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.NAVIGATION);
                                                mLocationDisplay.setInitialZoomScale(mMapView.getMapScale());
                                                mLocationDisplay.startAsync();
                                                mMapView.setViewpointCenterAsync(mLocationDisplay.getMapLocation());
                                                mMapView.resume();
                                                mMapView.getLocationDisplay().startAsync();
                                                mMapView.setViewpointRotationAsync(0);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });
                    }catch (Exception e){

                    }
                }
                // Opens Settings; returning runs Setdata again through onStart.
                if (groupPosition == 6) {
                    Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                }

                DrawerLayout drawer;
                // Online More Info, built the same way as in the right drawer.
                if ((isInternetOn && !data_source.equals("Offline"))) {
                    if ((groupPosition == 4)) {
                        if (currentRegion.equals("") || (layerURL.equals("") && overlayURLS.equals("") && baseMapNameURLSpecial.equals(""))) {
                        } else {
                            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupView = inflater.inflate(R.layout.more_info, null);
                            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView infoTextView = popupView.findViewById(R.id.infoText);
                            TextView infoTextView1 = popupView.findViewById(R.id.infoText1);
                            infoTextView.setMovementMethod(new ScrollingMovementMethod());
                            // Rebuilt on each tap from the overlays that are on at that moment.
                            overlayServiceDescToFetch = new ArrayList<>();
                            for (int overlayId : OverlayUrlList.keySet()) {
                                if (overlayToggle[overlayId] == 1) {
                                    overlayServiceDescToFetch.add(OverlayUrlList.get(overlayId) + "?f=pjson");
                                }
                            }
                            try {
                                String layerText = serviceDescParser.fetchText(layerURL);
                                String overlayText = "";
                                String baseMapText = "";
                                // The basemap text is fetched only when the hillshade is the
                                // basemap, as on the right.
                                if (specialBase==0) baseMapText = serviceDescParser.fetchText(baseMapNameURLSpecial);
                                overlayText = serviceDescParser.fetchOverlayText(overlayServiceDescToFetch);
                                infoTextView.setText(CustomTextOperations.makeBold(getResources().getString(R.string.Credit)+"\n\n","")
                                        .append(Html.fromHtml(layerText))
                                        .append("\n\n").append(Html.fromHtml(baseMapText)).append("\n\n").append(overlayText));
                                infoTextView1.setText(Html.fromHtml(getResources().getString(R.string.termsofuse)));
                                infoTextView1.setVisibility(View.VISIBLE);
                                infoTextView1.setMovementMethod(LinkMovementMethod.getInstance());
                                Linkify.addLinks(infoTextView, Linkify.ALL);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                            drawer = findViewById(R.id.drawer_layout);
                            if (drawer.isDrawerOpen(GravityCompat.START)) {
                                drawer.closeDrawer(GravityCompat.START);
                            }
                        }
                    }
                } else if (data_source.equals("Offline")) {
                    // Offline More Info, as on the right, except that the terms come from the
                    // termsofuse resource.
                    if (groupPosition == 4) {
                        if (currentRegion.equals("") || (layerURL.equals("") && overlayURLS.equals(""))) {
                        } else {
                            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupView = inflater.inflate(R.layout.more_info, null);
                            final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView infoTextView = popupView.findViewById(R.id.infoText);
                            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            try {
                                String layerText = "";
                                if (!layerURL.equals("")){
                                 layerText = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+layerURL.replaceAll(" ", "_").toLowerCase().replace(".tpk", "Description.txt"));
                                }
                                String worldDescription = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+"worldDescription.txt");
                                String countryBoundDesc = "";
                                if (overlayToggle[0] ==1){
                                    countryBoundDesc = ReadStringFromFile.stringFromFile(getFilesDir()+"/"+"country_and_admin_boundariesDescription.txt");
                                }
                                // concat joins the bold credit block with the terms resource
                                // parsed as HTML.
                                infoTextView.setText(TextUtils.concat(CustomTextOperations.makeBold(getResources().getString(R.string.Credit)+"\n\n","")
                                        .append(Html.fromHtml(layerText))
                                        .append("\n\n").append(Html.fromHtml(worldDescription))
                                        .append("\n\n").append(Html.fromHtml(countryBoundDesc)),
                                        Html.fromHtml(getResources().getString(R.string.termsofuse))));
                                Linkify.addLinks(infoTextView, Linkify.ALL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                            drawer = findViewById(R.id.drawer_layout);
                            if (drawer.isDrawerOpen(GravityCompat.START)) {
                                drawer.closeDrawer(GravityCompat.START);
                            }

                        }
                    }
                }
                // Same Help popup as the right drawer.
                if (groupPosition == 7) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.more_info, null);
                    final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView infoTextView = popupView.findViewById(R.id.infoText);
                    infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    String  Regions= getString(R.string.regions_or_back);
                    String   Overlays = getString(R.string.overlays);
                    String   Layers = getString(R.string.layers);
                    String   Legend = getString(R.string.legend);
                    String   More_Info = getString(R.string.more_info);
                    String   Bullseye = getString(R.string.bullseye);
                    String   Setting = getString(R.string.setting);
                    String   Tap = getString(R.string.tap);
                    String   More_Help = getString(R.string.more_help);
                    String   More = getString(R.string.more);
                    String   Terms_of_Use = getString(R.string.termsofuse);

                    Html.ImageGetter imgGetter_1 = new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;

                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_map_black_24px);

                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());

                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_2 = new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;

                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_overlay);

                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_3 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_layer);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };

                    Html.ImageGetter imgGetter_4 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_legrnd);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_5 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_info);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_6 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_locate);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_7 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_settings_black_24dp);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Html.ImageGetter imgGetter_8 = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            drawable = MainActivity.this.getResources().getDrawable(R.drawable.ic_help);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };

                    String start_p="<br><br>";
                    // The placeholder src values are ignored by the getters, as in the right
                    // drawer.
                    String new_s_p1= " <h1>"+getResources().getString(R.string.Help)+"</h1>" +"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_map_black_24px) + "'/>";
                    String new_s_p2=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_overlay) + "'/>";
                    String new_s_p3=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_layer) + "'/>";
                    String new_s_p4=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_legrnd) + "'/>";
                    String new_s_p5=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_info) + "'/>";
                    String new_s_p6=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_locate) + "'/>";
                    String new_s_p7=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_settings_black_24dp) + "'/>";
                    String new_s_p8=start_p+"<img src='" + MainActivity.this.getResources().getDrawable(R.drawable.ic_help) + "'/>";

                    infoTextView.setText(TextUtils.concat(
                            Html.fromHtml(new_s_p1+Regions, imgGetter_1,null),
                            Html.fromHtml(new_s_p2+Overlays, imgGetter_2,null),
                            Html.fromHtml(new_s_p3+Layers, imgGetter_3,null),
                            Html.fromHtml(new_s_p4+Legend, imgGetter_4,null),
                            Html.fromHtml(new_s_p5+More_Info, imgGetter_5,null),
                            Html.fromHtml(new_s_p6+Bullseye, imgGetter_6,null),
                            Html.fromHtml(new_s_p7+Setting, imgGetter_7,null),
                            Html.fromHtml(new_s_p8+More_Help, imgGetter_8,null),
                            Html.fromHtml("<br><br>"+Tap+"<br><br>"+More+"<br><br>"+Terms_of_Use)));

                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);

                    popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    Button btn = popupView.findViewById(R.id.dismissMoreInfo);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
                // false keeps the default expand and collapse.
                return false;
            }
        });
	// Snapshot of the config path for the child handlers. A History tap changes configFilePath[0],
	// but the activity then restarts, so the handlers keep reading this value.
	final String finalConfigFilePath = configFilePath[0];
        // Child taps on the right drawer: choose a region, toggle an overlay, choose a layer, or
        // reload from a History entry.
        expListView_right.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @SuppressLint({"SetTextI18n", "UseSparseArrays", "ClickableViewAccessibility"})
            @Override
            public boolean onChildClick(ExpandableListView listdata, View view, int groupPosition, int childPosition, long id) {
                // Any choice stops Locate following and hides its stop button.
                locateOn=false;//make false on changing any option
                ImageButton gpsoff = findViewById(R.id.navigationturnoff);
                gpsoff.setVisibility(View.GONE);
                checkInternetconnection();
                NavigationView navRight = findViewById(R.id.nav_view_right);
                // A collapsed group's child widens the drawer to full width; a tap inside an open
                // group closes the drawer.
                if (listdata.isGroupExpanded(groupPosition)) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                    ViewGroup.LayoutParams parmas = navRight.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int collapsedWidth = Math.round(60 * scale + 0.5f);
                    parmas.width = Math.min(Math.round(scale * 200 + 0.5f), collapsedWidth);
                    navRight.setLayoutParams(parmas);
                } else {
                    ViewGroup.LayoutParams parmas = navRight.getLayoutParams();
                    parmas.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    navRight.setLayoutParams(parmas);
                }
                // Toasts the chosen child with a localised group label; History and others use the
                // raw group name.
                if(listDataHeader.get(groupPosition).equals("Regions")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Regions) +" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }else if(listDataHeader.get(groupPosition).equals("Overlays")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Overlays)+" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }else if (listDataHeader.get(groupPosition).equals("Layers")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Layers)+" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }
                else{
                    Toast.makeText(getApplicationContext(),
                            listDataHeader.get(groupPosition) + " : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }
                // A History tap stores the name as the External config, downloads it, and restarts
                // this activity. The next onStart then runs Setdata with the chosen name.
                if (data_source.equals("External") && groupPosition==8){
                    try {
                        externalString = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                .edit().putString("externalConfigFileName", externalString).apply();
                        getConfigFile configDownload = new getConfigFile(MainActivity.this, externalString);
                        try {
                            String downloadedPath = configDownload.execute().get();
                            configFilePath[0] = downloadedPath;
                            // finish followed by starting the same intent recreates the activity
                            // with a clean map and lists.
                            MainActivity.this.finish();
                            startActivity(MainActivity.this.getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){

                    }

		}
                // Region selection clears the layer, overlay and basemap URLs, reloads the Layers
                // and Overlays lists, replaces the basemap, and then replays saved selections or
                // selects defaults.
                if (groupPosition == 0) {
                    region_inx = childPosition;
                    layerURL = "";
                    overlayURLS = "";
                    baseMapNameURLSpecial = "";
                    final ArrayList<String> layers;
                    final ArrayList<String> overlays;
                    // Online lists come from the config; Offline uses three fixed layers and one
                    // overlay; with no internet both lists stay empty.
                    if (isInternetOn && !data_source.equals("Offline")) {
                      layers = configParser.fetchLayers(finalConfigFilePath, listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                      overlays = configParser.fetchOverlays(finalConfigFilePath, listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                    } else if (data_source.equals("Offline")) {
                        layers=new ArrayList<>();
                        overlays=new ArrayList<>();
                        layers.add("Soil Orders");
                        layers.add("Soil Moisture Regimes");
                        layers.add("Soil Temperature Regimes");
                        overlays.add("Country and Admin Boundaries");
                    } else {
                        layers=new ArrayList<>(); overlays=new ArrayList<>();
                    }
                    // Fresh arrays sized to the new overlay list: every overlay starts off and
                    // uncached, matching the operational layers cleared below.
                    overlayToggle = new int[overlays.size()];
                    overlayToggleDeleteTiles = new ArcGISTiledLayer[overlays.size()];
                    currentRegion = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    currentLayer = "";
                    if (legendButton!=null && drawer!=null) {
                        if (!currentRegion.equals("") && !layerURL.equals("")) {
                            legendButton.setEnabled(true);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.nav_view_right));
                        }
                    }

                    // The title goes both to the activity and to the custom toolbar TextView; the
                    // legend list resets to an empty adapter with a prompt.
                    if (currentRegion != null) {
                        try{
                        MainActivity.this.setTitle(currentRegion);
                        final TextView mTitle = findViewById(R.id.toolbar_title);
                            if (MainActivity.this.getTitle() != null) {
                                mTitle.setText(MainActivity.this.getTitle());
                            }
                            if (MainActivity.this.getSupportActionBar() != null) {
                                MainActivity.this.getSupportActionBar().setTitle(currentRegion);
                                mTitle.setText(MainActivity.this.getTitle());
                            }}catch (Exception e){

			}
                       ((TextView) findViewById(R.id.LegendLayerName)).setText("Please select layer to view legend");
                       legendRowName = new ArrayList<>();
                       legendAdapter  = new ArrayAdapter<>(MainActivity.this, R.layout.legend_row, legendRowName);
                       legendListView.setAdapter(legendAdapter);
                    }
                    // The Layers and Overlays children are replaced and a new adapter is set on
                    // the left list so the new children appear.
                    listDataChild.put(listDataHeader.get(2), layers);
                    listDataChild.put(listDataHeader.get(1), overlays);
                    final ExpandListAdapter listAdapter = new ExpandListAdapter(MainActivity.this, listDataHeader, listDataChild);
                    expListView.setAdapter(listAdapter);
                    // Removes all overlays of the previous region; overlayToggle has just been
                    // reset to match.
                    mMapOperationalLayers.clear();
                    if (isInternetOn && !data_source.equals("Offline")) {
                        try {
                            if (mMapView == null) {
                                mMapView = MainActivity.this.getParent().findViewById(R.id.mapView);
                            } else {
                                // The region's hillshade from the config becomes the basemap, and
                                // its URL is kept for More Info.
                                tiledLayer[0] = new ArcGISTiledLayer(configParser.fetchHillShade(finalConfigFilePath, currentRegion));
                                baseMapNameURLSpecial = configParser.fetchHillShade(finalConfigFilePath, currentRegion);

                                basemap[0] = new Basemap(tiledLayer[0]);
                                map.setBasemap(basemap[0]);

                                // Extent entries are read for the layer named "Hillshade" in this
                                // region.
                                extents = configParser.fetchLayerExtentMaxScale(finalConfigFilePath, "Hillshade", currentRegion);
                                mapExtent = extents;
                                // Items 0 to 3 are passed as x1, y1, x2, y2 in the map view's
                                // spatial reference.
                                Envelope boundingEnvelope = new Envelope(extents[0], extents[1], extents[2], extents[3], mMapView.getSpatialReference());
                                Viewpoint viewpointAtEnvelope = new Viewpoint(boundingEnvelope);
                                // The viewpoint is set before setMap, so the view opens on the
                                // region's extent.
                                mMapView.setViewpoint(viewpointAtEnvelope);
                                mMapView.setMap(map);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (data_source.equals("Offline")) {
			// Offline uses the bundled world tile package as basemap and regenerates its
			// description file only when the package contents change.
			readAssets getAssetPath = new readAssets();
                        TileCache tileCache = new TileCache(getAssetPath.getAsset("world.tpk",MainActivity.this).getPath());
			try {
                            String assetPath = getAssetPath.getAsset("world.tpk", MainActivity.this).getPath();
                            FileInputStream fis = new FileInputStream(assetPath);
                            // SHA-512 over the whole asset, streamed in 1024-byte chunks, so large
                            // packages are never read into memory at once.
                            MessageDigest digest = MessageDigest.getInstance("SHA-512");
                            byte[] byteArray = new byte[1024];
                            int bytesCount;
                            while ((bytesCount = fis.read(byteArray)) != -1) {
                                digest.update(byteArray, 0, bytesCount);
                            }
                            fis.close();

                            byte[] bytes = digest.digest();
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0; k < bytes.length; k++) {
                                // Each byte is written without a leading zero: bytes 0x05 and 0xff
                                // give "5ff". The string is only compared with earlier strings
                                // built the same way, so this stays consistent.
                                sb.append(Integer.toHexString(bytes[k] & 0xff));
                            }
                            String checkSum= sb.toString();
                            String oldCheckSum= PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                    .getString("world","");
                            // The checksum is stored under the key "world". Only a changed or
                            // first-seen package rewrites worldDescription.txt.
                            if (!checkSum.equals(oldCheckSum) ) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit().putString("world", checkSum).apply();
                                HexDumpUtil hexDump = new HexDumpUtil();
                                try {

                                    hexDump.hexDumpUtilDescription("worldDescription.txt",
                                            getAssetPath.getAsset("world.tpk", MainActivity.this).getPath(), MainActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                System.out.println(oldCheckSum);
                            }

                        }catch (Exception e){
                            e.printStackTrace();

                        }
                        // The world tile cache replaces the basemap, so no hillshade is used
                        // offline.
                        tiledLayer[0] = new ArcGISTiledLayer(tileCache);
                        basemap[0] = new Basemap(tiledLayer[0]);
                        map.setBasemap(basemap[0]);
                        mMapView.setMap(map);
                    }

                    // Overlay URLs of the previous region are dropped.
                    OverlayUrlList = new HashMap<>();
                    // A callout from the previous region would point at features no longer shown.
                    final Callout mCallout = mMapView.getCallout();
                    if (mCallout.isShowing()) {
                        mCallout.dismiss();
                    }
                    // Online, a region starts with an identify listener holding an empty layer URL
                    // and the flag false; a layer selection installs a new one.
                    if (!(isInternetOn && !data_source.equals("Offline"))) {

                    } else {

                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,"",false));
                    }
                    // Replay applies only when the bundle has both the list state and a viewpoint,
                    // and when its config name matches; otherwise the first overlay and the first
                    // layer are selected.
                    if (saveCurrentSate != null) {
                        if (saveCurrentSate.containsKey(LIST_STATE) && saveCurrentSate.containsKey("MAP_VIEWPOINT")) {
                            ArrayList<Integer> listState = saveCurrentSate.getIntegerArrayList(LIST_STATE);
                            String configFileSaved= saveCurrentSate.getString("CONFIG_FILE");
                            // A different config means the saved indices may name other entries,
                            // so the defaults are used instead.
                            if (configFileSaved.equals(configFile)) {
                                String viewpointJson = saveCurrentSate.getString("MAP_VIEWPOINT");
                                Viewpoint viewpoint = Viewpoint.fromJson(viewpointJson);
                                if (viewpoint != null) {
                                    mMapView.setViewpoint(viewpoint);
                                }
                                // With only Overlays open, flat position 0 is Regions, 1 is
                                // Overlays and 2 onward are its children, so overlay index 1 is
                                // clicked at 3. With only Layers open, children start at 3.
                                expListView_right.expandGroup(1);
                                expListView_right.performItemClick(expListView_right, listState.get(1) + 2, expListView_right.getItemIdAtPosition(listState.get(1) + 2));
                                expListView_right.expandGroup(2);
                                expListView_right.performItemClick(expListView_right, listState.get(2) + 3, expListView_right.getItemIdAtPosition(listState.get(2) + 3));
                            } else {
                                expListView_right.expandGroup(0);
                                expListView_right.expandGroup(1);
                                expListView_right.performItemClick(expListView_right, 2, expListView_right.getItemIdAtPosition(2));
                                expListView_right.expandGroup(2);
                                expListView_right.performItemClick(expListView_right, 3, expListView_right.getItemIdAtPosition(3));
                            }
                            // Cleared so later region taps select defaults instead of replaying
                            // again.
                            saveCurrentSate = null;
                        } else {
                            // The bundle lacked the keys, so the first overlay and the first layer
                            // are selected.
                            expListView_right.expandGroup(0);
                            expListView_right.expandGroup(1);
                            expListView_right.performItemClick(expListView_right, 2, expListView_right.getItemIdAtPosition(2));
                            expListView_right.expandGroup(2);
                            expListView_right.performItemClick(expListView_right, 3, expListView_right.getItemIdAtPosition(3));
                        }
                    } else {
                        // No saved state: the first overlay is switched on and the first layer
                        // chosen.
                        expListView_right.expandGroup(0);
                        expListView_right.expandGroup(1);
                        expListView_right.performItemClick(expListView_right, 2, expListView_right.getItemIdAtPosition(2));
                        expListView_right.expandGroup(2);
                        expListView_right.performItemClick(expListView_right, 3, expListView_right.getItemIdAtPosition(3));
                    }
                }
                // Overlay taps toggle that overlay on or off. The URL or asset is looked up only
                // while no tile is cached for that position.
                if (groupPosition == 1) {
                    overlay_inx = childPosition;
                    //get the URL for selected overlay
                    if (overlayToggleDeleteTiles[childPosition]==null){
                        if (isInternetOn && !data_source.equals("Offline")) {
                            overlayURLS = configParser.fetchOverlayURL(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), currentRegion);
                            OverlayUrlList.put(childPosition, overlayURLS);
                        } else if (data_source.equals("Offline")) {
                            // Offline has one overlay, backed by this bundled tile package.
                            overlayURLS = "country_and_admin_boundaries.tpk";
                            try {
                                readAssets getAssetPath = new readAssets();
                                String assetPath = getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath();
                                FileInputStream fis = new FileInputStream(assetPath);
                                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                                byte[] byteArray = new byte[1024];
                                int bytesCount;
                                while ((bytesCount = fis.read(byteArray)) != -1) {
                                    digest.update(byteArray, 0, bytesCount);
                                }
                                fis.close();

                                byte[] bytes = digest.digest();
                                StringBuilder sb = new StringBuilder();
                                for (int k = 0; k < bytes.length; k++) {
                                    sb.append(Integer.toHexString(bytes[k] & 0xff));
                                }
                                String checkSum= sb.toString();
                                // The preference key is the overlay's display name, so each
                                // package's checksum is stored under its own name.
                                String oldCheckSum= PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(listDataChild.get(listDataHeader.get(groupPosition)).get(
                                        childPosition),"");
                                if (!checkSum.equals(oldCheckSum) ) {
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                            .edit().putString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition)
                                                    , checkSum).apply();
                                    HexDumpUtil hexDump = new HexDumpUtil();
                                    try {

                                        // "Country and Admin Boundaries" becomes
                                        // "country_and_admin_boundariesDescription.txt", the name
                                        // the offline More Info popup reads.
                                        hexDump.hexDumpUtilDescription(listDataChild.get(listDataHeader.get(groupPosition)).
                                                get(childPosition).replaceAll(" ", "_").toLowerCase() + "Description.txt",
                                                getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath(), MainActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    System.out.println(oldCheckSum);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OverlayUrlList.put(childPosition, overlayURLS);
                        }
                    }
                    // Example: the first tap creates the tile, adds it and sets 1; the second
                    // removes that same tile and sets 0; the third reuses the cached tile.
                    if (overlayToggle[childPosition] == 1) {
                        mMapOperationalLayers.remove(overlayToggleDeleteTiles[childPosition]);
                        overlayToggle[childPosition] = 0;

                    } else {
                        //check whether we have already loaded the overlay
                        if (overlayToggleDeleteTiles[childPosition]==null){
                            if (isInternetOn && !data_source.equals("Offline")) {
                                overlayLayerTile[0] = new ArcGISTiledLayer(overlayURLS);
                            } else if (data_source.equals("Offline")) {
                                readAssets getAssetPath = new readAssets();
                                TileCache tileCache = new TileCache(getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath());
                                overlayLayerTile[0] = new ArcGISTiledLayer(tileCache);
                            }
                            // Cached so that toggle-off removes exactly the instance that was
                            // added.
                            overlayToggleDeleteTiles[childPosition] = overlayLayerTile[0];
                        }else{
                            overlayLayerTile[0] = overlayToggleDeleteTiles[childPosition];
                        }
                        mMapOperationalLayers.add(overlayLayerTile[0]);
                        overlayToggle[childPosition] = 1;
                    }
                    // Setting the same map again refreshes the view with the changed operational
                    // layers.
                    mMapView.setMap(map);
                }

                // Layer selection resolves the layer's URL or asset, loads its legend, then either
                // replaces the basemap or stacks the layer over the hillshade.
                if (groupPosition == 2) {
                    layer_inx = childPosition;
                    if (isInternetOn && !data_source.equals("Offline")) {
                        // The URL comes from the config for this layer name within the current
                        // region.
                        layerURL = configParser.fetchLayerURL(finalConfigFilePath,
                                listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                currentRegion);
                        try {
                            //read legend data
                            legendDataToUse = legendParser.legendData(layerURL, MainActivity.this, 
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), 
                                    currentRegion, data_source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (data_source.equals("Offline")) {
                        // Offline asset names come from the layer name: "Soil Moisture Regimes"
                        // becomes "soil_moisture_regimes.tpk".
                        layerURL = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + ".tpk";
                        try {
                            readAssets getAssetPath = new readAssets();
                            String assetPath = getAssetPath.getAsset(layerURL,MainActivity.this).getPath();
                            FileInputStream fis = new FileInputStream(assetPath);
                            MessageDigest digest = MessageDigest.getInstance("SHA-512");
                            byte[] byteArray = new byte[1024];
                            int bytesCount;
                            while ((bytesCount = fis.read(byteArray)) != -1) {
                                digest.update(byteArray, 0, bytesCount);
                            }
                            fis.close();

                            byte[] bytes = digest.digest();
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < bytes.length; i++) {
                                sb.append(Integer.toHexString(bytes[i] & 0xff));
                            }
                            String checkSum = sb.toString();

                            String oldCheckSum = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                                    getString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), "");

                            if (!checkSum.equals(oldCheckSum)) {

                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                                        edit().putString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), checkSum).apply();
                                HexDumpUtil hexDump = new HexDumpUtil();
                                try {
                                    // A changed package regenerates both its legend JSON and its
                                    // description file, named from the same lowercased and
                                    // underscored layer name.
                                    hexDump.hexDumpUtilLegend(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + ".json",
                                            getAssetPath.getAsset(layerURL, MainActivity.this).getPath(),
                                            MainActivity.this);
                                    hexDump.hexDumpUtilDescription(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + "Description.txt",
                                            getAssetPath.getAsset(layerURL, MainActivity.this).getPath(),MainActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                System.out.println(oldCheckSum);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The offline legend is read from the JSON file that HexDumpUtil writes
                        // under that derived name.
                        OfflineLegendParser offlineLegendParser = new OfflineLegendParser();
                        String jsonfile = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase()+".json";
                        try {
                            //read legend data
                            legendDataToUse = offlineLegendParser.legendData(jsonfile, MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    currentLayer = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    // The right drawer is unlocked only for a thematic layer with a region and
                    // URL. The else branches, also taken while legendButton or the drawer field is
                    // null, lock it closed.
                    if (legendButton!=null && drawer!=null) {
                        if (!currentRegion.equals("") && !layerURL.equals("") && !currentLayer.equals("Aerial Imagery (USGS)") && !currentLayer.equals("Topography (USGS Topo)") && !currentLayer.equals("Hillshade")) {
                            legendButton.setEnabled(true);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.nav_view_right));
                        } else {
                            drawer = findViewById(R.id.drawer_layout);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_view_right));
                        }
                    }else{
			drawer = findViewById(R.id.drawer_layout);
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_view_right));
		    }
                    //Display Legend
                    if (legendDataToUse != null) {
                        List<Map<String, Object>> legendRows = new ArrayList<Map<String, Object>>();
                        for (String label : legendDataToUse.keySet()) {
                            Map<String, Object> row = new HashMap<String, Object>(2);
                            row.put("thumbnail", legendDataToUse.get(label));
                            row.put("name", label);
                            legendRows.add(row);
                        }
                        TextView legendLayerName = findViewById(R.id.LegendLayerName);
                        legendLayerName.setText(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                        legendListView.setAdapter(new ExtendedSimpleAdapter(MainActivity.this, legendRows, R.layout.legend_row,
                                new String[]{"thumbnail", "name"}, new int[]{
                                R.id.legendImg, R.id.legendRow}));
                    }
                    //Layer related change
                    if (isInternetOn && !data_source.equals("Offline")) {
                        // These two layers replace the basemap outright, so no hillshade is shown
                        // beneath them.
                        if (listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("Aerial Imagery (USGS)")||listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("Topography (USGS Topo)")) {
                            specialBase = 1;
                            tiledLayer[0] = new ArcGISTiledLayer(layerURL);
                            baseMapNameURLSpecial = layerURL;
                            basemap[0] = new Basemap(tiledLayer[0]);
                            map.setBasemap(basemap[0]);
                            // Item 4 of the layer's extent data is the maximum scale, applied to
                            // the map.
                            double[] extentMaxScale = configParser.fetchLayerExtentMaxScale(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                    currentRegion);
                            mapExtent = extentMaxScale;
                            double maxScale = extentMaxScale[4];
                            map.setMaxScale(maxScale);
                            mMapView.setMap(map);
                            try {
                                mLocationDisplay = mMapView.getLocationDisplay();
                                // Starts the location display if it is not running, without
                                // changing the auto-pan mode.
                                if (!mLocationDisplay.isStarted()) {
                                    mLocationDisplay.startAsync();
                                }
                            } catch (Exception e) {

                            }
                        }else if (listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("King's 1852 map")) {
                            specialBase = 1;
                            tiledLayer[0] = new ArcGISTiledLayer(layerURL);
                            baseMapNameURLSpecial = layerURL;
                            basemap[0] = new Basemap(tiledLayer[0]);
                            map.setBasemap(basemap[0]);
                            double[] extentMaxScale = configParser.fetchLayerExtentMaxScale(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                    currentRegion);
                            mapExtent = extentMaxScale;
                            double maxScale = extentMaxScale[4];
                            map.setMaxScale(maxScale);
                            mMapView.setMap(map);
                            try {
                                mLocationDisplay = mMapView.getLocationDisplay();
                                if (!mLocationDisplay.isStarted()) {
                                    mLocationDisplay.startAsync();
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            // Thematic layers sit over a fresh hillshade basemap. Building a new
                            // Basemap drops the previous thematic tile without removing it by
                            // name.
                            try {
                                specialBase = 0;
                                tiledLayer[0] = new ArcGISTiledLayer(configParser.fetchHillShade(finalConfigFilePath, currentRegion));
                                baseMapNameURLSpecial = configParser.fetchHillShade(finalConfigFilePath, currentRegion);
                                basemap[0] = new Basemap(tiledLayer[0]);
                                map.setBasemap(basemap[0]);
                                if (layerURL.equals("")) {

                                } else {
                                    // An empty layer URL leaves only the hillshade, with no
                                    // thematic tile and no scale or readout updates.
                                    mapLayerTile[0] = new ArcGISTiledLayer(layerURL);
                                    String opacity = configParser.fetchLayerOpacity(finalConfigFilePath,
                                            listDataChild.get(listDataHeader
                                                    .get(groupPosition)).get(childPosition)
                                            , currentRegion);
                                    // The config gives opacity in percent: "60" becomes 0.6. A
                                    // non-numeric value throws, and the catch below only refreshes
                                    // the scale bar, so the tile is not added.
                                    mapLayerTile[0].setOpacity(Float.parseFloat(opacity) / 100);
                                    // Added as a base layer so it draws beneath any overlays in
                                    // the operational layers.
                                    map.getBasemap().getBaseLayers().add(mapLayerTile[0]);
                                    double maxscale = configParser.fetchLayerExtentMaxScale(
                                            finalConfigFilePath,
                                            listDataChild.get(listDataHeader.
                                                    get(groupPosition)).get(childPosition)
                                            , currentRegion)[4];
                                    map.setMaxScale(maxscale);
                                    mMapView.setMap(map);
                                    try {
                                        mLocationDisplay = mMapView.getLocationDisplay();
                                        if ((mLocationDisplay != null) && (!mLocationDisplay.isStarted())) {
                                            mLocationDisplay.startAsync();
                                        }
                                    } catch (Exception e) {

                                    }
                                    // The readout shows five decimals. Without a location fix the
                                    // call throws into the outer catch, which skips the scale-bar
                                    // and rotation steps after it.
                                    if (gpson){
                                    gps.setVisibility(View.VISIBLE);
                                    gps.setText("Lat: "+String.format("%.5f",mMapView.getLocationDisplay().getLocation().getPosition().getY())+"  \nLon: "+String.format("%.5f",mMapView.getLocationDisplay().getLocation().getPosition().getX()));
                                    }else {
                                        gps.setVisibility(View.GONE);
                                    }
                                    // The scale bar is attached to the map view again, and redrawn
                                    // on failure too.
                                    try {
                                        ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                        scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                        scaleBar.addTarget(mMapView);
                                        scaleBar.invalidate();

                                    } catch (Exception e) {
                                        ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                        scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                        scaleBar.addTarget(mMapView);
                                        scaleBar.invalidate();
                                    }
                                    // Resets rotation so the new layer appears north-up.
                                    mMapView.setViewpointRotationAsync(0);
                                }
                            }catch (Exception e) {
                                ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                scaleBar.addTarget(mMapView);
                                scaleBar.invalidate();

                            }
                        }
                    } else if (data_source.equals("Offline")) {
                        TileCache tileCache = null;
                        try {
                            readAssets getAssetPath = new readAssets();
                            tileCache = new TileCache(getAssetPath.getAsset(layerURL,MainActivity.this).getPath());
                        }catch (Exception e){
                            System.out.println(e);
                        }
                        // The previous thematic tile is removed first so that layers do not stack
                        // up across selections.
                        map.getBasemap().getBaseLayers().remove(mapLayerTile[0]);
                        mapLayerTile[0] = new ArcGISTiledLayer(tileCache);
                        // Offline tiles use a fixed 40 percent opacity: 40f / 100 = 0.4.
                        mapLayerTile[0].setOpacity(40f / 100);
                        map.getBasemap().getBaseLayers().add(mapLayerTile[0]);
                        // A fixed maximum scale is applied for every offline layer.
                        double maxscale = 9244648.869;
                        map.setMaxScale(maxscale);
                        mMapView.setMap(map);
			try {
                            mLocationDisplay = mMapView.getLocationDisplay();
                            if ((mLocationDisplay != null) && (!mLocationDisplay.isStarted())) {
                                mLocationDisplay.startAsync();
                            }
                        }catch (Exception e){

			}
                    }
                    final Callout mCallout = mMapView.getCallout();
                    if (mCallout.isShowing()) {
                        mCallout.dismiss();
                    }

                    currentLayer = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    // The identify listener gets the flag false offline and for the basemap-style
                    // layers, and true only for online thematic layers.
                    if (!isInternetOn || data_source.equals("Offline") || currentLayer.equals("Aerial Imagery (USGS)") || currentLayer.equals("King's 1852 map") || currentLayer.equals("Topography (USGS Topo)")) {
                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,layerURL,false));
                    } else {
                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,layerURL, true));
                    }
                }

                // The group is collapsed after each child tap, so the drawer shows only headers
                // again.
                listdata.collapseGroup(groupPosition);
                return false;
            }//end of onChildClick

        });
        // Mirrors the right drawer's child handler on the left list. The overlay branch here does
        // not call setMap again, and rotation is reset inside the scale-bar try.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @SuppressLint({"SetTextI18n", "UseSparseArrays", "ClickableViewAccessibility"})
            @Override
            public boolean onChildClick(ExpandableListView listdata, View view, int groupPosition, int childPosition, long id) {
                checkInternetconnection();
                locateOn=false;//make false on changing any option
                ImageButton gpsoff = findViewById(R.id.navigationturnoff);
                gpsoff.setVisibility(View.GONE);
                NavigationView navLeft = findViewById(R.id.nav_view);
                if (listdata.isGroupExpanded(groupPosition)) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    ViewGroup.LayoutParams parmas = navLeft.getLayoutParams();
                    float scale = getResources().getDisplayMetrics().density;
                    int collapsedWidth = Math.round(60 * scale + 0.5f);
                    parmas.width = Math.min(Math.round(scale * 200 + 0.5f), collapsedWidth);
                    navLeft.setLayoutParams(parmas);
                } else {
                    ViewGroup.LayoutParams parmas = navLeft.getLayoutParams();
                    parmas.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    navLeft.setLayoutParams(parmas);
                }
                if(listDataHeader.get(groupPosition).equals("Regions")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Regions) +" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }else if(listDataHeader.get(groupPosition).equals("Overlays")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Overlays)+" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }else if (listDataHeader.get(groupPosition).equals("Layers")) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Layers)+" : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }
                else{
                    Toast.makeText(getApplicationContext(),
                            listDataHeader.get(groupPosition) + " : " +
                                    listDataChild.get(
                                            listDataHeader.get(groupPosition)).get(
                                            childPosition), Toast.LENGTH_SHORT
                    ).show();
                }
                // A History tap from the left drawer also saves the name and restarts the
                // activity.
                if (data_source.equals("External") && groupPosition==8){
                    try {
                        externalString = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                .edit().putString("externalConfigFileName", externalString).apply();
                        getConfigFile configDownload = new getConfigFile(MainActivity.this, externalString);
                        try {
                            String downloadedPath = configDownload.execute().get();
                            configFilePath[0] = downloadedPath;
                            MainActivity.this.finish();
                            startActivity(MainActivity.this.getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){

                    }
                }
                // Region selection from the left drawer; its replay clicks go to the left list.
                if (groupPosition == 0) {
                    region_inx = childPosition;
                    layerURL = "";
                    overlayURLS = "";
                    baseMapNameURLSpecial = "";
                    final ArrayList<String> layers;
                    final ArrayList<String> overlays;
                    if (isInternetOn && !data_source.equals("Offline")) {
                        layers = configParser.fetchLayers(finalConfigFilePath, listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                        overlays = configParser.fetchOverlays(finalConfigFilePath, listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                    } else if (data_source.equals("Offline")) {
                        layers=new ArrayList<>();
                        overlays=new ArrayList<>();
                        layers.add("Soil Orders");
                        layers.add("Soil Moisture Regimes");
                        layers.add("Soil Temperature Regimes");
                        overlays.add("Country and Admin Boundaries");
                    } else {
                        layers=new ArrayList<>(); overlays=new ArrayList<>();
                    }
                    // Reset for the new region, as in the right drawer's handler.
                    overlayToggle = new int[overlays.size()];
                    overlayToggleDeleteTiles = new ArcGISTiledLayer[overlays.size()];
                    currentRegion = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    currentLayer = "";
                    if (legendButton!=null && drawer!=null) {
                        if (!currentRegion.equals("") && !layerURL.equals("")) {
                            legendButton.setEnabled(true);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.nav_view_right));
                        }
                    }

                    if (currentRegion != null) {
                        try{
                            MainActivity.this.setTitle(currentRegion);
                            final TextView mTitle = findViewById(R.id.toolbar_title);
                            if (MainActivity.this.getTitle() != null) {
                                mTitle.setText(MainActivity.this.getTitle());
                            }
                            if (MainActivity.this.getSupportActionBar() != null) {
                                MainActivity.this.getSupportActionBar().setTitle(currentRegion);
                                mTitle.setText(MainActivity.this.getTitle());
                            }}catch (Exception e){

                        }
                        ((TextView) findViewById(R.id.LegendLayerName)).setText("Please select layer to view legend");
                        legendRowName = new ArrayList<>();
                        legendAdapter  = new ArrayAdapter<>(MainActivity.this, R.layout.legend_row, legendRowName);
                        legendListView.setAdapter(legendAdapter);
                    }
                    listDataChild.put(listDataHeader.get(2), layers);
                    listDataChild.put(listDataHeader.get(1), overlays);
                    final ExpandListAdapter listAdapter = new ExpandListAdapter(MainActivity.this, listDataHeader, listDataChild);
                    expListView.setAdapter(listAdapter);
                    mMapOperationalLayers.clear();
                    // Online hillshade basemap and region extent, as on the right.
                    if (isInternetOn && !data_source.equals("Offline")) {
                        try {
                            if (mMapView == null) {
                                mMapView = MainActivity.this.getParent().findViewById(R.id.mapView);
                            } else {
                                tiledLayer[0] = new ArcGISTiledLayer(configParser.fetchHillShade(finalConfigFilePath, currentRegion));
                                baseMapNameURLSpecial = configParser.fetchHillShade(finalConfigFilePath, currentRegion);

                                basemap[0] = new Basemap(tiledLayer[0]);
                                map.setBasemap(basemap[0]);

                                extents = configParser.fetchLayerExtentMaxScale(finalConfigFilePath, "Hillshade", currentRegion);
                                mapExtent = extents;
                                Envelope boundingEnvelope = new Envelope(extents[0], extents[1], extents[2], extents[3], mMapView.getSpatialReference());
                                Viewpoint viewpointAtEnvelope = new Viewpoint(boundingEnvelope);
                                mMapView.setViewpoint(viewpointAtEnvelope);
                                mMapView.setMap(map);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (data_source.equals("Offline")) {
                        // Offline world basemap with the checksum check, as on the right.
                        readAssets getAssetPath = new readAssets();
                        TileCache tileCache = new TileCache(getAssetPath.getAsset("world.tpk",MainActivity.this).getPath());
                        try {
                            String assetPath = getAssetPath.getAsset("world.tpk", MainActivity.this).getPath();
                            FileInputStream fis = new FileInputStream(assetPath);
                            MessageDigest digest = MessageDigest.getInstance("SHA-512");
                            byte[] byteArray = new byte[1024];
                            int bytesCount;
                            while ((bytesCount = fis.read(byteArray)) != -1) {
                                digest.update(byteArray, 0, bytesCount);
                            }
                            fis.close();

                            byte[] bytes = digest.digest();
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0; k < bytes.length; k++) {
                                sb.append(Integer.toHexString(bytes[k] & 0xff));
                            }
                            String checkSum= sb.toString();
                            String oldCheckSum= PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                    .getString("world","");
                            if (!checkSum.equals(oldCheckSum) ) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit().putString("world", checkSum).apply();
                                HexDumpUtil hexDump = new HexDumpUtil();
                                try {

                                    hexDump.hexDumpUtilDescription("worldDescription.txt",
                                            getAssetPath.getAsset("world.tpk", MainActivity.this).getPath(), MainActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                System.out.println(oldCheckSum);
                            }

                        }catch (Exception e){
                            e.printStackTrace();

                        }
                        tiledLayer[0] = new ArcGISTiledLayer(tileCache);
                        basemap[0] = new Basemap(tiledLayer[0]);
                        map.setBasemap(basemap[0]);
                        mMapView.setMap(map);
                    }

                    OverlayUrlList = new HashMap<>();
                    final Callout mCallout = mMapView.getCallout();
                    if (mCallout.isShowing()) {
                        mCallout.dismiss();
                    }
                    if (!(isInternetOn && !data_source.equals("Offline"))) {

                    } else {

                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,"",false));
                    }
                    // The same replay rule as on the right, using the left list's flat positions.
                    if (saveCurrentSate != null) {
                        if (saveCurrentSate.containsKey(LIST_STATE) && saveCurrentSate.containsKey("MAP_VIEWPOINT")) {
                            ArrayList<Integer> listState = saveCurrentSate.getIntegerArrayList(LIST_STATE);
                            String configFileSaved= saveCurrentSate.getString("CONFIG_FILE");
                            if (configFileSaved.equals(configFile)) {
                                String viewpointJson = saveCurrentSate.getString("MAP_VIEWPOINT");
                                Viewpoint viewpoint = Viewpoint.fromJson(viewpointJson);
                                if (viewpoint != null) {
                                    mMapView.setViewpoint(viewpoint);
                                }
                                expListView.expandGroup(1);
                                expListView.performItemClick(expListView, listState.get(1) + 2, expListView.getItemIdAtPosition(listState.get(1) + 2));
                                expListView.expandGroup(2);
                                expListView.performItemClick(expListView, listState.get(2) + 3, expListView.getItemIdAtPosition(listState.get(2) + 3));
                            } else {
                                expListView.expandGroup(0);
                                expListView.expandGroup(1);
                                expListView.performItemClick(expListView, 2, expListView.getItemIdAtPosition(2));
                                expListView.expandGroup(2);
                                expListView.performItemClick(expListView, 3, expListView.getItemIdAtPosition(3));
                            }
                            saveCurrentSate = null;
                        } else {
                            expListView.expandGroup(0);
                            expListView.expandGroup(1);
                            expListView.performItemClick(expListView, 2, expListView.getItemIdAtPosition(2));
                            expListView.expandGroup(2);
                            expListView.performItemClick(expListView, 3, expListView.getItemIdAtPosition(3));
                        }
                    } else {
                        expListView.expandGroup(0);
                        expListView.expandGroup(1);
                        expListView.performItemClick(expListView, 2, expListView.getItemIdAtPosition(2));
                        expListView.expandGroup(2);
                        expListView.performItemClick(expListView, 3, expListView.getItemIdAtPosition(3));
                    }
                }
                // Overlay toggle from the left drawer; the cached tile and toggle state are shared
                // with the right drawer.
                if (groupPosition == 1) {
                    overlay_inx = childPosition;
                    //get the URL for selected overlay
                    if (overlayToggleDeleteTiles[childPosition]==null){
                        if (isInternetOn && !data_source.equals("Offline")) {
                            overlayURLS = configParser.fetchOverlayURL(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), currentRegion);
                            OverlayUrlList.put(childPosition, overlayURLS);
                        } else if (data_source.equals("Offline")) {
                            overlayURLS = "country_and_admin_boundaries.tpk";
                            try {
                                readAssets getAssetPath = new readAssets();
                                String assetPath = getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath();
                                FileInputStream fis = new FileInputStream(assetPath);
                                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                                byte[] byteArray = new byte[1024];
                                int bytesCount;
                                while ((bytesCount = fis.read(byteArray)) != -1) {
                                    digest.update(byteArray, 0, bytesCount);
                                }
                                fis.close();

                                byte[] bytes = digest.digest();
                                StringBuilder sb = new StringBuilder();
                                for (int k = 0; k < bytes.length; k++) {
                                    sb.append(Integer.toHexString(bytes[k] & 0xff));
                                }
                                String checkSum= sb.toString();
                                String oldCheckSum= PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(listDataChild.get(listDataHeader.get(groupPosition)).get(
                                        childPosition),"");
                                if (!checkSum.equals(oldCheckSum) ) {
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                            .edit().putString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition)
                                                    , checkSum).apply();
                                    HexDumpUtil hexDump = new HexDumpUtil();
                                    try {

                                        hexDump.hexDumpUtilDescription(listDataChild.get(listDataHeader.get(groupPosition)).
                                                get(childPosition).replaceAll(" ", "_").toLowerCase() + "Description.txt",
                                                getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath(), MainActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    System.out.println(oldCheckSum);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OverlayUrlList.put(childPosition, overlayURLS);
                        }
                    }
                    // Toggle-off removes the cached instance; toggle-on adds it, creating it on
                    // first use.
                    if (overlayToggle[childPosition] == 1) {
                        mMapOperationalLayers.remove(overlayToggleDeleteTiles[childPosition]);
                        overlayToggle[childPosition] = 0;

                    } else {
                        //check whether we have already loaded the overlay
                        if (overlayToggleDeleteTiles[childPosition]==null){
                            if (isInternetOn && !data_source.equals("Offline")) {
                                overlayLayerTile[0] = new ArcGISTiledLayer(overlayURLS);
                            } else if (data_source.equals("Offline")) {
                                readAssets getAssetPath = new readAssets();
                                TileCache tileCache = new TileCache(getAssetPath.getAsset(overlayURLS, MainActivity.this).getPath());
                                overlayLayerTile[0] = new ArcGISTiledLayer(tileCache);
                            }
                            overlayToggleDeleteTiles[childPosition] = overlayLayerTile[0];
                        }else{
                            overlayLayerTile[0] = overlayToggleDeleteTiles[childPosition];
                        }
                        mMapOperationalLayers.add(overlayLayerTile[0]);
                        overlayToggle[childPosition] = 1;
                    }
                }

                // Layer selection from the left drawer, with the same legend, basemap and identify
                // logic as on the right.
                if (groupPosition == 2) {
                    layer_inx = childPosition;
                    if (isInternetOn && !data_source.equals("Offline")) {
                        layerURL = configParser.fetchLayerURL(finalConfigFilePath,
                                listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                currentRegion);
                        try {
                            //read legend data
                            legendDataToUse = legendParser.legendData(layerURL, MainActivity.this,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                    currentRegion, data_source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (data_source.equals("Offline")) {
                        layerURL = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + ".tpk";
                        try {
                            readAssets getAssetPath = new readAssets();
                            String assetPath = getAssetPath.getAsset(layerURL,MainActivity.this).getPath();
                            FileInputStream fis = new FileInputStream(assetPath);
                            MessageDigest digest = MessageDigest.getInstance("SHA-512");
                            byte[] byteArray = new byte[1024];
                            int bytesCount;
                            while ((bytesCount = fis.read(byteArray)) != -1) {
                                digest.update(byteArray, 0, bytesCount);
                            }
                            fis.close();

                            byte[] bytes = digest.digest();
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < bytes.length; i++) {
                                sb.append(Integer.toHexString(bytes[i] & 0xff));
                            }
                            String checkSum = sb.toString();

                            String oldCheckSum = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                                    getString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), "");

                            if (!checkSum.equals(oldCheckSum)) {

                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                                        edit().putString(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), checkSum).apply();
                                HexDumpUtil hexDump = new HexDumpUtil();
                                try {
                                    hexDump.hexDumpUtilLegend(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + ".json",
                                            getAssetPath.getAsset(layerURL, MainActivity.this).getPath(),
                                            MainActivity.this);
                                    hexDump.hexDumpUtilDescription(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase() + "Description.txt",
                                            getAssetPath.getAsset(layerURL, MainActivity.this).getPath(),MainActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                System.out.println(oldCheckSum);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        OfflineLegendParser offlineLegendParser = new OfflineLegendParser();
                        String jsonfile = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).replaceAll(" ", "_").toLowerCase()+".json";
                        try {
                            //read legend data
                            legendDataToUse = offlineLegendParser.legendData(jsonfile, MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored before the lock check, which compares it with the named layers.
                    currentLayer = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    if (legendButton!=null && drawer!=null) {
                        if (!currentRegion.equals("") && !layerURL.equals("") && !currentLayer.equals("Aerial Imagery (USGS)") && !currentLayer.equals("Topography (USGS Topo)") && !currentLayer.equals("Hillshade")) {
                            legendButton.setEnabled(true);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.nav_view_right));
                        } else {
                            drawer = findViewById(R.id.drawer_layout);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_view_right));
                        }
                    }else{
                        drawer = findViewById(R.id.drawer_layout);
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_view_right));
                    }
                    //Display Legend
                    if (legendDataToUse != null) {
                        List<Map<String, Object>> legendRows = new ArrayList<Map<String, Object>>();
                        for (String label : legendDataToUse.keySet()) {
                            Map<String, Object> row = new HashMap<String, Object>(2);
                            row.put("thumbnail", legendDataToUse.get(label));
                            row.put("name", label);
                            legendRows.add(row);
                        }
                        TextView legendLayerName = findViewById(R.id.LegendLayerName);
                        legendLayerName.setText(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                        legendListView.setAdapter(new ExtendedSimpleAdapter(MainActivity.this, legendRows, R.layout.legend_row,
                                new String[]{"thumbnail", "name"}, new int[]{
                                R.id.legendImg, R.id.legendRow}));
                    }
                    //Layer related change
                    if (isInternetOn && !data_source.equals("Offline")) {
                        // The two layers that replace the basemap, as on the right.
                        if (listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("Aerial Imagery (USGS)")||listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("Topography (USGS Topo)")) {
                            specialBase = 1;
                            tiledLayer[0] = new ArcGISTiledLayer(layerURL);
                            baseMapNameURLSpecial = layerURL;
                            basemap[0] = new Basemap(tiledLayer[0]);
                            map.setBasemap(basemap[0]);
                            double[] extentMaxScale = configParser.fetchLayerExtentMaxScale(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                    currentRegion);
                            mapExtent = extentMaxScale;
                            double maxScale = extentMaxScale[4];
                            map.setMaxScale(maxScale);
                            mMapView.setMap(map);
                            try {
                                mLocationDisplay = mMapView.getLocationDisplay();
                                if (!mLocationDisplay.isStarted()) {
                                    mLocationDisplay.startAsync();
                                }
                            } catch (Exception e) {

                            }
                        }else if (listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).equals("King's 1852 map")) {
                            specialBase = 1;
                            tiledLayer[0] = new ArcGISTiledLayer(layerURL);
                            baseMapNameURLSpecial = layerURL;
                            basemap[0] = new Basemap(tiledLayer[0]);
                            map.setBasemap(basemap[0]);
                            double[] extentMaxScale = configParser.fetchLayerExtentMaxScale(finalConfigFilePath,
                                    listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition),
                                    currentRegion);
                            mapExtent = extentMaxScale;
                            double maxScale = extentMaxScale[4];
                            map.setMaxScale(maxScale);
                            mMapView.setMap(map);
                            try {
                                mLocationDisplay = mMapView.getLocationDisplay();
                                if (!mLocationDisplay.isStarted()) {
                                    mLocationDisplay.startAsync();
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            // Thematic tile over a fresh hillshade basemap; the opacity percent is
                            // divided by 100.
                            try {
                                specialBase = 0;
                                tiledLayer[0] = new ArcGISTiledLayer(configParser.fetchHillShade(finalConfigFilePath, currentRegion));
                                baseMapNameURLSpecial = configParser.fetchHillShade(finalConfigFilePath, currentRegion);
                                basemap[0] = new Basemap(tiledLayer[0]);
                                map.setBasemap(basemap[0]);
                                if (layerURL.equals("")) {

                                } else {
                                    mapLayerTile[0] = new ArcGISTiledLayer(layerURL);
                                    String opacity = configParser.fetchLayerOpacity(finalConfigFilePath,
                                            listDataChild.get(listDataHeader
                                                    .get(groupPosition)).get(childPosition)
                                            , currentRegion);
                                    mapLayerTile[0].setOpacity(Float.parseFloat(opacity) / 100);
                                    map.getBasemap().getBaseLayers().add(mapLayerTile[0]);
                                    double maxscale = configParser.fetchLayerExtentMaxScale(
                                            finalConfigFilePath,
                                            listDataChild.get(listDataHeader.
                                                    get(groupPosition)).get(childPosition)
                                            , currentRegion)[4];
                                    map.setMaxScale(maxscale);
                                    mMapView.setMap(map);
                                    try {
                                        mLocationDisplay = mMapView.getLocationDisplay();
                                        if ((mLocationDisplay != null) && (!mLocationDisplay.isStarted())) {
                                            mLocationDisplay.startAsync();
                                        }
                                    } catch (Exception e) {

                                    }
                                    if (gpson){
                                        gps.setVisibility(View.VISIBLE);
                                        gps.setText("Lat: "+String.format("%.5f",mMapView.getLocationDisplay().getLocation().getPosition().getY())+"  \nLon: "+String.format("%.5f",mMapView.getLocationDisplay().getLocation().getPosition().getX()));
                                    }else {
                                        gps.setVisibility(View.GONE);
                                    }
                                    try {
                                        ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                        scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                        scaleBar.addTarget(mMapView);
                                        scaleBar.invalidate();
                                        // Here a rotation failure lands in the catch, which
                                        // reattaches the scale bar.
                                        mMapView.setViewpointRotationAsync(0);

                                    } catch (Exception e) {
                                        ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                        scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                        scaleBar.addTarget(mMapView);
                                        scaleBar.invalidate();
                                    }
                                }
                            }catch (Exception e) {
                                ScaleBar scaleBar = findViewById(R.id.scaleBar);
                                scaleBar.mColorMode = ScaleBar.ColorMode.COLOR_MODE_AUTO;
                                scaleBar.addTarget(mMapView);
                                scaleBar.invalidate();

                            }
                        }
                    } else if (data_source.equals("Offline")) {
                        // Offline swaps only the thematic tile at 40 percent opacity over the
                        // world basemap.
                        TileCache tileCache = null;
                        try {
                            readAssets getAssetPath = new readAssets();
                            tileCache = new TileCache(getAssetPath.getAsset(layerURL,MainActivity.this).getPath());
                        }catch (Exception e){
                            System.out.println(e);
                        }
                        map.getBasemap().getBaseLayers().remove(mapLayerTile[0]);
                        mapLayerTile[0] = new ArcGISTiledLayer(tileCache);
                        mapLayerTile[0].setOpacity(40f / 100);
                        map.getBasemap().getBaseLayers().add(mapLayerTile[0]);
                        double maxscale = 9244648.869;
                        map.setMaxScale(maxscale);
                        mMapView.setMap(map);
                        try {
                            mLocationDisplay = mMapView.getLocationDisplay();
                            if ((mLocationDisplay != null) && (!mLocationDisplay.isStarted())) {
                                mLocationDisplay.startAsync();
                            }
                        }catch (Exception e){

                        }
                    }
                    final Callout mCallout = mMapView.getCallout();
                    if (mCallout.isShowing()) {
                        mCallout.dismiss();
                    }

                    currentLayer = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    // The identify flag is true only for online thematic layers.
                    if (!isInternetOn || data_source.equals("Offline") || currentLayer.equals("Aerial Imagery (USGS)") || currentLayer.equals("King's 1852 map") || currentLayer.equals("Topography (USGS Topo)")) {
                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,layerURL,false));
                    } else {
                        mMapView.setOnTouchListener(new IdentifyFeatureLayerTouchListener(MainActivity.this, mMapView, mapExtent,layerURL, true));
                    }
                }

                // The left list collapses the tapped group after each child.
                expListView.collapseGroup(groupPosition);
                return false;
            }//end of onChildClick

        });


        // Runs after every listener is attached, so the simulated clicks reach the region handler.
        // A matching config clicks the saved region, while a bundle without LIST_STATE clicks
        // nothing.
        if (saveCurrentSate != null) {
            if (saveCurrentSate.containsKey(LIST_STATE)) {
                // get saved list state
                ArrayList<Integer> listState = saveCurrentSate.getIntegerArrayList(LIST_STATE);
                String configFileSaved= saveCurrentSate.getString("CONFIG_FILE");
                if (listState!=null){
                    if (configFile.equals(configFileSaved)){
                        expListView.expandGroup(0);
                        // With only Regions open, region index 2 sits at flat position 3, one past
                        // its header.
                        expListView.performItemClick(expListView, listState.get(0) + 1, expListView.getItemIdAtPosition(listState.get(0) + 1));
                    }else{
                        expListView.expandGroup(0);
                        expListView.performItemClick(expListView,1,expListView.getItemIdAtPosition(1));
                    }
                } else {
                    expListView.expandGroup(0);
                    expListView.performItemClick(expListView,1,expListView.getItemIdAtPosition(1));
                }
            }
        } else {
            expListView.expandGroup(0);
            expListView.performItemClick(expListView,1,expListView.getItemIdAtPosition(1));
        }
        //Customized title
        Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView mTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(null);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (getTitle() != null) {
            mTitle.setText(getTitle());
        }
        // The drawer field is set here, after the initial region click, and the legend lock code
        // tests it for null.
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle's indicator is hidden; the drawers open from the two ImageButtons instead.
        toggle.setDrawerIndicatorEnabled(false);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView rightNavigationView = findViewById(R.id.nav_view_right);
        rightNavigationView.setNavigationItemSelectedListener(this);
        ImageButton rightMenuButton = findViewById(R.id.rightmenu);
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.END);
            }
        });

        // Opens the right drawer on any touch event and returns false, so the click listener also
        // runs.
        rightMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.END);
                // performClick is called so accessibility services see a click for the touch.
                v.performClick();

                return false;
            }
        });
        NavigationView leftNavigationView = findViewById(R.id.nav_view);
        leftNavigationView.setNavigationItemSelectedListener(this);
        ImageButton leftMenuButton = findViewById(R.id.leftmenu);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
            }
        });
        leftMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
                v.performClick();
                return false;
            }
        });


        // Stops Locate following; the location listener stays registered but checks locateOn.
        ImageButton gpsoff = findViewById(R.id.navigationturnoff);
        gpsoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsoff.setVisibility(View.GONE);
                locateOn=false;
            }
        });
        // Hides the legend panel that the Legend group toggles.
        ImageButton legendCloseButton = findViewById(R.id.legendclose);
        legendCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout legendPanel = findViewById(R.id.frag2);
                legendPanel.setVisibility(View.GONE);
            }
        });

        // Stored for onSaveInstanceState as the fourth LIST_STATE item.
        region_Count = region.size();

        // The coordinate readout follows every fix while the "checkboxPref" preference is on. A
        // fix without a position throws here and is ignored. The one from an earlier run is removed.
        if (coordinateListener != null) mMapView.getLocationDisplay().removeLocationChangedListener(coordinateListener);
        mMapView.getLocationDisplay().addLocationChangedListener(coordinateListener = new LocationDisplay.LocationChangedListener() {
            @Override
            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                // gpson was read at the start of this Setdata run, so a change in Settings applies
                // after the next run.
                if (gpson){
                    gps.setVisibility(View.VISIBLE);
                    try {
                        gps.setText("Lat: " + String.format("%.5f", locationChangedEvent.getLocation().getPosition().getY()) + "  \nLon: " + String.format("%.5f", locationChangedEvent.getLocation().getPosition().getX()));
                    }catch(Exception e){

                    }
                }else {
                    gps.setVisibility(View.GONE);
                }

            }
        });


    }



    /**
     * Saves selection indices, config name, data source and viewpoint, and also keeps the bundle
     * in saveCurrentSate so a Setdata rerun on the next onStart can replay it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // put the list
        ArrayList<Integer> listState = new ArrayList<>();
        // The add order is region, overlay, layer, count, matching the positions the replay reads.
        listState.add(region_inx);
        listState.add(overlay_inx);
        listState.add(layer_inx);
        listState.add(region_Count);
        outState.putIntegerArrayList(LIST_STATE, listState);

        // Compared later with configFile to decide whether the indices still apply.
        outState.putString("CONFIG_FILE",configFile);

        // Compared in Setdata; a different source drops the whole bundle.
        outState.putString("DATA_SOURCE",data_source);

        //Save current map scale and viewpoint
         if (mMapView !=null){
             outState.putDouble("MAP_SCALE",mMapView.getMapScale());
             // Centre-and-scale viewpoint stored as JSON, restored by Viewpoint.fromJson during
             // replay.
             Viewpoint viewpoint = mMapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
             if (viewpoint !=null){
                 String viewpointjson = viewpoint.toJson();
                 outState.putString("MAP_VIEWPOINT",viewpointjson);
             }
        }

        // Keeping the reference lets a Setdata rerun restore the selection without the activity
        // being recreated.
        saveCurrentSate = outState;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The home item only brings the left navigation view to the front; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.bringToFront();
            navigationView.requestLayout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Any navigation item closes the left drawer and brings the left view to the front.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.bringToFront();
        navigationView.requestLayout();
        return true;
    }

    /**
     * Each start repeats the permission and location-settings flow, which ends in Setdata, so
     * returning from Settings or another app rebuilds the map.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setCurrentLocation();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    /**
     * Request code 200 matches the request in setCurrentLocation. A denied permission still runs
     * Setdata, so the map loads without location settings checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: check the device location settings before loading the map.
                    EnableGPSAutoMatically();
                } else {
                    Setdata();
                    Toast.makeText(getApplicationContext(),
                            "Permission denied", Toast.LENGTH_SHORT
                    ).show();
                }
        }
    }


    /**
     * An exception here is swallowed, and then Setdata does not run for this start.
     */
    void setCurrentLocation() {
        try {
            boolean isPermissionGranted = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;

            if (!isPermissionGranted) {
                // The answer arrives in onRequestPermissionsResult with code 200.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            } else {
                EnableGPSAutoMatically();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds and connects a new Google API client each time and checks that the device settings
     * allow a high-accuracy request. Every result except RESOLUTION_REQUIRED runs Setdata at once.
     */
    private void EnableGPSAutoMatically() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 30 000 ms interval and a 5 000 ms fastest interval, describing the request whose
        // settings are checked.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Setdata();
                        break;
                    // The settings dialog reports back in onActivityResult with code 1000. If it
                    // cannot be started, Setdata does not run for this start.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Setdata();
                        break;
                    default:
                        Setdata();
                        break;
                }
            }
        });
    }

    /**
     * Nothing waits for the connection; the settings check is issued right after connect.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Only informs the user; no reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getApplicationContext(), "Suspended", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only informs the user; the settings callback decides whether Setdata runs.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Code 1000 is the settings dialog. Every result code runs Setdata, so the map loads whether
     * or not the user enabled location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    String result = intent.getStringExtra("result");
                    Setdata();
                } else if (resultCode == RESULT_CANCELED) {
                    Setdata();
                } else {
                    Setdata();
                }
                break;
        }
    }





    /**
     * The default External config name that the server gives; "" on failure.
     */
    class getCustomConfigString extends getConfigString {
        /**
         * Being an inner class, it resolves getResources on the enclosing activity, so it can only
         * be created from a MainActivity instance, as Setdata does.
         */
        getCustomConfigString() {
            super(getResources().getString(R.string.customConfigNameURL));
        }
    }
}
