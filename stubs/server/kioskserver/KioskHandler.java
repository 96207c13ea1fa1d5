/*
 * STAND-IN: part of the kiosk server stand-in (see KioskServer).
 */
package kioskserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Base of the stand-in's endpoints: {@link #handle} answers one request; helpers send bodies.
 */
public abstract class KioskHandler implements HttpHandler {

    /**
     * Sends the given bytes with the given status and content type, and ends the exchange.
     */
    protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Sends the object as JSON.
     */
    protected static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends {"error": message}, as the server reports errors.
     */
    protected static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        sendJson(exchange, status, Collections.singletonMap("error", message));
    }
}
