/*
 * Draws a scale bar over a MapView. addTarget hooks the map's viewpoint changes to invalidate.
 * onDraw turns the map scale into metres per pixel and picks a round distance that fits the view's
 * width. In auto mode it draws the bar twice: a wide white outline first, then the black bar over
 * it.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;

/**
 * A bar whose length stands for a round ground distance at the target map's current scale, with
 * its label.
 */
public class ScaleBar extends View {

    public enum ColorMode {COLOR_MODE_DARK, COLOR_MODE_WHITE, COLOR_MODE_AUTO}

    /**
     * Read on each draw: auto adds the outline pass, white draws only a white bar, and any other
     * mode draws a black one.
     */
    public ColorMode mColorMode = ColorMode.COLOR_MODE_AUTO;
    private MapView mMapView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the bar to the map view once; it redraws on each viewpoint change.
     */
    public void addTarget(MapView mapView) {
        // A second call with the same map adds no second listener, but still redraws below.
        if (mMapView != mapView) {
            mMapView = mapView;
            mapView.addViewpointChangedListener(new ViewpointChangedListener() {
                @Override
                public void viewpointChanged(ViewpointChangedEvent event) {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    /**
     * The longest 1, 2 or 5 times a power of ten in metres that fits in the given ground length.
     */
    static double roundDistance(double metres) {
        // Example: 3378 m has a log10 of about 3.53, so power is 1000; 5000 is too long, so 2000
        // is returned. Zero gives a power of 0 and returns 0.
        double power = Math.pow(10, Math.floor(Math.log10(metres)));
        double[] steps = {5, 2, 1};
        for (double step : steps) {
            if (step * power <= metres) {
                return step * power;
            }
        }
        return power;
    }

    static String label(double metres) {
        // Whole kilometres from 1000 m on, rounded: 2000 gives "2 km", 1500 also gives "2 km", and
        // 500 gives "500 m".
        return metres >= 1000 ? Math.round(metres / 1000) + " km" : Math.round(metres) + " m";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a map is attached, while the scale is not above zero, or before
        // layout gives the view a width.
        if (mMapView == null || mMapView.getMapScale() <= 0 || getWidth() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Ground metres per screen pixel, at 96 pixels per inch for each unit of density.
        double metresPerPixel = mMapView.getMapScale() * 0.0254 / (96 * density);
        // Example: scale 24000 at density 2 gives 3.175 m per pixel. A 1080 px view leaves 1064 px
        // after 4 dp on each side, about 3378 m, which is rounded down to 2000 m and drawn about
        // 630 px long.
        double distance = roundDistance((getWidth() - 8 * density) * metresPerPixel);
        float length = (float) (distance / metresPerPixel);
        mPaint.setTextSize(12 * density);
        if (mColorMode == ColorMode.COLOR_MODE_AUTO) {
            // A white outline under the dark bar keeps it readable over light and dark maps.
            draw(canvas, density, length, Color.WHITE, 5 * density, Paint.Style.STROKE, distance);
        }
        int color = mColorMode == ColorMode.COLOR_MODE_WHITE ? Color.WHITE : Color.BLACK;
        draw(canvas, density, length, color, 2 * density, Paint.Style.FILL, distance);
    }

    private void draw(Canvas canvas, float density, float length, int color, float width, Paint.Style textStyle, double distance) {
        float left = 4 * density;
        float bottom = getHeight() - 4 * density;
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        // The bar and both end ticks are always stroked; only the label takes the pass's style, at
        // half the line width, so in auto mode the label is stroked 2.5 dp wide in white under the
        // filled text.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(left, bottom, left + length, bottom, mPaint);
        canvas.drawLine(left, bottom, left, bottom - 8 * density, mPaint);
        canvas.drawLine(left + length, bottom, left + length, bottom - 8 * density, mPaint);
        mPaint.setStyle(textStyle);
        mPaint.setStrokeWidth(width / 2);
        canvas.drawText(label(distance), left + 4 * density, bottom - 10 * density, mPaint);
    }
}
