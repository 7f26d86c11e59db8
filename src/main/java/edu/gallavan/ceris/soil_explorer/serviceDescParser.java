/*
 * Downloads text from URLs and pulls the serviceDescription field out of the returned JSON, either
 * for one service or for a list of overlay URLs joined with blank lines. readURL is the shared
 * download step, and it lifts StrictMode limits on the calling thread so the fetch can run there.
 */
package edu.gallavan.ceris.soil_explorer;

import android.os.StrictMode;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/*
    Extract serviceDescription from query
 */

public class serviceDescParser {

    static class serviceDesc{
        float currentVersion;
        String serviceDescription;
    }

    public static String readURL(String serviceURL) throws Exception {

        BufferedReader reader = null;
        URL url = new URL(serviceURL);

        // Allow network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuffer buffer = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            while ((read = reader.read(chars)) != -1) {
                buffer.append(chars, 0, read);
            }
        } catch (Exception e) {
            // Pass the error on instead of returning a partial or missing text
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return buffer.toString();
    }

    public static String fetchText(String serviceURL) throws Exception {
        // An empty URL skips the network and returns an empty string.
        if( serviceURL.equals("") )
            return "";

        String text = readURL(serviceURL + "?f=pjson");
        Gson g = new Gson();
        serviceDesc description = g.fromJson(text, serviceDesc.class);
        return description.serviceDescription;
    }

    /**
     * Unlike fetchText, each URL is read as given, with no query appended, so it must already
     * return JSON.
     */
    public static String fetchOverlayText(ArrayList urlList) throws Exception {
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i).toString();
            String text = readURL(url);
            Gson g = new Gson();
            serviceDesc description = g.fromJson(text, serviceDesc.class);
            textBuilder.append(description.serviceDescription);
            // Two newlines follow every entry, including the last, so descriptions A and B give
            // "A\n\nB\n\n".
            textBuilder.append("\n\n");
        }
        return textBuilder.toString();
    }
}
