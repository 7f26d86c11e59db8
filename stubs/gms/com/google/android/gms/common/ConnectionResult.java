// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.common;

/** Why a connection failed; this stand-in never fails, so it is never created. */
public final class ConnectionResult {
}
