/*
 * Fetches a layer's legend JSON from "<layer>/legend?f=pjson" and caches it as a file under the
 * app's files directory, named from the label, layer name and time. The JSON is parsed with Gson
 * into the nested classes below. legendData then decodes each legend entry's base64 image into a
 * Bitmap keyed by its label. A cached file is reused only while it is newer than the
 * "configChangeTimeStamp" preference.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p/>
 * Used for legend parsing of legend data layer
 */

public class LegendParser {

    // Reads the legend JSON of a layer, caching it in the app's files directory
    public static String readURL(String theUrl, Context context, String label, String layerName, String time) throws Exception {
        // The stored timestamp is in seconds and is parsed as an int. If the preference is
        // missing, the empty default makes parseInt throw to the caller whenever a cache file
        // exists.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String timeStamp = pref.getString("configChangeTimeStamp", "");
        String theFileUrl = context.getFilesDir().getPath() + File.separator +
                label + "_" + layerName + time + ".json";
        //CHECK FOR CACHED VERSION
        File file = new File(theFileUrl);
        // A cache file is reused only if its modification time in seconds is later than the stamp.
        // For example, a stamp of 500 and a file modified at 600 reads the file; a file modified
        // at 400 is deleted and fetched again.
        if(file.exists()){
            // if exists check timestamp
            if ((new Date(file.lastModified()).getTime()/1000) > Integer.parseInt(timeStamp)){
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new FileReader(theFileUrl));
                char[] chars = new char[1024];

                int read  = 0;
                while((read = reader.read(chars)) != -1) {
                    buffer.append(String.valueOf(chars, 0, read));
                }
                reader.close();
                return buffer.toString();
            }
            else{
                file.delete();
            }
        }

        URL url = new URL(theUrl);

        // Allows the network read on whatever thread calls this.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        BufferedReader reader = null;
        StringBuffer buffer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            while ((read = reader.read(chars)) != -1)
                buffer.append(chars, 0, read);

            // The cache is written only after a complete read, so a failed download leaves no
            // file and its error goes to the caller. A failed write removes the partial file.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(theFileUrl))) {
                bw.write(buffer.toString());
            } catch (Exception e) {
                file.delete();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (reader != null)
                reader.close();
        }

        return buffer.toString();
    }

    public String generateLegendUrl(String layerUrl) {
        String legendUrl = layerUrl + "/legend?f=pjson";
        return legendUrl;
    }

    public JsonData legendDataParse(String baseUrl, Context context, String label, String layerName, String time) throws Exception {
        String legendDataJson = readURL(generateLegendUrl(baseUrl), context, label, layerName, time);
        // Gson fills the classes below by matching their field names to the JSON keys.
        JsonData jd = new Gson().fromJson(legendDataJson, JsonData.class);
        return jd;
    }

    public LinkedHashMap<String, Bitmap> legendData(String baseUrl, Context context, String label, String layerName, String time) throws Exception {
        JsonData jd = legendDataParse(baseUrl, context, label, layerName, time);
        // LinkedHashMap keeps legend entries in JSON order. A repeated label replaces the earlier
        // bitmap but keeps the first position.
        LinkedHashMap<String, Bitmap> legendMap = new LinkedHashMap<>();
        for (Layer layer : jd.layers) {
            for (Legends legends : layer.legend) {
                InputStream inputStream = new ByteArrayInputStream(Base64.decode(legends.imageData.getBytes(), Base64.DEFAULT));
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                legendMap.put(legends.label, bitmap);
            }
        }
        return legendMap;
    }

    /*
    START POJO OBJECTS
     */
    static class JsonData {
        List<Layer> layers;
    }

    static class Layer {
        int layerId;
        String layerName;
        String layerType;
        int minScale;
        int maxScale;
        List<Legends> legend;
    }

    static class Legends {
        String label;
        String url;
        /**
         * A base64 image, decoded with Base64.DEFAULT in legendData.
         */
        String imageData;
        String contentType;
        int height;
        int width;
    }
}
