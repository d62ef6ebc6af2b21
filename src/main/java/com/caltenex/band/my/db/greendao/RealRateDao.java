/*
 * Maps RateRecord objects to rows of the REAL_RATE table and back for greenDAO's AbstractDao,
 * which calls these hooks during inserts, loads and key lookups. bindValues writes a record into
 * statement parameters 1 to 3 and readEntity reads it back from cursor positions offset to
 * offset+2. Both follow the order of the Properties ordinals and the CREATE TABLE columns. The
 * date is kept as epoch milliseconds in an INTEGER column and rebuilt as a Date on read. These
 * three orderings must change together, or values land in the wrong columns.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.RateRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "REAL_RATE".
*/
public class RealRateDao extends AbstractDao<RateRecord, Long> {

    public static final String TABLENAME = "REAL_RATE";

    /**
     * Properties of entity RateRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal gives the column's position for the bind and cursor code below, and the last
         * argument is the SQL column name, so query conditions on this property target "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property date = new Property(1, Date.class, "date", false, "DATE");
        /**
         * A primitive int here matches the NOT NULL column, so a RateRecord cannot carry a missing
         * rate.
         */
        public final static Property realRate = new Property(2, int.class, "realRate", false, "REAL_RATE");
    }


    public RealRateDao(DaoConfig config) {
        super(config);
    }
    
    public RealRateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REAL_RATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"REAL_RATE\" INTEGER NOT NULL);"); // 2: realRate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REAL_RATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RateRecord entity) {
        // Clearing first makes any field left null on this entity go in as NULL, instead of a
        // value bound for an earlier entity through the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the next rowid for the INTEGER PRIMARY KEY
        // column, and updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // getTime gives milliseconds since the epoch, so a Date one second after the epoch is
            // stored as 1000.
            stmt.bindLong(2, date.getTime());
        }
 
        stmt.bindLong(3, entity.getRealRate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RateRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        stmt.bindLong(3, entity.getRealRate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this table's columns start anywhere in a wider cursor; the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RateRecord readEntity(Cursor cursor, int offset) {
        // The rate is read with no isNull check because its column is NOT NULL.
        RateRecord entity = new RateRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
            cursor.getInt(offset + 2) // realRate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RateRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setRealRate(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RateRecord entity, long rowId) {
        // rowId is the rowid SQLite gave the new row, which equals _id in this table; it is
        // written into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RateRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(RateRecord entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
