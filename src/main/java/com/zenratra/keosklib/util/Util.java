package com.zenratra.keosklib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * General helpers of the library.
 */
public final class Util {

    private static final String PREFERENCES_NAME = "MyDataDocument";
    /**
     * Preference key under which the Auth0 group ids are stored, comma-separated.
     */
    public static final String AUTH0_GROUP_IDS_KEY = "auth0GroupIds";

    private static ProgressBar sLoadingIndicator;

    private Util() {
    }

    /**
     * Tells whether the device has a connected network, using the context that AppConfig was
     * initialised with.
     */
    public static boolean checkForInternetConnection() {
        // Needs AppConfig.getInstance(Context) to have run; before that, getInstance() returns
        // null.
        Context context = AppConfig.getInstance().getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the base URL of the kiosk server, as set in the app's config.
     */
    public static String getServerUrlBase() {
        return AppConfig.getInstance().getServerUrlBase();
    }

    /**
     * Stores the Auth0 group ids, replacing those stored before.
     */
    public static void setAuth0GroupIds(ArrayList groupIds) {
        Context context = AppConfig.getInstance().getContext();
        // commit writes at once and blocks the calling thread. Ids must hold no comma, as the
        // stored form is comma-separated; a null list throws.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(AUTH0_GROUP_IDS_KEY, TextUtils.join(",", groupIds)).commit();
    }

    /**
     * Returns the name of the file that the given URL points at, or null when it names none.
     */
    public static String getArticleFileName(String url) {
        if (url == null) {
            return null;
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || fileName.isEmpty() || url.endsWith("/")) {
            return null;
        }
        return fileName;
    }

    /**
     * Shows a loading indicator in the middle of the activity's content, unless one is shown.
     */
    public static void startLoadingAnimation(Activity activity) {
        // One indicator for the whole app; it keeps its activity referenced until
        // stopLoadingAnimation runs.
        if (sLoadingIndicator != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        sLoadingIndicator = new ProgressBar(activity);
        sLoadingIndicator.setIndeterminate(true);
        content.addView(sLoadingIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Removes the loading indicator that {@link #startLoadingAnimation(Activity)} showed.
     */
    public static void stopLoadingAnimation() {
        if (sLoadingIndicator == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) sLoadingIndicator.getParent();
        if (parent != null) {
            parent.removeView(sLoadingIndicator);
        }
        sLoadingIndicator = null;
    }

    public static boolean deviceIsInPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the screen width in pixels, as it is in portrait when inPortrait is true (the
     * shorter side), and in landscape otherwise (the longer side).
     */
    public static int getScreenWidth(Activity activity, boolean inPortrait) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Example: a 1080x1920 screen gives 1080 for portrait and 1920 for landscape, however the
        // device is held now.
        return inPortrait ? shorter : longer;
    }

    public static int convertDpToPx(Activity activity, int dp) {
        // Example: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
