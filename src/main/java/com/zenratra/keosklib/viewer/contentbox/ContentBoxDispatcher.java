package com.zenratra.keosklib.viewer.contentbox;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenratra.keosklib.util.Log;

/**
 * Sends the requests to open and close content boxes, and the notices that one has opened or
 * closed, as local broadcasts that {@link ContentBoxBroadcastReceiver}s receive.
 */
public final class ContentBoxDispatcher {

    private static final String LOG_TAG = ContentBoxDispatcher.class.getSimpleName();

    /**
     * Package-private so the receiver compares against the same strings; each action must also be
     * added to the filter below.
     */
    static final String ACTION_OPEN = "com.zenratra.keosklib.contentbox.OPEN";
    static final String ACTION_CLOSE = "com.zenratra.keosklib.contentbox.CLOSE";
    static final String ACTION_CLOSE_ALL_EXCEPT = "com.zenratra.keosklib.contentbox.CLOSE_ALL_EXCEPT";
    static final String ACTION_OPENED = "com.zenratra.keosklib.contentbox.OPENED";
    static final String ACTION_CLOSED = "com.zenratra.keosklib.contentbox.CLOSED";

    static final String EXTRA_CONTENT_BOX_ID = "contentBoxId";
    static final String EXTRA_USER_INTERACTION = "userInteraction";

    private ContentBoxDispatcher() {
    }

    public static void registerBroadcastReceiver(Context context, ContentBoxBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_CLOSE_ALL_EXCEPT);
        filter.addAction(ACTION_OPENED);
        filter.addAction(ACTION_CLOSED);
        // Local broadcasts stay inside this process. The receiver stays registered, and
        // referenced, until unregisterBroadcastReceiver is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(Context context, ContentBoxBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Asks the content box with the given id to open.
     *
     * @param closeOtherContentBoxes true to ask all other content boxes to close first
     */
    public static void openContentBox(Context context, String contentBoxId, boolean userInteraction, boolean closeOtherContentBoxes) {
        Log.d(LOG_TAG, "open content box " + contentBoxId);
        if (closeOtherContentBoxes) {
            // Sent before OPEN so receivers handle the closing of the others first;
            // LocalBroadcastManager delivers queued broadcasts in the order sent, asynchronously
            // on the main thread.
            send(context, ACTION_CLOSE_ALL_EXCEPT, contentBoxId, userInteraction);
        }
        send(context, ACTION_OPEN, contentBoxId, userInteraction);
    }

    /**
     * Asks the content box with the given id to close.
     */
    public static void closeContentBox(Context context, String contentBoxId, boolean userInteraction) {
        Log.d(LOG_TAG, "close content box " + contentBoxId);
        send(context, ACTION_CLOSE, contentBoxId, userInteraction);
    }

    /**
     * Tells that the content box with the given id has opened.
     */
    public static void contentBoxOpened(Context context, String contentBoxId) {
        // Notices always carry userInteraction false, which the receiver does not pass on for
        // these actions.
        send(context, ACTION_OPENED, contentBoxId, false);
    }

    /**
     * Tells that the content box with the given id has closed.
     */
    public static void contentBoxClosed(Context context, String contentBoxId) {
        send(context, ACTION_CLOSED, contentBoxId, false);
    }

    private static void send(Context context, String action, String contentBoxId, boolean userInteraction) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CONTENT_BOX_ID, contentBoxId);
        intent.putExtra(EXTRA_USER_INTERACTION, userInteraction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
