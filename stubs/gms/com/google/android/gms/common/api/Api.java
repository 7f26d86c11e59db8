// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.common.api;

/** Names an API added to a GoogleApiClient (LocationServices.API); holds nothing. */
public final class Api {
}
