// Stand-in for the ArcGIS Runtime SDK: runtime set-up and the licence check.
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
  private ArcGISRuntimeEnvironment() {
  }

  /** Nothing to set up in the stand-in. */
  public static void initialize() {
  }

  /**
   * The stand-in knows no valid key, so every key is refused, as the SDK does with an invalid one:
   * nothing is thrown and the runtime stays in development mode. Returns whether the key was accepted
   * (always false).
   */
  public static boolean setLicense(String licenseKey) {
    return false;
  }
}
