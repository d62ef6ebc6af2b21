/*
 * Converts AlarmRecord objects to and from rows of the ALARM table for greenDAO's AbstractDao. The
 * column order set by Properties is repeated in createTable, in both bindValues overloads
 * (parameter index is position plus one) and in both readEntity methods (cursor column is offset
 * plus position). The on/off switch is stored as the integer 1 or 0 and turned back into a boolean
 * on read.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.AlarmRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ALARM".
*/
public class AlarmDao extends AbstractDao<AlarmRecord, Long> {

    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity AlarmRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Alarm_id is a separate NOT NULL integer column; the table's primary key is still _id at
         * position 0.
         */
        public final static Property Alarm_id = new Property(1, int.class, "alarm_id", false, "ALARM_ID");
        public final static Property Hour = new Property(2, int.class, "hour", false, "HOUR");
        public final static Property Minute = new Property(3, int.class, "minute", false, "MINUTE");
        public final static Property Repeat = new Property(4, String.class, "repeat", false, "REPEAT");
        /**
         * Queries on this boolean property compare against the stored integer: 1 for on and 0 for
         * off.
         */
        public final static Property SwitchOn = new Property(5, boolean.class, "switchOn", false, "SWITCH_ON");
    }


    public AlarmDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REPEAT is the only column here that accepts NULL. The int and boolean fields map to NOT
        // NULL columns and are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"ALARM_ID\" INTEGER NOT NULL," + // 1: alarm_id
                "\"HOUR\" INTEGER NOT NULL," + // 2: hour
                "\"MINUTE\" INTEGER NOT NULL," + // 3: minute
                "\"REPEAT\" TEXT," + // 4: repeat
                "\"SWITCH_ON\" INTEGER NOT NULL);"); // 5: switchOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmRecord entity) {
        // Clearing first makes sure a null repeat is written as NULL, not as the value bound for
        // the entity handled before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getAlarm_id());
 
        stmt.bindLong(3, entity.getHour());
 
        stmt.bindLong(4, entity.getMinute());
 
        String repeat = entity.getRepeat();
        if (repeat != null) {
            stmt.bindString(5, repeat);
        }
 
        // true is written as 1 and false as 0, which fits the NOT NULL SWITCH_ON column.
        stmt.bindLong(6, entity.getSwitchOn() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmRecord entity) {
        // Mirror of the overload above for Android's SQLiteStatement; change both together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getAlarm_id());
 
        stmt.bindLong(3, entity.getHour());
 
        stmt.bindLong(4, entity.getMinute());
 
        String repeat = entity.getRepeat();
        if (repeat != null) {
            stmt.bindString(5, repeat);
        }
 
        stmt.bindLong(6, entity.getSwitchOn() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlarmRecord readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset plus 5. SWITCH_ON is read with getShort, and any
        // non-zero value becomes true, not only 1.
        AlarmRecord entity = new AlarmRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // alarm_id
            cursor.getInt(offset + 2), // hour
            cursor.getInt(offset + 3), // minute
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // repeat
            cursor.getShort(offset + 5) != 0 // switchOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlarmRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlarm_id(cursor.getInt(offset + 1));
        entity.setHour(cursor.getInt(offset + 2));
        entity.setMinute(cursor.getInt(offset + 3));
        entity.setRepeat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Same rule as when building a new record: non-zero means on, so a stored 2 would also
        // read as true.
        entity.setSwitchOn(cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AlarmRecord entity, long rowId) {
        // Copies the new row id into the entity after insert, so the entity has a key from then
        // on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlarmRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(AlarmRecord entity) {
        // The entity counts as keyed once it has an id. Unlike getKey, this method does not handle
        // a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
