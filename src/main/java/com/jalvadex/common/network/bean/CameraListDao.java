/*
 * Maps CameraList objects to rows of the CAMERA_LIST table through greenDAO's AbstractDao
 * contract. createTable and dropTable run the schema statements. Both bindValues overloads copy
 * entity fields into prepared statements, and the readEntity overloads rebuild entities from
 * cursor columns. The table has no primary key column, so every key-related method returns null or
 * false.
 */
package com.jalvadex.common.network.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAMERA_LIST".
*/
public class CameraListDao extends AbstractDao<CameraList, Void> {

    public static final String TABLENAME = "CAMERA_LIST";

    /**
     * Properties of entity CameraList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable, the bind indexes 1 and 2,
         * and the cursor offsets +0 and +1 in readEntity.
         */
        public final static Property Camera_sn = new Property(0, String.class, "camera_sn", false, "Camera_sn");
        public final static Property Camera_Name = new Property(1, String.class, "camera_Name", false, "Camera_Name");
    }


    public CameraListDao(DaoConfig config) {
        super(config);
    }
    
    public CameraListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CAMERA_LIST"
        // (...), so running it against a schema that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_LIST\" (" +
                "\"Camera_sn\" TEXT," + // 0: camera_sn
                "\"Camera_Name\" TEXT);"); // 1: camera_Name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraList entity) {
        // Bindings are cleared first so that a null field leaves its parameter unbound, and SQLite
        // stores it as NULL instead of reusing the previous entity's value.
        stmt.clearBindings();
 
        String camera_sn = entity.getCamera_sn();
        if (camera_sn != null) {
            stmt.bindString(1, camera_sn);
        }
 
        String camera_Name = entity.getCamera_Name();
        if (camera_Name != null) {
            stmt.bindString(2, camera_Name);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's raw SQLiteStatement; the
     * two overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraList entity) {
        stmt.clearBindings();
 
        String camera_sn = entity.getCamera_sn();
        if (camera_sn != null) {
            stmt.bindString(1, camera_sn);
        }
 
        String camera_Name = entity.getCamera_Name();
        if (camera_Name != null) {
            stmt.bindString(2, camera_Name);
        }
    }

    /**
     * Without a key column there is nothing to read, so null is returned for every row.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CameraList readEntity(Cursor cursor, int offset) {
        // Offset is the cursor index of the first entity column; a NULL column becomes a null
        // field rather than an empty string.
        CameraList entity = new CameraList(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // camera_sn
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // camera_Name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CameraList entity, int offset) {
        // Fills an existing entity in place with the same offsets as the constructor path above,
        // so both overloads must stay in step.
        entity.setCamera_sn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCamera_Name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(CameraList entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CameraList entity) {
        // No key exists, so null is returned for every entity; hasKey below matches this by always
        // returning false.
        return null;
    }

    @Override
    public boolean hasKey(CameraList entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
