/*
 * Checks under Robolectric that registering for cloud messaging puts a token and the app's version
 * code into shared preferences, and sends the token to a local KioskServer under the device UUID.
 * setUp seeds the preferences with a random UUID and an app id, so each test sees only its own
 * tokens through PushTokenHandler.getTokens. The register helper starts registration and then
 * polls until the server holds exactly the expected count. That is why the second test expects 2
 * once its first registration has already left one token on the server.
 */
package com.zenratra.keosklib.messaging.google;

import static com.zenratra.keosklib.messaging.google.GoogleMessagingHandler.PROPERTY_APP_VERSION;
import static com.zenratra.keosklib.messaging.google.GoogleMessagingHandler.PROPERTY_REG_ID;
import static com.zenratra.keosklib.serverapi.AbstractGenericAPICallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import kioskserver.KioskServer;
import kioskserver.PushTokenHandler;

/**
 * Push registration: the token reaches the stored preferences and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMessagingHandlerTest {

    /** versionCode in the manifest */
    private static final int VERSION_CODE = 337;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private KioskServer mServer;
    private Context mContext;
    private SharedPreferences mPrefs;
    private String mUuid;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(mContext);
        // The server serves files from the temporary folder, which JUnit removes after each test;
        // tearDown stops it.
        mServer = KioskServer.start(mFolder.getRoot());
        // as Authentificator stores them
        mUuid = UUID.randomUUID().toString();
        // The test reads back from the "MyDataDocument" preferences file, and the app id seeded
        // here is the one the server later receives.
        mPrefs = mContext.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        // commit() writes synchronously, so both values are stored before registration starts.
        mPrefs.edit().putString(Authentificator.UUID_KEY, mUuid).putString(Authentificator.APP_ID_KEY, "app-7").commit();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Registers and waits until the server holds as many tokens for this device as expected. */
    private List<String> register(int expectedTokens) throws InterruptedException {
        new GoogleMessagingHandler(mContext).registerAppToCloudMessaging("sender");
        // Requires an exact count, so a surplus token times the wait out just like a missing one
        // (about 10 s of 20 ms polls).
        await(() -> PushTokenHandler.getTokens(mUuid).size() == expectedTokens);
        return PushTokenHandler.getTokens(mUuid);
    }

    @Test
    public void newTokenIsStoredWithVersionAndSentToServer() throws Exception {
        List<String> tokens = register(1);

        String token = mPrefs.getString(PROPERTY_REG_ID, "");
        assertNotEquals("", token);
        // The version stored beside the token decides later whether the stored token is reused.
        assertEquals(VERSION_CODE, mPrefs.getInt(PROPERTY_APP_VERSION, 0));
        assertEquals(token, tokens.get(0));
        // "app-7" comes from the preferences seeded in setUp, read from the last request to the
        // push token path.
        assertEquals("app-7", mServer.getLastRequest(PushTokenHandler.PATH).getForm().get("app_id"));
    }

    @Test
    public void storedIdIsResentOnlyForTheSameVersion() throws Exception {
        // A token stored under the current version is sent as it is instead of being fetched, so
        // "stored-id" becomes the server's first token.
        mPrefs.edit().putString(PROPERTY_REG_ID, "stored-id").putInt(PROPERTY_APP_VERSION, VERSION_CODE).commit();
        assertEquals("stored-id", register(1).get(0));
        assertEquals("stored-id", mPrefs.getString(PROPERTY_REG_ID, ""));

        // stored under an older version: not used, a token is fetched again
        mPrefs.edit().putInt(PROPERTY_APP_VERSION, VERSION_CODE - 1).commit();
        // One version lower, getRegistrationId gives "", so the next registration must fetch a new
        // token.
        assertEquals("", new GoogleMessagingHandler(mContext).getRegistrationId());
        // The server still holds "stored-id" at index 0, so the fetched token is the second entry.
        String fetched = register(2).get(1);
        assertNotEquals("stored-id", fetched);
        assertEquals(fetched, mPrefs.getString(PROPERTY_REG_ID, ""));
        // The new token is stored together with the current version code again, 337.
        assertEquals(VERSION_CODE, mPrefs.getInt(PROPERTY_APP_VERSION, 0));
    }
}
