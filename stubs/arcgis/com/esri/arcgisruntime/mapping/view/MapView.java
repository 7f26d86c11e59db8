// Stand-in for the ArcGIS Runtime SDK: a map view that keeps a viewpoint and lists its layers.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.LayerList;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.util.ListChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works in Web Mercator metres. Screen rule: one dp is 1/96 inch, so metres per pixel =
 * scale * 0.0254 / (96 * density). Rotation is in degrees, the map turned counter-clockwise.
 * Before any viewpoint is set the whole Web Mercator world is fitted into the view.
 */
public class MapView extends FrameLayout {
  private static final double WORLD = 20037508.342789244;

  private final List<ViewpointChangedListener> viewpointListeners = new CopyOnWriteArrayList<>();
  private final ListChangedListener<Layer> layerListener = event -> redraw();
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ArcGISMap map;
  private LayerList watchedBaseLayers;
  private LayerList watchedOperationalLayers;
  private Callout callout;
  private LocationDisplay locationDisplay;
  private double centerX;
  private double centerY;
  private double scale;
  private double rotation;

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    textPaint.setColor(Color.BLACK);
    textPaint.setTextSize(14 * density());
    scale = scaleToFit(2 * WORLD, 2 * WORLD);
  }

  public ArcGISMap getMap() {
    return map;
  }

  /** Shows the map and redraws whenever its base or operational layer lists change. */
  public void setMap(ArcGISMap map) {
    if (watchedBaseLayers != null) {
      watchedBaseLayers.removeListChangedListener(layerListener);
    }
    if (watchedOperationalLayers != null) {
      watchedOperationalLayers.removeListChangedListener(layerListener);
    }
    this.map = map;
    watchedBaseLayers = map == null || map.getBasemap() == null ? null : map.getBasemap().getBaseLayers();
    watchedOperationalLayers = map == null ? null : map.getOperationalLayers();
    if (watchedBaseLayers != null) {
      watchedBaseLayers.addListChangedListener(layerListener);
    }
    if (watchedOperationalLayers != null) {
      watchedOperationalLayers.addListChangedListener(layerListener);
    }
    apply(centerX, centerY, scale, rotation);
    redraw();
  }

  public SpatialReference getSpatialReference() {
    return map == null ? null : map.getSpatialReference();
  }

  public Callout getCallout() {
    if (callout == null) {
      callout = new Callout(this);
    }
    return callout;
  }

  public LocationDisplay getLocationDisplay() {
    if (locationDisplay == null) {
      locationDisplay = new LocationDisplay(this);
    }
    return locationDisplay;
  }

  public void addViewpointChangedListener(ViewpointChangedListener listener) {
    if (listener != null) {
      viewpointListeners.add(listener);
    }
  }

  public boolean removeViewpointChangedListener(ViewpointChangedListener listener) {
    return viewpointListeners.remove(listener);
  }

  /** An envelope is fitted into the view (display size while unlaid); a point sets centre and scale. */
  public void setViewpoint(Viewpoint viewpoint) {
    if (viewpoint == null || viewpoint.getTargetGeometry() == null) {
      return;
    }
    // Everything is held in Web Mercator whatever the map's spatial reference, so screenToLocation
    // and getCurrentViewpoint answer in Web Mercator too. The SDK view works in the map's own
    // reference.
    Geometry target = GeometryEngine.project(viewpoint.getTargetGeometry(), SpatialReferences.getWebMercator());
    if (target instanceof Envelope) {
      Envelope e = (Envelope) target;
      double fitted = scaleToFit(e.getXMax() - e.getXMin(), e.getYMax() - e.getYMin());
      apply((e.getXMin() + e.getXMax()) / 2, (e.getYMin() + e.getYMax()) / 2,
          fitted > 0 ? fitted : scale, viewpoint.getRotation());
    } else if (target instanceof Point) {
      double s = viewpoint.getTargetScale();
      apply(((Point) target).getX(), ((Point) target).getY(), s > 0 ? s : scale, viewpoint.getRotation());
    }
  }

  /** Applies at once; a null centre is ignored. */
  public void setViewpointCenterAsync(Point center) {
    setViewpointCenterAsync(center, scale);
  }

  /**
   * This returns nothing and never animates, whereas the SDK returns a future that tells whether
   * the move completed.
   */
  public void setViewpointCenterAsync(Point center, double scale) {
    if (center == null) {
      return;
    }
    Point p = (Point) GeometryEngine.project(center, SpatialReferences.getWebMercator());
    apply(p.getX(), p.getY(), scale > 0 ? scale : this.scale, rotation);
  }

  public void setViewpointRotationAsync(double angle) {
    apply(centerX, centerY, scale, angle);
  }

  public double getMapScale() {
    return scale;
  }

  /** CENTER_AND_SCALE: centre, scale and rotation; BOUNDING_GEOMETRY: the visible area's envelope. */
  public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
    SpatialReference wm = SpatialReferences.getWebMercator();
    if (type == Viewpoint.Type.BOUNDING_GEOMETRY) {
      double mpp = metresPerPixel();
      double halfW = viewWidth() * mpp / 2;
      double halfH = viewHeight() * mpp / 2;
      double r = Math.toRadians(rotation);
      double ex = halfW * Math.abs(Math.cos(r)) + halfH * Math.abs(Math.sin(r));
      double ey = halfW * Math.abs(Math.sin(r)) + halfH * Math.abs(Math.cos(r));
      return new Viewpoint(new Envelope(centerX - ex, centerY - ey, centerX + ex, centerY + ey, wm));
    }
    return new Viewpoint(new Point(centerX, centerY, wm), scale, rotation);
  }

  /** The map point (Web Mercator) under a screen pixel. */
  public Point screenToLocation(android.graphics.Point screenPoint) {
    return screenPoint == null ? null : screenToMap(screenPoint.x, screenPoint.y);
  }

  public void resume() {
    redraw();
  }

  Point screenToMap(double sx, double sy) {
    double mpp = metresPerPixel();
    double u = (sx - viewWidth() / 2.0) * mpp;
    double v = (viewHeight() / 2.0 - sy) * mpp;
    double r = Math.toRadians(rotation);
    return new Point(centerX + u * Math.cos(r) + v * Math.sin(r),
        centerY - u * Math.sin(r) + v * Math.cos(r), SpatialReferences.getWebMercator());
  }

  double[] locationToScreen(Point location) {
    Point p = (Point) GeometryEngine.project(location, SpatialReferences.getWebMercator());
    double mpp = metresPerPixel();
    double dx = (p.getX() - centerX) / mpp;
    double dy = (p.getY() - centerY) / mpp;
    double r = Math.toRadians(rotation);
    double u = dx * Math.cos(r) - dy * Math.sin(r);
    double v = dx * Math.sin(r) + dy * Math.cos(r);
    return new double[] {viewWidth() / 2.0 + u, viewHeight() / 2.0 - v};
  }

  void zoomBy(double factor) {
    if (factor > 0) {
      apply(centerX, centerY, scale / factor, rotation);
    }
  }

  int viewWidth() {
    return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
  }

  int viewHeight() {
    return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
  }

  private float density() {
    return getResources().getDisplayMetrics().density;
  }

  private double metresPerPixel() {
    return scale * 0.0254 / (96 * density());
  }

  private double scaleToFit(double widthMetres, double heightMetres) {
    double mpp = Math.max(widthMetres / viewWidth(), heightMetres / viewHeight());
    return mpp * 96 * density() / 0.0254;
  }

  /** Sets the viewpoint, never zoomed in past the map's max scale, and tells the listeners. */
  private void apply(double x, double y, double newScale, double newRotation) {
    if (map != null && map.getMaxScale() > 0 && newScale < map.getMaxScale()) {
      newScale = map.getMaxScale();
    }
    newRotation = ((newRotation % 360) + 360) % 360;
    if (x == centerX && y == centerY && newScale == scale && newRotation == rotation) {
      return;
    }
    centerX = x;
    centerY = y;
    scale = newScale;
    rotation = newRotation;
    if (callout != null) {
      callout.refresh();
    }
    redraw();
    ViewpointChangedEvent event = new ViewpointChangedEvent(this);
    for (ViewpointChangedListener listener : viewpointListeners) {
      listener.viewpointChanged(event);
    }
  }

  private void redraw() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      invalidate();
    } else {
      postInvalidate();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (callout != null) {
      callout.refresh();
    }
  }

  /** A plain background and one text line per layer: base layers, then operational layers. */
  @Override
  protected void onDraw(Canvas canvas) {
    // Only layer names are written, unlike the SDK view, which renders the layers' map content.
    canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE0));
    if (map == null) {
      return;
    }
    float lineHeight = textPaint.getTextSize() * 1.4f;
    float y = lineHeight;
    if (map.getBasemap() != null) {
      y = drawNames(canvas, map.getBasemap().getBaseLayers(), y, lineHeight);
    }
    drawNames(canvas, map.getOperationalLayers(), y, lineHeight);
  }

  private float drawNames(Canvas canvas, List<Layer> layers, float y, float lineHeight) {
    for (Layer layer : layers) {
      if (layer != null) {
        canvas.drawText(String.valueOf(layer.getName()), lineHeight / 2, y, textPaint);
        y += lineHeight;
      }
    }
    return y;
  }
}
