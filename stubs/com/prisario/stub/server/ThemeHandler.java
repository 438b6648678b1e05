package com.prisario.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stands in for the theme server that network themes download their pictures from: serves
 * GET /themes/NAME with the bytes of the file NAME in the data folder's "themes" folder, or 404.
 * Register it with LocalServer.handle("/themes", new ThemeHandler()).
 */
public class ThemeHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.length() > "/themes/".length() ? path.substring("/themes/".length()) : "";
        File file = new File(new File(LocalServer.getDataFolder(), "themes"), name);
        sendFile(exchange, file);
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
