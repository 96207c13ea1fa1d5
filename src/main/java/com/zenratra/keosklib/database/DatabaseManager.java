package com.zenratra.keosklib.database;

import com.zenratra.keosklib.database.factory.DAOFactory;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

/**
 * The central manager for database access. Every access to the data has to be routed through this
 * class. This class is modeled in accordance to the Data Access Object (DAO) pattern
 */
public final class DatabaseManager {

    /**
     * The single instance of this class.
     */
    private static DatabaseManager sInstance = null;

    /**
     * Database helper, which manages the creation, access and closing of the database itself.
     * There also has to be only a single database for the whole app, in order to maintain data
     * consistency.
     */
    private static DatabaseHelperInterface sDatabaseHelper;

    // ----- methods

    /**
     * Constructs the database manager. Cannot be directly called, it is a singleton. Instead,
     * use getInstance()
     */
    private DatabaseManager() {
    }

    /**
     * Returns the single instance of the DatabaseManager. Creates one if necessary.
     *
     * @return The DatabaseManager instance
     */
    public static synchronized DatabaseManager getInstance() {
        // return the the DatabaseManager; create if necessary
        if (sInstance == null) {

            // create database helper
            if (sDatabaseHelper == null) {
                // wrap the database helper
                sDatabaseHelper = new DatabaseHelper();
            }

            // create manager instance
            sInstance = new DatabaseManager();
        }
        // The helper is created once and kept in a static field, so every manager call and every
        // DAO factory shares the same database connection.
        return sInstance;
    }

    /**
     * Returns the DAO factory
     *
     * @return The DAO factory
     */
    public DAOFactory getDAOFactory() {

        // A new factory lookup happens on each call, but it is always handed the one shared
        // helper, so DAOs built from different factories still use the same database.
        return DAOFactory.getDAOFactory(sDatabaseHelper);
    }
}
