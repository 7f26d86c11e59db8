package edu.gallavan.ceris.soil_explorer;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains any operations used by touch listeners to retrieve information about the user's interaction within the application
 * This includes opening URLs within the application, and parsing results of these URLs retrieved by the server.
 */

public class IdentifyFeatureParser {

    /**
     * Summary:
     * Opens URL and returns content as a string. Used to source insight from a certain URL, making any processing easier in terms of simple string operations
     *
     * Parameters:
     * @theUrl, URL of a webpage to be opened
     *
     * @return: string representing the HTML or JSON of a given URL
     */
    public static String readURL(String theUrl) throws Exception {

        URL url = new URL(theUrl);
        // permitAll lets network I/O run on the calling thread, the UI thread when called from a
        // tap. The policy stays in force for that thread afterwards.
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
        } catch (Exception e) {
            throw e;
        } finally {
            if (reader != null)
                reader.close();
        }
        return buffer.toString();
    }

    /**
     * Summary:
     * Generates the end of URL to extract information for a identify query for ArcGIS. The information this identify does is given to user in callout (popup) window on map, after user clicks on map.
     *
     * Parameters:
     * @baseURL, baseURL for service to be queried
     * @xMin, minimum x coordinate in forms of map view's x,y coordinate system spatial reference
     * @yMin, minimum y coordinate in forms of map view's x,y coordinate system spatial reference
     * @xMax, maximum x coordinate in forms of map view's x,y coordinate system spatial reference
     * @yMax, maximum y coordinate in forms of map view's x,y coordinate system spatial reference
     * @x, x part of the clicked map coordinate
     * @y, y part of the clicked map coordinate
     *
     *
     * @return: four element array of strings: information about the selected property, the layer name, the more info text, and an empty extra part
     */

    public static String[] fetchText(String baseURL, double xMin, double yMin, double xMax, double yMax, double x, double y) throws Exception {
        String[] output = new String[4];

        // The clicked point is sent as {"x":x,"y":y}, URL-encoded. Only the top layer is
        // identified.
        String theUrl = baseURL + "/identify?f=json&tolerance=3&returnGeometry=false&imageDisplay=978%2C994%2C96&geometry=%7B%22x%22%3A" + x + "%2C%22y%22%3A" + y + "%7D&geometryType=esriGeometryPoint&sr=102100&mapExtent=" + xMin + "%2C" + yMin + "%2C" + xMax + "%2C" + yMax + "&layers=top";

        String query = readURL(theUrl);

        // Only this exact empty-result body is detected; any other form falls through to the
        // parsing below.
        if (query.equals("{\"results\":[]}")) {
            output[0] = "No Data Found";
            output[1] = "Click Within Map";
            output[2] = "";
            output[3] = "";
            return output;
        }
        try {
            // 15 and 13 are the lengths of "ClassLabelA":" and "layerName":". For
            // ..."ClassLabelA":"Loam","ClassLabelB..., output[0] is "Loam". A missing key makes
            // indexOf -1, substring throws, and all four outputs become empty.
            output[0] = CustomTextOperations.replaceUnicode(query.substring(query.indexOf("\"ClassLabelA\":\"") + 15, query.indexOf("\",\"ClassLabelB")));
            output[1] = query.substring(query.indexOf("\"layerName\":\"") + 13, query.indexOf("\",\"displayFieldName"));
        } catch (Exception e) {
            output[0] = "";
            output[1] = "";
            output[2] = "";
            output[3] = "";
            return output;
        }

        try {
            // Drops everything before the first ClassText1 key. Without that key substring(0, -1)
            // throws, so only [2] and [3] are emptied and the label and layer name are kept.
            String firstDesc = query.substring(0, query.indexOf("\"ClassText1\":\""));
            query = query.replace(firstDesc, "");
            String moreInfoUrl = removeUTFCharacters(query).toString();
            // strip every <style> block
            while (moreInfoUrl.indexOf("</style>") >= 0 && moreInfoUrl.indexOf("<style>") >= 0) {

                // 8 is the length of "</style>". The loop ends once either tag is missing; a
                // </style> before its <style> throws and is caught below.
                String removeStyle = moreInfoUrl.substring(moreInfoUrl.indexOf("<style>"), moreInfoUrl.indexOf("</style>") + 8);
                moreInfoUrl = moreInfoUrl.replace(removeStyle, "");
            }

            // Same ClassText 1 to 10 stripping as the listener, with 10 tried first.
            moreInfoUrl = moreInfoUrl.replaceAll("Null", "").replaceAll("[\"}]", "").replaceAll("]", "").replaceAll(",ClassText(10|[1-9]):", "").replaceAll("ClassText(10|[1-9]):", "");
            output[2] = moreInfoUrl;
            output[3] = "";

        } catch (Exception e) {
            output[2] = "";
            output[3] = "";
        }

        return output;

    }

    public static StringBuffer removeUTFCharacters(String data) {
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        m.appendTail(buf);
        return buf;
    }

}
