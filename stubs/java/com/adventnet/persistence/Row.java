// Stand-in for the host server's persistence framework: one row of a table. Column names are
// case-insensitive; values are converted to the column's Java type; a table whose primary key is
// a generated BIGINT gets its key when the row is constructed. The row remembers which columns
// were set, so an update writes only those.
package com.adventnet.persistence;

import java.util.StringJoiner;

public class Row {
    final Store.TableMeta meta;
    final Object[] values;
    final boolean[] present; // set or read from the store
    final boolean[] changed; // set since it was read or last written

    public Row(String tableName) {
        this(Store.table(tableName));
        if (meta.identity) {
            set(meta.pk.get(0).index + 1, Store.nextId(meta));
        }
    }

    Row(Store.TableMeta meta) {
        this.meta = meta;
        int n = meta.cols.size();
        values = new Object[n];
        present = new boolean[n];
        changed = new boolean[n];
    }

    public Object get(String columnName) {
        return values[meta.col(columnName).index];
    }

    /** The value at a 1-based position in the table's schema. */
    public Object get(int columnIndex) {
        return values[columnIndex - 1];
    }

    public void set(String columnName, Object value) {
        set(meta.col(columnName).index + 1, value);
    }

    public void set(int columnIndex, Object value) {
        int i = columnIndex - 1;
        values[i] = Store.coerce(value, meta.cols.get(i).kind);
        present[i] = true;
        changed[i] = true;
    }

    /** Stores a value read from the store, without marking it changed. */
    void load(Store.ColMeta col, Object value) {
        values[col.index] = Store.coerce(value, col.kind);
        present[col.index] = true;
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(", ", meta.name + "{", "}");
        for (Store.ColMeta c : meta.cols) {
            if (present[c.index]) {
                Object v = values[c.index];
                sj.add(c.name + "=" + (v instanceof byte[] ? "byte[" + ((byte[]) v).length + "]" : v));
            }
        }
        return sj.toString();
    }
}
