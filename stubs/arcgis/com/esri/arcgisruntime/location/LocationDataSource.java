// Stand-in for the ArcGIS Runtime SDK: holder of the Location type given by LocationDisplay.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public final class LocationDataSource {
  private LocationDataSource() {
  }

  public static final class Location {
    private final Point position;

    /** position: WGS84 point, x = longitude, y = latitude, z = altitude in metres. */
    public Location(Point position) {
      this.position = position;
    }

    public Point getPosition() {
      return position;
    }
  }
}
