package com.zenratra.keosklib.database.interfaces;

import android.content.Context;

import database.DaoSession;

/**
 * Manages the creation of and the access to the app's single database.
 */
public interface DatabaseHelperInterface {

    /**
     * Returns the greenDao session of the app's database, opening the database if necessary.
     *
     * @param context a context of the app whose database is wanted
     * @return the one session, shared by every DAO
     */
    DaoSession getConnectionGreenDao(Context context);
}
