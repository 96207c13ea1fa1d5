package com.zenratra.keosklib.viewer.contentbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives what {@link ContentBoxDispatcher} sends and hands each to its hook.
 */
public abstract class ContentBoxBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is null when the extra is missing; userInteraction is then false.
        String action = intent.getAction();
        String contentBoxId = intent.getStringExtra(ContentBoxDispatcher.EXTRA_CONTENT_BOX_ID);
        boolean userInteraction = intent.getBooleanExtra(ContentBoxDispatcher.EXTRA_USER_INTERACTION, false);
        // Actions other than these five are ignored. OPENED and CLOSED carry no userInteraction,
        // so their hooks take only the id.
        if (ContentBoxDispatcher.ACTION_OPEN.equals(action)) {
            onOpenContentBox(contentBoxId, userInteraction);
        } else if (ContentBoxDispatcher.ACTION_CLOSE.equals(action)) {
            onCloseContentBox(contentBoxId, userInteraction);
        } else if (ContentBoxDispatcher.ACTION_CLOSE_ALL_EXCEPT.equals(action)) {
            // The id named here is the one box that is not asked to close.
            onCloseAllContentBoxExceptID(contentBoxId, userInteraction);
        } else if (ContentBoxDispatcher.ACTION_OPENED.equals(action)) {
            onContentBoxOpened(contentBoxId);
        } else if (ContentBoxDispatcher.ACTION_CLOSED.equals(action)) {
            onContentBoxClosed(contentBoxId);
        }
    }

    /**
     * The content box with the given id is asked to close.
     */
    protected abstract void onCloseContentBox(String rcvContentBoxId, boolean userInteraction);

    /**
     * The content box with the given id is asked to open.
     */
    protected abstract void onOpenContentBox(String rcvContentBoxId, boolean userInteraction);

    /**
     * All content boxes except the one with the given id are asked to close.
     */
    protected abstract void onCloseAllContentBoxExceptID(String rcvContentBoxId, boolean userInteraction);

    /**
     * The content box with the given id has opened.
     */
    protected abstract void onContentBoxOpened(String rcvContentBoxId);

    /**
     * The content box with the given id has closed.
     */
    protected abstract void onContentBoxClosed(String rcvContentBoxId);
}
