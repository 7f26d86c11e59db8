// Stand-in for the ArcGIS Runtime SDK: a map = spatial reference, basemap, operational layers.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;

public final class ArcGISMap {
  private final SpatialReference spatialReference;
  private final LayerList operationalLayers = new LayerList();
  private Basemap basemap;
  private double maxScale;

  public ArcGISMap(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public Basemap getBasemap() {
    return basemap;
  }

  public void setBasemap(Basemap basemap) {
    this.basemap = basemap;
  }

  public LayerList getOperationalLayers() {
    return operationalLayers;
  }

  /** The most zoomed-in scale a map view may show (0 = no limit). */
  public double getMaxScale() {
    return maxScale;
  }

  public void setMaxScale(double maxScale) {
    this.maxScale = maxScale;
  }
}
