package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.zenratra.keosklib.payment.google.GoogleBillingClientLifecycle;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kioskserver.KioskServer;
import kioskserver.PurchasesHandler;
import kioskserver.VerificationHandler;

/**
 * What the payment tests share: the server stand-in, an empty store, a fresh billing client
 * lifecycle (the program keeps one per process) and an activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    protected Application mApp;
    protected Activity mActivity;
    protected KioskServer mServer;
    protected PaymentResponseHandler mHandler;

    @Before
    public void setUpPayments() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(mApp);
        // The store and the server handlers keep static state across tests in the process, so each
        // test starts from empty ones.
        BillingClient.clearStore();
        PurchasesHandler.clear();
        VerificationHandler.clear();
        // The lifecycle is one per process. Clearing its INSTANCE field makes startBilling build a
        // new one for this test's Application. The field name must match the class.
        Field instance = GoogleBillingClientLifecycle.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        mServer = KioskServer.start(mFolder.getRoot());
        // setup() takes the activity through resume, so it can show dialogs and toasts.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownPayments() {
        // Stays null for tests that never registered a handler.
        if (mHandler != null) {
            PaymentDispatcher.unregisterBroadcastReceiver(mApp, mHandler);
        }
        // A restore started in a test may leave the loading indicator running.
        Util.stopLoadingAnimation();
        mServer.stop();
    }

    /** Stores the app id as the Authentificator does (the auth stand-in refuses every app token). */
    protected void setAppId(String appId) {
        mApp.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).edit().putString(Authentificator.APP_ID_KEY, appId).commit();
    }

    protected void registerHandler() {
        registerHandler(new PaymentResponseHandler(mActivity));
    }

    /** Registers the handler for all payment responses, as an activity does. */
    protected void registerHandler(PaymentResponseHandler handler) {
        mHandler = handler;
        IntentFilter filter = new IntentFilter();
        // Every response action is added, so the handler receives each kind.
        for (Constants.PaymentResponseActions action : Constants.PaymentResponseActions.values()) {
            filter.addAction(action.getActionString());
        }
        PaymentDispatcher.registerBroadcastReceiver(mApp, mHandler, filter);
    }

    protected void send(Intent intent) {
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so idling delivers the intent
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The creation of the billing client lifecycle, as the app does it at start. */
    protected void startBilling() {
        GoogleBillingClientLifecycle.getInstance(mApp);
        // The client's setup answers are posted to the main looper, and idling completes them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form values under the given name of the requests that the server got at the given path. */
    protected List<String> sent(String path, String name) {
        List<String> values = new ArrayList<>();
        for (KioskServer.Request request : mServer.getRequests()) {
            if (request.getPath().equals(path)) {
                values.add(request.getForm().get(name));
            }
        }
        return values;
    }

    /** The purchase tokens sent for verification. */
    protected List<String> verifiedTokens() {
        return sent(VerificationHandler.PATH, "purchase_token");
    }

    /** Runs what is posted to the main looper until the condition holds (at most 15 s). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give 15 s. Idling in each round runs results that background threads
        // posted, and the last check fails with "timed out".
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what is posted to the main looper for the given time. */
    protected static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Built on await, so a wait of more than about 15 s fails as a timeout.
        await(() -> System.currentTimeMillis() >= end);
    }
}
