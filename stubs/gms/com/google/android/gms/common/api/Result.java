// Stand-in for Google Play services location: a plain local substitute written from the caller (MainActivity), no Google code.
package com.google.android.gms.common.api;

/** The answer of a PendingResult. */
public interface Result {
    Status getStatus();
}
