package com.prisario.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stands in for the album-art image search: GET /images/search?q=WORDS answers a JSON array of
 * the URLs of the pictures in the data folder's "images" folder whose file names contain every
 * word (letters and digits, any case); GET /images/NAME serves that picture; GET /images a short
 * page about the service. Register it with LocalServer.handle("/images", new ImageSearchHandler()).
 */
public class ImageSearchHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File folder = new File(LocalServer.getDataFolder(), "images");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/search")) {
            String query = exchange.getRequestURI().getRawQuery();
            String keyword = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
            send(exchange, search(folder, keyword, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/"));
        } else if (path.length() > "/images/".length()) {
            ThemeHandler.sendFile(exchange, new File(folder, path.substring("/images/".length())));
        } else {
            send(exchange, "<html><body>Album art image search (local stand-in)</body></html>");
        }
    }

    private static String search(File folder, String keyword, String base) throws IOException {
        String[] words = keyword.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        String[] names = folder.list();
        StringBuilder json = new StringBuilder("[");
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                String lower = name.toLowerCase(Locale.ROOT);
                boolean match = !keyword.trim().isEmpty();
                for (String word : words) {
                    match &= lower.contains(word);
                }
                if (match) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(base)
                            .append(URLEncoder.encode(name, "UTF-8").replace("+", "%20")).append('"');
                }
            }
        }
        return json.append(']').toString();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
