/*
 * Stand-in for Play services' AbstractSafeParcelable under the shrunk name `common.internal.t.a_2`
 * that the given Places internals (`location/j`) extend: the real one of play-services-basement,
 * marked as the shrunk SafeParcelable `t.d_2`.
 */
package com.google.android.gms.common.internal.t;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class a_2 extends AbstractSafeParcelable implements d_2 {
}
