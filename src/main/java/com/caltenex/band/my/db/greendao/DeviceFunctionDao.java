/*
 * Stores DeviceFunction objects in the two-column DEVICE_FUNCTION table: an _id primary key and a
 * FUNCTIONS text value that may be null. greenDAO's AbstractDao calls bindValues to write a row,
 * and readEntity or readKey to rebuild an object from a cursor. Column positions 0 and 1 are
 * shared by Properties, createTable and both directions of the mapping.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.DeviceFunction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE_FUNCTION".
*/
public class DeviceFunctionDao extends AbstractDao<DeviceFunction, Long> {

    public static final String TABLENAME = "DEVICE_FUNCTION";

    /**
     * Properties of entity DeviceFunction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column 1 holds the functions string as one TEXT value, which may be null.
         */
        public final static Property Functions = new Property(1, String.class, "functions", false, "FUNCTIONS");
    }


    public DeviceFunctionDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceFunctionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FUNCTIONS has no NOT NULL constraint, so an entity with null functions can be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_FUNCTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"FUNCTIONS\" TEXT);"); // 1: functions
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_FUNCTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceFunction entity) {
        // Clearing matters here because a null functions value is skipped below and would
        // otherwise keep the previous binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String functions = entity.getFunctions();
        if (functions != null) {
            stmt.bindString(2, functions);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceFunction entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String functions = entity.getFunctions();
        if (functions != null) {
            stmt.bindString(2, functions);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceFunction readEntity(Cursor cursor, int offset) {
        // Offset locates the entity's first column. With offset 2, the id is read from column 2
        // and functions from column 3.
        DeviceFunction entity = new DeviceFunction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // functions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceFunction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL FUNCTIONS column resets the field to null on the existing entity.
        entity.setFunctions(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceFunction entity, long rowId) {
        // Stores the row id SQLite assigned, which is a fresh one when the id was null.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceFunction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(DeviceFunction entity) {
        // True once the entity has been inserted or loaded with an id. The entity itself must not
        // be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
