// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/** A SELECT over one entity's table: where/and, order by, limit and offset. */
public class Selector {

    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType, String table) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType, table);
    }

    public static Selector from(Class<?> entityType, String table) {
        return new Selector(entityType, table);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(WhereBuilder.quote(columnName) + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    /** The statement over the given table (the caller resolves which table to read). */
    public SqlInfo toSqlInfo(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(WhereBuilder.quote(table));
        Object[] args = new Object[0];
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder);
            args = whereBuilder.getBindArgs();
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit >= 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return new SqlInfo(sql.toString(), args);
    }
}
