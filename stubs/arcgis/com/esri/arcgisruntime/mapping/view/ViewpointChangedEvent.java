// Stand-in for the ArcGIS Runtime SDK: a map view's viewpoint changed.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public final class ViewpointChangedEvent extends EventObject {
  public ViewpointChangedEvent(Object source) {
    super(source);
  }
}
