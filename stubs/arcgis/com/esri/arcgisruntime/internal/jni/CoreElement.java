// Stand-in for the ArcGIS Runtime SDK: a plain holder of one Java object stored in a CoreVector.
package com.esri.arcgisruntime.internal.jni;

public final class CoreElement {
  private final Object value;

  public CoreElement(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
