// Stand-in for the ArcGIS Runtime SDK: the basemap, a list of base layers.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;

public final class Basemap {
  private final LayerList baseLayers = new LayerList();

  /** The list holds the layer unless it is null. */
  public Basemap(Layer baseLayer) {
    // Null is skipped here; the SDK throws.
    if (baseLayer != null) {
      baseLayers.add(baseLayer);
    }
  }

  public LayerList getBaseLayers() {
    return baseLayers;
  }
}
