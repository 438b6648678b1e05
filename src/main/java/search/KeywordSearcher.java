/*
 * Runs one blocking HTTP GET for the keyword, reads the whole body into memory and parses it as a
 * JSON array of strings. Success gives code 0 with the URLs in array order. A non-200 status, an
 * I/O error or bad JSON all give code 1 with an empty list.
 */
package search;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.IoUtils;

/**
 * Asks serverUrl/images/search?q=keyword; the answer is a JSON array of picture URLs.
 */
public class KeywordSearcher extends ImageSearcher {

    private final String keyword;

    public KeywordSearcher(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected SearchResult query(String serverUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // An empty server setting is turned into an IOException, so it reaches the same catch
            // as a network failure.
            if (serverUrl.isEmpty()) {
                throw new IOException("no image-search server");
            }
            // The keyword is URL-encoded as UTF-8, so spaces and symbols cannot break the query
            // string.
            connection = (HttpURLConnection) new URL(serverUrl + "/images/search?q=" + URLEncoder.encode(keyword, "UTF-8")).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new SearchResult(1, Collections.emptyList());
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
            return new SearchResult(0, urls);
        } catch (IOException | JSONException e) {
            return new SearchResult(1, Collections.emptyList());
        } finally {
            // Runs on every exit, including the early return for a non-200 status, so the stream
            // is closed and the connection released.
            IoUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
