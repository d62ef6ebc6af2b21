/*
 * Replacement for MigrationHelper of GreenDaoUpgradeHelper (com.github.yuweiguocn), which is not
 * served. Written from the app's one call (DbOpenHelper.onUpgrade). It keeps the rows of the given
 * DAOs' tables across a schema upgrade: each table is copied to a temporary table, dropped and
 * recreated through the DAO class's own static dropTable/createTable, and the columns that the old
 * and the new table have in common are copied back. Tables of DAOs that are not given are left
 * alone. The SQL is built from table and column names only; the one value it sets (0 for a new
 * NOT NULL column of a primitive field) is bound as a parameter.
 */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDatabase, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDatabase);

        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            configs.add(new DaoConfig(db, daoClass));
        }

        // Tables the old schema had: these get a temporary copy and their rows back.
        Set<String> copied = new HashSet<>();
        for (DaoConfig config : configs) {
            if (tableExists(db, config.tablename)) {
                String temp = quote(config.tablename + TEMP_SUFFIX);
                db.execSQL("DROP TABLE IF EXISTS " + temp);
                db.execSQL("CREATE TEMPORARY TABLE " + temp + " AS SELECT * FROM " + quote(config.tablename));
                copied.add(config.tablename);
            }
        }

        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            invokeTableMethod(daoClass, "dropTable", db, true);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            invokeTableMethod(daoClass, "createTable", db, false);
        }

        for (DaoConfig config : configs) {
            if (copied.contains(config.tablename)) {
                restore(db, config);
            }
        }
    }

    /**
     * Copies the rows of the temporary table back into the new table. Columns the new table no
     * longer has are left out; a new column takes its default (NULL), or 0 where the new column
     * belongs to a primitive field and is NOT NULL.
     */
    private static void restore(Database db, DaoConfig config) {
        String tempName = config.tablename + TEMP_SUFFIX;
        Set<String> oldColumns = columnsOf(db, tempName);

        StringBuilder insertColumns = new StringBuilder();
        StringBuilder selectColumns = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Property property : config.properties) {
            String column = quote(property.columnName);
            if (oldColumns.contains(property.columnName)) {
                append(insertColumns, column);
                append(selectColumns, column);
            } else if (property.type.isPrimitive()) {
                append(insertColumns, column);
                append(selectColumns, "?");
                args.add(0);
            }
        }

        if (insertColumns.length() > 0) {
            db.execSQL("INSERT INTO " + quote(config.tablename) + " (" + insertColumns + ") SELECT "
                    + selectColumns + " FROM " + quote(tempName), args.toArray());
        }
        db.execSQL("DROP TABLE " + quote(tempName));
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static Set<String> columnsOf(Database db, String tableName) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void invokeTableMethod(Class<? extends AbstractDao<?, ?>> daoClass, String methodName,
                                          Database db, boolean flag) {
        try {
            Method method = daoClass.getMethod(methodName, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new DaoException("Could not call " + methodName + " of " + daoClass.getName(), e);
        }
    }

    private static void append(StringBuilder builder, String item) {
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(item);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
