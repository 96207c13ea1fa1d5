/*
 * Registers the device with the server. authentificate collects the OS, app version, language and
 * screen size, reads or creates a persistent random UUID in the "MyDataDocument" preferences, and
 * starts an AuthentificateUUIDApiCall on a thread pool. When AppConfig enables Auth0 and a
 * logged-in session has subscriptions, the call carries that session's app metadata, and the
 * subscription group IDs are passed to Util. RegisterUUIDListener handles server replies: it
 * stores or clears the app ID, copies server app settings into AppConfig and reports to the
 * AuthentificatorListener. Transport aborts arrive through GenericRegisterUUIDListener.
 * authentificate sets mPreferences and mContext, which those callbacks read, so it must run before
 * any reply arrives.
 */
package com.zenratra.keosklib.serverapi.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Diese Klasse führt die Authentifizierung am Server durch. Dadurch wird eine zur UUID und
 * appToken passende AppId ermittelt.
 */
public class Authentificator {

    private static final String LOG_TAG = Authentificator.class.getSimpleName();
    public static final int AUTH_MAX_RETRY = 3;
    /**
     * UUID_KEY and APP_ID_KEY are key names inside the "MyDataDocument" preferences file, which
     * getUUID and the reply handlers also use.
     */
    public static final String UUID_KEY = "uuidKey";
    public static final String APP_ID_KEY = "appId";
    private SharedPreferences mPreferences;
    private AuthentificatorListener mListener;
    private String mOs;
    private String mAppversion;
    private Context mContext;
    private String mLanguage;
    private String mResolution;

    public Authentificator() {
    }

    /**
     * Caches the preferences on first use, and later calls return the same object. The reply
     * handlers read mPreferences directly and rely on this having run.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        if (mPreferences == null)
            mPreferences = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);

        return mPreferences;
    }

    public AuthentificatorListener getListener() {
        return mListener;
    }

    public void setListener(AuthentificatorListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Reads the same file without an instance. It returns null until authentificate has stored a
     * UUID.
     */
    public static String getUUID(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        return pref.getString(Authentificator.UUID_KEY, null);
    }

    /**
     * Returns true only on the run that created and stored a new UUID. The return value says
     * nothing about whether authentication succeeded. That outcome arrives later through the
     * listener, because the call runs asynchronously.
     */
    public boolean authentificate(Context context) {
        mContext = context;
        getSharedPreferences(context);


        // The space between OS name and version is URL-encoded by the call, like every value.
        mOs = "Android" + " " + Build.VERSION.RELEASE;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mAppversion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version is sent as an empty string instead of
            // aborting.
            mAppversion = "";
        }

        // Sends only the language code, such as "de", without the country part.
        mLanguage = context.getResources().getConfiguration().locale.getLanguage();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Locale.US keeps the digits ASCII. For example, a 1080 by 1920 display gives "1080x1920".
        mResolution = String.format(Locale.US, "%dx%d", dm.widthPixels, dm.heightPixels);
        boolean needsToBeRegistered = false;
        // UUID auslesen
        String uuid = mPreferences.getString(UUID_KEY, null);
        if (uuid == null) { // UUID neu hinzufügen
            uuid = generateUUID();
            // commit writes synchronously, so the new UUID is stored before the request that uses
            // it is sent. A second call then finds it and returns false.
            mPreferences.edit().putString(UUID_KEY, uuid).commit();
            needsToBeRegistered = true;
        }

        authentificateUUID(AppConfig.getInstance().getAppToken(), uuid, mResolution, mLanguage, mOs, mAppversion);

        return needsToBeRegistered;
    }

    /**
     * Sends at most one request. The metadata variant replaces the default request only when a
     * logged-in session's metadata has a "subscriptions" key.
     */
    private void authentificateUUID(String appToken, String uuid, String resolution,
                                    String language, String os, String appversion) {
        boolean sendDefaultAuthentification = true;
        if (AppConfig.getInstance().getUseAuth0()) {
            AuthServiceManager serviceManager = AuthServiceManager.getInstance();
            if (serviceManager.getIsLoggedIn() && serviceManager.getAppMetadata() != null) {
                Map<String, Object> metadata = ((Map<String, Object>) serviceManager.getAppMetadata());
                ArrayList groupIds = new ArrayList<>();
                // If metadata has no "subscriptions" key, groupIds stays empty and the default
                // request is sent below.
                if (metadata.containsKey("subscriptions")) {
                    ArrayList<Map<String, Object>> subscriptions = ((ArrayList<Map<String, Object>>) metadata.get("subscriptions"));
                    for (Map<String, Object> subscription : subscriptions) {
                        // Subscriptions without a "gid" entry are skipped, so the group list can
                        // be shorter than the subscription list.
                        if (subscription.containsKey("gid")) {
                            groupIds.add(subscription.get("gid"));
                        }
                    }

                    AuthentificateUUIDApiCall repeatableUUIDCall = new AuthentificateUUIDApiCall(appToken, uuid, resolution, language, os, appversion, metadata);
                    repeatableUUIDCall.setListener(new GenericRegisterUUIDListener());
                    repeatableUUIDCall.setAuthentificateUUIDApiCallListener(new RegisterUUIDListener());
                    repeatableUUIDCall.executeOnThreadPool();
                    sendDefaultAuthentification = false;
                }
                // Runs for every logged-in session with metadata, even when the list is empty. It
                // also runs right after the request starts, without waiting for its reply.
                Util.setAuth0GroupIds(groupIds);
            }
        }
        if (sendDefaultAuthentification) {
            AuthentificateUUIDApiCall repeatableUUIDCall = new AuthentificateUUIDApiCall(appToken, uuid, resolution, language, os, appversion);
            repeatableUUIDCall.setListener(new GenericRegisterUUIDListener());
            repeatableUUIDCall.setAuthentificateUUIDApiCallListener(new RegisterUUIDListener());
            repeatableUUIDCall.executeOnThreadPool();
        }
    }

    /**
     * Generates Random UUID
     */
    private String generateUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * Receives the final outcome of authentificate. Exactly which method fires depends on the
     * status code handling in RegisterUUIDListener.
     */
    public static interface AuthentificatorListener {

        void onAuthentified(String appId);
        void onAppTokenWarning(Date expire, String link, String message);
        void onAppTokenExpired(Date expire, String link, String message);
        void onAborted(boolean canRetry, String errorMsg);
    }

    /**
     * Handles transport-level events only. Parsed replies are handled by RegisterUUIDListener,
     * which is why onCallFinished has nothing to do.
     */
    private class GenericRegisterUUIDListener implements AbstractGenericAPICall.GenericApiCallListener<AuthentificateUUIDApiCall.UUIDResponse> {

        @Override
        public void onCallFinished(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
        }

        @Override
        public void onCallAborted(String originalUrl, boolean dueToSystemServiceNotReachable, int responseStatusCode, String optErrorMsg) {
            // The flag for an unreachable system service becomes canRetry, so only that kind of
            // failure is reported as retryable.
            if (mListener != null)
                mListener.onAborted(dueToSystemServiceNotReachable, optErrorMsg);
        }

        @Override
        public void onCallNeedsToBeSentAgain(String originalUrl) {

        }
    }

    private class RegisterUUIDListener implements AuthentificateUUIDApiCall.AuthentificateUUIDApiCallListener {
        @Override
        public void onSuccess(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            // Stores a non-empty key as the app ID. A null or empty key removes any stored ID, and
            // onAuthentified then receives that null or empty value.
            String appId = response.getKey();
            if(appId != null && !"".equals(appId)) {
                mPreferences.edit().putString(APP_ID_KEY, appId).commit(); // APPID speichern
            } else {
                mPreferences.edit().remove(APP_ID_KEY).commit(); // APPID löschen
            }
            // APP-Settings as provided via the server will be written to AppConfig
            if(response.getAppSettings() != null) {
                AppConfig.getInstance(mContext).setAppSettings(response.getAppSettings());
            }
            if(mListener != null)
                mListener.onAuthentified(appId);
        }

        @Override
        public void onSuccessWithExpirationWarning(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            Date expire = null;
            // The pattern parses the date with the default time zone, giving midnight local time
            // on the warning day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                expire = formatter.parse(response.getWarning_date());
                if(mListener != null) {
                    mListener.onAppTokenWarning(expire, response.getWarning_link(), response.getMessage());
                }

            } catch (ParseException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.onAborted(false, "AppID Warning: Expiration date could not be parsed");
            }

            String appId = response.getKey();
            if(appId != null && !"".equals(appId)) {
                mPreferences.edit().putString(APP_ID_KEY, appId).commit(); // APPID speichern
            } else {
                mPreferences.edit().remove(APP_ID_KEY).commit(); // APPID löschen
            }
            // APP-Settings as provided via the server will be written to AppConfig
            if(response.getAppSettings() != null) {
                AppConfig.getInstance(mContext).setAppSettings(response.getAppSettings());
            }
            if(mListener != null)
                mListener.onAuthentified(appId);
        }

        @Override
        public void onNotValidated(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            // getError may be null, and that value is logged and passed on as it is.
            String errorMsg = response.getError();
            Log.e(LOG_TAG, "Error: " + errorMsg);
            if(mListener != null)
                mListener.onAborted(false, errorMsg);
        }

        /**
         * Reached for status 403. Like the 400 and 500 handlers, it reports a non-retryable abort.
         */
        @Override
        public void onAppTokenInvalid(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            String errorMsg = response.getError();
            Log.e(LOG_TAG, "Error: " + errorMsg);
            if(mListener != null)
                mListener.onAborted(false, errorMsg);
        }

        /**
         * Status 410 does not touch the stored app ID, so any previously saved ID remains.
         */
        @Override
        public void onAppTokenExpired(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            Date expire = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                expire = formatter.parse(response.getExpire_date());
                if(mListener != null) {
                    mListener.onAppTokenExpired(expire, response.getExpired_link(), response.getMessage());
                }

            } catch (ParseException e) {
                e.printStackTrace();
                if(mListener != null)
                    mListener.onAborted(false, "AppToken Expired: Expiration date could not be parsed");
            }
        }

        /**
         * Reached for status 500. The response body was parsed, so getError carries the server's
         * message.
         */
        @Override
        public void onError(String originalUrl, AuthentificateUUIDApiCall.UUIDResponse response, int responseStatusCode) {
            String errorMsg = response.getError();
            Log.e(LOG_TAG, "Error: " + errorMsg);
            if(mListener != null)
                mListener.onAborted(false, errorMsg);


        }
    }
}
