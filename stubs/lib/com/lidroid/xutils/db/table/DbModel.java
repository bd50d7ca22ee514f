// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;

/** One row of a free query, column name to value as text. */
public class DbModel {

    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    /** Copies the cursor's current row. */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            dataMap.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
