/*
 * STAND-IN: part of the kiosk server stand-in (see KioskServer).
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /clientapi/v2/purchases (form: app_id, udid): the magazines and subscriptions that the
 * device's user bought, as {"magazines": [...], "subscriptions": [...]}; 403 for a device without an
 * app id. A store backend: it answers no purchases unless a test's own call records them.
 */
public class PurchasesHandler extends KioskHandler {

    public static final String PATH = "/clientapi/v2/purchases";

    private static final Map<String, List<Map<String, Object>>> sMagazines = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> sSubscriptions = new HashMap<>();

    /**
     * Test call: the user of the given app id has bought this magazine (its fields as the server lists them).
     */
    public static synchronized void recordMagazine(String appId, Map<String, Object> magazine) {
        sMagazines.computeIfAbsent(appId, k -> new ArrayList<>()).add(magazine);
    }

    /**
     * Test call: the user of the given app id has bought this subscription.
     */
    public static synchronized void recordSubscription(String appId, Map<String, Object> subscription) {
        sSubscriptions.computeIfAbsent(appId, k -> new ArrayList<>()).add(subscription);
    }

    /**
     * Test call: forgets all recorded purchases.
     */
    public static synchronized void clear() {
        sMagazines.clear();
        sSubscriptions.clear();
    }

    /**
     * The form parameters of a request body.
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return new KioskServer.Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), null, body).getForm();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        String appId = form(exchange).get("app_id");
        if (appId == null || appId.isEmpty()) {
            sendError(exchange, 403, "App not authenticated");
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        synchronized (PurchasesHandler.class) {
            answer.put("magazines", new ArrayList<>(sMagazines.getOrDefault(appId, new ArrayList<>())));
            answer.put("subscriptions", new ArrayList<>(sSubscriptions.getOrDefault(appId, new ArrayList<>())));
        }
        sendJson(exchange, 200, answer);
    }
}
