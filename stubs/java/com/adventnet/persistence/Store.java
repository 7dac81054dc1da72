// Stand-in for the host server's persistence framework: the H2 store behind it. Opens the JDBC
// URL of `db.url` once, runs the host's and the module's schema scripts, reads table metadata and
// hands out generated keys and value conversions.
package com.adventnet.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.h2.tools.RunScript;

final class Store {
    static final int OTHER = 0, INT = 1, LONG = 2, BOOL = 3, TS = 4, TEXT = 5, BYTES = 6;
    private static final String[] SCRIPTS = {"/host-schema.sql", "/oputils-schema.sql"};

    private static String url;
    private static Connection keeper; // held open so a file or in-memory database stays open
    private static final Map<String, TableMeta> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, Long> LAST_IDS = new HashMap<>();

    private Store() {
    }

    static final class ColMeta {
        final String name;
        final int kind;
        final int index;

        ColMeta(String name, int kind, int index) {
            this.name = name;
            this.kind = kind;
            this.index = index;
        }
    }

    static final class FkMeta {
        final String refTable;
        final List<String> cols = new ArrayList<>();
        final List<String> refCols = new ArrayList<>();

        FkMeta(String refTable) {
            this.refTable = refTable;
        }
    }

    static final class TableMeta {
        final String name;
        final List<ColMeta> cols = new ArrayList<>();
        final Map<String, ColMeta> byName = new HashMap<>();
        final List<ColMeta> pk = new ArrayList<>();
        final List<FkMeta> fks = new ArrayList<>();
        boolean identity;

        TableMeta(String name) {
            this.name = name;
        }

        ColMeta find(String column) {
            return byName.get(column.toUpperCase(Locale.ROOT));
        }

        ColMeta col(String column) {
            ColMeta c = find(column);
            if (c == null) {
                throw new IllegalArgumentException("Unknown column " + column + " in table " + name);
            }
            return c;
        }
    }

    static synchronized Connection connect() throws SQLException {
        if (keeper == null) {
            url = System.getProperty("db.url",
                    "jdbc:h2:file:" + new java.io.File(System.getProperty("server.dir", "."), "db/oputils").getAbsolutePath());
            Connection c = open();
            try {
                for (String script : SCRIPTS) {
                    try (InputStream in = Store.class.getResourceAsStream(script)) {
                        if (in != null) {
                            RunScript.execute(c, new InputStreamReader(in, StandardCharsets.UTF_8));
                        }
                    }
                }
            } catch (SQLException | IOException | RuntimeException e) {
                c.close();
                throw e instanceof SQLException ? (SQLException) e : new SQLException("Schema script failed", e);
            }
            keeper = c;
        }
        return open();
    }

    private static Connection open() throws SQLException {
        return url.toUpperCase(Locale.ROOT).contains(";USER=")
                ? DriverManager.getConnection(url) : DriverManager.getConnection(url, "sa", "");
    }

    /** Metadata of a table, by case-insensitive name; IllegalArgumentException when absent. */
    static TableMeta table(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        TableMeta t = TABLES.get(key);
        if (t == null) {
            try {
                t = load(name);
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot read the metadata of " + name + ": " + e.getMessage(), e);
            }
            TABLES.put(key, t);
        }
        return t;
    }

    private static TableMeta load(String name) throws SQLException {
        try (Connection c = connect()) {
            DatabaseMetaData md = c.getMetaData();
            String schema = c.getSchema();
            String actual = null;
            try (ResultSet rs = md.getTables(null, schema, null, null)) {
                while (rs.next() && actual == null) {
                    if (name.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                        actual = rs.getString("TABLE_NAME");
                    }
                }
            }
            if (actual == null) {
                throw new IllegalArgumentException("Unknown table " + name);
            }
            TableMeta t = new TableMeta(actual);
            String esc = md.getSearchStringEscape();
            String pattern = actual.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
            Map<Integer, String[]> cols = new TreeMap<>();
            try (ResultSet rs = md.getColumns(null, schema, pattern, null)) {
                while (rs.next()) {
                    cols.put(rs.getInt("ORDINAL_POSITION"), new String[] {rs.getString("COLUMN_NAME"),
                            rs.getString("DATA_TYPE"), rs.getString("IS_AUTOINCREMENT")});
                }
            }
            for (String[] col : cols.values()) {
                ColMeta cm = new ColMeta(col[0], kind(Integer.parseInt(col[1])), t.cols.size());
                t.cols.add(cm);
                t.byName.put(col[0].toUpperCase(Locale.ROOT), cm);
            }
            Map<Integer, String> pk = new TreeMap<>();
            try (ResultSet rs = md.getPrimaryKeys(null, schema, actual)) {
                while (rs.next()) {
                    pk.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                }
            }
            for (String p : pk.values()) {
                t.pk.add(t.col(p));
            }
            for (String[] col : cols.values()) {
                t.identity |= t.pk.size() == 1 && t.pk.get(0).name.equals(col[0])
                        && t.pk.get(0).kind == LONG && "YES".equals(col[2]);
            }
            Map<String, FkMeta> fks = new LinkedHashMap<>();
            try (ResultSet rs = md.getImportedKeys(null, schema, actual)) {
                while (rs.next()) {
                    String ref = rs.getString("PKTABLE_NAME");
                    FkMeta fk = fks.computeIfAbsent(rs.getString("FK_NAME") + "/" + ref, k -> new FkMeta(ref));
                    fk.cols.add(rs.getString("FKCOLUMN_NAME"));
                    fk.refCols.add(rs.getString("PKCOLUMN_NAME"));
                }
            }
            t.fks.addAll(fks.values());
            return t;
        }
    }

    private static int kind(int jdbcType) {
        switch (jdbcType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return INT;
            case Types.BIGINT:
                return LONG;
            case Types.BOOLEAN: case Types.BIT:
                return BOOL;
            case Types.TIMESTAMP:
                return TS;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB:
            case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.NCLOB:
                return TEXT;
            case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                return BYTES;
            default:
                return OTHER;
        }
    }

    /** Next key of a table whose single primary key is a generated BIGINT. */
    static synchronized long nextId(TableMeta t) {
        long max = 0;
        try (Connection c = connect(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT MAX(" + q(t.pk.get(0).name) + ") FROM " + q(t.name))) {
            if (rs.next()) {
                max = rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot generate a key for " + t.name + ": " + e.getMessage(), e);
        }
        long next = Math.max(max, LAST_IDS.getOrDefault(t.name, 0L)) + 1;
        LAST_IDS.put(t.name, next);
        return next;
    }

    static String q(String identifier) {
        return '"' + identifier.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }

    /** Converts a value to the Java type of a column kind; IllegalArgumentException when it can't. */
    static Object coerce(Object v, int kind) {
        if (v == null) {
            return null;
        }
        try {
            switch (kind) {
                case INT:
                    if (v instanceof Integer) {
                        return v;
                    }
                    if (v instanceof Number) {
                        return ((Number) v).intValue();
                    }
                    return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : Integer.valueOf(text(v).trim());
                case LONG:
                    if (v instanceof Long) {
                        return v;
                    }
                    if (v instanceof Number) {
                        return ((Number) v).longValue();
                    }
                    return v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : Long.valueOf(text(v).trim());
                case BOOL:
                    if (v instanceof Boolean) {
                        return v;
                    }
                    if (v instanceof Number) {
                        return ((Number) v).longValue() != 0;
                    }
                    String s = text(v).trim();
                    if (s.equalsIgnoreCase("true") || s.equals("1")) {
                        return Boolean.TRUE;
                    }
                    if (s.equalsIgnoreCase("false") || s.equals("0")) {
                        return Boolean.FALSE;
                    }
                    throw new IllegalArgumentException("Not a boolean: " + s);
                case TS:
                    if (v instanceof Timestamp) {
                        return v;
                    }
                    if (v instanceof java.util.Date) {
                        return new Timestamp(((java.util.Date) v).getTime());
                    }
                    if (v instanceof Number) {
                        return new Timestamp(((Number) v).longValue());
                    }
                    if (v instanceof LocalDateTime) {
                        return Timestamp.valueOf((LocalDateTime) v);
                    }
                    String ts = text(v).trim();
                    return ts.matches("-?\\d+") ? new Timestamp(Long.parseLong(ts)) : Timestamp.valueOf(ts);
                case TEXT:
                    if (v instanceof InputStream) {
                        return new String(((InputStream) v).readAllBytes(), StandardCharsets.UTF_8);
                    }
                    return text(v);
                case BYTES:
                    if (v instanceof byte[]) {
                        return v;
                    }
                    if (v instanceof InputStream) {
                        return ((InputStream) v).readAllBytes();
                    }
                    if (v instanceof Blob) {
                        Blob b = (Blob) v;
                        return b.getBytes(1, (int) b.length());
                    }
                    return text(v).getBytes(StandardCharsets.UTF_8);
                default:
                    return v;
            }
        } catch (IOException | SQLException e) {
            throw new IllegalArgumentException("Cannot read value: " + e.getMessage(), e);
        }
    }

    private static String text(Object v) throws SQLException {
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            return c.getSubString(1, (int) c.length());
        }
        return String.valueOf(v);
    }

    /** The non-null values of an IN / NOT IN criteria value (array, Collection or one value). */
    static List<Object> values(Object value, int kind) {
        List<Object> out = new ArrayList<>();
        Collection<?> items;
        if (value == null) {
            items = Collections.emptyList();
        } else if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value.getClass().isArray() && !(value instanceof byte[])) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                l.add(Array.get(value, i));
            }
            items = l;
        } else {
            items = Collections.singletonList(value);
        }
        for (Object o : items) {
            if (o != null) {
                out.add(coerce(o, kind));
            }
        }
        return out;
    }

    /** A LIKE pattern with '*' as the wildcard, in SQL form (escape character '\'). */
    static String likePattern(String value) {
        StringBuilder sb = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (ch == '*') {
                sb.append('%');
            } else {
                if (ch == '%' || ch == '_' || ch == '\\') {
                    sb.append('\\');
                }
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** The same LIKE pattern as a regular expression, for matching in memory. */
    static Pattern likeRegex(String value) {
        StringBuilder sb = new StringBuilder();
        String[] parts = value.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            sb.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }
}
