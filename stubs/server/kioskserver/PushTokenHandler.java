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
 * POST /clientapi/v2/push/token (form: token, app_id, udid): keeps each push token it receives
 * under the device's UUID and answers OK.
 */
public class PushTokenHandler extends KioskHandler {

    public static final String PATH = "/clientapi/v2/push/token";

    private static final Map<String, List<String>> sTokens = new HashMap<>();

    /**
     * Returns the tokens received for the device with the given UUID, oldest first.
     */
    public static synchronized List<String> getTokens(String udid) {
        List<String> tokens = sTokens.get(udid);
        return tokens == null ? new ArrayList<>() : new ArrayList<>(tokens);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        Map<String, String> form = PurchasesHandler.form(exchange);
        synchronized (PushTokenHandler.class) {
            sTokens.computeIfAbsent(form.get("udid"), udid -> new ArrayList<>()).add(form.get("token"));
        }
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
