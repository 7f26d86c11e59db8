// Stand-in for the ArcGIS Runtime SDK: unwraps a CoreElement into its Java object.
package com.esri.arcgisruntime.internal.m;

import com.esri.arcgisruntime.internal.jni.CoreElement;

public final class h {
  private h() {
  }

  public static Object a(CoreElement element) {
    return element == null ? null : element.getValue();
  }
}
