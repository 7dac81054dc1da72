// Stand-in for the host server's persistence framework: an UPDATE of one table.
package com.adventnet.ds.query;

public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);
}
