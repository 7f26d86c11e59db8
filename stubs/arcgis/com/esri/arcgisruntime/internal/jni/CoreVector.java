// Stand-in for the ArcGIS Runtime SDK: the "core side" vector, here a plain in-memory list.
package com.esri.arcgisruntime.internal.jni;

import java.util.ArrayList;
import java.util.List;

public final class CoreVector {
  private final List<CoreElement> elements = new ArrayList<>();
  private ar addedCallback;

  /** Registers the callback told about elements the core side adds (see addFromCore). */
  public void a(ar callback) {
    addedCallback = callback;
  }

  public long size() {
    return elements.size();
  }

  public CoreElement get(long index) {
    return elements.get((int) index);
  }

  /** Java-side insertion: no callback. */
  public void add(long index, CoreElement element) {
    elements.add((int) index, element);
  }

  public CoreElement remove(long index) {
    return elements.remove((int) index);
  }

  public void clear() {
    elements.clear();
  }

  /** Core-side insertion: stores the element, then tells the registered callback. */
  public void addFromCore(long index, CoreElement element) {
    elements.add((int) index, element);
    ar callback = addedCallback;
    if (callback != null) {
      callback.a(index, element);
    }
  }
}
