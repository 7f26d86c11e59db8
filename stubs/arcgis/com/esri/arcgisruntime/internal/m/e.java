// Stand-in for the ArcGIS Runtime SDK: argument check.
package com.esri.arcgisruntime.internal.m;

public final class e {
  private e() {
  }

  /** Throws IllegalArgumentException naming the argument when value is null. */
  public static void a(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter " + name + " must not be null");
    }
  }
}
