// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/** Entry points. The settings check reads Android's LocationManager from the client's Context. */
public final class LocationServices {
    public static final Api API = new Api();

    /**
     * GPS provider on: SUCCESS. Off: RESOLUTION_REQUIRED, resolved by the system location settings
     * screen. No LocationManager: SETTINGS_CHANGE_UNAVAILABLE. Answered on the main looper (posted).
     */
    public static final SettingsApi SettingsApi = (client, request) -> new PendingResult<LocationSettingsResult>() {
        @Override
        public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
            // The request is ignored and the providers are read anew on each setResultCallback
            // call; Play services checks the settings against the request.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(check(client.getContext())));
        }
    };

    private LocationServices() {}

    private static LocationSettingsResult check(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE),
                    new LocationSettingsStates(false, false));
        }
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Status status = gps ? new Status(LocationSettingsStatusCodes.SUCCESS)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new LocationSettingsResult(status, new LocationSettingsStates(gps, network));
    }
}
