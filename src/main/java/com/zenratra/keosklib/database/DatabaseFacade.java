package com.zenratra.keosklib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.factory.DAOFactory;
import com.zenratra.keosklib.serverapi.payment.GetPurchasesApiCall;
import com.zenratra.keosklib.util.Log;

/**
 * The database work of the payments in single calls, on the DAOs of {@link DatabaseManager}.
 * Each call reports its outcome in a {@link DatabaseResponse} handed in by the caller (which may
 * be null when the caller does not need it).
 */
public final class DatabaseFacade {

    private static final String LOG_TAG = DatabaseFacade.class.getSimpleName();

    /**
     * Preferences file and key under which the Authentificator stores the app id that the server
     * gave this installation; the server knows the purchases under it.
     */
    private static final String PREFERENCES_NAME = "MyDataDocument";
    /**
     * This must match the key the Authentificator writes. With any other key getActiveUserID
     * returns null, and every purchase and subscription call fails.
     */
    private static final String APP_ID_KEY = "appId";

    private static final String NO_ACTIVE_USER_MESSAGE = "No active user: the app is not authentified.";

    /**
     * Outcome of a database call.
     */
    public enum Status {
        SUCCESS, FAILED
    }

    /**
     * Status and, on failure, message of a database call.
     */
    public static class DatabaseResponse {
        public Status status;
        public String message;
    }

    private DatabaseFacade() {
    }

    /**
     * Returns the ID of the active user: the app id that authentication stored, or null before
     * the app is authentified.
     */
    public static String getActiveUserID(Context context) {
        // The null default is what the callers test for. An empty stored string would count as a
        // user.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(APP_ID_KEY, null);
    }

    /**
     * Deletes all purchases registered for the active user.
     */
    public static void deleteRegisteredPurchasesForActiveUser(DatabaseResponse response, Context context) {
        String userID = getActiveUserID(context);
        if (userID == null) {
            setResponse(response, Status.FAILED, NO_ACTIVE_USER_MESSAGE);
            return;
        }
        try {
            // This deletes only the rows of this user id; the purchases of other ids stay.
            getDAOFactory().getPurchaseDAO(context).delete(userID);
            setResponse(response, Status.SUCCESS, null);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "deleting the purchases failed: " + e);
            setResponse(response, Status.FAILED, e.toString());
        }
    }

    /**
     * Registers the purchase of a magazine for the active user.
     *
     * @param productID ID of the product in the store
     * @param subscriptionID ID of the subscription the magazine came with, 0 for none
     * @param verified Flag if the purchase is verified by the server
     * @param receipt receipt of the store
     * @param signature signature of the receipt
     * @param magId Internal Magazine ID
     */
    public static void addPurchase(DatabaseResponse response, Context context, String productID, int subscriptionID, boolean verified, String receipt, String signature, String magId) {
        String userID = getActiveUserID(context);
        if (userID == null) {
            setResponse(response, Status.FAILED, NO_ACTIVE_USER_MESSAGE);
            return;
        }
        try {
            getDAOFactory().getPurchaseDAO(context).insert(userID, magId, productID, subscriptionID, verified, receipt, signature);
            setResponse(response, Status.SUCCESS, null);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "adding the purchase failed: " + e);
            setResponse(response, Status.FAILED, e.toString());
        }
    }

    /**
     * Stores the attributes of a magazine, replacing those stored for it before.
     */
    public static void addMagazineAttribute(Context context, CoverItem item) {
        try {
            // There is no user check and no response here: a failure is only logged. The arguments
            // go by position, so two swapped ints or strings still compile.
            getDAOFactory().getMagazineCoverAttributesDAO(context).insert(item.getAudio(), item.getBytes(),
                    item.getDetails(), item.getDownloads(), item.getGalleries(), item.getGroupId(),
                    item.getHasEarlierIssues(), item.getHasIndex(), item.getForSale(), item.getLinks(),
                    item.getMagId(), item.getOwnerId(), item.getPages(), item.getPublishTimestamp(),
                    item.getTitle(), item.getVideos(), item.getXsmallCoverUrl(), item.getSmallCoverUrl(),
                    item.getMediumCoverUrl(), item.getLargeCoverUrl(), item.getXlargeCoverUrl(),
                    item.getExternalMagId(), item.getCategory(), item.getHasArticles(),
                    item.getArticleCount(), item.getUpdateTimestamp(), item.getShareUrl());
        } catch (SQLException e) {
            Log.e(LOG_TAG, "adding the magazine attributes failed for magazine " + item.getMagId() + ": " + e);
        }
    }

    /**
     * Stores a subscription that the active user has bought, unless it is stored for them already
     * (then the response tells of a failure).
     */
    public static void addSubscription(Context context, DatabaseResponse response, GetPurchasesApiCall.Subscription subscription) {
        String userID = getActiveUserID(context);
        if (userID == null) {
            setResponse(response, Status.FAILED, NO_ACTIVE_USER_MESSAGE);
            return;
        }
        try {
            // The app id is passed as externalUserId and the server's user id as userId, in the
            // order of SubscriptionInterface.insert.
            long rowId = getDAOFactory().getSubscriptionDAO(context).insert(subscription.getArea_id(), subscription.getPrice_id(),
                    subscription.getSubscription_id(), userID, subscription.getUser_id());
            // The insert returns 0 when the user already has this subscription, so only a positive
            // row id counts as success.
            if (rowId > 0) {
                setResponse(response, Status.SUCCESS, null);
            } else {
                setResponse(response, Status.FAILED, "The subscription is stored already.");
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, "adding the subscription failed: " + e);
            setResponse(response, Status.FAILED, e.toString());
        }
    }

    private static DAOFactory getDAOFactory() {
        // Every call builds a fresh factory and DAO on the shared session of DatabaseManager.
        return DatabaseManager.getInstance().getDAOFactory();
    }

    private static void setResponse(DatabaseResponse response, Status status, String message) {
        // A null response is allowed; the outcome is then dropped.
        if (response != null) {
            response.status = status;
            response.message = message;
        }
    }
}
