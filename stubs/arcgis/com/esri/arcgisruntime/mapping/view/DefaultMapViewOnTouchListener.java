// Stand-in for the ArcGIS Runtime SDK: default touch handling of a MapView (zoom, taps).
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class DefaultMapViewOnTouchListener implements View.OnTouchListener,
    GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener {

  protected final MapView mMapView;
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleGestureDetector;

  public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
    mMapView = mapView;
    gestureDetector = new GestureDetector(context, this);
    gestureDetector.setOnDoubleTapListener(this);
    scaleGestureDetector = new ScaleGestureDetector(context, this);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    scaleGestureDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    return true;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event) {
    return false;
  }

  /** Zooms in two times, keeping the centre. */
  @Override
  public boolean onDoubleTap(MotionEvent event) {
    mMapView.zoomBy(2);
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    mMapView.zoomBy(detector.getScaleFactor());
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
  }

  /** No rotation gesture is detected in the stand-in; kept for subclasses. */
  public boolean onRotate(MotionEvent event, double rotationAngle) {
    return false;
  }

  @Override
  public boolean onDown(MotionEvent event) {
    return true;
  }

  @Override
  public void onShowPress(MotionEvent event) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
    // There is no panning here: scroll and fling return false, whereas the SDK listener pans the
    // map on drag and fling.
    return false;
  }

  @Override
  public void onLongPress(MotionEvent event) {
  }

  @Override
  public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
    return false;
  }
}
