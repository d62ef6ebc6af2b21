/*
 * Maps RunRecord objects to the RUN table for greenDAO's AbstractDao. bindValues writes a record
 * into statement parameters 1 to 7, and the two readEntity methods read those values back from
 * cursor positions offset to offset+6. Those positions, the Properties ordinals and the CREATE
 * TABLE column order must stay in step. Every field is a wrapper type and no column has NOT NULL,
 * so each value is bound only when present and comes back as null when its column is NULL. Unlike
 * the other tables here, date is already a Long and is stored as given rather than converted from
 * a Date.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.RunRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "RUN".
*/
public class RunDao extends AbstractDao<RunRecord, Long> {

    public static final String TABLENAME = "RUN";

    /**
     * Properties of entity RunRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 ties this property to bind index 1 and cursor position offset+0; the "_id"
         * name is what QueryBuilder conditions on it refer to.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property date = new Property(1, Long.class, "date", false, "DATE");
        /**
         * Declared Float but kept in a REAL column, so it is written through bindDouble and read
         * through getFloat.
         */
        public final static Property distance = new Property(2, Float.class, "distance", false, "DISTANCE");
        public final static Property consuming = new Property(3, Integer.class, "consuming", false, "CONSUMING");
        public final static Property finishTime = new Property(4, Long.class, "finishTime", false, "FINISH_TIME");
        public final static Property calorie = new Property(5, Float.class, "calorie", false, "CALORIE");
        public final static Property step = new Property(6, Integer.class, "step", false, "STEP");
    }


    public RunDao(DaoConfig config) {
        super(config);
    }
    
    public RunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DISTANCE and CALORIE are REAL and the other data columns are INTEGER; none has NOT NULL,
        // so a run may be saved with any of them missing.
        db.execSQL("CREATE TABLE " + constraint + "\"RUN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"DISTANCE\" REAL," + // 2: distance
                "\"CONSUMING\" INTEGER," + // 3: consuming
                "\"FINISH_TIME\" INTEGER," + // 4: finishTime
                "\"CALORIE\" REAL," + // 5: calorie
                "\"STEP\" INTEGER);"); // 6: step
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RunRecord entity) {
        // Clearing first keeps values bound for an earlier record through the same statement from
        // leaking into fields that are null on this one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is null, parameter 1 stays NULL and SQLite assigns the next rowid as the
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            // Bound directly as a long, with no Date conversion as in the other DAOs.
            stmt.bindLong(2, date);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            // The float widens to double on binding, so 0.1f is stored as 0.10000000149011612;
            // getFloat narrows it back to 0.1f on read.
            stmt.bindDouble(3, distance);
        }
 
        Integer consuming = entity.getConsuming();
        if (consuming != null) {
            // The Integer unboxes and widens to long; a missing value leaves parameter 4 NULL
            // after clearBindings.
            stmt.bindLong(4, consuming);
        }
 
        Long finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindLong(5, finishTime);
        }
 
        Float calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindDouble(6, calorie);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(7, step);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RunRecord entity) {
        // Same binding order as the DatabaseStatement form above; a change to one must be made in
        // both, or the two write paths store different columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(3, distance);
        }
 
        Integer consuming = entity.getConsuming();
        if (consuming != null) {
            stmt.bindLong(4, consuming);
        }
 
        Long finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindLong(5, finishTime);
        }
 
        Float calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindDouble(6, calorie);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(7, step);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RunRecord readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the Cursor getters do not report NULL
        // themselves; without the check a missing value could come back as 0 and look the same as
        // a real zero.
        RunRecord entity = new RunRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // distance
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // consuming
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // finishTime
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // calorie
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // step
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunRecord entity, int offset) {
        // Refreshes an existing RunRecord in place; fields whose column is NULL are set to null,
        // so stale values from before do not survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDistance(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setConsuming(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFinishTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCalorie(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setStep(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RunRecord entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid SQLite returns is the _id itself, so it
        // becomes the record's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RunRecord entity) {
        // Tolerates a null entity and returns null, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(RunRecord entity) {
        // AbstractDao.save uses this to choose between update and insert, so a record with a null
        // id is inserted; a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
