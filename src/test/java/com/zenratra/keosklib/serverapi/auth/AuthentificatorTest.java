/*
 * Tests Authentificator in two ways. End to end, it starts a KioskServer over a temporary folder,
 * checks the form fields the device posts to the app-auth path, and checks the abort that comes
 * back. Directly, it feeds canned status codes and bodies to an AuthentificateUUIDApiCall that is
 * wired to Authentificator's private listener classes. Each listener callback becomes a one-line
 * string in a shared event list, so tests assert outcomes and their order by comparing strings.
 * Setup starts the server and installs the listener; teardown stops it and signs the auth service
 * out again.
 */
package com.zenratra.keosklib.serverapi.auth;

import static com.zenratra.keosklib.serverapi.AbstractGenericAPICallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kioskserver.AppAuthHandler;
import kioskserver.KioskServer;

/**
 * Device authentication: end to end against the server stand-in (which refuses every app token),
 * and the answers behind that check fed to the call.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthentificatorTest {

    /**
     * Gives each test a fresh root directory for the server, removed after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private KioskServer mServer;
    private Context mContext;
    /**
     * A synchronized list, because authentificateAndWait polls its size while listener callbacks
     * add to it.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * A single instance per test; feed() builds the inner listener objects against this same
     * instance, so fed answers reach the listener set in setUp.
     */
    private final Authentificator mAuthentificator = new Authentificator();

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Called for its effect of creating the AppConfig singleton with this context; the tests
        // later use the no-argument getInstance().
        AppConfig.getInstance(mContext);
        mServer = KioskServer.start(mFolder.getRoot());
        // Each callback appends one string, e.g. a warning with expire 2031-02-03, link "l" and
        // message "m" gives "warning 2031-02-03 l m", the exact form the tests compare against.
        mAuthentificator.setListener(new Authentificator.AuthentificatorListener() {
            @Override
            public void onAuthentified(String appId) {
                mEvents.add("authentified " + appId);
            }

            @Override
            public void onAppTokenWarning(Date expire, String link, String message) {
                mEvents.add("warning " + day(expire) + " " + link + " " + message);
            }

            @Override
            public void onAppTokenExpired(Date expire, String link, String message) {
                mEvents.add("expired " + day(expire) + " " + link + " " + message);
            }

            @Override
            public void onAborted(boolean canRetry, String errorMsg) {
                mEvents.add("aborted " + canRetry + " " + errorMsg);
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop();
        // AuthServiceManager is a singleton, so the signed-in state set by the Auth0 test would
        // otherwise carry into later tests.
        AuthServiceManager.getInstance().setSignedIn(false, null);
    }

    /**
     * Keeps only year, month and day, so event strings don't depend on the time part of the Date.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Records the event count first, so the wait and the check see only the event from this call;
     * firstTime is the value authentificate must return, true on a test's first call and false on
     * a repeat.
     */
    private void authentificateAndWait(boolean firstTime) throws InterruptedException {
        int before = mEvents.size();
        assertEquals(firstTime, mAuthentificator.authentificate(mContext));
        // The outcome arrives after authentificate returns, so the test polls until the list
        // grows; every end-to-end run here expects the non-retryable abort "App token not valid".
        await(() -> mEvents.size() > before);
        assertEquals("aborted false App token not valid", mEvents.get(before));
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceIsRefusedByTheStandIn() throws Exception {
        authentificateAndWait(true);
        String uuid = Authentificator.getUUID(mContext);
        Map<String, String> form = mServer.getLastRequest(AppAuthHandler.PATH).getForm();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        assertEquals("placeholder-app-token", form.get("app_token"));
        assertEquals(uuid, form.get("udid"));
        // Resolution is width "x" height of the display metrics, e.g. 320 by 470 pixels gives
        // "320x470".
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, form.get("resolution"));
        assertEquals("en", form.get("language"));
        assertEquals("Android " + Build.VERSION.RELEASE, form.get("client_os"));
        assertEquals("3.37", form.get("app_version"));
        // With no Auth0 user signed in the field is left out entirely; the last test shows it sent
        // when one is.
        assertFalse(form.containsKey("app_metadata"));

        // On the second call authentificate returns false, yet it still posts a request with the
        // same udid.
        authentificateAndWait(false);
        assertEquals(uuid, mServer.getLastRequest(AppAuthHandler.PATH).getForm().get("udid"));
        // Counts every request the server received, so 2 means each of the two calls posted
        // exactly once.
        assertEquals(2, mServer.getRequests().size());
    }

    @Test
    public void answersBehindTheCheckReachTheListener() throws Exception {
        authentificateAndWait(true);
        mEvents.clear();
        feed(200, "{\"key\":\"app-1\",\"appSettings\":{\"color\":\"red\"}}");
        // The first answer's key is stored under APP_ID_KEY and its appSettings map reaches
        // AppConfig.
        assertEquals("app-1", preferences().getString(Authentificator.APP_ID_KEY, null));
        assertEquals("red", AppConfig.getInstance().getAppSettings().get("color"));
        feed(200, "{\"key\":\"app-2\",\"warning_date\":\"2031-02-03\",\"warning_link\":\"l\",\"message\":\"m\"}");
        feed(200, "{\"key\":\"app-3\",\"warning_date\":\"soon\"}");
        feed(200, "{\"key\":\"\"}");
        // An empty key removes the stored app id rather than storing an empty string.
        assertFalse(preferences().contains(Authentificator.APP_ID_KEY));
        feed(410, "{\"expire_date\":\"2020-01-31\",\"expired_link\":\"x\",\"message\":\"gone\"}");
        feed(400, "{\"error\":\"bad request\"}");
        feed(500, "{\"error\":\"server down\"}");
        feed(0, "");
        assertEquals(Arrays.asList("authentified app-1",
                "warning 2031-02-03 l m", "authentified app-2",
                "aborted false AppID Warning: Expiration date could not be parsed", "authentified app-3",
                "authentified ",
                "expired 2020-01-31 x gone",
                "aborted false bad request", "aborted false server down",
                "aborted false Failed to parse response"), mEvents);
    }

    /** Hands an answer to a call that carries the Authentificator's own listeners. */
    @SuppressWarnings("unchecked")
    private void feed(int statusCode, String body) throws Exception {
        // The constructor values don't matter: the call is never sent, and onResponseReceived is
        // invoked directly with the given status and body.
        AuthentificateUUIDApiCall call = new AuthentificateUUIDApiCall("t", "u", "r", "l", "o", "v");
        call.setAuthentificateUUIDApiCallListener((AuthentificateUUIDApiCall.AuthentificateUUIDApiCallListener) listener("RegisterUUIDListener"));
        call.setListener((AbstractGenericAPICall.GenericApiCallListener<AuthentificateUUIDApiCall.UUIDResponse>) listener("GenericRegisterUUIDListener"));
        call.onResponseReceived(body, statusCode);
    }

    private Object listener(String name) throws Exception {
        // The listener classes are inner classes of Authentificator, found by binary name
        // ("Outer$Inner"); their constructor takes the enclosing instance, and setAccessible
        // allows calling it despite its access level.
        Constructor<?> constructor = Class.forName(Authentificator.class.getName() + "$" + name)
                .getDeclaredConstructor(Authentificator.class);
        constructor.setAccessible(true);
        return constructor.newInstance(mAuthentificator);
    }

    @Test
    public void signedInAuth0UserSendsMetadataAndKeepsGroupIds() throws Exception {
        // Turns Auth0 on by setting AppConfig's private flag through reflection.
        Field useAuth0 = AppConfig.class.getDeclaredField("mUseAuth0");
        useAuth0.setAccessible(true);
        useAuth0.set(AppConfig.getInstance(), true);
        // Only subscriptions that carry a gid count: g7 and g9 are kept in order, the entry
        // without one is skipped, giving "g7,g9".
        String metadata = "{\"subscriptions\":[{\"gid\":\"g7\"},{\"name\":\"no gid\"},{\"gid\":\"g9\"}]}";
        AuthServiceManager.getInstance().setSignedIn(true, new Gson().fromJson(metadata, Map.class));

        authentificateAndWait(true);
        String sent = mServer.getLastRequest(AppAuthHandler.PATH).getForm().get("app_metadata");
        // The posted value must decode back to exactly the given JSON; the MIME decoder ignores
        // line separators, so the check holds whether or not the encoded text is wrapped.
        assertEquals(metadata, new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8));
        assertEquals("g7,g9", preferences().getString(Util.AUTH0_GROUP_IDS_KEY, null));
    }
}
