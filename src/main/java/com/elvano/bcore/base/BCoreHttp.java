/*
 * HttpURLConnection client. sendSync builds a URL-encoded form from the parameters and sends it as
 * the query string for GET or as the body for POST, returning the body only on HTTP 200. send adds
 * fallback: on a background thread it tries each URL in turn until one returns a body, then posts
 * the result to the main thread.
 */
package com.elvano.bcore.base;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form requests to the platform server.
 */
public class BCoreHttp {

    public enum BCoreHttpMethod {
        GET, POST
    }

    public interface BCoreHttpListener {
        void onResult(String result);
    }

    /**
     * Sends on a worker thread to each URL in turn until one answers, and hands the answer to the
     * listener on the main thread: "" when none did.
     */
    public void send(final BCoreHttpMethod method, final String[] urls, final Map<String, String> params,
                     final BCoreHttpListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Null means no server has answered yet; the loop stops at the first non-null
                // body, even an empty one.
                String result = null;
                // A null URL array skips the loop entirely, so the listener gets an empty string.
                for (int i = 0; result == null && urls != null && i < urls.length; i++) {
                    result = sendSync(method, urls[i], params);
                }
                // The listener cannot tell "every server failed" from an empty successful body,
                // because both arrive as "".
                final String answer = result == null ? "" : result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(answer);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The body of a successful answer, or null.
     */
    public String sendSync(BCoreHttpMethod method, String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with & in the map's iteration order; for example, a=1 then b="x y"
            // gives a=1&b=x+y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            boolean post = method == BCoreHttpMethod.POST;
            // For GET, ? and the form are appended to the URL as given, so with no parameters the
            // URL ends in a bare ?.
            connection = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
            // Allows 15 seconds for connecting and 15 seconds for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing and closing the body happens before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            // Any code other than 200, including other 2xx codes such as 201 or 204, counts as a
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BCoreLog.w("http " + connection.getResponseCode() + " from " + url);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Collects raw bytes until end of stream and decodes only afterwards, so UTF-8
                // characters split across buffer reads stay whole.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            BCoreLog.w("http failed: " + url + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
