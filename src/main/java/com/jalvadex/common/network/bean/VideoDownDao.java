/*
 * Maps VideoDown entities to rows of the VIDEO_DOWN table for greenDAO. Properties fixes the
 * ordinal of each of the six fields, and the bind index (ordinal + 1) and cursor column (offset +
 * ordinal) both follow from it. Inserts and updates bind values through bindValues.
 * updateKeyAfterInsert writes the generated row id back, and readEntity rebuilds entities from
 * query cursors. Sn_id is the only NOT NULL, primitive column, so it is handled without the null
 * checks used for the others.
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
 * greenDAO access object for the VIDEO_DOWN table (downloaded recordings per camera), keyed by
 * "_id".
 */
public class VideoDownDao extends AbstractDao<VideoDown, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable, which hard-code it.
     */
    public static final String TABLENAME = "VIDEO_DOWN";

    /** Column properties of VideoDown, in column order. */
    public static class Properties {
        /**
         * Ordinals set the column layout. For example, File_name is ordinal 5, so it binds at
         * index 6 and reads from offset + 5. Sn_id is declared as int.class, which matches the NOT
         * NULL INTEGER column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Camera_sn = new Property(1, String.class, "camera_sn", false, "Camera_sn");
        public final static Property Camera_Name = new Property(2, String.class, "camera_Name", false, "Camera_Name");
        public final static Property Url = new Property(3, String.class, "url", false, "Url");
        public final static Property Sn_id = new Property(4, int.class, "sn_id", false, "Sn_id");
        public final static Property File_name = new Property(5, String.class, "file_name", false, "File_name");
    }

    public VideoDownDao(DaoConfig config) {
        super(config);
    }

    public VideoDownDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes SQLite throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets a null _id be assigned by SQLite. Sn_id is NOT NULL, so every row
        // holds a value there, which readEntity relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_DOWN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Camera_sn\" TEXT," + // 1: camera_sn
                "\"Camera_Name\" TEXT," + // 2: camera_Name
                "\"Url\" TEXT," + // 3: url
                "\"Sn_id\" INTEGER NOT NULL ," + // 4: sn_id
                "\"File_name\" TEXT);"); // 5: file_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IfExists true lets the drop succeed even when the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_DOWN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoDown entity) {
        // Nullable fields are bound only when non-null, so clearing first makes skipped slots NULL
        // rather than values left from the previous entity.
        stmt.clearBindings();

        // A null id leaves slot 1 as NULL, so the insert gets a new row id.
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

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // Bound without a null check because getSn_id returns a primitive int, which also keeps
        // the NOT NULL column satisfied.
        stmt.bindLong(5, entity.getSn_id());

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(6, file_name);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android statement type. Changes to columns
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoDown entity) {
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

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getSn_id());

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(6, file_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of this entity's block of columns in the cursor, which may be
        // shifted by offset in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoDown readEntity(Cursor cursor, int offset) {
        // Argument order follows the column ordinals. Sn_id is read with getInt and no isNull
        // check, relying on the NOT NULL column.
        VideoDown entity = new VideoDown( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // camera_sn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // camera_Name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getInt(offset + 4), // sn_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // file_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoDown entity, int offset) {
        // Refreshes an existing instance with the same per-column rules as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCamera_sn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCamera_Name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSn_id(cursor.getInt(offset + 4));
        entity.setFile_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoDown entity, long rowId) {
        // The SQLite row id of the insert becomes the entity id, so the object can be updated or
        // deleted later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoDown entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoDown entity) {
        // Has no null guard, unlike getKey, so callers must pass a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
