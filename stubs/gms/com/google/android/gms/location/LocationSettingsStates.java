// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.location;

/** Which location providers the device has switched on. */
public final class LocationSettingsStates {
    private final boolean gps, network;

    public LocationSettingsStates(boolean gpsEnabled, boolean networkEnabled) {
        gps = gpsEnabled;
        network = networkEnabled;
    }

    public boolean isGpsUsable() { return gps; }

    public boolean isLocationUsable() { return gps || network; }
}
