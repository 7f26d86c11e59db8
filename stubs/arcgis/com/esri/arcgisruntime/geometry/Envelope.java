// Stand-in for the ArcGIS Runtime SDK: an axis-aligned rectangle.
package com.esri.arcgisruntime.geometry;

public final class Envelope extends Geometry {
  private final double xMin;
  private final double yMin;
  private final double xMax;
  private final double yMax;

  /** The corners may come in any order; min and max are sorted out here. */
  public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
    super(spatialReference);
    xMin = Math.min(x1, x2);
    yMin = Math.min(y1, y2);
    xMax = Math.max(x1, x2);
    yMax = Math.max(y1, y2);
  }

  public double getXMin() {
    return xMin;
  }

  public double getYMin() {
    return yMin;
  }

  public double getXMax() {
    return xMax;
  }

  public double getYMax() {
    return yMax;
  }
}
