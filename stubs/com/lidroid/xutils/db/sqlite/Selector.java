// Replaces xUtils 2 (com.lidroid.xutils): a query on one entity class (where, order by, limit).
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Each call replaces the earlier condition, and this stub has no and/or to combine conditions,
     * unlike the Selector of xUtils 2.
     */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = column;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /** The clauses after the table name. */
    public String tail() {
        return (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY \"" + orderBy + "\"" + (desc ? " DESC" : ""))
                + (limit < 0 ? "" : " LIMIT " + limit);
    }
}
