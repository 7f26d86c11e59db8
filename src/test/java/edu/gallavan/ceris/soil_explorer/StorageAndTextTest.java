/*
 * Checks SQLiteHelper's search history and CustomTextOperations' text helpers under Robolectric.
 * The history test fills the table past its limit, re-adds a duplicate and deletes one entry; the
 * text tests cover decoding of backslash-u escapes, removal of style blocks, and the exact ranges
 * of bold and colour spans.
 */
package edu.gallavan.ceris.soil_explorer;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageAndTextTest {

    @Test
    public void historyKeepsFiveNewestFirst() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        for (String s : new String[]{"a", "b", "c", "d", "e", "f"}) {
            db.addString(s);
        }
        // Six strings go in and five come out, newest first, so "a", the oldest, has been dropped.
        assertEquals(Arrays.asList("f", "e", "d", "c", "b"), db.getAllStrings());
        db.addString("c");
        // Re-adding "c", which is already stored, changes neither the contents nor the order, so a
        // duplicate is not moved to the front.
        assertEquals(Arrays.asList("f", "e", "d", "c", "b"), db.getAllStrings());
        db.deleteString("d");
        assertEquals(Arrays.asList("f", "e", "c", "b"), db.getAllStrings());
    }

    @Test
    public void unicodeAndStyleStripping() {
        // Both escapes are decoded and each style block is removed together with its contents,
        // while markup outside such blocks, here <b> and &amp;, is kept as is.
        assertEquals("\u00e9A<b>c&amp;", CustomTextOperations.replaceAllUnicode(
                "\\u00e9\\u0041<style>p{x}</style><b>c<style>&amp;</style>"));
        assertEquals("\u00e9t\u00e9 \\u0041", CustomTextOperations.replaceUnicode("\\u00e9t\\u00e9 \\u0041"));
        assertEquals("plain", CustomTextOperations.replaceUnicode("plain"));
        // Only the style blocks go: the spaces around " body " stay, which gives "a body b".
        assertEquals("a body b", CustomTextOperations.replaceAllUnicode("a<style>p{}</style> body <style>q{}</style>b"));
    }

    @Test
    public void boldSpansOnlyFirstPart() {
        Spanned bold = CustomTextOperations.makeBold("Soil: ", "Loam");
        Spanned green = CustomTextOperations.makeBoldandGreen("Soil: ", "Loam");
        assertEquals("Soil: Loam", bold.toString());
        assertEquals("Soil: Loam", green.toString());
        assertEquals(1, bold.getSpans(0, 10, Object.class).length);
        // makeBold adds a single span, and makeBoldandGreen adds a second one for the colour.
        assertEquals(2, green.getSpans(0, 10, Object.class).length);
        for (Spanned s : new Spanned[]{bold, green}) {
            StyleSpan b = s.getSpans(0, 10, StyleSpan.class)[0];
            assertEquals(Typeface.BOLD, b.getStyle());
            assertEquals(0, s.getSpanStart(b));
            // The span runs from 0 to 6, exactly the length of "Soil: ", so "Loam" is left plain.
            assertEquals(6, s.getSpanEnd(b));
        }
        ForegroundColorSpan c = green.getSpans(0, 10, ForegroundColorSpan.class)[0];
        assertEquals(Color.rgb(0x66, 0x33, 0x00), c.getForegroundColor());
        assertEquals(0, green.getSpanStart(c));
        assertEquals(6, green.getSpanEnd(c));
    }
}
