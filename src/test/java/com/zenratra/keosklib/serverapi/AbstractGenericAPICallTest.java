/*
 * Exercises AbstractGenericAPICall through TestCall, which targets the local KioskServer serving a
 * temporary folder and keeps the response body and status. Each call runs on the thread pool. run
 * polls the main looper until onResponseReceived sets mResult, so a call that never delivers a
 * result fails with "timed out". The tests cover how PutParamDataType and the request method
 * choose the HTTP method and body, and how bodies are read from success and error answers. They
 * also cover how a bodyless error, a redirect loop and a cancellation end the call. The static
 * await is shared with other tests, for example the messaging test.
 */
package com.zenratra.keosklib.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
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

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kioskserver.KioskServer;

/**
 * How AbstractGenericAPICall sends its parameters and reads answers, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractGenericAPICallTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private KioskServer mServer;

    @Before
    public void setUp() throws Exception {
        AppConfig.getInstance(RuntimeEnvironment.getApplication());
        mServer = KioskServer.start(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs the task's posted results on the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s; each idle delivers results posted to the main
        // looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private TestCall run(TestCall call) throws InterruptedException {
        call.executeOnThreadPool();
        // A non-null mResult marks a delivered answer; an empty string also counts.
        await(() -> call.mResult != null);
        return call;
    }

    @Test
    public void parametersChooseBodyAndMethod() throws Exception {
        TestCall form = new TestCall("/put", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded);
        form.getPutParameters().put("a", "1");
        // A value with &, =, + and a non-ASCII letter arrives unchanged, so form values are
        // encoded and decoded intact.
        form.getPutParameters().put("b", "two & c=3+ü");
        run(form);
        KioskServer.Request request = mServer.getLastRequest("/put");
        assertEquals("PUT", request.getMethod());
        assertEquals("application/x-www-form-urlencoded", request.getContentType());
        assertEquals("1", request.getForm().get("a"));
        assertEquals("two & c=3+ü", request.getForm().get("b"));

        TestCall json = new TestCall("/json", AbstractGenericAPICall.PutParamDataType.JSON);
        json.getPutParameters().put("JSON", "{\"k\":[1,2]}");
        // Even with POST set, the JSON type sends PUT with the raw JSON as body.
        json.setRequestMethod("POST");
        run(json);
        request = mServer.getLastRequest("/json");
        assertEquals("PUT", request.getMethod());
        assertEquals("application/json", request.getContentType());
        assertEquals("{\"k\":[1,2]}", request.getBody());

        TestCall post = new TestCall("/post", AbstractGenericAPICall.PutParamDataType.POST);
        // The plus sign survives, so POST bodies are encoded as well.
        post.getPutParameters().put("udid", "u+1");
        run(post);
        request = mServer.getLastRequest("/post");
        assertEquals("POST", request.getMethod());
        assertEquals("u+1", request.getForm().get("udid"));

        TestCall none = new TestCall("/none", AbstractGenericAPICall.PutParamDataType.POST);
        // An explicitly set DELETE is used as is.
        none.setRequestMethod("DELETE");
        run(none);
        assertEquals("DELETE", mServer.getLastRequest("/none").getMethod());
    }

    @Test
    public void answerIsReadFromBodyOrErrorBody() throws Exception {
        // The server serves this file from the folder root at /list.xml.
        Files.write(new File(mFolder.getRoot(), "list.xml").toPath(), "<list/>".getBytes());
        TestCall found = run(new TestCall("/list.xml", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded));
        assertEquals(200, found.mStatus);
        // The body comes back with a trailing newline the file lacks.
        assertEquals("<list/>\n", found.mResult);

        TestCall missing = run(new TestCall("/missing.xml", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded));
        assertEquals(404, missing.mStatus);
        // A 404 still delivers the server's error body with its status.
        assertEquals("{\"error\":\"Not found\"}\n", missing.mResult);
    }

    @Test
    public void errorWithoutBodyAndRedirectLoopEndTheCall() throws Exception {
        // Port 0 takes any free port; the KioskServer SSL context lets the call connect over
        // HTTPS.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(KioskServer.sslContext()));
        server.createContext("/empty", exchange -> {
            // -1 means no body, so the call reports 403 with an empty result.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        AtomicInteger redirects = new AtomicInteger();
        server.createContext("/loop", exchange -> {
            redirects.incrementAndGet();
            exchange.getResponseHeaders().add("Location", "/loop");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "https://localhost:" + server.getAddress().getPort();
            TestCall empty = new TestCall("", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded);
            empty.setUrlString(base + "/empty");
            assertEquals("403 ", run(empty).mStatus + " " + empty.mResult);

            // each connection gets 20 redirects, then fails with a ProtocolException
            TestCall loop = new TestCall("", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded);
            loop.setUrlString(base + "/loop");
            assertEquals("", run(loop).mResult);
            // 80 hits at 20 redirects each mean four connections, the first plus three more, after
            // which the result is empty.
            assertEquals(4 * 20, redirects.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancelledCallIsAbortedWithoutStatus() throws Exception {
        TestCall call = new TestCall("/list.xml", AbstractGenericAPICall.PutParamDataType.XWwwFormUrlencoded);
        int[] aborted = {0};
        call.setListener(new AbstractGenericAPICall.GenericApiCallListener<String>() {
            @Override
            public void onCallFinished(String urlString, String response, int statusCode) {
            }

            @Override
            public void onCallNeedsToBeSentAgain(String urlString) {
            }

            @Override
            public void onCallAborted(String urlString, boolean isCancelled, int errorCode, String errorMessage) {
                // 1 only for a cancelled abort without a status code, 2 for any other abort, 0
                // until the listener is called.
                aborted[0] = isCancelled && errorCode == AbstractGenericAPICall.NO_STATUS_CODE ? 1 : 2;
            }
        });
        call.executeOnThreadPool();
        // Cancelled just after being started.
        call.cancel(false);
        await(() -> aborted[0] != 0);
        assertEquals(1, aborted[0]);
        // onResponseReceived never ran, so no result was kept.
        assertNull(call.mResult);
    }

    /** The smallest call: answers are kept for the test. */
    private static class TestCall extends AbstractGenericAPICall<String> {

        /**
         * volatile so that values written by the call are seen by the polling test thread.
         */
        volatile int mStatus;
        volatile String mResult;

        TestCall(String path, PutParamDataType type) {
            super(null);
            setUrlString(Util.getServerUrlBase() + path);
            setPutParamDataType(type);
        }

        @Override
        protected boolean shouldDownloadData() {
            return true;
        }

        @Override
        protected void onResponseReceived(String result, int statusCode) {
            mResult = result;
            mStatus = statusCode;
        }
    }
}
