// Stand-in for the ArcGIS Runtime SDK: common base of map layers.
package com.esri.arcgisruntime.layers;

public abstract class Layer {
  private final String name;
  private float opacity = 1f;

  protected Layer(String name) {
    this.name = name;
  }

  /** The layer's source (service URL or package path); the map view draws it. */
  public String getName() {
    // SDK layers report the service name instead.
    return name;
  }

  public float getOpacity() {
    return opacity;
  }

  public void setOpacity(float opacity) {
    this.opacity = opacity;
  }
}
