// Stand-in for the ArcGIS Runtime SDK: the device location (Android GPS provider) on a map view.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.location.LocationDataSource;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationDisplay {

  public enum AutoPanMode { OFF, RECENTER, NAVIGATION }

  public interface LocationChangedListener {
    void onLocationChanged(LocationChangedEvent event);
  }

  public static final class LocationChangedEvent extends EventObject {
    private final LocationDataSource.Location location;

    public LocationChangedEvent(Object source, LocationDataSource.Location location) {
      super(source);
      this.location = location;
    }

    public LocationDataSource.Location getLocation() {
      return location;
    }
  }

  private final MapView mapView;
  private final List<LocationChangedListener> listeners = new CopyOnWriteArrayList<>();
  private final LocationListener gpsListener = new LocationListener() {
    @Override
    public void onLocationChanged(android.location.Location fix) {
      onFix(fix);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };
  private LocationDataSource.Location location;
  private double initialZoomScale = 10000;
  private boolean started;

  LocationDisplay(MapView mapView) {
    this.mapView = mapView;
  }

  /**
   * Listens to LocationManager.GPS_PROVIDER on the main looper and takes its last known location,
   * if any, as the first fix. Without the location permission (or a GPS provider) nothing starts.
   */
  public void startAsync() {
    if (started) {
      return;
    }
    LocationManager manager =
        (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return;
    }
    // Failures end silently here, whereas the SDK reports start errors to its data source status
    // listeners.
    try {
      manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener, Looper.getMainLooper());
      started = true;
      android.location.Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (last != null) {
        onFix(last);
      }
    } catch (SecurityException | IllegalArgumentException e) {
      // No permission or no such provider: no updates.
    }
  }

  public boolean isStarted() {
    return started;
  }

  /** The last fix (WGS84 position), null before the first one. */
  public LocationDataSource.Location getLocation() {
    return location;
  }

  /** The last fix's position in Web Mercator, null before the first one. */
  public Point getMapLocation() {
    // The result is always Web Mercator here; the SDK gives it in the map's spatial reference.
    return location == null ? null
        : (Point) GeometryEngine.project(location.getPosition(), SpatialReferences.getWebMercator());
  }

  public double getInitialZoomScale() {
    return initialZoomScale;
  }

  public void setInitialZoomScale(double scale) {
    initialZoomScale = scale;
  }

  /** Accepted and ignored: the stand-in pans nothing by itself; the app re-centres the map. */
  public void setAutoPanMode(AutoPanMode mode) {
  }

  public void addLocationChangedListener(LocationChangedListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public boolean removeLocationChangedListener(LocationChangedListener listener) {
    return listeners.remove(listener);
  }

  private void onFix(android.location.Location fix) {
    location = new LocationDataSource.Location(new Point(fix.getLongitude(), fix.getLatitude(),
        fix.getAltitude(), SpatialReference.create(4326)));
    LocationChangedEvent event = new LocationChangedEvent(this, location);
    for (LocationChangedListener listener : listeners) {
      listener.onLocationChanged(event);
    }
  }
}
