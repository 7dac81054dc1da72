// Stand-in for the host server's persistence framework: the DataObject implementation. Rows keep
// insertion order; the pending operations keep the order in which they were made.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class WritableDataObject implements DataObject {
    static final int ADD = 1, UPDATE = 2, DELETE = 3;

    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private final Map<Row, Integer> pending = new LinkedHashMap<>();
    private final Map<String, Set<List<Object>>> loadedKeys = new HashMap<>();

    private static String key(String tableName) {
        return tableName.toUpperCase(Locale.ROOT);
    }

    private List<Row> list(Row row) {
        return tables.computeIfAbsent(key(row.meta.name), k -> new ArrayList<>());
    }

    private static boolean samePk(Row a, Row b) {
        if (a.meta.pk.isEmpty()) {
            return false;
        }
        for (Store.ColMeta c : a.meta.pk) {
            if (a.values[c.index] == null || !Objects.deepEquals(a.values[c.index], b.values[c.index])) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(List<Row> rows, Row row) {
        int i = rows.indexOf(row);
        for (int j = 0; i < 0 && j < rows.size(); j++) {
            if (samePk(rows.get(j), row)) {
                i = j;
            }
        }
        return i;
    }

    @Override
    public void addRow(Row row) {
        list(row).add(row);
        pending.put(row, ADD);
    }

    @Override
    public void updateRow(Row row) {
        List<Row> rows = list(row);
        int i = indexOf(rows, row);
        if (i < 0) {
            rows.add(row);
        } else if (rows.get(i) != row) {
            Integer op = pending.remove(rows.set(i, row));
            if (op != null && op == ADD) {
                pending.put(row, ADD);
            }
        }
        pending.putIfAbsent(row, UPDATE);
    }

    @Override
    public void deleteRow(Row row) {
        List<Row> rows = tables.getOrDefault(key(row.meta.name), new ArrayList<>());
        int i = indexOf(rows, row);
        Row held = i < 0 ? row : rows.remove(i);
        Integer op = pending.remove(held);
        if (op == null || op != ADD) {
            pending.put(held, DELETE);
        }
    }

    @Override
    public Row getRow(String tableName) {
        return getRow(tableName, null);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        Iterator<Row> it = getRows(tableName, criteria);
        return it.hasNext() ? it.next() : null;
    }

    @Override
    public Iterator<Row> getRows(String tableName) {
        return getRows(tableName, null);
    }

    @Override
    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        List<Row> out = new ArrayList<>();
        for (Row r : tables.getOrDefault(key(tableName), Collections.emptyList())) {
            if (matches(criteria, r)) {
                out.add(r);
            }
        }
        return Collections.unmodifiableList(out).iterator();
    }

    @Override
    public Row getFirstRow(String tableName) {
        return getRow(tableName, null);
    }

    @Override
    public int size(String tableName) {
        List<Row> rows = tables.get(key(tableName));
        return rows == null ? -1 : rows.size();
    }

    @Override
    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean containsTable(String tableName) {
        return tables.containsKey(key(tableName));
    }

    @Override
    public String toString() {
        return "DataObject" + tables;
    }

    /** Adds a row read from the store unless a row with the same key was read before. */
    void load(Row row, List<Object> rowKey) {
        if (loadedKeys.computeIfAbsent(key(row.meta.name), k -> new HashSet<>()).add(rowKey)) {
            list(row).add(row);
        }
    }

    List<Row> rows(String tableName) {
        return tables.getOrDefault(key(tableName), Collections.emptyList());
    }

    /** The pending operations (ADD, UPDATE, DELETE) in the order they were made. */
    Map<Row, Integer> pending() {
        return pending;
    }

    /** Forgets the pending operations once written (only the additions when addsOnly). */
    void written(boolean addsOnly) {
        for (Iterator<Map.Entry<Row, Integer>> it = pending.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Row, Integer> e = it.next();
            if (!addsOnly || e.getValue() == ADD) {
                Arrays.fill(e.getKey().changed, false);
                it.remove();
            }
        }
    }

    /** Evaluates criteria on a row in memory; a column the row's table lacks matches nothing. */
    static boolean matches(Criteria c, Row row) {
        if (c == null) {
            return true;
        }
        if (c.getLeftCriteria() != null) {
            boolean left = matches(c.getLeftCriteria(), row);
            return c.isAnd() ? left && matches(c.getRightCriteria(), row) : left || matches(c.getRightCriteria(), row);
        }
        Column col = c.getColumn();
        Store.ColMeta cm = row.meta.find(col.getColumnName());
        if (cm == null || (col.getTableName() != null && !col.getTableName().equalsIgnoreCase(row.meta.name))) {
            return false;
        }
        Object v = row.values[cm.index];
        Object want = c.getValue();
        switch (c.getComparator()) {
            case 0:
                return want == null ? v == null : v != null && Objects.deepEquals(v, Store.coerce(want, cm.kind));
            case 1:
                return want == null ? v != null : v != null && !Objects.deepEquals(v, Store.coerce(want, cm.kind));
            case 2:
                return v != null && want != null && Store.likeRegex(String.valueOf(want)).matcher(String.valueOf(v)).matches();
            case 8:
            case 9:
                List<Object> in = Store.values(want, cm.kind);
                boolean found = false;
                for (Object o : in) {
                    found |= Objects.deepEquals(o, v);
                }
                return c.getComparator() == 8 ? found : in.isEmpty() || (v != null && !found);
            default:
                throw new IllegalArgumentException("Unsupported comparator " + c.getComparator());
        }
    }
}
