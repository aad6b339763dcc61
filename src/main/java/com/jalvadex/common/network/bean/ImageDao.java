/*
 * Maps Image entities to rows of the IMAGE table and back for greenDAO. Properties fixes each
 * field's ordinal, and that ordinal sets both the statement bind index (ordinal + 1) and the
 * cursor column (offset + ordinal). On insert or update, greenDAO binds an entity through
 * bindValues. After an insert, updateKeyAfterInsert copies the new row id back into the entity,
 * and queries rebuild entities with readEntity. Every column except the key is nullable TEXT.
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
 * greenDAO access object for the IMAGE table (saved snapshots per camera), keyed by "_id".
 */
public class ImageDao extends AbstractDao<Image, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, because the generated SQL
     * uses the literal name.
     */
    public static final String TABLENAME = "IMAGE";

    /** Column properties of Image, in column order. */
    public static class Properties {
        /**
         * The first argument is the column position. For example, Image_Url has ordinal 3, so
         * bindValues binds it at index 4 and readEntity reads it at offset + 3. Reordering these
         * entries without changing those methods would shift every column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Camera_sn = new Property(1, String.class, "camera_sn", false, "Camera_sn");
        public final static Property Camera_Name = new Property(2, String.class, "camera_Name", false, "Camera_Name");
        public final static Property Image_Url = new Property(3, String.class, "image_Url", false, "Image_Url");
    }

    public ImageDao(DaoConfig config) {
        super(config);
    }

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Callers pass true when the table may already exist. With false, creating it a second
        // time makes SQLite throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY means an insert with a null id gets a fresh
        // rowid, which updateKeyAfterInsert then stores in the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"Camera_sn\" TEXT," + // 1: camera_sn
                "\"Camera_Name\" TEXT," + // 2: camera_Name
                "\"Image_Url\" TEXT);"); // 3: image_Url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Image entity) {
        // Null fields are skipped rather than bound, so without this clear a reused statement
        // would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        // A null id leaves slot 1 unbound (NULL), so SQLite picks the row id itself.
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

        String image_Url = entity.getImage_Url();
        if (image_Url != null) {
            stmt.bindString(4, image_Url);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the plain Android statement type. The
     * two must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Image entity) {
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

        String image_Url = entity.getImage_Url();
        if (image_Url != null) {
            stmt.bindString(4, image_Url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's column block. Offset lets the entity sit
        // after other columns in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so a NULL stays null in the entity
        // instead of turning into a default value.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // camera_sn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // camera_Name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // image_Url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one. The column order
        // matches the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCamera_sn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCamera_Name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage_Url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Image entity, long rowId) {
        // The row id returned by SQLite becomes the entity's id, so later update or delete calls
        // on the same object find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Image entity) {
        // Unlike getKey, this has no null guard, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
