/*
 * STAND-IN: part of the kiosk server stand-in (see KioskServer).
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * POST /clientapi/v2/auth/app: the app token check. It is an expiry/licence check, so the
 * stand-in refuses every token (403 with an error message), as an invalid token is answered.
 */
public class AppAuthHandler extends KioskHandler {

    public static final String PATH = "/clientapi/v2/auth/app";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        sendError(exchange, 403, "App token not valid");
    }
}
