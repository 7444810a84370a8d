/*
 * Maps Device objects to rows of the DEVICE table for greenDAO. createTable and dropTable run the
 * schema SQL; bindValues writes a Device into an insert or update statement, readEntity builds or
 * refills a Device from a cursor, and the key methods read and set the Long id. Column order is
 * fixed by the Properties ordinals 0 to 3, and both bindValues and readEntity depend on it.
 */
package net.norlavia.newgps.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.norlavia.newgps.bean.other.Device;

/**
 * 表 DEVICE 的DAO
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        /**
         * Ordinal 0 maps to _id, which as INTEGER PRIMARY KEY is SQLite's rowid alias, so an
         * inserted row gets its id from SQLite when none is bound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Imei = new Property(1, String.class, "imei", false, "IMEI");
        public final static Property BabyName = new Property(2, String.class, "babyName", false, "BABY_NAME");
        public final static Property BabyAvatar = new Property(3, String.class, "babyAvatar", false, "BABY_AVATAR");
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Has no NOT NULL or UNIQUE constraints, so several rows may hold the same imei and every
        // column except _id may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"IMEI\" TEXT," +
                "\"BABY_NAME\" TEXT," +
                "\"BABY_AVATAR\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Device entity) {
        // Needed because statements are reused: without clearing, a null field would keep the
        // previous entity's bound value instead of being written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // Bind index is ordinal plus one: id at 1, imei at 2, babyName at 3, babyAvatar at 4. A
        // null id leaves slot 1 unbound, so SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(2, imei);
        }
        String babyName = entity.getBabyName();
        if (babyName != null) {
            stmt.bindString(3, babyName);
        }
        String babyAvatar = entity.getBabyAvatar();
        if (babyAvatar != null) {
            stmt.bindString(4, babyAvatar);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Wraps the raw statement so both overloads share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column; SQL NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Device readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3 in Properties order, turning SQL NULL into Java null;
        // with offset 0, for example, column 1 is imei.
        return new Device(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing Device using the same column order, so a cached object can be
        // updated in place.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setImei(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBabyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBabyAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // Writes SQLite's new rowid back into the entity so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Device entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(Device entity) {
        // A Device with a null id counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for Device, matched on _id.
        return true;
    }
}
