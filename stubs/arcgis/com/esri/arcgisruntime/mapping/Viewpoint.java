// Stand-in for the ArcGIS Runtime SDK: what a map view shows (target geometry, scale, rotation).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Viewpoint {

  public enum Type { CENTER_AND_SCALE, BOUNDING_GEOMETRY }

  private final Geometry targetGeometry;
  private final double targetScale;
  private final double rotation;

  /** Shows the whole envelope; the scale then follows from the view's size (NaN here). */
  public Viewpoint(Envelope boundingGeometry) {
    this(boundingGeometry, Double.NaN, 0);
  }

  public Viewpoint(Point center, double scale) {
    this(center, scale, 0);
  }

  public Viewpoint(Point center, double scale, double rotation) {
    this((Geometry) center, scale, rotation);
  }

  private Viewpoint(Geometry targetGeometry, double targetScale, double rotation) {
    // Null targets are kept here, whereas the SDK constructors throw IllegalArgumentException on a
    // null geometry.
    this.targetGeometry = targetGeometry;
    this.targetScale = targetScale;
    this.rotation = rotation;
  }

  /** A Point (centre) or an Envelope (bounding geometry). */
  public Geometry getTargetGeometry() {
    return targetGeometry;
  }

  public double getTargetScale() {
    return targetScale;
  }

  /** Degrees, counter-clockwise. */
  public double getRotation() {
    return rotation;
  }

  /**
   * {"targetGeometry":{"x":..,"y":..,"spatialReference":{"wkid":..}},"scale":..,"rotation":..};
   * an envelope target has xmin, ymin, xmax, ymax instead of x, y; a NaN scale is left out.
   */
  public String toJson() {
    JsonObject geometry = new JsonObject();
    if (targetGeometry instanceof Point) {
      geometry.addProperty("x", ((Point) targetGeometry).getX());
      geometry.addProperty("y", ((Point) targetGeometry).getY());
    } else if (targetGeometry instanceof Envelope) {
      Envelope e = (Envelope) targetGeometry;
      geometry.addProperty("xmin", e.getXMin());
      geometry.addProperty("ymin", e.getYMin());
      geometry.addProperty("xmax", e.getXMax());
      geometry.addProperty("ymax", e.getYMax());
    }
    if (targetGeometry != null && targetGeometry.getSpatialReference() != null) {
      JsonObject sr = new JsonObject();
      sr.addProperty("wkid", targetGeometry.getSpatialReference().getWkid());
      geometry.add("spatialReference", sr);
    }
    JsonObject json = new JsonObject();
    json.add("targetGeometry", geometry);
    if (!Double.isNaN(targetScale)) {
      json.addProperty("scale", targetScale);
    }
    json.addProperty("rotation", rotation);
    return json.toString();
  }

  /** Reads what toJson writes; null for null or unreadable input. */
  public static Viewpoint fromJson(String json) {
    if (json == null) {
      return null;
    }
    try {
      JsonObject o = new Gson().fromJson(json, JsonObject.class);
      JsonObject g = o.getAsJsonObject("targetGeometry");
      JsonObject srJson = g.getAsJsonObject("spatialReference");
      SpatialReference sr = srJson != null && srJson.has("wkid")
          ? SpatialReference.create(srJson.get("wkid").getAsInt()) : null;
      double scale = number(o.get("scale"));
      double rotation = o.has("rotation") ? o.get("rotation").getAsDouble() : 0;
      if (g.has("x")) {
        return new Viewpoint(new Point(g.get("x").getAsDouble(), g.get("y").getAsDouble(), sr), scale, rotation);
      }
      Envelope e = new Envelope(g.get("xmin").getAsDouble(), g.get("ymin").getAsDouble(),
          g.get("xmax").getAsDouble(), g.get("ymax").getAsDouble(), sr);
      return new Viewpoint(e, scale, rotation);
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static double number(JsonElement element) {
    return element == null || element.isJsonNull() ? Double.NaN : element.getAsDouble();
  }
}
