package com.zenratra.keosklib.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.serverapi.messaging.SendRegistrationIdApiCall;
import com.zenratra.keosklib.util.Log;

/**
 * Registers the app to a cloud messaging service and hands the registration id on to the kiosk
 * server, so that the server can send push notifications to this device.
 */
public abstract class AbstractMessagingHandler {

    private static final String LOG_TAG = AbstractMessagingHandler.class.getSimpleName();

    protected final Context mContext;

    public AbstractMessagingHandler(Context context) {
        mContext = context;
    }

    /**
     * Registers the app to the cloud messaging service and sends the registration id to the
     * kiosk server.
     *
     * @param senderId id of the sender at the messaging service
     */
    public abstract void registerAppToCloudMessaging(String senderId);

    /**
     * Returns the stored registration id, or an empty string if there is none to use.
     */
    public abstract String getRegistrationId();

    /**
     * Sends the registration id to the kiosk server, together with the app id and the device
     * UUID that the {@link Authentificator} stores ("MyDataDocument"). Runs on a background thread.
     *
     * @param registrationId registration id of this device at the messaging service
     */
    public void sendRegistrationIdToBackend(String registrationId) {
        // The name must match the preferences file the Authentificator writes, or both ids read as
        // missing.
        SharedPreferences prefs = mContext.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        // Missing values are sent as empty strings, never as null.
        String appId = prefs.getString(Authentificator.APP_ID_KEY, "");
        String uuid = prefs.getString(Authentificator.UUID_KEY, "");
        Log.i(LOG_TAG, "Sending registration id for device " + uuid);
        // Returns at once; the answer arrives later and is only logged by the call.
        new SendRegistrationIdApiCall(mContext, registrationId, appId, uuid).executeOnThreadPool();
    }
}
