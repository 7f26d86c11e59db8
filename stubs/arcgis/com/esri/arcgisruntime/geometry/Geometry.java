// Stand-in for the ArcGIS Runtime SDK: base of all geometries.
package com.esri.arcgisruntime.geometry;

public abstract class Geometry {
  private final SpatialReference spatialReference;

  Geometry(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }
}
