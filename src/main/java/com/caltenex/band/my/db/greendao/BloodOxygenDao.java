/*
 * Maps BloodOxygenRecord objects to the three-column BLOOD_OXYGEN table for greenDAO: it creates
 * and removes the table, binds fields to statement parameters and builds records from cursor rows.
 * Property ordinals, column order, bind indices and cursor offsets must agree; the date is kept as
 * epoch milliseconds.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.BloodOxygenRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BloodOxygenDao extends AbstractDao<BloodOxygenRecord, Long> {

    public static final String TABLENAME = "BLOOD_OXYGEN";

    /**
     * Properties of entity BloodOxygenRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property constants here are named Id and Date, capitalized unlike the third field,
         * so queries must use these names; "_id" is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, Date.class, "date", false, "DATE");
        public final static Property bloodOxygen = new Property(2, Integer.class, "bloodOxygen", false, "BLOOD_OXYGEN");
    }


    public BloodOxygenDao(DaoConfig config) {
        super(config);
    }
    
    public BloodOxygenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so creation can be repeated without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_OXYGEN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"BLOOD_OXYGEN\" INTEGER);"); // 2: bloodOxygen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_OXYGEN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodOxygenRecord entity) {
        // Clearing first makes skipped null fields bind as NULL rather than a value left from an
        // earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Epoch milliseconds, matching the new Date(long) used when reading.
            stmt.bindLong(2, date.getTime());
        }
 
        Integer bloodOxygen = entity.getBloodOxygen();
        if (bloodOxygen != null) {
            // Index 3 is the BLOOD_OXYGEN column: ordinal 2 plus one.
            stmt.bindLong(3, bloodOxygen);
        }
    }

    /**
     * Mirror of the bindValues above for the Android SQLiteStatement type; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodOxygenRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        Integer bloodOxygen = entity.getBloodOxygen();
        if (bloodOxygen != null) {
            stmt.bindLong(3, bloodOxygen);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodOxygenRecord readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields instead of 0 or a 1970 date.
        BloodOxygenRecord entity = new BloodOxygenRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // bloodOxygen
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodOxygenRecord entity, int offset) {
        // Refreshes an existing record in place, using the same mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setBloodOxygen(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodOxygenRecord entity, long rowId) {
        // Writes the SQLite-assigned row id back, so a record inserted with a null id learns its
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodOxygenRecord entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(BloodOxygenRecord entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this table.
        return true;
    }
    
}
