/*
 * STAND-IN: part of the kiosk server stand-in (see KioskServer).
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * GET of any path that no other endpoint takes: the file at that path in the served folder
 * (XML documents, images), 404 when there is none. Other methods are refused with 405.
 */
public class FileHandler extends KioskHandler {

    private final File mFolder;

    public FileHandler(File folder) {
        mFolder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        File file = new File(mFolder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            sendError(exchange, 404, "Not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
