/*
 * Maps DynamicRateRecord objects to the DYNAMIC_RATE table through greenDAO's AbstractDao. Each
 * record holds a start and end Date, three heart-rate integers, a DATA text value and five count
 * integers. Properties sets the position of each of the twelve columns. createTable, both
 * bindValues overloads and both readEntity methods follow that order: parameter index equals
 * position plus one, and cursor column equals offset plus position. Dates are stored as epoch
 * milliseconds and read back as new Date objects, and a null id lets SQLite assign the key that
 * updateKeyAfterInsert writes back.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.DynamicRateRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DYNAMIC_RATE".
*/
public class DynamicRateDao extends AbstractDao<DynamicRateRecord, Long> {

    public static final String TABLENAME = "DYNAMIC_RATE";

    /**
     * Properties of entity DynamicRateRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The record's start date; queries order by it.
         */
        public final static Property Date = new Property(1, java.util.Date.class, "startDate", false, "START_DATE");
        /**
         * The Date property just above maps to the startDate field and START_DATE column; no
         * property is named StartDate. Here Date.class is read as a type in a class literal, so it
         * means java.util.Date from the import, not that field.
         */
        public final static Property EndDate = new Property(2, Date.class, "endDate", false, "END_DATE");
        public final static Property Average = new Property(3, int.class, "average", false, "AVERAGE");
        public final static Property MaxHeartRate = new Property(4, int.class, "maxHeartRate", false, "MAX_HEART_RATE");
        public final static Property MinHeartRate = new Property(5, int.class, "minHeartRate", false, "MIN_HEART_RATE");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property LightCount = new Property(7, int.class, "lightCount", false, "LIGHT_COUNT");
        public final static Property WightCount = new Property(8, int.class, "wightCount", false, "WIGHT_COUNT");
        public final static Property AerobicCount = new Property(9, int.class, "aerobicCount", false, "AEROBIC_COUNT");
        public final static Property AnaerobicCount = new Property(10, int.class, "anaerobicCount", false, "ANAEROBIC_COUNT");
        public final static Property MaxCount = new Property(11, int.class, "maxCount", false, "MAX_COUNT");
    }


    public DynamicRateDao(DaoConfig config) {
        super(config);
    }
    
    public DynamicRateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only START_DATE, END_DATE and DATA accept NULL. All other columns are NOT NULL integers
        // that are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC_RATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"START_DATE\" INTEGER," + // 1: startDate
                "\"END_DATE\" INTEGER," + // 2: endDate
                "\"AVERAGE\" INTEGER NOT NULL," + // 3: average
                "\"MAX_HEART_RATE\" INTEGER NOT NULL," + // 4: maxHeartRate
                "\"MIN_HEART_RATE\" INTEGER NOT NULL," + // 5: minHeartRate
                "\"DATA\" TEXT," + // 6: data
                "\"LIGHT_COUNT\" INTEGER NOT NULL," + // 7: lightCount
                "\"WIGHT_COUNT\" INTEGER NOT NULL," + // 8: wightCount
                "\"AEROBIC_COUNT\" INTEGER NOT NULL," + // 9: aerobicCount
                "\"ANAEROBIC_COUNT\" INTEGER NOT NULL," + // 10: anaerobicCount
                "\"MAX_COUNT\" INTEGER NOT NULL);"); // 11: maxCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC_RATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DynamicRateRecord entity) {
        // Clearing first keeps a null start date, end date or data from inheriting the value bound
        // for the previous record.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            // The start date is bound as milliseconds since the epoch, so a Date whose getTime()
            // is 3600000 is stored as 3600000.
            stmt.bindLong(2, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        // This and the seven int bindings that follow are unconditional, since their columns are
        // NOT NULL and an int cannot be null.
        stmt.bindLong(4, entity.getAverage());
 
        stmt.bindLong(5, entity.getMaxHeartRate());
 
        stmt.bindLong(6, entity.getMinHeartRate());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
 
        stmt.bindLong(8, entity.getLightCount());
 
        stmt.bindLong(9, entity.getWightCount());
 
        stmt.bindLong(10, entity.getAerobicCount());
 
        stmt.bindLong(11, entity.getAnaerobicCount());
 
        stmt.bindLong(12, entity.getMaxCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DynamicRateRecord entity) {
        // Same bindings as the overload above, for Android's SQLiteStatement. Indices 1 to 12 must
        // stay aligned with the column positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(2, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        stmt.bindLong(4, entity.getAverage());
 
        stmt.bindLong(5, entity.getMaxHeartRate());
 
        stmt.bindLong(6, entity.getMinHeartRate());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
 
        stmt.bindLong(8, entity.getLightCount());
 
        stmt.bindLong(9, entity.getWightCount());
 
        stmt.bindLong(10, entity.getAerobicCount());
 
        stmt.bindLong(11, entity.getAnaerobicCount());
 
        stmt.bindLong(12, entity.getMaxCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DynamicRateRecord readEntity(Cursor cursor, int offset) {
        // Reads the twelve columns from offset to offset plus 11; with offset 0, the DATA text is
        // column 6 and maxCount is column 11. NULL date columns give null Dates, and other date
        // columns become new Date objects from the stored milliseconds.
        DynamicRateRecord entity = new DynamicRateRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // startDate
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // endDate
            cursor.getInt(offset + 3), // average
            cursor.getInt(offset + 4), // maxHeartRate
            cursor.getInt(offset + 5), // minHeartRate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data
            cursor.getInt(offset + 7), // lightCount
            cursor.getInt(offset + 8), // wightCount
            cursor.getInt(offset + 9), // aerobicCount
            cursor.getInt(offset + 10), // anaerobicCount
            cursor.getInt(offset + 11) // maxCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DynamicRateRecord entity, int offset) {
        // Refills an existing record in place, setting nullable fields to null when their columns
        // are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setAverage(cursor.getInt(offset + 3));
        entity.setMaxHeartRate(cursor.getInt(offset + 4));
        entity.setMinHeartRate(cursor.getInt(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLightCount(cursor.getInt(offset + 7));
        entity.setWightCount(cursor.getInt(offset + 8));
        entity.setAerobicCount(cursor.getInt(offset + 9));
        entity.setAnaerobicCount(cursor.getInt(offset + 10));
        entity.setMaxCount(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DynamicRateRecord entity, long rowId) {
        // Writes the row id chosen by SQLite into the record, so later updates and deletes target
        // that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DynamicRateRecord entity) {
        // Returns null for a null record, and otherwise the record's id, which is also null before
        // the first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(DynamicRateRecord entity) {
        // Needs a non-null record, since it reads the id directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on these records.
        return true;
    }
    
}
