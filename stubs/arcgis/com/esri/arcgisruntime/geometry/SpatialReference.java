// Stand-in for the ArcGIS Runtime SDK: a spatial reference known by its WKID.
package com.esri.arcgisruntime.geometry;

/**
 * Holds just a WKID, which alone decides equality, hashing and the Web Mercator and WGS84 tests.
 */
public final class SpatialReference {
  private final int wkid;

  private SpatialReference(int wkid) {
    this.wkid = wkid;
  }

  public static SpatialReference create(int wkid) {
    return new SpatialReference(wkid);
  }

  public int getWkid() {
    return wkid;
  }

  boolean isWebMercator() {
    return wkid == 3857 || wkid == 102100 || wkid == 102113 || wkid == 900913;
  }

  boolean isWgs84() {
    return wkid == 4326;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SpatialReference && ((SpatialReference) other).wkid == wkid;
  }

  @Override
  public int hashCode() {
    return wkid;
  }
}
