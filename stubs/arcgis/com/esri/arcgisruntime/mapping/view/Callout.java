// Stand-in for the ArcGIS Runtime SDK: a view shown inside the MapView at a map location.
package com.esri.arcgisruntime.mapping.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Point;

/** The content is a child of the MapView, placed so its bottom centre sits on the location. */
public final class Callout {
  private final MapView mapView;
  private View content;
  private Point location;
  private boolean showing;

  Callout(MapView mapView) {
    this.mapView = mapView;
  }

  public boolean isShowing() {
    return showing;
  }

  public void setLocation(Point location) {
    this.location = location;
    refresh();
  }

  public void setContent(View content) {
    if (showing && this.content != content) {
      detach();
      this.content = content;
      attach();
    } else {
      this.content = content;
    }
  }

  /** Shows the content at the location (the view's centre when no location is set). */
  public void show() {
    showing = true;
    attach();
    refresh();
  }

  public void show(View content, Point location) {
    setContent(content);
    setLocation(location);
    show();
  }

  public void dismiss() {
    detach();
    showing = false;
  }

  /** Places the content again for the current viewpoint. */
  public void refresh() {
    if (!showing || content == null) {
      return;
    }
    double[] xy = location == null
        ? new double[] {mapView.viewWidth() / 2.0, mapView.viewHeight() / 2.0}
        : mapView.locationToScreen(location);
    // No frame or leader is drawn here, unlike the SDK callout; the bare content is moved so its
    // bottom centre sits on the anchor.
    content.setTranslationX((float) (xy[0] - content.getWidth() / 2.0));
    content.setTranslationY((float) (xy[1] - content.getHeight()));
  }

  private void attach() {
    if (content == null || content.getParent() == mapView) {
      return;
    }
    if (content.getParent() instanceof ViewGroup) {
      ((ViewGroup) content.getParent()).removeView(content);
    }
    mapView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
  }

  private void detach() {
    if (content != null && content.getParent() == mapView) {
      mapView.removeView(content);
    }
  }
}
