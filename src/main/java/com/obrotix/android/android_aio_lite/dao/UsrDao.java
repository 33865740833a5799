/*
 * Maps Usr to the USR table for greenDAO, keyed by the user guid text in ID. Column order is fixed
 * in three places that must agree: the Property ordinals, the CREATE TABLE column list, and the
 * cursor offsets and bind indexes.
 */
package com.obrotix.android.android_aio_lite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obrotix.android.android_aio_lite.model.usr.Usr;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 用户表"USR"的DAO, 主键为用户guid
 */
public class UsrDao extends AbstractDao<Usr, String> {

    public static final String TABLENAME = "USR";

    /**
     * 用户表的列
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make ID the primary key; TP is ordinal 1 and HAS_VID ordinal
         * 2.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Tp = new Property(1, String.class, "tp", false, "TP");
        public final static Property Has_vid = new Property(2, String.class, "has_vid", false, "HAS_VID");
    }

    public UsrDao(DaoConfig config) {
        super(config);
    }

    /**
     * With ifNotExists false the statement fails if USR already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USR\" ("
                + "\"ID\" TEXT PRIMARY KEY NOT NULL, \"TP\" TEXT, \"HAS_VID\" TEXT);");
    }

    @Override
    protected Usr readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the three columns follow
        // in table order.
        return new Usr(cursor.getString(offset), cursor.getString(offset + 1), cursor.getString(offset + 2));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Usr entity, int offset) {
        entity.setId(cursor.getString(offset));
        entity.setTp(cursor.getString(offset + 1));
        entity.setHas_vid(cursor.getString(offset + 2));
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Usr entity) {
        // Cleared first since the statement is reused, so a null value left unbound is stored as
        // NULL.
        stmt.clearBindings();
        bind(stmt, 1, entity.getId());
        bind(stmt, 2, entity.getTp());
        bind(stmt, 3, entity.getHas_vid());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Usr entity) {
        // Wraps the raw statement so both paths bind the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bind(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Usr entity, long rowId) {
        // The key is the guid already on the entity, so the SQLite row id is ignored.
        return entity.getId();
    }

    @Override
    protected String getKey(Usr entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(Usr entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class refresh an existing Usr in place through the three-argument
        // readEntity.
        return true;
    }
}
