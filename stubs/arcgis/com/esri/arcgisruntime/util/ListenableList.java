// Stand-in for the ArcGIS Runtime SDK: a List that reports its changes.
package com.esri.arcgisruntime.util;

import java.util.List;

public interface ListenableList<E> extends List<E> {
  void addListChangedListener(ListChangedListener<E> listener);

  boolean removeListChangedListener(ListChangedListener<E> listener);
}
