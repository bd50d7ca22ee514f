// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A small SQLite ORM. Every entity call takes a table name; null means the entity's default
 * table (see TableUtils.getTableName). Columns are the entity's non-static, non-@Transient fields
 * of storable types, named after the field. The id is the @Id field, else a field named "id" or
 * "_id"; an int/long id is an auto-increment key. Tables are created on the first write, and
 * reads of a missing table find nothing.
 */
public class DbUtils {

    private static final HashMap<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();

    private final String path;
    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;

    private DbUtils(Context context, String dbName, String path) {
        this.path = path;
        this.daoConfig = new DaoConfig(dbName);
        this.database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** The default database file. */
    public static DbUtils create(Context context) {
        return create(context, new DaoConfig(context).getDbName());
    }

    /** One instance per database file, until it is closed. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dbUtils = DAO_MAP.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            dbUtils = new DbUtils(context, dbName, path);
            DAO_MAP.put(path, dbUtils);
        }
        return dbUtils;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    /** The database every call of this instance runs on. */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (DAO_MAP.get(path) == this) {
                DAO_MAP.remove(path);
            }
        }
        database.close();
    }

    public static class DaoConfig {

        private final String dbName;

        /** The default database file's settings. */
        public DaoConfig(Context context) {
            this("xUtils.db");
        }

        DaoConfig(String dbName) {
            this.dbName = dbName;
        }

        public String getDbName() {
            return dbName;
        }
    }

    // ---- tables

    public void createTableIfNotExist(Class<?> entityType, String table) throws DbException {
        Field id = idField(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(TableUtils.getTableName(entityType, table))).append(" (");
        List<Field> columns = columns(entityType);
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(field.getName())).append(' ')
                    .append(columnType(field.getType()));
            if (field.equals(id)) {
                sql.append(isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        exec(sql.append(')').toString(), null, false);
    }

    public boolean tableIsExist(Class<?> entityType, String table) throws DbException {
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                new Object[]{TableUtils.getTableName(entityType, table)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> entityType, String table) throws DbException {
        exec("DROP TABLE IF EXISTS " + quote(TableUtils.getTableName(entityType, table)), null, false);
    }

    // ---- writes

    public void save(Object entity, String table) throws DbException {
        insert(entity, table, "INSERT");
    }

    public void saveAll(List<?> entities, String table) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, table, "INSERT");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Updates the row with the entity's id, or inserts the entity when there is none. */
    public void saveOrUpdate(Object entity, String table) throws DbException {
        createTableIfNotExist(entity.getClass(), table);
        Field id = idField(entity.getClass());
        if (id == null || isEmptyId(get(entity, id)) || updateById(entity, table, null) == 0) {
            insert(entity, table, "INSERT");
        }
    }

    public void saveOrUpdateAll(List<?> entities, String table) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity, table);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** INSERT OR REPLACE. */
    public void replace(Object entity, String table) throws DbException {
        insert(entity, table, "INSERT OR REPLACE");
    }

    public void replaceAll(List<?> entities, String table) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, table, "INSERT OR REPLACE");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the named columns (all when none are named) of the row with the entity's id. */
    public void update(String table, Object entity, String... updateColumnNames) throws DbException {
        createTableIfNotExist(entity.getClass(), table);
        updateById(entity, table, updateColumnNames);
    }

    public void delete(Object entity, String table) throws DbException {
        Field id = requireId(entity.getClass());
        deleteById(entity.getClass(), get(entity, id), table);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder, String table) throws DbException {
        if (!tableIsExist(entityType, table)) {
            return;
        }
        String sql = "DELETE FROM " + quote(TableUtils.getTableName(entityType, table));
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            exec(sql + " WHERE " + whereBuilder, whereBuilder.getBindArgs(), false);
        } else {
            exec(sql, null, false);
        }
    }

    public void deleteAll(Class<?> entityType, String table) throws DbException {
        delete(entityType, null, table);
    }

    public void deleteById(Class<?> entityType, Object idValue, String table) throws DbException {
        Field id = requireId(entityType);
        if (idValue == null) {
            throw new DbException("id value is null");
        }
        if (tableIsExist(entityType, table)) {
            exec("DELETE FROM " + quote(TableUtils.getTableName(entityType, table)) + " WHERE "
                    + quote(id.getName()) + " = ?", new Object[]{idValue}, false);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        exec(sqlInfo.getSql(), sqlInfo.getBindArgs(), false);
    }

    // ---- reads

    /** Null when there is no such row. */
    public <T> T findById(Class<T> entityType, Object idValue, String table) throws DbException {
        Field id = requireId(entityType);
        if (idValue == null || !tableIsExist(entityType, table)) {
            return null;
        }
        List<T> list = readAll(entityType, "SELECT * FROM " + quote(TableUtils.getTableName(entityType, table))
                + " WHERE " + quote(id.getName()) + " = ? LIMIT 1", new Object[]{idValue});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Null when nothing matches. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector, String table) throws DbException {
        List<T> list = findAll(selector.limit(1), table);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> entityType, String table) throws DbException {
        return findAll(Selector.from(entityType, table), table);
    }

    /**
     * The selector's rows (an ArrayList), read from the given table, else the selector's; empty
     * when the table is missing. A raw List, as callers cast it to ArrayList of their entity.
     */
    @SuppressWarnings("rawtypes")
    public List findAll(Selector selector, String table) throws DbException {
        String tableName = table != null ? table : selector.getTableName();
        if (!tableIsExist(selector.getEntityType(), tableName)) {
            return new ArrayList<Object>();
        }
        SqlInfo sqlInfo = selector.toSqlInfo(tableName);
        return readAll(selector.getEntityType(), sqlInfo.getSql(), sqlInfo.getBindArgs());
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        Cursor cursor = execQuery(sqlInfo);
        try {
            List<DbModel> list = new ArrayList<DbModel>();
            while (cursor.moveToNext()) {
                list.add(new DbModel(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return query(sql, null);
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        return query(sqlInfo.getSql(), sqlInfo.getBindArgs());
    }

    // ---- mapping

    private void insert(Object entity, String table, String verb) throws DbException {
        Class<?> entityType = entity.getClass();
        createTableIfNotExist(entityType, table);
        Field id = idField(entityType);
        boolean generateId = id != null && isAutoIncrement(id) && isEmptyId(get(entity, id));
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field field : columns(entityType)) {
            if (generateId && field.equals(id)) {
                continue;
            }
            names.append(args.isEmpty() ? "" : ", ").append(quote(field.getName()));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(get(entity, field));
        }
        long rowId = exec(verb + " INTO " + quote(TableUtils.getTableName(entityType, table))
                + " (" + names + ") VALUES (" + marks + ")", args.toArray(), true);
        if (generateId) {
            try {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /** @return the number of rows changed */
    private long updateById(Object entity, String table, String[] columnNames) throws DbException {
        Class<?> entityType = entity.getClass();
        Field id = requireId(entityType);
        Object idValue = get(entity, id);
        if (idValue == null) {
            throw new DbException("id value is null");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(TableUtils.getTableName(entityType, table)))
                .append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field field : columns(entityType)) {
            if (field.equals(id) || !isNamed(field.getName(), columnNames)) {
                continue;
            }
            sql.append(args.isEmpty() ? "" : ", ").append(quote(field.getName())).append(" = ?");
            args.add(get(entity, field));
        }
        if (args.isEmpty()) {
            return 0;
        }
        sql.append(" WHERE ").append(quote(id.getName())).append(" = ?");
        args.add(idValue);
        return exec(sql.toString(), args.toArray(), false);
    }

    private static boolean isNamed(String name, String[] columnNames) {
        if (columnNames == null || columnNames.length == 0) {
            return true;
        }
        for (String columnName : columnNames) {
            if (name.equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }

    private <T> List<T> readAll(Class<T> entityType, String sql, Object[] args) throws DbException {
        Cursor cursor = query(sql, args);
        try {
            List<Field> columns = columns(entityType);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        setField(entity, field, cursor, index);
                    }
                }
                list.add(entity);
            }
            return list;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    private static void setField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        } else {
            field.set(entity, new Date(cursor.getLong(index)));
        }
    }

    /** SQL type of a storable field type, null for a type that is not stored. */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class) || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static Field idField(Class<?> entityType) {
        Field byName = null;
        for (Field field : columns(entityType)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (byName == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                byName = field;
            }
        }
        return byName;
    }

    private static Field requireId(Class<?> entityType) throws DbException {
        Field id = idField(entityType);
        if (id == null) {
            throw new DbException("no id field in " + entityType.getName());
        }
        return id;
    }

    private static boolean isAutoIncrement(Field id) {
        Class<?> type = id.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static boolean isEmptyId(Object idValue) {
        return idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
    }

    private static Object get(Object entity, Field field) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    // ---- SQL

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Runs a statement that returns no rows: the new row id for an insert, else the changed row count. */
    private long exec(String sql, Object[] args, boolean insert) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bindAll(statement, args);
                return insert ? statement.executeInsert() : statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, final Object[] args) throws DbException {
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                        SQLiteQuery query) {
                    bindAll(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Binds by value type, so numbers stay numbers and null stays NULL. */
    private static void bindAll(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                program.bindLong(i + 1, ((Date) value).getTime());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }
}
