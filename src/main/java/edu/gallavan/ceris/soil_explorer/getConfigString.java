/*
 * Fetches the text at a URL on a background thread and returns it trimmed; here that text names a
 * config file.
 */
package edu.gallavan.ceris.soil_explorer;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/*
    Fetches the name of a config file from the server
 */

public class getConfigString extends AsyncTask<Void, Void, String> {

    private final String url;

    public getConfigString(String url) {
        this.url = url;
    }

    /**
     * The trimmed text that the URL answers; "" when it cannot be had.
     */
    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder text = new StringBuilder();
        // The reader decodes with the platform default charset; any failure, from a bad URL to a
        // dropped connection, gives "" rather than partial text.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            char[] chars = new char[1024];
            int read;
            while ((read = reader.read(chars)) != -1) {
                text.append(chars, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return text.toString().trim();
    }
}
