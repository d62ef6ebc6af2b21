/*
 * Maps SportRecord objects to the SPORT table for greenDAO's AbstractDao. bindValues fills
 * statement parameters 1 to 6, and readEntity reads cursor positions offset to offset+5, in the
 * order given by the Properties ordinals and the CREATE TABLE columns. Steps, distance and calory
 * are primitive ints in NOT NULL columns, while id, date and compliance may be absent. The date is
 * stored as epoch milliseconds. Compliance, a Boolean, is stored as the INTEGER 1 or 0, so NULL,
 * false and true stay three distinct states.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.SportRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SPORT".
*/
public class SportDao extends AbstractDao<SportRecord, Long> {

    public static final String TABLENAME = "SPORT";

    /**
     * Properties of entity SportRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Capitalised names, as in ScheduleDao, so queries use SportDao.Properties.Steps and so
         * on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Steps = new Property(2, int.class, "steps", false, "STEPS");
        public final static Property Distance = new Property(3, int.class, "distance", false, "DISTANCE");
        public final static Property Calory = new Property(4, int.class, "calory", false, "CALORY");
        /**
         * A Boolean rather than a boolean lets a record have no compliance value at all, which is
         * stored as NULL.
         */
        public final static Property Compliance = new Property(5, Boolean.class, "compliance", false, "COMPLIANCE");
    }


    public SportDao(DaoConfig config) {
        super(config);
    }
    
    public SportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMPLIANCE is INTEGER because SQLite has no separate boolean type, and DISTANCE is
        // INTEGER here, not REAL as in RUN.
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"STEPS\" INTEGER NOT NULL," + // 2: steps
                "\"DISTANCE\" INTEGER NOT NULL," + // 3: distance
                "\"CALORY\" INTEGER NOT NULL," + // 4: calory
                "\"COMPLIANCE\" INTEGER);"); // 5: compliance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SportRecord entity) {
        // Clearing first keeps a compliance or date bound for an earlier record from staying on
        // parameters this record leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        // The three int counters are bound unconditionally to match their NOT NULL columns.
        stmt.bindLong(3, entity.getSteps());
 
        stmt.bindLong(4, entity.getDistance());
 
        stmt.bindLong(5, entity.getCalory());
 
        Boolean compliance = entity.getCompliance();
        if (compliance != null) {
            // true binds 1 and false binds 0; a null Boolean skips the bind, leaving the column
            // NULL.
            stmt.bindLong(6, compliance ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SportRecord entity) {
        // Same binding order and boolean encoding as the DatabaseStatement form above; both must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        stmt.bindLong(3, entity.getSteps());
 
        stmt.bindLong(4, entity.getDistance());
 
        stmt.bindLong(5, entity.getCalory());
 
        Boolean compliance = entity.getCompliance();
        if (compliance != null) {
            stmt.bindLong(6, compliance ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SportRecord readEntity(Cursor cursor, int offset) {
        // Compliance reads back as true for any nonzero value, so 1 gives true, 0 gives false, 2
        // also gives true, and NULL gives null.
        SportRecord entity = new SportRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.getInt(offset + 2), // steps
            cursor.getInt(offset + 3), // distance
            cursor.getInt(offset + 4), // calory
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // compliance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SportRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setSteps(cursor.getInt(offset + 2));
        entity.setDistance(cursor.getInt(offset + 3));
        entity.setCalory(cursor.getInt(offset + 4));
        // Applies the same nonzero-is-true rule when refreshing an existing record in place.
        entity.setCompliance(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SportRecord entity, long rowId) {
        // The rowid SQLite assigned becomes the record's id, which equals _id in this table.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SportRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(SportRecord entity) {
        // A null record throws NullPointerException here, unlike getKey, which returns null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
