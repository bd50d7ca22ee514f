/*
 * Holds the app's one greenDAO database setup: initialize opens a writable database named
 * "bidlink-db" through EbDevOpenHelper and builds a DaoMaster and a single DaoSession on it.
 * getDaoSession and getDb return null until initialize has run, so it must be called first, and
 * calling it again replaces all three objects.
 */
package com.rallano.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rallano.base.EbnewApplication;
import com.rallano.dao.gen.DaoMaster;
import com.rallano.dao.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DbManager {
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private DaoMaster.DevOpenHelper mHelper;
    public static DbManager instances = new DbManager();

    private DbManager() {
    }

    public static DbManager getInstances() {
        return instances;
    }

    /**
     * 初始化数据库
     */
    public void initialize(Context context) {
        mHelper = new EbDevOpenHelper(context, "bidlink-db");
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public class EbDevOpenHelper extends DaoMaster.DevOpenHelper {

        public EbDevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            //仅debug时删除所有表
            if (EbnewApplication.getInstance().syncIsDebug()) {
                // When the database is first created in a debug build, tables are dropped (true
                // means only if they exist) before super.onCreate creates the schema.
                DaoMaster.dropAllTables(db, true);
            }
            super.onCreate(db);
        }
    }
}
