// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Table;

public class TableUtils {

    private TableUtils() {
    }

    /**
     * The table an entity lives in: the given table, else its @Table name, else its full class
     * name with '.' replaced by '_'.
     */
    public static String getTableName(Class<?> entityType, String table) {
        if (table != null) {
            return table;
        }
        Table annotation = entityType.getAnnotation(Table.class);
        if (annotation != null && annotation.name().length() > 0) {
            return annotation.name();
        }
        return entityType.getName().replace('.', '_');
    }
}
