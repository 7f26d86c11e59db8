// Stand-in for the ArcGIS Runtime SDK: what changed in a ListenableList.
package com.esri.arcgisruntime.util;

import java.util.List;

public final class ListChangedEvent<E> {

  public enum Action { ADDED, REMOVED }

  private final ListenableList<E> source;
  private final int index;
  private final List<E> items;
  private final Action action;

  /** index is the position of the first item, or -1 when the items were not contiguous. */
  public ListChangedEvent(ListenableList<E> source, int index, List<E> items, Action action) {
    this.source = source;
    this.index = index;
    this.items = items;
    this.action = action;
  }

  public ListenableList<E> getSource() {
    return source;
  }

  public int getIndex() {
    return index;
  }

  public List<E> getItems() {
    return items;
  }

  public Action getAction() {
    return action;
  }
}
