/*
 * Exercises ExpandListAdapter against the selection held in MainActivity's static fields. A child
 * row carries a ForegroundColorSpan in #663300 when it is the current region, a toggled-on overlay
 * or the current layer. A group header's text colour depends on whether a region is chosen and
 * whether the group is expanded.
 */
package edu.gallavan.ceris.soil_explorer;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandListAdapterTest {
    private static final List<String> HEADERS =
            Arrays.asList("Regions", "Overlays", "Layers", "Legend", "More Info", "Locate", "Settings", "Help");
    private ExpandListAdapter adapter;

    @Before
    public void setUp() {
        // Every header gets an empty child list first, so only the first three groups have rows.
        HashMap<String, List<String>> children = new HashMap<>();
        for (String h : HEADERS) {
            children.put(h, Collections.<String>emptyList());
        }
        children.put("Regions", Arrays.asList("Tippecanoe", "Yolo"));
        children.put("Overlays", Arrays.asList("Roads", "Streams", "Lakes"));
        children.put("Layers", Arrays.asList("Hillshade", "Soil pH"));
        adapter = new ExpandListAdapter(RuntimeEnvironment.getApplication(), HEADERS, children);
        MainActivity.currentRegion = "Yolo";
        // One flag per overlay row, in order: Roads off, Streams and Lakes on.
        MainActivity.overlayToggle = new int[]{0, 1, 1};
        MainActivity.currentLayer = "Soil pH";
    }

    private static boolean green(View v) {
        CharSequence t = ((TextView) v.findViewById(R.id.lblListItem)).getText();
        return t instanceof Spanned && Arrays.stream(((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class))
                .anyMatch(s -> s.getForegroundColor() == Color.parseColor("#663300"));
    }

    @Test
    public void childHighlightsCurrentSelection() {
        // Rows follow the setUp selection: Yolo, then Streams and Lakes, then Soil pH.
        boolean[][] expected = {{false, true}, {false, true, true}, {false, true}};
        for (int g = 0; g < 3; g++) {
            for (int c = 0; c < expected[g].length; c++) {
                assertEquals(g + "/" + c, expected[g][c], green(adapter.getChildView(g, c, false, null, null)));
            }
        }
        // Passing a highlighted row as convertView for an unselected child checks that the reused
        // view loses its span.
        View recycled = adapter.getChildView(0, 1, false, null, null);
        assertFalse(green(adapter.getChildView(0, 0, false, recycled, null)));
    }

    private int colour(int group, boolean expanded) {
        View v = adapter.getGroupView(group, expanded, null, null);
        return ((TextView) v.findViewById(R.id.lblListHeader)).getCurrentTextColor();
    }

    @Test
    public void groupColours() {
        // With no region, Regions, Legend, Locate and Settings stay black and the rest grey; only
        // Regions turns red when expanded.
        MainActivity.currentRegion = "";
        for (int g = 0; g < 8; g++) {
            int plain = g == 0 || g == 3 || g == 5 || g == 6 ? Color.BLACK : Color.GRAY;
            assertEquals("collapsed " + g, plain, colour(g, false));
            assertEquals("expanded " + g, g == 0 ? Color.RED : plain, colour(g, true));
        }
        MainActivity.currentRegion = "Yolo";
        // Once a region is set every header is black, and expanding turns all of them red except
        // Legend, More Info and Locate.
        for (int g = 0; g < 8; g++) {
            assertEquals("collapsed " + g, Color.BLACK, colour(g, false));
            assertEquals("expanded " + g, g >= 3 && g <= 5 ? Color.BLACK : Color.RED, colour(g, true));
        }
    }
}
