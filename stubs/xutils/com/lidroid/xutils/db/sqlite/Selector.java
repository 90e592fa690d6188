// Replacement of xUtils 2: a query on one entity table (conditions, OR, ORDER BY).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        where.setLength(0);
        whereArgs.clear();
        add(null, whereBuilder);
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector or(WhereBuilder whereBuilder) {
        add("OR", whereBuilder);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy.add(WhereBuilder.quote(columnName));
        return this;
    }

    private void add(String joint, WhereBuilder wb) {
        if (where.length() > 0 && joint != null) {
            where.append(' ').append(joint).append(' ');
        }
        where.append('(').append(wb.getSql()).append(')');
        whereArgs.addAll(wb.getArgs());
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** " WHERE ... ORDER BY ..." (possibly empty), with '?' in place of the values. */
    public String getClauses() {
        StringBuilder sb = new StringBuilder();
        if (where.length() > 0) {
            sb.append(" WHERE ").append(where);
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        return sb.toString();
    }

    /**
     * Unlike xUtils 2, which writes condition values straight into the SQL text, this stub keeps
     * them as bind arguments, in the same order as the '?' marks in getClauses.
     */
    public String[] getArgs() {
        return whereArgs.toArray(new String[0]);
    }
}
