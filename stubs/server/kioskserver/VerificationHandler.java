/*
 * STAND-IN: part of the kiosk server stand-in (see KioskServer).
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * POST /clientapi/v2/purchases/verify (form: app_id, udid, product_id, purchase_token, receipt,
 * signature, payment_provider, mag_id, restore): {"verified": true|false}; 403 for a device without
 * an app id, 400 for a request without product id or purchase token. A store backend: it answers
 * "not verified" unless a test's own call records the purchase.
 */
public class VerificationHandler extends KioskHandler {

    public static final String PATH = "/clientapi/v2/purchases/verify";

    private static final Set<String> sPurchases = new HashSet<>();

    /**
     * Test call: the store has sold this product with this purchase token.
     */
    public static synchronized void recordPurchase(String productId, String purchaseToken) {
        sPurchases.add(productId + "\n" + purchaseToken);
    }

    /**
     * Test call: forgets all recorded purchases.
     */
    public static synchronized void clear() {
        sPurchases.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        Map<String, String> form = PurchasesHandler.form(exchange);
        String appId = form.get("app_id");
        String productId = form.get("product_id");
        String purchaseToken = form.get("purchase_token");
        if (appId == null || appId.isEmpty()) {
            sendError(exchange, 403, "App not authenticated");
            return;
        }
        if (productId == null || productId.isEmpty() || purchaseToken == null || purchaseToken.isEmpty()) {
            sendError(exchange, 400, "Product id and purchase token needed");
            return;
        }
        boolean verified;
        synchronized (VerificationHandler.class) {
            verified = sPurchases.contains(productId + "\n" + purchaseToken);
        }
        sendJson(exchange, 200, Collections.singletonMap("verified", verified));
    }
}
