package com.zenratra.keosklib.payment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.serverapi.payment.GetPurchasesApiCall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base class for payment services. Subclasses can hook into creation and
 * destruction via {@link #onCreateHook()} and {@link #onDestroyHook()}.
 */
public class PaymentService extends Service {

    private static final String LOG_TAG = PaymentService.class
            .getSimpleName();

    /**
     * Name of the shared preferences file in which this service keeps its persistent data.
     */
    private static final String CONCRETE_SERVICE_SHARED_PREFERENCES_NAME = "ConcreteServicePaymentPersistentData";


    /**
     * A flag that indicates if purchase synchronization is in progress or not. It is cleared on
     * other threads than the handler thread that reads it, hence volatile.
     */
    private volatile boolean mPurchaseSynchronizationInProgress;


    /**
     * The binder handed out to clients that bind to this service.
     */
    private PaymentServiceBinder mBinder;

    /**
     * Handler object that runs on a worker thread created in onCreate() via
     * the HandlerThread class.
     * <p/>
     * In onStartCommand() the handler is used to handle input (intents).
     */
    private Handler mBackgroundTasksHandler;


    /**
     * For reading user data input from shared preferences and saving the output
     * result data there.
     */
    private SharedPreferences mConcreteServiceSharedPreferences;

    /**
     * Binder that gives bound clients access to this service instance.
     */
    public class PaymentServiceBinder extends Binder {
        /**
         * Returns the current instance of this bound {@link PaymentService}.
         *
         * @return current PaymentService instance
         */
        public PaymentService getService() {
            return PaymentService.this;
        }
    }

    /**
     * Called once when the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mPurchaseSynchronizationInProgress = false;

        // this creates an instance of concrete binder which clients communicate with on IPC level.
        mBinder = new PaymentService.PaymentServiceBinder();

        // initialize the worker handler that runs on a different thread
        HandlerThread handlerThread = new HandlerThread(
                "PaymentServiceHandlerThread", Process.THREAD_PRIORITY_DEFAULT);

        handlerThread.start();
        mBackgroundTasksHandler = new Handler(handlerThread.getLooper());

        // load shared preferences
        mConcreteServiceSharedPreferences = this.getSharedPreferences(
                CONCRETE_SERVICE_SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);


        // make sure application config is initialized
        AppConfig.getInstance(getApplicationContext());

        onCreateHook();
    }

    /**
     * Runs at the end of onCreate, after the handler, preferences and AppConfig are ready.
     */
    protected void onCreateHook() {
    }

    protected void onDestroyHook() {
    }

    protected Handler getBackgroundTaskHandler() {
        return mBackgroundTasksHandler;
    }

    /**
     * Returns the private preferences file named by CONCRETE_SERVICE_SHARED_PREFERENCES_NAME, not
     * the default application preferences.
     */
    protected synchronized SharedPreferences getSharedPreferences() {
        return mConcreteServiceSharedPreferences;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // return the binder created in onCreate()
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleCommand(intent, startId);

        // START_NOT_STICKY: if the process is killed, the system does not restart the service, and
        // a pending synchronization is simply lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // the worker thread started in onCreate ends once the commands already posted have run
        mBackgroundTasksHandler.getLooper().quitSafely();

        onDestroyHook();
    }

    /**
     * Start the purchase synchronization process in background.
     */
    private void synchronizePurchases() {
        // Only one synchronization runs at a time; a second SYNCHRONIZE_PURCHASES command arriving
        // while one is in progress is dropped, not queued. The flag is checked and set without
        // locking, and every finish path (success, abort, retry limit, plain resend request) must
        // clear it or no later synchronization can start.
        if (mPurchaseSynchronizationInProgress)
            return;


        mPurchaseSynchronizationInProgress = true;

        // Listeners get STARTED before the network call is made, so every STARTED is followed by
        // exactly one FINISHED from the listener, carrying an error extra on failure.
        Intent startedIntent = new Intent(Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(startedIntent);

        Intent broadcast = new Intent(Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString());

        // The second argument is the retry count; the first attempt starts at 0 and
        // onCallNeedsToBeSentAgain increments it.
        GetPurchasesApiCall call = new GetPurchasesApiCall(this, 0);
        GetPurchasesListener listener = new GetPurchasesListener(broadcast);
        call.setGetPurchasesApiCallListener(listener);
        call.executeOnThreadPool();

    }

    /**
     * Handle incoming commands sent over {@link #startService(Intent)}.
     */
    private void handleCommand(Intent intent, int startId) {
        // Commands are posted to the worker thread, so synchronizePurchases and its flag check run
        // there, not on the main thread. Actions other than SYNCHRONIZE_PURCHASES are ignored.
        String action = intent.getAction();
        if (Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES.getActionString().equals(action)) {
            mBackgroundTasksHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "synchronize purchases");

                    synchronizePurchases();
                }
            });

        }
    }

    /**
     * This is a callback for GetPurchases api call. In case of a received
     * response, this callback takes care of storing the purchased magazines and
     * subscriptions in the database for the current user. It removes all purchases
     * previously assigned to that user. In case of failed response, this
     * callback retries to execute the same call a few times before giving up.
     */
    private class GetPurchasesListener implements GetPurchasesApiCall.GetPurchasesApiCallListener {

        // broadcast sent when synchronization is finished
        private final Intent mBroadcast;

        public GetPurchasesListener(Intent broadcast) {
            mBroadcast = broadcast;
        }

        @Override
        public void onCallFinished(String url,
                                   GetPurchasesApiCall.GetPurchasesResponse response, int statusCode) {
            Log.i(LOG_TAG,
                    "purchased magazines received: " + "url: " + url + "; statusCode: " + statusCode + "; response: " + response);
            // A 403 is treated as retryable and enters the retry chain at count 1, so it gets at
            // most two further attempts (counts 1 and 2) before the limit of 3 ends it.
            if (statusCode == 403) {
                onCallNeedsToBeSentAgain(url, 1);
                return;
            }

            // execute async; the executor's thread ends once the task has run
            ExecutorService executor =
                    Executors.newSingleThreadExecutor();

            executor.execute(new Runnable() {
                public void run() {
                    if (response != null) {
                        // All purchases of the active user are deleted before the new ones are
                        // written, so the server response fully replaces the local list. If the
                        // loops below fail partway, the user is left with fewer purchases than
                        // before.
                        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, PaymentService.this);

                        // purchases
                        ArrayList<CoverItem> purchasedMagazines = response.getMagazines();
                        // subscriptions
                        ArrayList<GetPurchasesApiCall.Subscription> purchasedSubscriptions = response.getSubscriptions();

                        // store purchases
                        DatabaseFacade.DatabaseResponse purchaseDbResponse = new DatabaseFacade.DatabaseResponse();
                        // The same DatabaseResponse is reused for every magazine, so the status
                        // checked below reflects only the latest addPurchase call.
                        for (CoverItem magazine : purchasedMagazines) {
                            DatabaseFacade.addPurchase(purchaseDbResponse, PaymentService.this, "", 0, true, "", "", magazine.getMagId());

                            // also add this magazine to the magazines table
                            DatabaseFacade.addMagazineAttribute(PaymentService.this, magazine);

                            // A failed save is only logged; the loop continues and FINISHED is
                            // still sent with no error extra.
                            if (purchaseDbResponse.status == DatabaseFacade.Status.SUCCESS) {
                                Log.i(LOG_TAG, "purchase saved for user: " + DatabaseFacade.getActiveUserID(PaymentService.this) + "; magazine: " + magazine.getMagId());
                            } else {
                                Log.i(LOG_TAG, "purchase save failed for user: " + DatabaseFacade.getActiveUserID(PaymentService.this) + "; magazine: " + magazine.getMagId() + "; errorMessage:" + purchaseDbResponse.message);
                            }
                        }

                        // store subscriptions
                        DatabaseFacade.DatabaseResponse subscriptionDbResponse = new DatabaseFacade.DatabaseResponse();
                        for (GetPurchasesApiCall.Subscription subscription : purchasedSubscriptions) {
                            DatabaseFacade.addSubscription(PaymentService.this, subscriptionDbResponse, subscription);

                            if (subscriptionDbResponse.status == DatabaseFacade.Status.SUCCESS) {
                                Log.i(LOG_TAG, "subscription saved for user: " + DatabaseFacade.getActiveUserID(PaymentService.this) + "; price id: " + subscription.getPrice_id());
                            }
                        }

                    } else {
                        Log.i(LOG_TAG, "purchases not received: reponse was null");

                        // The broadcast Intent is shared by every listener in one retry chain, so
                        // an error extra put here stays on it until it is sent.
                        mBroadcast.putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), "Purchase synchronization failed due to empty response.");

                    }

                    // The broadcast goes out before the flag is cleared. A receiver that
                    // immediately requests a new synchronization may still see the old run as in
                    // progress and have its request dropped.
                    LocalBroadcastManager.getInstance(PaymentService.this).sendBroadcast(mBroadcast);
                    mPurchaseSynchronizationInProgress = false;
                }
            });
            executor.shutdown();

        }

        @Override
        public void onCallAborted(String url, boolean cancelled, int statusCode, String errorMessage) {
            Log.i(LOG_TAG, "failed to get purchases: url: " + url + "; cancelled: " + cancelled +
                    "; statusCode: " + statusCode + "; errorMessage: " + errorMessage);

            mBroadcast.putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), errorMessage);

            LocalBroadcastManager.getInstance(PaymentService.this).sendBroadcast(mBroadcast);
            mPurchaseSynchronizationInProgress = false;
        }

        @Override
        public void onCallNeedsToBeSentAgain(String url, final int nrOfRetries) {
            // max 3 retries
            if (nrOfRetries < 3) {

                Log.i(LOG_TAG, "failed to get purchases: call needs to be sent again: url: " + url);

                // wait two seconds and retry
                Timer retryTimer = new Timer();
                // The delay is 2000 ms. Each retry uses a new Timer whose thread creates a fresh
                // call and listener, passing on the same broadcast Intent and the incremented
                // count, and then ends.
                retryTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        retryTimer.cancel();
                        // retry for the exactly (number of retries so far + 1) time
                        Log.i(LOG_TAG, "failed to get purchases: retrying for the " + (nrOfRetries + 1) + " time");
                        GetPurchasesApiCall call = new GetPurchasesApiCall(PaymentService.this, nrOfRetries + 1);
                        call.setGetPurchasesApiCallListener(new GetPurchasesListener(mBroadcast));
                        call.executeOnThreadPool();
                    }

                }, 2000L);

            } else {  // retry limit exhausted
                // Reached when the retry count is 3 or more; this ends the chain and sends
                // FINISHED with an error message.
                Log.i(LOG_TAG, "failed to get purchases: retry limit reached (3) and call won't be sent again: url: " + url);
                mBroadcast.putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), "Purchase synchronization retried 3 times without success.");

                LocalBroadcastManager.getInstance(PaymentService.this).sendBroadcast(mBroadcast);
                mPurchaseSynchronizationInProgress = false;
            }
        }

        @Override
        public void onCallNeedsToBeSentAgain(String url) {
            // This overload ends the synchronization as failed, with FINISHED and an error message.
            mBroadcast.putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), "Purchase synchronization needs to be sent again.");
            LocalBroadcastManager.getInstance(PaymentService.this).sendBroadcast(mBroadcast);
            mPurchaseSynchronizationInProgress = false;
        }
    }


    /**
     * PaymentService status codes
     */
    protected static enum ResponseStatus {
        SUCCESS, FAILED, CANCELLED;
    }

    /**
     * A class that contains all the needed payment information for product verification.
     */
    public static class ProductVerificationInfo implements Serializable  {

        private static final long serialVersionUID = 1L;

        public String productID = null;
        public String receipt = null;
        public String signature = null;
        public String userID = null;
        public String purchaseToken = null;
        public boolean acknowledged = false;

        public ProductVerificationInfo(String productID, String receipt, String signature, String userID, String purchaseToken, boolean acknowledged) {
            this.productID = productID;
            this.receipt = receipt;
            this.signature = signature;
            this.userID = userID;
            this.purchaseToken = purchaseToken;
            this.acknowledged = acknowledged;
        }

        @Override
        public String toString() {
            // purchaseToken and acknowledged are not included in this string.
            return "productID: " + productID + "; receipt: " + receipt + "; signature: " + signature + "; user id:" + userID;
        }

    }

    public static class ProductInfoQuery implements Serializable  {

        private static final long serialVersionUID = 1L;

        public String magazineID = null;
        public String externalMagazineID = null;
        public String productID = null;
        public Constants.PurchaseType purchaseType = null;

        public ProductInfoQuery(String magazineID, String externalMagazineID, String productID, Constants.PurchaseType purchaseType) {
            this.productID = productID;
            this.magazineID = magazineID;
            this.externalMagazineID = externalMagazineID;
            this.purchaseType = purchaseType;
        }

        @Override
        public String toString() {
            return "productID: " + productID + "; magazineID: " + magazineID + "; external magID: " + externalMagazineID + "; purchase type: " + purchaseType;
        }

    }


}
