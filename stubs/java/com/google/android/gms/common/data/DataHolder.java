/*
 * Stand-in for Play services' DataHolder (play-services-base, not on the class path), the rows of a
 * data buffer that the given Places internals (`location/j`) read through `common.data.d_2`: named
 * columns, one value (or null) per row and column.
 */
package com.google.android.gms.common.data;

import java.util.Arrays;
import java.util.List;

public final class DataHolder {
    private final List<String> columns;
    private final Object[][] rows;

    public DataHolder(String[] columns, Object[][] rows) {
        this.columns = Arrays.asList(columns);
        this.rows = rows;
    }

    boolean hasColumn(String column) {
        return columns.contains(column);
    }

    Object get(String column, int row) {
        return rows[row][columns.indexOf(column)];
    }
}
