/*
 * Runs the library end to end inside a Robolectric device: it mounts storage and starts
 * ExampleActivity, then authenticates, registers for push messages, synchronises purchases through
 * the payment service and downloads one article image, in that order. Each step starts
 * asynchronous work and polls with waitFor, which idles the main looper so queued callbacks can
 * run, then prints what the step produced. The steps share the application, the activity and the
 * "MyDataDocument" preferences. The payment receiver is registered before synchronising and
 * removed once two toasts have appeared.
 */
package com.zenratra.keosklib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.messaging.google.GoogleMessagingHandler;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.PaymentResponseHandler;
import com.zenratra.keosklib.payment.PaymentService;
import com.zenratra.keosklib.payment.google.GoogleBillingClientLifecycle;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;
import com.zenratra.keosklib.viewer.smarticle.article.ArticleImageViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Example of a host app: Robolectric plays the device and starts the activity, which uses the
 * library against the kiosk server stand-in (started beforehand, see README.md). It prints what
 * each call produced. Not a test: the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskExample {

    /**
     * The host app's activity: it shows magazines and article images.
     */
    public static class ExampleActivity extends Activity implements MagazineContainerInterface, SmarticleContainerInterface {

        /**
         * One load manager per activity; getLoadManager hands out this same instance on every
         * call.
         */
        private final LoadManager mLoadManager = new LoadManager();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Activity requires the super call; without it creation fails.
            super.onCreate(savedInstanceState);
            AppConfig.getInstance(this);
        }

        @Override
        public MagazineContent getMagazineContent() {
            // no magazine is opened in this example
            return null;
        }

        @Override
        public boolean getIsForSale() {
            return false;
        }

        @Override
        public void jumpToPage(int pageIndex, boolean animated) {
            // Only logs the index; the animated flag is ignored.
            print("jump to page " + pageIndex);
        }

        @Override
        public File getDestinationDir() {
            // A new File under the app's private files folder on each call; the folder itself is
            // not created here.
            return new File(getFilesDir(), "articles");
        }

        @Override
        public LoadManager getLoadManager() {
            return mLoadManager;
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Runs what the main looper has to do until the condition holds, for at most 20 s.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 20 ms sleep, so about 20 s plus the looper work; it stops early
        // once the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The test runs on the main thread, so sleeping alone would never run work posted
            // there; idling runs it between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the last round; callers ignore the result and print whatever
        // state they find, so a timeout shows in the printed text.
        return condition.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        // the device: storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so onCreate has run before
        // the library uses it.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        print("server: " + Util.getServerUrlBase());

        // authentication
        final String[] authentication = new String[1];
        Authentificator authentificator = new Authentificator();
        authentificator.setListener(new Authentificator.AuthentificatorListener() {
            @Override
            public void onAuthentified(String appId) {
                authentication[0] = "authentified, app id " + appId;
            }

            @Override
            public void onAppTokenWarning(Date expire, String link, String message) {
                // A warning only logs; authentication[0] stays null, so the wait goes on until
                // another callback sets it.
                print("app token expires on " + expire + ": " + message);
            }

            @Override
            public void onAppTokenExpired(Date expire, String link, String message) {
                authentication[0] = "app token expired on " + expire + ": " + message;
            }

            @Override
            public void onAborted(boolean canRetry, String errorMsg) {
                authentication[0] = "aborted (can retry: " + canRetry + "): " + errorMsg;
            }
        });
        print("new device: " + authentificator.authentificate(app));
        // The listener writes into a one-element array because anonymous classes and lambdas may
        // only capture effectively final locals; this lambda reads it back.
        waitFor(() -> authentication[0] != null);
        print("authentication: " + authentication[0]);

        // push registration
        new GoogleMessagingHandler(app).registerAppToCloudMessaging("example-sender");
        // Waits until a registration id is stored; the default "" makes a missing key count as not
        // yet registered.
        waitFor(() -> !app.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE)
                .getString(GoogleMessagingHandler.PROPERTY_REG_ID, "").isEmpty());
        print("push token: " + app.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE)
                .getString(GoogleMessagingHandler.PROPERTY_REG_ID, ""));

        // payments: the billing client at start, a response handler, then a synchronisation
        GoogleBillingClientLifecycle.getInstance(app);
        IntentFilter filter = new IntentFilter();
        // Every payment response action goes into the filter, so the handler receives each kind of
        // response.
        for (Constants.PaymentResponseActions action : Constants.PaymentResponseActions.values()) {
            filter.addAction(action.getActionString());
        }
        PaymentResponseHandler handler = new PaymentResponseHandler(activity);
        PaymentDispatcher.registerBroadcastReceiver(app, handler, filter);
        // The receiver is registered before synchronising, so response broadcasts sent during
        // synchronisation can reach it.
        PaymentDispatcher.synchronizePurchases(app);
        // the device's part: start the service that the library asked for
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Robolectric only records startService calls, so the recorded service is built and
        // started here; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(PaymentService.class, serviceIntent).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.shownToastCount() >= 1);
        print("toast: " + ShadowToast.getTextOfLatestToast());
        // The first toast was printed already, because the latest toast text changes once a second
        // one appears.
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        print("toast: " + ShadowToast.getTextOfLatestToast());
        PaymentDispatcher.unregisterBroadcastReceiver(app, handler);

        // one article image
        ArticleImageViewController controller = new ArticleImageViewController(activity);
        // Puts the controller's image view into the activity's layout before the download starts.
        activity.setContentView(controller.getImageView());
        controller.setImageUrl(Util.getServerUrlBase() + "/article.png");
        controller.downloadImage();
        // After a timeout the drawable is still null, which the print below reports as not shown.
        waitFor(() -> controller.getImageView().getDrawable() != null);
        Drawable image = controller.getImageView().getDrawable();
        print(image == null ? "article image: not shown"
                : "article image shown: " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
    }
}
