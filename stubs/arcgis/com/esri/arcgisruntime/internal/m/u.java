// Stand-in for the ArcGIS Runtime SDK: list base that keeps the Java elements and a CoreVector in step.
package com.esri.arcgisruntime.internal.m;

import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreVector;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Every mutator here works through the private helpers insert/removeAt, never through overridable
 * methods, so a subclass that overrides add/remove to send events is not re-entered.
 */
public abstract class u<E> extends AbstractList<E> {

  /** Java-side elements, index for index the same as the vector's. */
  protected final List<E> a = new ArrayList<>();
  /** Number of bulk operations under way (managed by subclasses). */
  protected int b;

  private final CoreVector vector;

  protected u(CoreVector vector) {
    this.vector = vector;
  }

  private void insert(int index, E element) {
    a.add(index, element);
    vector.add(index, new CoreElement(element));
  }

  private E removeAt(int index) {
    E removed = a.remove(index);
    vector.remove(index);
    return removed;
  }

  @Override
  public E get(int index) {
    return a.get(index);
  }

  @Override
  public int size() {
    return a.size();
  }

  @Override
  public boolean add(E element) {
    insert(a.size(), element);
    return true;
  }

  @Override
  public void add(int index, E element) {
    insert(index, element);
  }

  @Override
  public boolean addAll(Collection<? extends E> collection) {
    return insertAll(a.size(), collection);
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> collection) {
    return insertAll(index, collection);
  }

  private boolean insertAll(int index, Collection<? extends E> collection) {
    if (index < 0 || index > a.size()) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + a.size());
    }
    int i = index;
    for (E element : new ArrayList<E>(collection)) {
      insert(i++, element);
    }
    return !collection.isEmpty();
  }

  @Override
  public E remove(int index) {
    return removeAt(index);
  }

  @Override
  public boolean remove(Object object) {
    int index = a.indexOf(object);
    if (index < 0) {
      return false;
    }
    removeAt(index);
    return true;
  }

  @Override
  public void clear() {
    a.clear();
    vector.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return new Iterator<E>() {
      private int next;
      private int last = -1;

      @Override
      public boolean hasNext() {
        return next < a.size();
      }

      @Override
      public E next() {
        if (next >= a.size()) {
          throw new NoSuchElementException();
        }
        last = next++;
        return a.get(last);
      }

      @Override
      public void remove() {
        if (last < 0) {
          throw new IllegalStateException();
        }
        removeAt(last);
        next = last;
        last = -1;
      }
    };
  }
}
