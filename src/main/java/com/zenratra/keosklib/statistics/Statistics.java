package com.zenratra.keosklib.statistics;

import android.content.Context;

import com.zenratra.keosklib.util.Log;

/**
 * Records usage events. The analytics service behind it can't be had here, so this stand-in hands
 * each event with its fields to the project's {@link Log}.
 */
public class Statistics {

    private static final String LOG_TAG = Statistics.class.getSimpleName();

    private static Statistics sInstance;

    private Statistics() {
    }

    /**
     * Creates the one instance lazily; synchronized so two threads can't each create one.
     */
    public static synchronized Statistics getInstance() {
        if (sInstance == null) {
            sInstance = new Statistics();
        }
        return sInstance;
    }

    /**
     * The context is not read; the event goes to the log at info level, with nulls printed as
     * "null".
     */
    public void magazineBuyEvent(Context context, String magId, String userId, String subscriptionId) {
        Log.i(LOG_TAG, "magazine bought: magId: " + magId + "; userId: " + userId + "; subscriptionId: " + subscriptionId);
    }

    public void magazineLinkOpenedEvent(Context context, String magId, String ownerId, boolean isForSale, String link) {
        Log.i(LOG_TAG, "magazine link opened: magId: " + magId + "; ownerId: " + ownerId + "; isForSale: " + isForSale + "; link: " + link);
    }
}
