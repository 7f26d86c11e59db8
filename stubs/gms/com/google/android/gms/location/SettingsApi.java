// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Checks whether the device's location settings satisfy a request. */
public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
