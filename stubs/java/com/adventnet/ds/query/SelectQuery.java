// Stand-in for the host server's persistence framework: a select over a base table and its joins.
package com.adventnet.ds.query;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void addSortColumn(SortColumn sortColumn);

    void setRange(Range range);
}
