// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/** A status code plus, when the user can fix things, the Intent of the screen that fixes them. */
public final class Status implements Result {
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode) { this(statusCode, null); }

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }

    @Override public Status getStatus() { return this; }

    /** Starts the resolution screen; its answer reaches activity.onActivityResult(requestCode, ...). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This stub throws when there is no resolution; Play services' Status then just returns.
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
