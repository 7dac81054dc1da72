// Stand-in for the host server's persistence framework: a column of a table ("*" = all columns,
// a null table = the query's base table). Rows are keyed by the real column name, whatever the
// alias.
package com.adventnet.ds.query;

public class Column {
    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName) {
        this(tableName, columnName, null);
    }

    public Column(String tableName, String columnName, String columnAlias) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
