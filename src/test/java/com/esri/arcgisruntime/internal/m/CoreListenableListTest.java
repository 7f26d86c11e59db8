/*
 * Checks what CoreListenableList announces to its listeners. A Rec logs each change as action,
 * index and items, and events drains the log so each assertion sees only the calls since the last
 * drain. The list is built over a fresh CoreVector for each test, so changes made on that core
 * side are seen as well.
 */
package com.esri.arcgisruntime.internal.m;

import static org.junit.Assert.*;

import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreVector;
import com.esri.arcgisruntime.util.ListChangedEvent;
import com.esri.arcgisruntime.util.ListChangedListener;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CoreListenableListTest {
    private final List<String> log = new ArrayList<>();
    private CoreVector core;
    private CoreListenableList<String> list;

    /** Records events as "ACTION@index[items]"; all instances are equal. */
    private class Rec implements ListChangedListener<String> {
        @Override public void listChanged(ListChangedEvent<String> e) {
            log.add(e.getAction() + "@" + e.getIndex() + e.getItems());
        }
        /**
         * Every Rec equals every other, so a removal that succeeds only for the same instance
         * proves listeners are matched by identity rather than by equals.
         */
        @Override public boolean equals(Object o) { return o instanceof Rec; }
        @Override public int hashCode() { return 1; }
    }

    @Before
    public void setUp() {
        core = new CoreVector();
        list = new CoreListenableList<>(null, core);
        list.addListChangedListener(new Rec());
    }

    private List<String> events() {
        List<String> copy = new ArrayList<>(log);
        log.clear();
        return copy;
    }

    @Test
    public void additionsAnnounceOnceAtStartIndex() {
        list.add("a");
        list.add("b");
        // Trace: a and b, then c and d appended at index 2, then x inserted at 1 giving a, x, b,
        // c, d, then y and z put in front.
        assertTrue(list.addAll(Arrays.asList("c", "d")));
        list.add(1, "x");
        list.addAll(0, Arrays.asList("y", "z"));
        assertEquals(Arrays.asList("ADDED@0[a]", "ADDED@1[b]", "ADDED@2[c, d]", "ADDED@1[x]", "ADDED@0[y, z]"), events());
        assertEquals(Arrays.asList("y", "z", "a", "x", "b", "c", "d"), list);
    }

    @Test
    public void removalsAnnounceRemovedItems() {
        list.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        events();
        assertEquals("b", list.remove(1));
        assertTrue(list.removeAll(Arrays.asList("e", "nope", "a")));
        assertFalse(list.removeAll(Collections.singletonList("nope")));
        assertFalse(list.removeAll(Collections.emptyList()));
        assertThrows(NullPointerException.class, () -> list.removeAll(null));
        // removeAll announces one event at index -1 with the removed items in list order, a before
        // e, ignoring "nope"; calls that remove nothing announce nothing.
        assertEquals(Arrays.asList("REMOVED@1[b]", "REMOVED@-1[a, e]"), events());
        list.clear();
        // The second clear finds an empty list and announces nothing.
        list.clear();
        assertEquals(Collections.singletonList("REMOVED@0[c, d]"), events());
        assertTrue(list.isEmpty());
    }

    @Test
    public void listenersMatchedByIdentity() {
        // The third constructor argument is a listener that runs before every added one and stays
        // after removeListChangedListener.
        CoreListenableList<String> l = new CoreListenableList<>(null, new CoreVector(), e -> log.add("internal"));
        Rec rec = new Rec();
        l.addListChangedListener(rec);
        // Adding the same instance twice makes it fire twice; one removal then drops only one of
        // the copies.
        l.addListChangedListener(rec);
        l.add("a");
        assertEquals(Arrays.asList("internal", "ADDED@0[a]", "ADDED@0[a]"), events());
        assertFalse(l.removeListChangedListener(new Rec()));
        assertTrue(l.removeListChangedListener(rec));
        l.add("b");
        assertEquals(Arrays.asList("internal", "ADDED@1[b]"), events());
        assertThrows(IllegalArgumentException.class, () -> l.addListChangedListener(null));
        assertThrows(IllegalArgumentException.class, () -> l.removeListChangedListener(null));
    }

    @Test
    public void coreSideAdditionMirrored() {
        list.addAll(Arrays.asList("a", "b"));
        events();
        // An element added on the core side is mirrored into the list at that index and announced
        // like a local add.
        core.addFromCore(1, new CoreElement("k"));
        assertEquals(Arrays.asList("a", "k", "b"), list);
        assertEquals(Collections.singletonList("ADDED@1[k]"), events());
    }
}
