// Replacement of xUtils 2: a WHERE condition whose values are kept as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WhereBuilder {

    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IS", "IS NOT"));

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder wb = new WhereBuilder();
        wb.append(columnName, op, value);
        return wb;
    }

    private void append(String columnName, String op, Object value) {
        String o = op == null ? "" : op.trim().toUpperCase(Locale.ROOT);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        sql.append(quote(columnName)).append(' ');
        if (value == null) {
            boolean negated = o.equals("!=") || o.equals("<>") || o.equals("IS NOT");
            sql.append(negated ? "IS NOT NULL" : "IS NULL");
            return;
        }
        sql.append(o).append(' ');
        // A number is bound as text and cast back, so that it compares as a number whatever
        // affinity the column has.
        if (value instanceof Boolean) {
            sql.append("CAST(? AS INTEGER)");
            args.add(((Boolean) value) ? "1" : "0");
        } else if (value instanceof Float || value instanceof Double) {
            sql.append("CAST(? AS REAL)");
            args.add(value.toString());
        } else if (value instanceof Number) {
            sql.append("CAST(? AS INTEGER)");
            args.add(value.toString());
        } else {
            sql.append('?');
            args.add(value.toString());
        }
    }

    /** A column name as a quoted SQL identifier. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The condition with '?' in place of every value. */
    public String getSql() {
        return sql.toString();
    }

    /** The values, in the order of the '?'. */
    public List<String> getArgs() {
        return Collections.unmodifiableList(args);
    }
}
