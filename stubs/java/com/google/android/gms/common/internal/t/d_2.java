/*
 * Stand-in for Play services' SafeParcelable under the shrunk name `common.internal.t.d_2` that the
 * given Places internals (`location/j`) use: the real SafeParcelable of play-services-basement.
 */
package com.google.android.gms.common.internal.t;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface d_2 extends SafeParcelable {
}
