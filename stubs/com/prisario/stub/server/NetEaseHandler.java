package com.prisario.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the NetEase Cloud Music API that app.netease calls: a request whose path ends in
 * "lyric" asks for a lyric (like /api/song/lyric), any other a search (like /api/search/get/web).
 * Its songs are the .lrc files of LocalServer's data folder "netease", named "Artist - Title.lrc";
 * a song's id is its place in name order (from 1), its duration the last time tag of the file.
 * A search (form or query parameter "s") lists the songs whose title or artist contains s,
 * ignoring case: {"result":{"songs":[{"id","name","duration","artists":[{"name"}]}]}}. A lyric
 * request (parameter "id") gets {"lrc":{"lyric":file text}}, or {"nolyric":true} for no such id.
 */
public class NetEaseHandler implements HttpHandler {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\]");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        File[] files = new File(LocalServer.getDataFolder(), "netease").listFiles((dir, name) -> name.endsWith(".lrc"));
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        JSONObject answer = new JSONObject();
        try {
            if (exchange.getRequestURI().getPath().endsWith("lyric")) {
                int index = parseId(params.get("id")) - 1;
                if (index >= 0 && index < files.length) {
                    answer.put("lrc", new JSONObject().put("version", 1).put("lyric", readText(files[index])));
                } else {
                    answer.put("nolyric", true);
                }
            } else {
                // Only s is read: limit and offset are ignored, so every match comes back in one
                // answer, where the real search API pages its results.
                String key = String.valueOf(params.get("s")).toLowerCase(Locale.ROOT);
                JSONArray songs = new JSONArray();
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName().substring(0, files[i].getName().length() - 4);
                    int dash = name.indexOf(" - ");
                    String artist = dash < 0 ? "" : name.substring(0, dash);
                    String title = dash < 0 ? name : name.substring(dash + 3);
                    if (title.toLowerCase(Locale.ROOT).contains(key) || artist.toLowerCase(Locale.ROOT).contains(key)) {
                        songs.put(new JSONObject().put("id", i + 1).put("name", title).put("duration", lastTime(readText(files[i])))
                                .put("artists", new JSONArray().put(new JSONObject().put("name", artist))));
                    }
                }
                answer.put("result", new JSONObject().put("songs", songs).put("songCount", songs.length()));
            }
            answer.put("code", 200);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(String.valueOf(id));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long lastTime(String text) {
        long last = 0;
        Matcher matcher = TIME_TAG.matcher(text);
        while (matcher.find()) {
            String fraction = matcher.group(3) == null ? "0" : (matcher.group(3) + "00").substring(0, 3);
            last = Math.max(last, Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000
                    + Long.parseLong(fraction));
        }
        return last;
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
