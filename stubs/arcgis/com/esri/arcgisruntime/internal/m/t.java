// Stand-in for the ArcGIS Runtime SDK: the plain listener wrapper.
package com.esri.arcgisruntime.internal.m;

import com.esri.arcgisruntime.util.ListChangedEvent;
import com.esri.arcgisruntime.util.ListChangedListener;

/**
 * Keeps one listener; a(event) hands each event straight to its listChanged.
 */
public final class t<E> implements s<E> {
  private final ListChangedListener<E> listener;

  public t(ListChangedListener<E> listener) {
    this.listener = listener;
  }

  @Override
  public ListChangedListener<E> a() {
    return listener;
  }

  @Override
  public void a(ListChangedEvent<E> event) {
    listener.listChanged(event);
  }
}
