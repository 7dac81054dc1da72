// Stand-in for the host server's persistence framework: a DELETE from one table, optionally
// filtered through joined tables.
package com.adventnet.ds.query;

public interface DeleteQuery {
    void addJoin(Join join);

    void setCriteria(Criteria criteria);
}
