/*
 * post builds the form string, opens the connection, and applies the method, timeouts and headers.
 * It then writes the body and reads the status, and for a 200 reads the body through read. Every
 * IOException is logged and swallowed, so the result holds whatever was reached, and the
 * connection is always disconnected. The call blocks, so it must run off the main thread.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import util.DebugConfig;

/**
 * Plain HTTP calls. post sends the params as a URL-encoded form body with the given headers; the
 * connect and the read timeout are both timeoutMs. The body (UTF-8 text) is read only for a 200,
 * so an error page never passes for content; a failed connection gives code -1 and no body.
 */
public class HttpUtils {

    public static HttpResult<String> post(String url, Map<String, String> headers, Map<String, String> params, long timeoutMs) {
        HttpResult<String> result = new HttpResult<>();
        // Starting at -1 means any IOException before getResponseCode reports that no response
        // came.
        result.code = -1;
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // An '&' goes only between pairs, so {"a":"1","b":"x y"} gives "a=1&b=x+y", since
                // URLEncoder turns a space into '+'. The map's iteration order sets the pair
                // order.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts take the same value, and a timeoutMs of 0 means waiting without limit.
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Headers must be set before getOutputStream, which connects; setting them afterwards
            // is refused.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // try-with-resources closes the body stream once written, before the response code is
            // requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A non-200 code is kept for the caller, but the body stays null.
            result.code = connection.getResponseCode();
            if (result.code == 200) {
                result.body = read(connection.getInputStream());
            }
        } catch (IOException e) {
            // A failure after the code was read keeps that code. For example, a 200 whose body
            // read fails returns 200 with a null body.
            DebugConfig.logError("HttpUtils", e);
        } finally {
            // Runs on success and failure alike, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the response stream even if a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are gathered whole and decoded once at the end. A multi-byte UTF-8
            // character split between two 8192-byte reads therefore still decodes correctly.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
