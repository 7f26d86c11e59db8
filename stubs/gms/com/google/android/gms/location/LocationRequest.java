// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.location;

/** What location updates the caller wants; only stored. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Play services defaults to balanced power accuracy; this stub, high accuracy.
     */
    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval, fastestInterval;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }

    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }

    public LocationRequest setFastestInterval(long millis) { this.fastestInterval = millis; return this; }
}
