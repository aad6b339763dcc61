/*
 * Builds the per-user greenDAO database for four tables and hands out sessions over it. Table
 * creation and dropping go through each DAO's static createTable and dropTable, in the same fixed
 * order. The constructor registers the same four DAO classes, and their configs end up in
 * daoConfigMap, which every new DaoSession receives. OpenHelper runs createAllTables when the
 * database file is first created. DevOpenHelper handles any version change by dropping every table
 * and creating it again, so all stored rows are lost.
 */
package com.jalvadex.common.network.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the per-user greenDAO database (CameraList, Image, VideoDown, VideoRecord
 * tables): opens the schema and hands out DaoSessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file. A different value here makes the open helper call onUpgrade on
     * the next open, which in DevOpenHelper wipes all four tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates all tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // These four calls and the registerDaoClass calls in the constructor must name the same
        // DAOs. A table left out of one list would be created but have no DAO, or have a DAO but
        // no table.
        CameraListDao.createTable(db, ifNotExists);
        ImageDao.createTable(db, ifNotExists);
        VideoDownDao.createTable(db, ifNotExists);
        VideoRecordDao.createTable(db, ifNotExists);
    }

    /** Drops all tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CameraListDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        VideoDownDao.dropTable(db, ifExists);
        VideoRecordDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw Android database so the same Database-based constructor and DAO code serve
     * both entry points.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CameraListDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(VideoDownDao.class);
        registerDaoClass(VideoRecordDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same key twice in one session returns the
        // same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the schema on first open. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // False is used because onCreate runs only on a new file, where none of the tables
            // exist yet.
            createAllTables(db, false);
        }
    }

    /** Development helper: on a schema upgrade it drops all tables and recreates them. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IfExists is true so that a table missing from the old schema does not make the drop
            // fail before onCreate rebuilds everything.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
