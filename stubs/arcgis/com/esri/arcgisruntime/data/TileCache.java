// Stand-in for the ArcGIS Runtime SDK: a local tile package file.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TileCache {
  private static final String[] TAGS = {"XMin", "YMin", "XMax", "YMax"};
  private static final int TAIL = 256;

  private final String path;
  private Envelope fullExtent;
  private boolean extentRead;

  public TileCache(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /**
   * The package's extent in Web Mercator: the first XMin, YMin, XMax and YMax element values found
   * as plain text in the file (read once); null when the file or any of the four is missing.
   */
  public synchronized Envelope getFullExtent() {
    // The extent is read synchronously on first call, with no load step, unlike the SDK's
    // TileCache, which is loadable and reports its full extent only once loaded.
    if (!extentRead) {
      extentRead = true;
      fullExtent = readExtent(path);
    }
    return fullExtent;
  }

  private static Envelope readExtent(String path) {
    if (path == null) {
      return null;
    }
    Pattern[] patterns = new Pattern[TAGS.length];
    for (int i = 0; i < TAGS.length; i++) {
      patterns[i] = Pattern.compile("<" + TAGS[i] + ">\\s*([^<\\s]+)\\s*</" + TAGS[i] + ">");
    }
    Double[] values = new Double[TAGS.length];
    int found = 0;
    // Scans in chunks (as ISO-8859-1 text) keeping a tail so a value split across chunks is seen.
    try (InputStream in = new FileInputStream(path)) {
      byte[] buffer = new byte[64 * 1024];
      String tail = "";
      int n;
      while (found < TAGS.length && (n = in.read(buffer)) > 0) {
        String window = tail + new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
        for (int i = 0; i < TAGS.length; i++) {
          if (values[i] == null) {
            Matcher matcher = patterns[i].matcher(window);
            if (matcher.find()) {
              values[i] = Double.valueOf(matcher.group(1));
              found++;
            }
          }
        }
        tail = window.substring(Math.max(0, window.length() - TAIL));
      }
    } catch (IOException | NumberFormatException e) {
      // An unreadable file or a malformed number gives a null extent here, not a load error.
      return null;
    }
    if (found < TAGS.length) {
      return null;
    }
    return new Envelope(values[0], values[1], values[2], values[3], SpatialReferences.getWebMercator());
  }
}
