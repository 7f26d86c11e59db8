/*
 * Maps a downloaded JSON config onto the nested POJOs with Gson and answers name lookups over it.
 * Every public fetch reparses the file from scratch through read, then finds the region and the
 * layer or overlay by exact name. A missing file, region or item yields an empty object whose
 * strings are "", so lookups return empty lists or "" rather than null.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/*
    Reads the regions, layers and overlays of a downloaded config file
 */

public class configFileParser {

    /**
     * Parses the config at path; an unreadable file gives a config without regions.
     */
    private static JsonConfig read(String path) {
        try (Reader reader = new FileReader(path)) {
            JsonConfig config = new Gson().fromJson(reader, JsonConfig.class);
            // Gson returns null for an empty file, and a config without a regions key leaves the
            // list null; both fall through to the empty config.
            if (config != null && config.regions != null) {
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonConfig empty = new JsonConfig();
        empty.regions = new ArrayList<>();
        return empty;
    }

    /**
     * With duplicate names the first region in the file wins; an unknown name gives an empty
     * Region whose layer and overlay lists are empty.
     */
    private static Region region(String path, String regionName) {
        for (Region region : read(path).regions) {
            if (region.name.equals(regionName)) {
                return region;
            }
        }
        return new Region();
    }

    private static Item item(List<Item> items, String name) {
        for (Item item : items) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return new Item();
    }

    private static ArrayList<String> names(List<Item> items) {
        ArrayList<String> names = new ArrayList<>();
        for (Item item : items) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * Names come out in file order, with duplicates kept.
     */
    public ArrayList<String> fetchRegions(String path, Context context, String dataSource) {
        ArrayList<String> names = new ArrayList<>();
        for (Region region : read(path).regions) {
            names.add(region.name);
        }
        return names;
    }

    public ArrayList<String> fetchLayers(String path, String regionName) {
        return names(region(path, regionName).layers);
    }

    public ArrayList<String> fetchOverlays(String path, String regionName) {
        return names(region(path, regionName).overlays);
    }

    /**
     * The hillshade is simply the layer named exactly "Hillshade" in the region, so a region
     * lacking it gives "".
     */
    public String fetchHillShade(String path, String regionName) {
        return fetchLayerURL(path, "Hillshade", regionName);
    }

    public String fetchLayerURL(String path, String layerName, String regionName) {
        return item(region(path, regionName).layers, layerName).url;
    }

    public String fetchOverlayURL(String path, String overlayName, String regionName) {
        return item(region(path, regionName).overlays, overlayName).url;
    }

    public String fetchLayerOpacity(String path, String layerName, String regionName) {
        return item(region(path, regionName).layers, layerName).opacity;
    }

    /**
     * xmin, ymin, xmax, ymax and maxScale of the layer; throws when the layer has no extent.
     */
    public double[] fetchLayerExtentMaxScale(String path, String layerName, String regionName) {
        Item layer = item(region(path, regionName).layers, layerName);
        // An unknown layer name gives a fresh Item whose extent is null, which throws here; an
        // extent shorter than four values throws too.
        return new double[]{layer.extent[0], layer.extent[1], layer.extent[2], layer.extent[3], layer.maxScale};
    }

    /*
    START POJO OBJECTS
     */
    static class JsonConfig {
        List<Region> regions;
    }

    /**
     * Gson builds Region and Item through their no-argument constructors, so keys absent from the
     * JSON keep these defaults; maxScale stays 0 when absent.
     */
    static class Region {
        String name = "";
        List<Item> layers = new ArrayList<>();
        List<Item> overlays = new ArrayList<>();
    }

    static class Item {
        String name = "";
        String url = "";
        String opacity = "";
        double[] extent;
        double maxScale;
    }
}
