/*
 * Maps HeartRateRecord objects to the three-column HEART_RATE_TIMING_MEASURE table: an _id key, a
 * DATE stored as epoch milliseconds and a HEART_RATE text value. greenDAO's AbstractDao uses
 * bindValues to write rows and readEntity to rebuild records, and both follow the column positions
 * set in Properties and createTable. The heart rate is kept as one string, and this class does no
 * conversion on it.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.HeartRateRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HEART_RATE_TIMING_MEASURE".
*/
public class HeartRateTimingMeasureDao extends AbstractDao<HeartRateRecord, Long> {

    public static final String TABLENAME = "HEART_RATE_TIMING_MEASURE";

    /**
     * Properties of entity HeartRateRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        /**
         * A String property over a TEXT column, so conditions on it compare text, not numbers.
         */
        public final static Property HeartRate = new Property(2, String.class, "heartRate", false, "HEART_RATE");
    }


    public HeartRateTimingMeasureDao(DaoConfig config) {
        super(config);
    }
    
    public HeartRateTimingMeasureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both DATE and HEART_RATE accept NULL. Only the _id key is needed, and SQLite fills it in
        // when it is not bound.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_RATE_TIMING_MEASURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"HEART_RATE\" TEXT);"); // 2: heartRate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_RATE_TIMING_MEASURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartRateRecord entity) {
        // Clearing first keeps a null date or heart rate from reusing the value bound for the
        // previous record.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Written as milliseconds since the epoch, so a date with getTime() 5000 becomes the
            // integer 5000.
            stmt.bindLong(2, date.getTime());
        }
 
        String heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindString(3, heartRate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartRateRecord entity) {
        // Same mapping as the overload above, for Android's SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        String heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindString(3, heartRate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeartRateRecord readEntity(Cursor cursor, int offset) {
        // Columns offset, offset plus 1 and offset plus 2 hold the id, date and heart rate. Each
        // is null-checked, since none of these columns is NOT NULL.
        HeartRateRecord entity = new HeartRateRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // heartRate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeartRateRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A stored 5000 is turned back into new Date(5000), the same instant that was written.
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setHeartRate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HeartRateRecord entity, long rowId) {
        // Stores the new row id on the record after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeartRateRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(HeartRateRecord entity) {
        // Reports whether the record has an id. It reads the id directly, so the record must not
        // be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
