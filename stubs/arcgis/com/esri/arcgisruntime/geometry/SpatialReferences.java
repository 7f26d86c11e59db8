// Stand-in for the ArcGIS Runtime SDK: common spatial references.
package com.esri.arcgisruntime.geometry;

public final class SpatialReferences {
  private SpatialReferences() {
  }

  public static SpatialReference getWebMercator() {
    return SpatialReference.create(3857);
  }
}
