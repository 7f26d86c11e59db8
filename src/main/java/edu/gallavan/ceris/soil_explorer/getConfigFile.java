/*
 * Downloads one named config off the main thread into a file of the same name under the app's
 * files directory. The config is fetched from the base URL held in the string resources. The
 * result string is the path the parser reads, or "" on failure.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
    Downloads a config file from the server into the app's files directory
 */

public class getConfigFile extends AsyncTask<Void, Void, String> {

    private final String url;
    private final File file;

    public getConfigFile(Context context, String name) {
        url = context.getResources().getString(R.string.configBaseURL) + name;
        file = new File(context.getFilesDir(), name);
    }

    /**
     * The downloaded file's absolute path; "" when the server lacks the config or cannot be
     * reached.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200, such as a missing config, ends here before the file is opened,
            // so an earlier copy of that file is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return "";
            }
            // FileOutputStream replaces the file's contents; both streams close even when the copy
            // throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
