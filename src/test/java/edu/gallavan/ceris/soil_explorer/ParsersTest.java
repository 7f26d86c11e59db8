package edu.gallavan.ceris.soil_explorer;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import soilserver.SoilServer;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private static final String SVC = "http://localhost:8321/arcgis/rest/services/";
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() {
        try {
            SoilServer.start(8321);
        } catch (UncheckedIOException alreadyServedInThisJvm) {
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void configRules() throws Exception {
        String path = new File(tmp.getRoot(), "soils.config").getPath();
        try (InputStream in = new URL("http://localhost:8321/config/soils.config").openStream()) {
            Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        configFileParser p = new configFileParser();
        assertEquals(Arrays.asList("Tippecanoe", "Yolo"), p.fetchRegions(path, ctx, "Server"));
        assertEquals(Arrays.asList("Streams", "Watershed Boundaries"), p.fetchOverlays(path, "Yolo"));
        assertEquals(SVC + "Yolo_Hillshade/MapServer", p.fetchHillShade(path, "Yolo"));
        assertEquals("50", p.fetchLayerOpacity(path, "Soil pH", "Yolo"));
        assertArrayEquals(new double[]{-13620000, 4620000, -13520000, 4720000, 2256.994353},
                p.fetchLayerExtentMaxScale(path, "Soil pH", "Yolo"), 1e-9);
        assertEquals(Collections.emptyList(), p.fetchLayers(path, "Nowhere"));
        assertEquals(Collections.emptyList(), p.fetchOverlays(path, "Nowhere"));
        assertEquals("", p.fetchLayerURL(path, "Soil pH", "Nowhere"));
        assertEquals("", p.fetchLayerOpacity(path, "Nope", "Yolo"));
        assertThrows(NullPointerException.class, () -> p.fetchLayerExtentMaxScale(path, "Nope", "Yolo"));
        assertEquals(Collections.emptyList(), p.fetchRegions(path + ".missing", ctx, "Server"));
        assertEquals(Collections.emptyList(), p.fetchRegions(write("empty.config", "{}").getPath(), ctx, "Server"));
    }

    private String[] identify(String body) throws Exception {
        write("identify", body);
        return IdentifyFeatureParser.fetchText(tmp.getRoot().toURI().toString(), 0, 0, 1, 1, 0.5, 0.5);
    }

    @Test
    public void identifyCannedBodies() throws Exception {
        assertArrayEquals(new String[]{"No Data Found", "Click Within Map", "", ""}, identify("{\"results\":[]}"));
        assertArrayEquals(new String[]{"", "", "", ""}, identify("{\"results\": []}"));
        assertArrayEquals(new String[]{"Caf\u00e9 loam", "Drainage Class", "", ""}, identify(
                "{\"results\":[{\"layerName\":\"Drainage Class\",\"displayFieldName\":\"ClassLabelA\",\"attributes\":"
                        + "{\"ClassLabelA\":\"Caf\\u00e9 loam\",\"ClassLabelB\":\"Null\"}}]}"));
    }

    @Test
    public void identifyServerHit() throws Exception {
        String[] out = IdentifyFeatureParser.fetchText(SVC + "Tippecanoe_Drainage/MapServer",
                -9700000, 4900000, -9650000, 4960000, -9680000, 4940000);
        assertEquals("Well drained", out[0]);
        assertEquals("Drainage Class", out[1]);
        assertTrue(out[2], out[2].startsWith("<html><body><h3>Well drained</h3>") && out[2].endsWith("</html>")
                && out[2].contains("<h3>Use</h3>") && out[2].contains("<h3>Source</h3>"));
        assertFalse(out[2], out[2].contains("ClassText") || out[2].contains("Null") || out[2].contains("\""));
        assertEquals("", out[3]);
    }

    @Test
    public void failedDownloadsThrowTheirOwnError() {
        String missing = tmp.getRoot().toURI() + "missing";
        assertThrows(FileNotFoundException.class, () -> IdentifyFeatureParser.fetchText(missing, 0, 0, 1, 1, 0.5, 0.5));
        assertThrows(FileNotFoundException.class, () -> serviceDescParser.fetchText(missing));
        assertThrows(FileNotFoundException.class, () -> LegendParser.readURL(missing, ctx, "soil", "gone", "1"));
    }

    private static String legend(String... labels) {
        StringBuilder s = new StringBuilder("{\"layers\":[{\"layerId\":0,\"legend\":[");
        for (String l : labels) {
            s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"label\":\"").append(l)
                    .append("\",\"imageData\":\"").append(PNG).append("\"}");
        }
        return s.append("]}]}").toString();
    }

    @Test
    public void legendCacheAgainstTimestamp() throws Exception {
        String base = tmp.getRoot().toURI().toString();
        File cache = new File(ctx.getFilesDir(), "soil_ph2.json");
        cache.delete();
        long now = System.currentTimeMillis() / 1000;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("configChangeTimeStamp", String.valueOf(now - 1000)).commit();
        write("legend", legend("Zeta", "Alpha"));
        LinkedHashMap<String, Bitmap> rows = new LegendParser().legendData(base, ctx, "soil", "ph", "2");
        assertEquals(Arrays.asList("Zeta", "Alpha"), new ArrayList<>(rows.keySet()));
        assertEquals(1, rows.get("Alpha").getWidth());
        assertEquals(legend("Zeta", "Alpha"), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

        write("legend", legend("Changed"));
        assertTrue(cache.setLastModified((now - 10) * 1000));
        assertEquals(Arrays.asList("Zeta", "Alpha"),
                new ArrayList<>(new LegendParser().legendData(base, ctx, "soil", "ph", "2").keySet()));
        assertTrue(cache.setLastModified((now - 2000) * 1000));
        assertEquals(Arrays.asList("Changed"),
                new ArrayList<>(new LegendParser().legendData(base, ctx, "soil", "ph", "2").keySet()));
        assertEquals(legend("Changed"), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    private String output(String name) throws Exception {
        try (InputStream in = ctx.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void hexDumpExtractsDescriptionAndLegend() throws Exception {
        String contents = "{\"layers\":[{\"layerId\":0,\"legend\":[{\"label\":\"A\",\"imageData\":\"x\"}]}]}";
        File pkg = write("pkg", "PK\u0003\u0004junk<description>Loamy\nsoil</description>tail"
                + "{\"name\":\"legend\",\"contents\":" + contents + "},{\"name\":\"x\"}");
        new HexDumpUtil().hexDumpUtilDescription("desc.txt", pkg.getPath(), ctx);
        new HexDumpUtil().hexDumpUtilLegend("legend.json", pkg.getPath(), ctx);
        assertEquals("Loamy.soil", output("desc.txt"));
        assertEquals(contents, output("legend.json"));
    }

    @Test
    public void hexDumpMismatchDoesNotRecheckByte() throws Exception {
        String tail = "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz";
        String found = " <description>a</description>" + tail;
        String missed = "<<description>a</description>" + tail;
        assertEquals(found.substring(0, 32),
                HexDumpUtil.hexDumpExtract(write("f", found), "<description>", "</description>", 0).toString());
        assertEquals(missed,
                HexDumpUtil.hexDumpExtract(write("m", missed), "<description>", "</description>", 0).toString());
        String legend = "{\"name\":\"legend\",\"contents\":{\"layers\":[]}]}]}}" + tail;
        assertEquals(("x" + legend).substring(0, 48),
                HexDumpUtil.hexDumpExtract(write("lf", "x" + legend), "{\"name\":\"legend\",\"contents\":{", "}]}]}}", 1).toString());
        assertEquals("{" + legend,
                HexDumpUtil.hexDumpExtract(write("lm", "{" + legend), "{\"name\":\"legend\",\"contents\":{", "}]}]}}", 1).toString());
    }
}
