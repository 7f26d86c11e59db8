/*
 * Keeps a core-vector-backed list in step with Java callers and reports each addition or removal
 * as a ListChangedEvent. Each mutating override calls the superclass first, then builds an event
 * holding the position and an unmodifiable list of the affected elements. dispatch sends that
 * event to the optional internal listener and then to every registered listener wrapper. Inserts
 * made on the core side arrive through the ar callback registered in the constructor, are passed
 * through h.a, inserted into a and announced the same way. Events fire only while b is zero; bulk
 * operations raise b around their super call and send one combined event afterwards.
 */
package com.esri.arcgisruntime.internal.m;

import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreVector;
import com.esri.arcgisruntime.internal.jni.ar;
import com.esri.arcgisruntime.util.ListChangedEvent;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreListenableList<E> extends u<E> implements ListenableList<E> {

  /**
   * Used as the source of every event, so listeners receive the wrapper list rather than this
   * object.
   */
  private final ListenableList<E> mWrapper;
  /**
   * A copy-on-write list lets listeners be added or removed during dispatch without disturbing the
   * loop, which walks a snapshot.
   */
  private final List<s<E>> mListenerList;
  /**
   * Null when the two-argument constructor is used; when set, it hears each event before the
   * registered listeners.
   */
  private final ListChangedListener<E> mInternalListChangedListener;
  private final CoreVector mCoreVector;

  private final ar mCoreElementAddedCallbackListener = new ar() {
    @Override
    public void a(long index, CoreElement coreE) {

      // Skipped while b is above zero, so an insert reached during a bulk operation is not
      // announced a second time.
      if (CoreListenableList.this.b == 0) {
        final E newElement = (E) h.a(coreE);
        CoreListenableList.this.a.add((int) index, newElement);

        final List<E> elementList = new ArrayList<>();
        elementList.add(newElement);
        notifyAdded(index, elementList);
      }
    }
  };

  public CoreListenableList(ListenableList<E> wrapper, CoreVector coreVector, ListChangedListener<E> internalListChangedListener) {
    super(coreVector);

    mListenerList = new CopyOnWriteArrayList<>();
    mWrapper = wrapper;
    mCoreVector = coreVector;
    // From this point on, core-side insertions reach the callback above.
    mCoreVector.a(mCoreElementAddedCallbackListener);
    mInternalListChangedListener = internalListChangedListener;
  }

  public CoreListenableList(ListenableList<E> wrapper, CoreVector coreVector) {
    this(wrapper, coreVector, null);
  }

  @Override
  public boolean add(E object) {

    // Read before the add so the event names the new element's position: with three elements, the
    // index is 3.
    int index = size();
    boolean isListChanged = super.add(object);

    if (b == 0) {
      final List<E> objects = new ArrayList<>();
      objects.add(object);
      notifyAdded(index, objects);
    }

    return isListChanged;
  }

  @Override
  public boolean addAll(Collection<? extends E> collection) {

    int index = size();
    boolean result;

    try {
      // Raised inside try so that finally lowers it even if the super call throws; while it is
      // raised, the single-item paths stay silent and one event covers the whole collection.
      b++;
      result = super.addAll(collection);
    } finally {
      b--;
    }

    // Sent whatever result is, listing a copy of the argument at the index read before the add.
    notifyAdded(index, new ArrayList<>(collection));

    return result;
  }

  @Override
  public void add(int index, E object) {
    super.add(index, object);
    if (b == 0) {
      final List<E> objects = new ArrayList<>();
      objects.add(object);
      notifyAdded((long) index, objects);
    }
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> collection) {

    boolean result;

    try {
      b++;
      result = super.addAll(index, collection);
    } finally {
      b--;
    }

    notifyAdded((long) index, new ArrayList<>(collection));

    return result;
  }

  @Override
  public E remove(int index) {

    E result = super.remove(index);

    if (b == 0) {
      final List<E> objects = new ArrayList<>();
      objects.add(result);
      notifyRemoved((long) index, objects);
    }

    return result;
  }

  @Override
  public boolean removeAll(Collection<?> objectCollection) {

    if (objectCollection == null) {
      throw new NullPointerException();
    }

    boolean isListChanged = false;

    // An empty argument returns false and sends no event.
    if (!objectCollection.isEmpty()) {

      List<E> removedObjects = new ArrayList<>();

      try {
        b++;
        // b stays raised for the whole loop, and matching elements are collected in list order.
        for (Iterator<E> i = iterator(); i.hasNext(); ) {
          E element = i.next();
          if (objectCollection.contains(element)) {
            i.remove();
            removedObjects.add(element);
            isListChanged = true;
          }
        }
      } finally {
        b--;
      }

      if (isListChanged) {
        // Removed elements may be scattered, so the event carries index -1. For example, removing
        // {x} from [x, y, x] sends one REMOVED event with [x, x].
        notifyRemoved(-1, removedObjects);
      }
    }

    return isListChanged;
  }

  @Override
  public void clear() {

    ArrayList<E> currentitems = null;

    if (size() > 0) {
      // The snapshot must be taken before super.clear; an empty list takes none and sends no
      // event.
      currentitems = new ArrayList<>(this);
    }

    super.clear();

    if (currentitems != null) {
      notifyRemoved(0, currentitems);
    }
  }

  @Override
  public void addListChangedListener(ListChangedListener<E> listener) {
    e.a(listener, "listener");
    mListenerList.add(new t<>(listener));
  }

  @Override
  public boolean removeListChangedListener(ListChangedListener<E> listener) {
    e.a(listener, "listener");
    // Compares wrapper.a() with the listener by reference and removes only the first match, so a
    // listener added twice needs two calls.
    for (s<E> wrapper : mListenerList) { // remove wrapper matching listener
      if (wrapper.a() == listener) {
        return mListenerList.remove(wrapper);
      }
    }
    return false;
  }

  private void notifyAdded(long index, List<E> objects) {
    // Builds no event object when nobody is listening.
    if (mInternalListChangedListener != null || !mListenerList.isEmpty()) {
      final ListChangedEvent<E> listChangedEvent = new ListChangedEvent<>(mWrapper, (int) index, Collections.unmodifiableList(objects), ListChangedEvent.Action.ADDED);
      dispatch(listChangedEvent);
    }
  }

  private void notifyRemoved(long index, List<E> objects) {
    if (mInternalListChangedListener != null || !mListenerList.isEmpty()) {
      final ListChangedEvent<E> listChangedEvent = new ListChangedEvent<>(mWrapper, (int) index, Collections.unmodifiableList(objects), ListChangedEvent.Action.REMOVED);
      dispatch(listChangedEvent);
    }
  }

  /**
   * The internal listener always goes first, then the registered listeners in the order they were
   * added.
   */
  private void dispatch(ListChangedEvent<E> event) {
    if (mInternalListChangedListener != null) {
      mInternalListChangedListener.listChanged(event);
    }

    if (!mListenerList.isEmpty()) {
      for (s<E> listenerWrapper : mListenerList) {
        listenerWrapper.a(event);
      }
    }
  }
}
