/*
 * Stand-in for Play services' GmsClient (play-services-base) under the shrunk name
 * `common.internal.g_2` that the given Places internals (`location/j`) extend: a client of an Api
 * (`common.api.a_2.f_2`). A getServiceDescriptor, B getStartServiceAction, a createServiceInterface,
 * h getMinApkVersion (the Play-services version of `c.c.a.c.f.e_2`). It binds to no service.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f_2;

public abstract class g_2 implements a_2.f_2 {
    protected g_2(Context context, Looper looper, int serviceId, e_2 settings, f_2.b_2 callbacks,
            f_2.c_2 failureListener) {
    }

    protected abstract String A();

    protected abstract String B();

    protected abstract IInterface a(IBinder binder);

    public int h() {
        return c.c.a.c.f.e_2.f;
    }
}
