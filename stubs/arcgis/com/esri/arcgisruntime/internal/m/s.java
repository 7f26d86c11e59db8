// Stand-in for the ArcGIS Runtime SDK: wrapper around a registered list listener.
package com.esri.arcgisruntime.internal.m;

import com.esri.arcgisruntime.util.ListChangedEvent;
import com.esri.arcgisruntime.util.ListChangedListener;

public interface s<E> {
  /** The wrapped listener. */
  ListChangedListener<E> a();

  /** Delivers the event to the wrapped listener. */
  void a(ListChangedEvent<E> event);
}
