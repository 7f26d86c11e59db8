// Stand-in for the ArcGIS Runtime SDK: a tiled layer from a map service URL or a TileCache.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Takes its full extent from a TileCache or, for a service URL, from one blocking JSON request
 * whose result, null included, is kept for later calls.
 */
public class ArcGISTiledLayer extends Layer {
  private final String url;
  private final TileCache tileCache;
  private Envelope fullExtent;
  private boolean extentRequested;

  public ArcGISTiledLayer(String url) {
    super(url);
    this.url = url;
    this.tileCache = null;
  }

  public ArcGISTiledLayer(TileCache tileCache) {
    super(tileCache == null ? null : tileCache.getPath());
    this.url = null;
    this.tileCache = tileCache;
  }

  /**
   * For a TileCache its package extent; for a URL the service's "fullExtent", fetched once with
   * GET url?f=json on a background thread (joined). Null when it cannot be had.
   */
  public synchronized Envelope getFullExtent() {
    if (tileCache != null) {
      return tileCache.getFullExtent();
    }
    // Unlike the SDK, which gives null until the layer has loaded, this stub fetches here and
    // blocks the calling thread; a failed fetch is never retried.
    if (!extentRequested && url != null) {
      extentRequested = true;
      final Envelope[] result = new Envelope[1];
      Thread worker = new Thread(() -> result[0] = fetchExtent(url), "ArcGISTiledLayer-extent");
      worker.start();
      try {
        worker.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      fullExtent = result[0];
    }
    return fullExtent;
  }

  private static Envelope fetchExtent(String url) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "f=json").openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
          body.write(buffer, 0, n);
        }
      }
      JsonObject json = new Gson().fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
      JsonObject extent = json.getAsJsonObject("fullExtent");
      SpatialReference sr = SpatialReferences.getWebMercator();
      JsonObject srJson = extent.getAsJsonObject("spatialReference");
      if (srJson != null && srJson.has("wkid")) {
        sr = SpatialReference.create(srJson.get("wkid").getAsInt());
      }
      return new Envelope(extent.get("xmin").getAsDouble(), extent.get("ymin").getAsDouble(),
          extent.get("xmax").getAsDouble(), extent.get("ymax").getAsDouble(), sr);
    } catch (Exception e) {
      // Unreachable service, bad JSON or missing fields: no extent.
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
