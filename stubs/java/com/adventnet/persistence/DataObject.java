// Stand-in for the host server's persistence framework: a set of rows per table, with the rows
// added, changed and deleted since it was read, which DataAccess.update writes together.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.Iterator;

public interface DataObject {
    void addRow(Row row);

    /** Marks a row changed; a different Row object with the same primary key replaces the held one. */
    void updateRow(Row row);

    void deleteRow(Row row);

    /** The first row of the table, or null. */
    Row getRow(String tableName);

    /** The first row of the table matching the criteria, or null. */
    Row getRow(String tableName, Criteria criteria);

    Iterator<Row> getRows(String tableName);

    Iterator<Row> getRows(String tableName, Criteria criteria);

    Row getFirstRow(String tableName);

    /** The number of rows of the table, or -1 when the table is absent from this object. */
    int size(String tableName);

    boolean isEmpty();

    boolean containsTable(String tableName);
}
