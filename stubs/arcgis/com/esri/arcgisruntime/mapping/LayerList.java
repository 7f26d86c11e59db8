// Stand-in for the ArcGIS Runtime SDK: a listenable list of layers backed by CoreListenableList.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.internal.jni.CoreVector;
import com.esri.arcgisruntime.internal.m.CoreListenableList;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.AbstractList;
import java.util.Collection;

public final class LayerList extends AbstractList<Layer> implements ListenableList<Layer> {
  private final CoreListenableList<Layer> list = new CoreListenableList<>(this, new CoreVector());

  @Override
  public Layer get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public boolean add(Layer layer) {
    // There is no ownership check here, whereas the SDK throws when the layer already belongs to
    // another list.
    return list.add(layer);
  }

  @Override
  public void add(int index, Layer layer) {
    list.add(index, layer);
  }

  @Override
  public boolean addAll(Collection<? extends Layer> layers) {
    return list.addAll(layers);
  }

  @Override
  public boolean addAll(int index, Collection<? extends Layer> layers) {
    return list.addAll(index, layers);
  }

  @Override
  public Layer remove(int index) {
    return list.remove(index);
  }

  /** Goes through remove(int) so that the removal is reported. */
  @Override
  public boolean remove(Object layer) {
    int index = list.indexOf(layer);
    if (index < 0) {
      return false;
    }
    list.remove(index);
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> layers) {
    return list.removeAll(layers);
  }

  @Override
  public void clear() {
    list.clear();
  }

  @Override
  public void addListChangedListener(ListChangedListener<Layer> listener) {
    list.addListChangedListener(listener);
  }

  @Override
  public boolean removeListChangedListener(ListChangedListener<Layer> listener) {
    return list.removeListChangedListener(listener);
  }
}
