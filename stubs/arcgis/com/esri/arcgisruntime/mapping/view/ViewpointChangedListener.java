// Stand-in for the ArcGIS Runtime SDK: told when a map view's viewpoint changes.
package com.esri.arcgisruntime.mapping.view;

public interface ViewpointChangedListener {
  void viewpointChanged(ViewpointChangedEvent event);
}
