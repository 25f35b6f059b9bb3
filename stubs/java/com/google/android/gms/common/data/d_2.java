/*
 * Stand-in for Play services' DataBufferRef (play-services-base) under the shrunk name
 * `common.data.d_2` that the given Places internals (`location/j`) use: one row of a DataHolder.
 * e hasColumn, f hasNull, a getByteArray, b getFloat, c getInteger, d getString.
 */
package com.google.android.gms.common.data;

public abstract class d_2 {
    private final DataHolder holder;
    private final int row;

    public d_2(DataHolder holder, int row) {
        this.holder = holder;
        this.row = row;
    }

    protected boolean e(String column) {
        return holder.hasColumn(column);
    }

    protected boolean f(String column) {
        return holder.get(column, row) == null;
    }

    protected byte[] a(String column) {
        return (byte[]) holder.get(column, row);
    }

    protected float b(String column) {
        return ((Number) holder.get(column, row)).floatValue();
    }

    protected int c(String column) {
        return ((Number) holder.get(column, row)).intValue();
    }

    protected String d(String column) {
        return (String) holder.get(column, row);
    }
}
