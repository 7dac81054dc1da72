// Stand-in for the host server's persistence framework: reads and writes the store through JDBC,
// turning queries and DataObjects into SQL with the values as parameters. Identifiers are emitted
// quoted and upper-cased; table and column names are matched case-insensitively.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.Store.ColMeta;
import com.adventnet.persistence.Store.FkMeta;
import com.adventnet.persistence.Store.TableMeta;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class DataAccess {
    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    /** For each table with a selected column, its distinct rows in result order. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        WritableDataObject dobj = new WritableDataObject();
        try {
            select((SelectQueryImpl) query, dobj);
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dobj;
    }

    /** All columns of the table's rows matching the criteria (null: every row). */
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQueryImpl query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /**
     * The first table's rows matching the criteria, then for each further table the rows related
     * through a foreign key (either direction) to the rows already read of an earlier table.
     */
    public static DataObject get(List<?> tableNames, Criteria criteria) throws DataAccessException {
        WritableDataObject dobj = (WritableDataObject) get((String) tableNames.get(0), criteria);
        try {
            for (int i = 1; i < tableNames.size(); i++) {
                TableMeta table = Store.table((String) tableNames.get(i));
                for (int j = 0; j < i; j++) {
                    TableMeta earlier = Store.table((String) tableNames.get(j));
                    for (FkMeta fk : table.fks) {
                        if (fk.refTable.equalsIgnoreCase(earlier.name)) {
                            related(dobj, table, fk.cols, earlier, fk.refCols);
                        }
                    }
                    for (FkMeta fk : earlier.fks) {
                        if (fk.refTable.equalsIgnoreCase(table.name)) {
                            related(dobj, table, fk.refCols, earlier, fk.cols);
                        }
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dobj;
    }

    private static void related(WritableDataObject dobj, TableMeta table, List<String> cols, TableMeta earlier,
            List<String> earlierCols) throws SQLException {
        List<Object> singles = new ArrayList<>();
        Criteria any = null;
        for (Row row : new ArrayList<>(dobj.rows(earlier.name))) {
            Criteria match = null;
            boolean complete = true;
            for (int k = 0; k < cols.size(); k++) {
                Object v = row.get(earlierCols.get(k));
                complete &= v != null;
                Criteria c = new Criteria(new Column(table.name, cols.get(k)), v, 0);
                match = match == null ? c : match.and(c);
            }
            if (complete && cols.size() == 1) {
                singles.add(row.get(earlierCols.get(0)));
            } else if (complete) {
                any = any == null ? match : any.or(match);
            }
        }
        if (!singles.isEmpty()) {
            any = new Criteria(new Column(table.name, cols.get(0)), singles, 8);
        }
        if (any != null) {
            SelectQueryImpl query = new SelectQueryImpl(new Table(table.name));
            query.addSelectColumn(new Column(table.name, "*"));
            query.setCriteria(any);
            select(query, dobj);
        }
    }

    private static void select(SelectQueryImpl query, WritableDataObject into) throws SQLException {
        TableMeta base = Store.table(query.getTable().getTableName());
        StringBuilder sql = new StringBuilder();
        Map<TableMeta, LinkedHashSet<ColMeta>> selected = new LinkedHashMap<>();
        for (Column c : query.getSelectColumns()) {
            TableMeta t = tableOf(c, base);
            LinkedHashSet<ColMeta> cols = selected.computeIfAbsent(t, k -> new LinkedHashSet<>(k.pk));
            if ("*".equals(c.getColumnName())) {
                cols.addAll(t.cols);
            } else {
                cols.add(t.col(c.getColumnName()));
            }
        }
        StringJoiner list = new StringJoiner(", ");
        selected.forEach((t, cols) -> cols.forEach(c -> list.add(ref(t, c))));
        sql.append("SELECT ").append(list).append(" FROM ").append(from(base, query.getJoins()));
        List<Object> params = new ArrayList<>();
        where(sql, query.getCriteria(), base, params);
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "");
        order.setEmptyValue("");
        for (SortColumn s : query.getSortColumns()) {
            TableMeta t = tableOf(s.getColumn(), base);
            order.add(ref(t, t.col(s.getColumn().getColumnName())) + (s.isAscending() ? " ASC" : " DESC"));
        }
        sql.append(order);
        if (query.getRange() != null) {
            sql.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
            params.add(query.getRange().getStartIndex());
            params.add(query.getRange().getNumOfObjects());
        }
        try (Connection c = Store.connect(); PreparedStatement ps = prepare(c, sql.toString(), params);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                int i = 1;
                for (Map.Entry<TableMeta, LinkedHashSet<ColMeta>> e : selected.entrySet()) {
                    TableMeta t = e.getKey();
                    Row row = new Row(t);
                    List<Object> key = new ArrayList<>();
                    boolean found = false;
                    for (ColMeta cm : e.getValue()) {
                        row.load(cm, rs.getObject(i++));
                        if (t.pk.isEmpty() || t.pk.contains(cm)) {
                            key.add(row.values[cm.index]);
                            found |= row.values[cm.index] != null;
                        }
                    }
                    if (found) {
                        into.load(row, key);
                    }
                }
            }
        }
    }

    /** Inserts the object's added rows, in the order they were added; returns the object. */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        write((WritableDataObject) dataObject, true);
        return dataObject;
    }

    /** Writes the object's added, changed and deleted rows in one transaction; returns the object. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        write((WritableDataObject) dataObject, false);
        return dataObject;
    }

    private static void write(WritableDataObject dobj, boolean addsOnly) throws DataAccessException {
        try (Connection c = Store.connect()) {
            c.setAutoCommit(false);
            try {
                for (Map.Entry<Row, Integer> e : dobj.pending().entrySet()) {
                    Row row = e.getKey();
                    int op = e.getValue();
                    if (op == WritableDataObject.ADD) {
                        insert(c, row);
                    } else if (!addsOnly && op == WritableDataObject.UPDATE) {
                        update(c, row);
                    } else if (!addsOnly) {
                        List<Object> params = new ArrayList<>();
                        String pk = pkWhere(row, params);
                        run(c, "DELETE FROM " + Store.q(row.meta.name) + " WHERE " + pk, params);
                    }
                }
                c.commit();
            } catch (SQLException | RuntimeException e) {
                c.rollback();
                throw e;
            }
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        dobj.written(addsOnly);
    }

    private static void insert(Connection c, Row row) throws SQLException {
        StringJoiner cols = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        List<Object> params = new ArrayList<>();
        for (ColMeta cm : row.meta.cols) {
            if (row.present[cm.index]) {
                cols.add(Store.q(cm.name));
                marks.add("?");
                params.add(row.values[cm.index]);
            }
        }
        run(c, "INSERT INTO " + Store.q(row.meta.name) + " (" + cols + ") VALUES (" + marks + ")", params);
    }

    private static void update(Connection c, Row row) throws SQLException {
        StringJoiner set = new StringJoiner(", ");
        List<Object> params = new ArrayList<>();
        for (ColMeta cm : row.meta.cols) {
            if (row.changed[cm.index]) {
                set.add(Store.q(cm.name) + " = ?");
                params.add(row.values[cm.index]);
            }
        }
        if (!params.isEmpty()) {
            String pk = pkWhere(row, params);
            run(c, "UPDATE " + Store.q(row.meta.name) + " SET " + set + " WHERE " + pk, params);
        }
    }

    private static String pkWhere(Row row, List<Object> params) {
        if (row.meta.pk.isEmpty()) {
            throw new IllegalArgumentException("Table " + row.meta.name + " has no primary key");
        }
        StringJoiner where = new StringJoiner(" AND ");
        for (ColMeta cm : row.meta.pk) {
            if (row.values[cm.index] == null) {
                throw new IllegalArgumentException("No primary key value in " + row);
            }
            where.add(Store.q(cm.name) + " = ?");
            params.add(row.values[cm.index]);
        }
        return where.toString();
    }

    /** Updates the rows matching the criteria (none: every row); returns the count. */
    public static int update(UpdateQuery query) throws DataAccessException {
        UpdateQueryImpl update = (UpdateQueryImpl) query;
        try {
            TableMeta t = Store.table(update.getTableName());
            if (update.getUpdateColumns().isEmpty()) {
                return 0;
            }
            StringJoiner set = new StringJoiner(", ");
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, Object> e : update.getUpdateColumns().entrySet()) {
                ColMeta cm = t.col(e.getKey());
                set.add(Store.q(cm.name) + " = ?");
                params.add(Store.coerce(e.getValue(), cm.kind));
            }
            StringBuilder sql = new StringBuilder("UPDATE ").append(Store.q(t.name)).append(" SET ").append(set);
            where(sql, update.getCriteria(), t, params);
            return run(sql.toString(), params);
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Deletes the table's rows matching the criteria (null: every row); returns the count. */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        try {
            TableMeta t = Store.table(tableName);
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(Store.q(t.name));
            List<Object> params = new ArrayList<>();
            where(sql, criteria, t, params);
            return run(sql.toString(), params);
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Deletes from the table of the criteria's (first) column. */
    public static int delete(Criteria criteria) throws DataAccessException {
        Criteria first = criteria;
        while (first.getLeftCriteria() != null) {
            first = first.getLeftCriteria();
        }
        return delete(first.getColumn().getTableName(), criteria);
    }

    /** Deletes the base table's rows matching the criteria over its joins; returns the count. */
    public static int delete(DeleteQuery query) throws DataAccessException {
        DeleteQueryImpl delete = (DeleteQueryImpl) query;
        if (delete.getJoins().isEmpty()) {
            return delete(delete.getTableName(), delete.getCriteria());
        }
        try {
            TableMeta t = Store.table(delete.getTableName());
            if (t.pk.isEmpty()) {
                throw new IllegalArgumentException("Table " + t.name + " has no primary key");
            }
            StringJoiner pk = new StringJoiner(", ");
            StringJoiner refs = new StringJoiner(", ");
            for (ColMeta cm : t.pk) {
                pk.add(Store.q(cm.name));
                refs.add(ref(t, cm));
            }
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(Store.q(t.name)).append(" WHERE (")
                    .append(pk).append(") IN (SELECT ").append(refs).append(" FROM ").append(from(t, delete.getJoins()));
            List<Object> params = new ArrayList<>();
            where(sql, delete.getCriteria(), t, params);
            sql.append(')');
            return run(sql.toString(), params);
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static TableMeta tableOf(Column column, TableMeta base) {
        return column.getTableName() == null ? base : Store.table(column.getTableName());
    }

    private static String ref(TableMeta t, ColMeta c) {
        return Store.q(t.name) + "." + Store.q(c.name);
    }

    private static String from(TableMeta base, List<Join> joins) {
        StringBuilder sb = new StringBuilder(Store.q(base.name));
        for (Join j : joins) {
            TableMeta t1 = Store.table(j.getBaseTableName());
            TableMeta t2 = Store.table(j.getReferencedTableName());
            if (j.getJoinType() != 1 && j.getJoinType() != 2) {
                throw new IllegalArgumentException("Unsupported join type " + j.getJoinType());
            }
            StringJoiner on = new StringJoiner(" AND ");
            for (int k = 0; k < j.getBaseTableColumns().length; k++) {
                on.add(ref(t1, t1.col(j.getBaseTableColumns()[k])) + " = "
                        + ref(t2, t2.col(j.getReferencedTableColumns()[k])));
            }
            sb.append(j.getJoinType() == 1 ? " LEFT OUTER JOIN " : " INNER JOIN ").append(Store.q(t2.name))
                    .append(" ON ").append(on);
        }
        return sb.toString();
    }

    private static void where(StringBuilder sql, Criteria criteria, TableMeta base, List<Object> params) {
        if (criteria != null) {
            sql.append(" WHERE ").append(condition(criteria, base, params));
        }
    }

    private static String condition(Criteria c, TableMeta base, List<Object> params) {
        if (c.getLeftCriteria() != null) {
            String left = condition(c.getLeftCriteria(), base, params);
            return "(" + left + (c.isAnd() ? " AND " : " OR ") + condition(c.getRightCriteria(), base, params) + ")";
        }
        TableMeta t = tableOf(c.getColumn(), base);
        ColMeta cm = t.col(c.getColumn().getColumnName());
        String ref = ref(t, cm);
        Object v = c.getValue();
        switch (c.getComparator()) {
            case 0:
            case 1:
                if (v == null) {
                    return ref + (c.getComparator() == 0 ? " IS NULL" : " IS NOT NULL");
                }
                params.add(Store.coerce(v, cm.kind));
                return ref + (c.getComparator() == 0 ? " = ?" : " <> ?");
            case 2:
                if (v == null) {
                    return "FALSE";
                }
                params.add(Store.likePattern(String.valueOf(v)));
                return ref + " LIKE ? ESCAPE '\\'";
            case 8:
            case 9:
                List<Object> in = Store.values(v, cm.kind);
                if (in.isEmpty()) {
                    return c.getComparator() == 8 ? "FALSE" : "TRUE";
                }
                params.addAll(in);
                return ref + (c.getComparator() == 8 ? " IN (" : " NOT IN (")
                        + String.join(", ", Collections.nCopies(in.size(), "?")) + ")";
            default:
                throw new IllegalArgumentException("Unsupported comparator " + c.getComparator());
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    private static int run(String sql, List<Object> params) throws SQLException {
        try (Connection c = Store.connect()) {
            return run(c, sql, params);
        }
    }

    private static int run(Connection c, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        }
    }
}
