/*
 * Stand-in for Play services' BaseProxy (the base of its binder proxies) under the shrunk name
 * `c.c.a.c.i.o.r0` that the given Places internals (`location/j`) extend: it keeps the remote binder.
 */
package c.c.a.c.i.o;

import android.os.IBinder;
import android.os.IInterface;

public class r0 implements IInterface {
    private final IBinder remote;

    protected r0(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
