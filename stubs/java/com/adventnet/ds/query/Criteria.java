// Stand-in for the host server's persistence framework: a condition on a column, or two
// conditions combined with AND/OR. Comparators: 0 equal, 1 not equal, 2 like ('*' wildcard),
// 8 in, 9 not in; a null value with 0/1 means IS NULL / IS NOT NULL.
package com.adventnet.ds.query;

public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;
    private final boolean and;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
        this.and = false;
    }

    private Criteria(Criteria left, Criteria right, boolean and) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.left = left;
        this.right = right;
        this.and = and;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other, true);
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, other, false);
    }

    /** The column of a simple condition; null for a combined one. */
    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public int getComparator() {
        return comparator;
    }

    /** The first part of a combined condition; null for a simple one. */
    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    public boolean isAnd() {
        return and;
    }
}
