package com.zenratra.keosklib.database;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.util.Log;

import database.DaoMaster;
import database.DaoSession;

/**
 * Opens the app's single SQLite database through greenDao and hands out its one session.
 */
public class DatabaseHelper implements DatabaseHelperInterface {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Name of the database file.
     */
    public static final String DATABASE_NAME = "keosklib.db";

    /**
     * The application whose database is open.
     */
    private Context mContext;
    private DaoSession mDaoSession;

    /**
     * Synchronized, so that two first calls at once do not open the database twice.
     */
    @Override
    public synchronized DaoSession getConnectionGreenDao(Context context) {
        // Comparing application contexts lets all activities of one app share a single session.
        Context applicationContext = context.getApplicationContext();
        // An app has one application for its whole process; another one (as under tests) has a
        // database of its own.
        if (mDaoSession == null || mContext != applicationContext) {
            if (mDaoSession != null) {
                // The old database is closed before another one is opened, so its connection is
                // not left open.
                mDaoSession.getDatabase().close();
            }
            Log.i(LOG_TAG, "opening database " + DATABASE_NAME);
            mContext = applicationContext;
            // On a schema version change, greenDao's DevOpenHelper drops and recreates all tables,
            // so stored rows are lost.
            DaoMaster.OpenHelper openHelper = new DaoMaster.DevOpenHelper(applicationContext, DATABASE_NAME);
            mDaoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
        }
        return mDaoSession;
    }
}
