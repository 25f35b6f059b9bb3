/*
 * Stand-in for Play services' AbstractDataBuffer (play-services-base) under the shrunk name
 * `common.data.a_2` that the given Places internals (`location/j`) use: `b` is its DataHolder.
 */
package com.google.android.gms.common.data;

public abstract class a_2<T> {
    protected final DataHolder b;

    protected a_2() {
        this(null);
    }

    protected a_2(DataHolder holder) {
        b = holder;
    }

    public abstract T get(int position);
}
