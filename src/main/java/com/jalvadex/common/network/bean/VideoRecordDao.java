/*
 * Maps VideoRecord objects to rows of the VIDEO_RECORD SQLite table through greenDAO. createTable
 * and dropTable manage the schema, bindValues writes an entity into a statement, and readKey and
 * readEntity rebuild it from a cursor. All of them share one column order: position n in
 * Properties is bind index n+1 and cursor column offset+n. A column change must therefore be made
 * in every method together.
 */
package com.jalvadex.common.network.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideoRecordDao extends AbstractDao<VideoRecord, Long> {

    public static final String TABLENAME = "VIDEO_RECORD";

    /**
     * Properties of entity VideoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position 0 with the primary-key flag makes this the row key, stored in "_id"; the other
         * column names here must match the quoted names in createTable exactly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Camera_sn = new Property(1, String.class, "camera_sn", false, "Camera_sn");
        public final static Property Camera_Name = new Property(2, String.class, "camera_Name", false, "Camera_Name");
        public final static Property Record_Url = new Property(3, String.class, "record_Url", false, "Record_Url");
        public final static Property Record_Name = new Property(4, String.class, "record_Name", false, "Record_Name");
    }


    public VideoRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so running it against a
        // database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the key whenever an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Camera_sn\" TEXT," + // 1: camera_sn
                "\"Camera_Name\" TEXT," + // 2: camera_Name
                "\"Record_Url\" TEXT," + // 3: record_Url
                "\"Record_Name\" TEXT);"); // 4: record_Name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoRecord entity) {
        // Null fields are skipped rather than bound. Clearing first makes each skipped index NULL
        // instead of keeping the previous entity's value, so a null id inserts NULL into _id and
        // lets SQLite choose the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String camera_sn = entity.getCamera_sn();
        if (camera_sn != null) {
            stmt.bindString(2, camera_sn);
        }
 
        String camera_Name = entity.getCamera_Name();
        if (camera_Name != null) {
            stmt.bindString(3, camera_Name);
        }
 
        String record_Url = entity.getRecord_Url();
        if (record_Url != null) {
            stmt.bindString(4, record_Url);
        }
 
        String record_Name = entity.getRecord_Name();
        if (record_Name != null) {
            stmt.bindString(5, record_Name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        // Same binding for the raw Android statement; it must stay in step with the overload
        // above, with id at index 1 through record_Name at index 5.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String camera_sn = entity.getCamera_sn();
        if (camera_sn != null) {
            stmt.bindString(2, camera_sn);
        }
 
        String camera_Name = entity.getCamera_Name();
        if (camera_Name != null) {
            stmt.bindString(3, camera_Name);
        }
 
        String record_Url = entity.getRecord_Url();
        if (record_Url != null) {
            stmt.bindString(4, record_Url);
        }
 
        String record_Name = entity.getRecord_Name();
        if (record_Name != null) {
            stmt.bindString(5, record_Name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0; for a row that starts at offset 3, the id comes from
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the VideoRecord constructor order, id to record_Name. With offset 3
        // they come from columns 3 to 7, and each SQL NULL becomes Java null.
        VideoRecord entity = new VideoRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // camera_sn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // camera_Name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // record_Url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // record_Name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        // Overwrites every field of the given object, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCamera_sn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCamera_Name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecord_Url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecord_Name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // greenDAO passes the row id SQLite created for the insert; storing it on the entity lets
        // later updates and deletes by key find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VideoRecord entity) {
        // Returns null for a null entity, whereas hasKey dereferences its argument and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
