// Stand-in for the ArcGIS Runtime SDK: a point with optional z and m.
package com.esri.arcgisruntime.geometry;

public final class Point extends Geometry {
  private final double x;
  private final double y;
  private final double z;
  final double m;

  public Point(double x, double y, SpatialReference spatialReference) {
    this(x, y, Double.NaN, Double.NaN, spatialReference);
  }

  public Point(double x, double y, double z, SpatialReference spatialReference) {
    this(x, y, z, Double.NaN, spatialReference);
  }

  Point(double x, double y, double z, double m, SpatialReference spatialReference) {
    super(spatialReference);
    this.x = x;
    this.y = y;
    this.z = z;
    this.m = m;
  }

  /** A point with a measure value m; z stays NaN. */
  public static Point createWithM(double x, double y, double m, SpatialReference spatialReference) {
    return new Point(x, y, Double.NaN, m, spatialReference);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }
}
