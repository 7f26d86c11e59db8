// Stand-in for the ArcGIS Runtime SDK: projection between WGS84 (4326) and Web Mercator (3857/102100).
package com.esri.arcgisruntime.geometry;

public final class GeometryEngine {
  private static final double R = 6378137.0;
  private static final double MAX_LAT = 85.0511287798066;

  private GeometryEngine() {
  }

  /**
   * Projects points and envelopes with the spherical Mercator formulas. A geometry without a
   * spatial reference, or already in the target's, is returned as is; other pairs are refused.
   */
  public static Geometry project(Geometry geometry, SpatialReference to) {
    if (geometry == null) {
      return null;
    }
    SpatialReference from = geometry.getSpatialReference();
    if (from == null || to == null || from.equals(to)
        || (from.isWebMercator() && to.isWebMercator())) {
      return geometry;
    }
    boolean toMercator;
    if (from.isWgs84() && to.isWebMercator()) {
      toMercator = true;
    } else if (from.isWebMercator() && to.isWgs84()) {
      toMercator = false;
    } else {
      // Any other pair throws here, whereas the SDK's GeometryEngine projects between many spatial
      // references.
      throw new IllegalArgumentException(
          "Cannot project from wkid " + from.getWkid() + " to wkid " + to.getWkid());
    }
    if (geometry instanceof Point) {
      Point p = (Point) geometry;
      double[] xy = convert(p.getX(), p.getY(), toMercator);
      return new Point(xy[0], xy[1], p.getZ(), p.m, to);
    }
    if (geometry instanceof Envelope) {
      Envelope e = (Envelope) geometry;
      double[] min = convert(e.getXMin(), e.getYMin(), toMercator);
      double[] max = convert(e.getXMax(), e.getYMax(), toMercator);
      return new Envelope(min[0], min[1], max[0], max[1], to);
    }
    // Only points and envelopes are handled; the SDK also projects polylines, polygons and
    // multipoints.
    throw new IllegalArgumentException("Unsupported geometry " + geometry.getClass().getName());
  }

  private static double[] convert(double x, double y, boolean toMercator) {
    if (toMercator) {
      double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, y));
      return new double[] {
          Math.toRadians(x) * R, R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }
    return new double[] {
        Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2)};
  }
}
