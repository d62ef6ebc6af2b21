/*
 * Maps AchievementRecord objects to rows of the ACHIEVEMENT table for greenDAO's AbstractDao,
 * which calls these hooks when it inserts, updates, loads and refreshes. Properties fixes each
 * field's column position. createTable lays the columns out in that order, bindValues fills
 * statement parameters at position plus one, and the readEntity methods read cursor columns at
 * offset plus position, so all four must change together. Properties.Value refers to the grade
 * field and the GRADE column, so queries built on it filter and sort by GRADE. An insert with a
 * null id gets its new row id back through updateKeyAfterInsert.
 */
package com.caltenex.band.my.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltenex.band.my.entity.AchievementRecord;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACHIEVEMENT".
*/
public class AchievementDao extends AbstractDao<AchievementRecord, Long> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity AchievementRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index in the table and in the cursor. The
         * fourth marks the primary key, here the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        /**
         * The grade field, which holds the server's achievement value.
         */
        public final static Property Value = new Property(2, int.class, "grade", false, "GRADE");
        public final static Property Achievement = new Property(3, String.class, "achievement", false, "ACHIEVEMENT");
        public final static Property Target = new Property(4, String.class, "target", false, "TARGET");
        /**
         * Dates are kept as an INTEGER of epoch milliseconds, so query values on this property are
         * compared as getTime() numbers.
         */
        public final static Property Date = new Property(5, java.util.Date.class, "date", false, "DATE");
        public final static Property Present = new Property(6, int.class, "present", false, "PRESENT");
        public final static Property AchievementId = new Property(7, int.class, "achievementId", false, "ACHIEVEMENT_ID");
    }


    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists. With true it
        // does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TYPE\" INTEGER NOT NULL," + // 1: type
                "\"GRADE\" INTEGER NOT NULL," + // 2: grade
                "\"ACHIEVEMENT\" TEXT," + // 3: achievement
                "\"TARGET\" TEXT," + // 4: target
                "\"DATE\" INTEGER," + // 5: date
                "\"PRESENT\" INTEGER NOT NULL," + // 6: present
                "\"ACHIEVEMENT_ID\" INTEGER NOT NULL);"); // 7: achievementId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AchievementRecord entity) {
        // The insert and update statements are reused between entities. Clearing first leaves
        // every parameter skipped below as NULL instead of holding the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds NULL to the INTEGER PRIMARY KEY, so SQLite assigns a new row id, which
        // updateKeyAfterInsert then stores on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getType());
 
        stmt.bindLong(3, entity.getGrade());
 
        String achievement = entity.getAchievement();
        if (achievement != null) {
            stmt.bindString(4, achievement);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(5, target);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch. For example, a Date whose getTime() is
            // 86400000 is written as 86400000 and read back as the same instant.
            stmt.bindLong(6, date.getTime());
        }
 
        stmt.bindLong(7, entity.getPresent());
 
        stmt.bindLong(8, entity.getAchievementId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AchievementRecord entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's own statement type.
        // Both must keep the same indices and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getType());
 
        stmt.bindLong(3, entity.getGrade());
 
        String achievement = entity.getAchievement();
        if (achievement != null) {
            stmt.bindString(4, achievement);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(5, target);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(6, date.getTime());
        }
 
        stmt.bindLong(7, entity.getPresent());
 
        stmt.bindLong(8, entity.getAchievementId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AchievementRecord readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's first column sits in the cursor. With offset 0, type is
        // column 1; in a query that puts four other columns first, offset is 4 and type is column
        // 5. getInt is used without a null check only for the NOT NULL columns.
        AchievementRecord entity = new AchievementRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // grade
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // achievement
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // target
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // date
            cursor.getInt(offset + 6), // present
            cursor.getInt(offset + 7) // achievementId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AchievementRecord entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, so a NULL column sets its
        // field to null rather than leaving it unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setGrade(cursor.getInt(offset + 2));
        entity.setAchievement(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTarget(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setPresent(cursor.getInt(offset + 6));
        entity.setAchievementId(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AchievementRecord entity, long rowId) {
        // The row id SQLite returned becomes the entity's id, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AchievementRecord entity) {
        // A null entity yields a null key here, while hasKey below reads the id directly and needs
        // a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(AchievementRecord entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh for this entity type.
        return true;
    }
    
}
