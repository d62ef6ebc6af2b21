/*
 * Maps BloodPressureRecord objects to the five-column BLOOD table for greenDAO: it creates and
 * drops the table, binds an entity's fields to statement parameters and reads cursor rows back.
 * The Properties ordinals, the column order in createTable, the bind indices and the cursor
 * offsets must all stay in step; dates are kept as epoch milliseconds in INTEGER columns.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.BloodPressureRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BLOOD".
*/
public class BloodDao extends AbstractDao<BloodPressureRecord, Long> {

    public static final String TABLENAME = "BLOOD";

    /**
     * Properties of entity BloodPressureRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset in readEntity; "_id"
         * is the primary key and the other columns are nullable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property date = new Property(1, Date.class, "date", false, "DATE");
        public final static Property hr = new Property(2, Integer.class, "hr", false, "HR");
        public final static Property sbp = new Property(3, Integer.class, "sbp", false, "SBP");
        public final static Property dbp = new Property(4, Integer.class, "dbp", false, "DBP");
    }


    public BloodDao(DaoConfig config) {
        super(config);
    }
    
    public BloodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY lets SQLite assign the row id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"HR\" INTEGER," + // 2: hr
                "\"SBP\" INTEGER," + // 3: sbp
                "\"DBP\" INTEGER);"); // 4: dbp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodPressureRecord entity) {
        // Null fields are skipped below, so clearing first makes them bind as NULL instead of
        // keeping a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above each Property ordinal.
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since 1970 UTC and read back with new Date(long).
            stmt.bindLong(2, date.getTime());
        }
 
        Integer hr = entity.getHr();
        if (hr != null) {
            stmt.bindLong(3, hr);
        }
 
        Integer sbp = entity.getSbp();
        if (sbp != null) {
            stmt.bindLong(4, sbp);
        }
 
        Integer dbp = entity.getDbp();
        if (dbp != null) {
            stmt.bindLong(5, dbp);
        }
    }

    /**
     * Same bindings for the Android SQLiteStatement type; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodPressureRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        Integer hr = entity.getHr();
        if (hr != null) {
            stmt.bindLong(3, hr);
        }
 
        Integer sbp = entity.getSbp();
        if (sbp != null) {
            stmt.bindLong(4, sbp);
        }
 
        Integer dbp = entity.getDbp();
        if (dbp != null) {
            stmt.bindLong(5, dbp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the cursor row; a NULL key returns
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodPressureRecord readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so absent values stay null rather than becoming
        // 0.
        BloodPressureRecord entity = new BloodPressureRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // hr
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sbp
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // dbp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodPressureRecord entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setHr(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSbp(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDbp(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodPressureRecord entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a record inserted without an id
        // carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodPressureRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(BloodPressureRecord entity) {
        // A null id counts as no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
