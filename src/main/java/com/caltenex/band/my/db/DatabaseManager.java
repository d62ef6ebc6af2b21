/*
 * Opens the database lazily on the first getInstance call and then hands out one shared DaoMaster
 * and a replaceable DaoSession; wrappers read the session when they are constructed.
 */
package com.caltenex.band.my.db;

import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.db.greendao.DaoMaster;
import com.caltenex.band.my.db.greendao.DaoSession;

/**
 * Process-wide holder of the one greenDAO master and session over the "caltenex-db" database. Every
 * DAO wrapper takes its session from here.
 */
public class DatabaseManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile DatabaseManager instance;
    private DaoMaster master;
    private DaoSession session;

    private DatabaseManager() {
        if (instance == null) {
            DbOpenHelper helper = new DbOpenHelper(CrpApplication.getContext(), "caltenex-db", null);
            // getWritableDatabase may run the helper's create or upgrade step when the database is
            // first opened.
            master = new DaoMaster(helper.getWritableDatabase());
            session = master.newSession();
        }
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public DaoMaster getMaster() {
        return master;
    }

    public DaoSession getSession() {
        return session;
    }

    /**
     * 新建一个session并替换当前的session
     */
    public DaoSession getNewSession() {
        // Wrappers built before this call keep their DAOs from the old session, because each one
        // fetches its DAO once in its constructor.
        session = master.newSession();
        return session;
    }
}
