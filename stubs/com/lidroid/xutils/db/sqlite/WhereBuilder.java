// Replaces xUtils 2 (com.lidroid.xutils): a WHERE clause whose values are SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike xUtils 2, which inlines values into the SQL, values here become ? parameters.
 */
public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        w.sql.append('"').append(column).append('"');
        if (value == null) {
            w.sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            w.sql.append(' ').append(op).append(" ?");
            w.args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return w;
    }

    public String[] argArray() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
