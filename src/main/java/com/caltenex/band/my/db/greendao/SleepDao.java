/*
 * Maps SleepRecord objects to the five-column SLEEP table for greenDAO's AbstractDao. bindValues
 * writes statement parameters 1 to 5, and readEntity reads cursor positions offset to offset+4,
 * both in the order of the Properties ordinals and the CREATE TABLE columns. Deep and shallow are
 * primitive ints kept in NOT NULL columns and are bound and read with no null checks. The id, the
 * date and the detail text may be missing, and a NULL column maps to null. The date is stored as
 * epoch milliseconds.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.SleepRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP".
*/
public class SleepDao extends AbstractDao<SleepRecord, Long> {

    public static final String TABLENAME = "SLEEP";

    /**
     * Properties of entity SleepRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property date = new Property(1, Date.class, "date", false, "DATE");
        /**
         * int matches the NOT NULL column; since the value cannot be null, there is never a case
         * where it is left unbound.
         */
        public final static Property deep = new Property(2, int.class, "deep", false, "DEEP");
        public final static Property shallow = new Property(3, int.class, "shallow", false, "SHALLOW");
        /**
         * Stored in a TEXT column and passed through unchanged; this DAO does not parse its
         * contents.
         */
        public final static Property detail = new Property(4, String.class, "detail", false, "DETAIL");
    }


    public SleepDao(DaoConfig config) {
        super(config);
    }
    
    public SleepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEEP and SHALLOW carry NOT NULL, so an insert that leaves either of them out fails.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"DEEP\" INTEGER NOT NULL," + // 2: deep
                "\"SHALLOW\" INTEGER NOT NULL," + // 3: shallow
                "\"DETAIL\" TEXT);"); // 4: detail
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepRecord entity) {
        // Clearing first makes a null date or detail on this record go in as NULL, not as a value
        // left over from an earlier record bound through the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        // Bound with no null check, matching the NOT NULL column; a value of 0 is written as 0,
        // never as NULL.
        stmt.bindLong(3, entity.getDeep());
 
        stmt.bindLong(4, entity.getShallow());
 
        String detail = entity.getDetail();
        if (detail != null) {
            // A null detail is skipped, which leaves parameter 5 NULL after clearBindings.
            stmt.bindString(5, detail);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepRecord entity) {
        // Must keep the same parameter order as the DatabaseStatement form above, since either may
        // be used for writes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        stmt.bindLong(3, entity.getDeep());
 
        stmt.bindLong(4, entity.getShallow());
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(5, detail);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SleepRecord readEntity(Cursor cursor, int offset) {
        // deep and shallow are read with getInt directly because their columns cannot be NULL; the
        // other three columns are checked first.
        SleepRecord entity = new SleepRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.getInt(offset + 2), // deep
            cursor.getInt(offset + 3), // shallow
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // detail
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepRecord entity, int offset) {
        // Overwrites an existing SleepRecord in place, setting nullable fields to null where the
        // row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setDeep(cursor.getInt(offset + 2));
        entity.setShallow(cursor.getInt(offset + 3));
        entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SleepRecord entity, long rowId) {
        // The rowid SQLite assigned becomes the record's id, matching _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(SleepRecord entity) {
        // Dereferences the entity, so a null argument throws NullPointerException; a null id means
        // the record has not been stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
