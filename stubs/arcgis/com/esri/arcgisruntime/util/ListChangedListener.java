// Stand-in for the ArcGIS Runtime SDK: listener for ListenableList changes.
package com.esri.arcgisruntime.util;

public interface ListChangedListener<E> {
  void listChanged(ListChangedEvent<E> event);
}
