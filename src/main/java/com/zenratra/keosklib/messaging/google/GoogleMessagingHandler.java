package com.zenratra.keosklib.messaging.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.messaging.AbstractMessagingHandler;
import com.zenratra.keosklib.util.Log;

/**
 * Handles registration of the app to the cloud messaging service via Firebase.
 */
public class GoogleMessagingHandler extends AbstractMessagingHandler {

    private static final String LOG_TAG = GoogleMessagingHandler.class.getSimpleName();

    /**
     * Notifications are enabled
     */
    public static final boolean NOTIFICATION_ENABLED = true;

    /**
     * SharedPreferences key of the registration id.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * SharedPreferences key of the app version the registration id was stored with.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Key for delivering the message that should be displayed in the notification dialog.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Firebase is initialized in the constructor before this is obtained, so the instance id is
     * available for every later registration call.
     */
    private final FirebaseInstanceId mFCM;

    public GoogleMessagingHandler(Context context) {
        super(context);

        FirebaseApp.initializeApp(context);
        mFCM = FirebaseInstanceId.getInstance();
    }

    /**
     * Registers the app to the messaging server.
     *
     * @param senderId not used
     */
    @Override
    public void registerAppToCloudMessaging(String senderId) {
        // Proceed only if Play Services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            // An empty result covers both "never stored" and "stored under another app version",
            // so an app update always triggers a fresh token fetch.
            if (getRegistrationId().isEmpty()) {
                startAsyncRegistration();
            } else {
                // An existing id is resent to the backend on every call, not only after a new
                // registration.
                sendRegistrationIdToBackend(getRegistrationId());
            }
        } else {
            Log.i(LOG_TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Async task for registration
     */
    private void startAsyncRegistration() {

        // getToken() runs in doInBackground so the token fetch stays off the main thread.
        // The token is the task's result, so each task's onPostExecute sends the one it fetched.
        AsyncTaskThreadPool<Void, Void, String> registrationTask = new AsyncTaskThreadPool<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                // Read the registration ID.
                String regID = mFCM.getToken();

                Log.d(LOG_TAG, "Device registered, registration ID=" + regID);

                // Keep it to our app.
                storeRegistrationId(regID);

                return regID;
            }

            @Override
            protected void onPostExecute(String regID) {
                // A null or empty token is still stored, but it is never sent to the backend.
                if (regID != null && !regID.isEmpty()) {
                    sendRegistrationIdToBackend(regID);
                }
            }
        };

        registrationTask.executeOnThreadPool();
    }

    /**
     * Store the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(String regId) {
        // The same preferences file name is used in getRegistrationId(); both must change together
        // or stored ids will no longer be found.
        final SharedPreferences prefs = mContext.getSharedPreferences(
                "MyDataDocument", Context.MODE_PRIVATE);
        int appVersion = getAppVersion();
        Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously; this runs on the background thread, so it does not block
        // the UI.
        editor.commit();
    }

    /**
     * Obtain the application version from the package manager.
     *
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            // Flags 0 request no extra package data; only versionCode is read.
            return mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the registration ID from the preferences or empty string if
     * there is no registration ID.
     *
     * <p>
     * The method checks if the app was updated; if so, it returns an empty string
     * since the old registration ID should not be used with the new app version.
     *
     * @return registration ID or empty string if there is no existing registration ID
     */
    @Override
    public String getRegistrationId() {
        final SharedPreferences prefs = mContext.getSharedPreferences(
                "MyDataDocument", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Only an empty stored value counts as missing here; getString with a default of ""
        // returns "" when the key is absent.
        if (registrationId != null && registrationId.isEmpty()) {
            Log.i(LOG_TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored regID is not used
        // with the new app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

}
