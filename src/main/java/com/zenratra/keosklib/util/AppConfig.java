package com.zenratra.keosklib.util;

import android.content.Context;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.payment.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, read once from its config resource (res/values/config.xml), together with
 * the app settings that the server hands over on authentication.
 */
public class AppConfig {

    private static AppConfig sInstance;

    private final Context mContext;
    private final String mAppToken;
    private final String mServerUrlBase;
    private final Constants.PaymentProvider mPaymentProvider;
    private final boolean mUseAuth0;
    private final Map<String, Object> mAppSettings = new HashMap<>();

    private AppConfig(Context context) {
        // The application context is kept, so the singleton holds no activity alive.
        mContext = context.getApplicationContext();
        mAppToken = mContext.getString(R.string.config_app_token);
        mServerUrlBase = mContext.getString(R.string.config_server_url_base);
        // valueOf throws IllegalArgumentException when the resource names no PaymentProvider
        // constant.
        mPaymentProvider = Constants.PaymentProvider.valueOf(mContext.getString(R.string.config_payment_provider));
        mUseAuth0 = mContext.getResources().getBoolean(R.bool.config_use_auth0);
    }

    /**
     * Initialises the configuration from the app's config resource on the first call (and for
     * another application, as under tests), and returns it.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            // A new instance starts with an empty app settings map, so settings taken over before
            // are lost.
            sInstance = new AppConfig(context);
        }
        return sInstance;
    }

    /**
     * Returns the configuration that {@link #getInstance(Context)} initialised, or null before that.
     */
    public static synchronized AppConfig getInstance() {
        // Util calls methods on this result directly, so getInstance(Context) must have run first.
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public String getServerUrlBase() {
        return mServerUrlBase;
    }

    public Constants.PaymentProvider getPaymentProvider() {
        return mPaymentProvider;
    }

    public boolean getUseAuth0() {
        return mUseAuth0;
    }

    public Map<String, Object> getAppSettings() {
        // The live map, not a copy; changes show for every holder.
        return mAppSettings;
    }

    /**
     * Takes over the app settings that the server sent on authentication.
     */
    public void setAppSettings(Map<String, Object> appSettings) {
        // Replaces rather than merges: keys absent from the new map are dropped.
        mAppSettings.clear();
        mAppSettings.putAll(appSettings);
    }
}
