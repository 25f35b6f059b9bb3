/*
 * Stand-in for Play services' Result under the shrunk name `common.api.l` that the given Places
 * internals (`location/j`) use: `C()` is getStatus(), with the real Status of play-services-basement.
 */
package com.google.android.gms.common.api;

public interface l extends Result {
    Status C();

    @Override
    default Status getStatus() {
        return C();
    }
}
