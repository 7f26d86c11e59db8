// Stand-in for the ArcGIS Runtime SDK: callback for an element the core side added to a CoreVector.
package com.esri.arcgisruntime.internal.jni;

public interface ar {
  void a(long index, CoreElement element);
}
