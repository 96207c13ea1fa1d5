/*
 * STAND-IN: the kiosk server that the library talks to can't be had here. This small HTTPS server
 * on localhost replaces it for tests and runs; it is test-and-run code, not part of the library.
 */
package kioskserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the kiosk server: HTTPS on localhost, at the port of the app's server base URL
 * setting ({@code config_server_url_base} in src/main/res/values/config.xml, read from the working
 * directory, the project's folder). Its key pair is the one the build makes with keytool; the
 * system properties {@code kiosk.keystore} and {@code kiosk.keystore.password} name it (the pom
 * passes them to tests and to the README's run command).
 * <p>
 * In-process API, for tests:
 * <pre>
 * KioskServer server = KioskServer.start(filesFolder); // listening when it returns
 * ...                                                  // the code under test calls it
 * KioskServer.Request request = server.getLastRequest("/clientapi/v2/auth/app");
 * request.getMethod(); request.getContentType(); request.getBody(); request.getForm().get("udid");
 * server.stop();                                       // frees the port
 * </pre>
 * Every request is recorded (method, path, content type, body) before its endpoint answers.
 * <p>
 * Endpoints: each is a small handler class, registered in {@link #registerEndpoints}; the files
 * endpoint answers every path that no other endpoint takes. To add one, write a {@link
 * KioskHandler} and add one line there.
 */
public final class KioskServer {

    private static final String LOG_TAG = KioskServer.class.getSimpleName();
    private static final String CONFIG_FILE = "src/main/res/values/config.xml";
    private static final Pattern SERVER_URL_BASE =
            Pattern.compile("name=\"config_server_url_base\"\\s*>\\s*([^<\\s]+)\\s*<");

    private final HttpsServer mServer;
    private final ExecutorService mExecutor;
    private final List<Request> mRequests = new ArrayList<>();

    private KioskServer(File filesFolder) throws IOException, GeneralSecurityException {
        mServer = HttpsServer.create(new InetSocketAddress("localhost", configuredPort()), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        registerEndpoints(filesFolder);
    }

    /**
     * The endpoints: one line each (path prefix, handler). The longest matching path wins.
     */
    private void registerEndpoints(File filesFolder) {
        register(AppAuthHandler.PATH, new AppAuthHandler());
        register(PurchasesHandler.PATH, new PurchasesHandler());
        register(VerificationHandler.PATH, new VerificationHandler());
        register(PushTokenHandler.PATH, new PushTokenHandler());
        register("/", new FileHandler(filesFolder));
    }

    private void register(String path, KioskHandler handler) {
        mServer.createContext(path, handler).getFilters().add(new RecordingFilter());
    }

    /**
     * Starts the stand-in serving the files of the given folder; it listens when this returns.
     */
    public static KioskServer start(File filesFolder) throws IOException, GeneralSecurityException {
        KioskServer server = new KioskServer(filesFolder);
        server.mServer.start();
        return server;
    }

    /**
     * Stops the stand-in and frees its port.
     */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Returns all requests received so far, oldest first.
     */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /**
     * Returns the last request received for the given path, or null when there was none.
     */
    public Request getLastRequest(String path) {
        List<Request> requests = getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getPath().equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * The port of the app's server base URL setting.
     */
    static int configuredPort() throws IOException {
        String config = new String(Files.readAllBytes(new File(CONFIG_FILE).toPath()), StandardCharsets.UTF_8);
        Matcher matcher = SERVER_URL_BASE.matcher(config);
        if (!matcher.find()) {
            throw new IOException("config_server_url_base not found in " + CONFIG_FILE);
        }
        URI uri = URI.create(matcher.group(1));
        return uri.getPort() != -1 ? uri.getPort() : 443;
    }

    /**
     * The stand-in's TLS context (the build's key pair), also for a test's own HTTPS answers.
     */
    public static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("kiosk.keystore.password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("kiosk.keystore", ""))) {
            keyStore.load(in, password);
        }
        // the first TLS provider: under Robolectric that is Conscrypt, as on a device
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Runs the stand-in until the process ends. Argument: the folder whose files it serves.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println(LOG_TAG + ": give the folder of files to serve");
            System.exit(2);
        }
        start(new File(args[0]));
        System.out.println(LOG_TAG + ": serving " + new File(args[0]).getAbsolutePath()
                + " at https://localhost:" + configuredPort());
        Thread.currentThread().join();
    }

    /**
     * Records each request, then hands its body on to the endpoint.
     */
    private final class RecordingFilter extends Filter {

        @Override
        public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.UTF_8));
            synchronized (mRequests) {
                mRequests.add(request);
            }
            exchange.setStreams(new ByteArrayInputStream(body), null);
            chain.doFilter(exchange);
        }

        @Override
        public String description() {
            return "records requests";
        }
    }

    /**
     * One request as the stand-in received it.
     */
    public static final class Request {

        private final String mMethod;
        private final String mPath;
        private final String mContentType;
        private final String mBody;

        Request(String method, String path, String contentType, String body) {
            mMethod = method;
            mPath = path;
            mContentType = contentType;
            mBody = body;
        }

        public String getMethod() {
            return mMethod;
        }

        public String getPath() {
            return mPath;
        }

        public String getContentType() {
            return mContentType;
        }

        public String getBody() {
            return mBody;
        }

        /**
         * The body read as form parameters (name=value joined by &amp;), URL-decoded.
         */
        public Map<String, String> getForm() {
            Map<String, String> form = new HashMap<>();
            for (String pair : mBody.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }
    }
}
