/*
 * Stand-in for Play services' Api (play-services-base) under the shrunk name `common.api.a_2` that
 * the given Places internals (`location/j`) use; the app's own calls use the stand-in `Api`. With
 * its nested types: a_3 AbstractClientBuilder, d_2 ApiOptions (d_2.f_2 Optional), f_2 Client,
 * g_2 ClientKey. Only the members those files call.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.e_2;

public final class a_2<O> {
    public <C extends f_2> a_2(String name, a_3 builder, g_2<C> key) {
    }

    public abstract static class a_3 {
        public abstract f_2 a(Context context, Looper looper, e_2 settings, Object options,
                com.google.android.gms.common.api.f_2.b_2 callbacks,
                com.google.android.gms.common.api.f_2.c_2 failureListener);
    }

    public interface d_2 {
        // Not "extends d_2" as in Play services: it would inherit the name f_2 from d_2, and in
        // location/j/f_2, which implements it, that name would hide the class's own.
        interface f_2 {
        }
    }

    public interface f_2 {
    }

    public static final class g_2<C extends f_2> {
    }
}
