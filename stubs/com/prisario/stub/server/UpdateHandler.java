package com.prisario.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the maker's update server: GET /update?package=NAME answers the newest release
 * of that package listed in update/releases.txt of the server's data folder (lines "package
 * versionCode versionName") as {"versionCode": n, "versionName": "..."}, or 404 when it lists
 * none.
 */
public class UpdateHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String name = query != null && query.startsWith("package=") ? query.substring("package=".length()) : "";
        long bestCode = -1;
        String bestName = null;
        for (String line : Files.readAllLines(new File(LocalServer.getDataFolder(), "update/releases.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 3 && parts[0].equals(name) && Long.parseLong(parts[1]) > bestCode) {
                bestCode = Long.parseLong(parts[1]);
                bestName = parts[2];
            }
        }
        byte[] body = bestName == null ? new byte[0]
                : ("{\"versionCode\": " + bestCode + ", \"versionName\": \"" + bestName + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(bestName == null ? 404 : 200, bestName == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
