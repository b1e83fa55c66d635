/*
 * Minimal HTTP GET client. get encodes the parameters into a query string, runs the blocking
 * request on a new thread, and posts the outcome to the callback on the main thread. Success
 * requires status 200, and the body is read fully as UTF-8. A single shared instance is created
 * lazily; the context argument does not affect it.
 */
package com.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    private static HttpUtil sInstance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls get.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    // GET请求在子线程执行，结果回到主线程
    public void get(final String url, final Map<String, String> params, final HttpRequestCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty map still yields a trailing question mark. Encoding errors are
                    // IOExceptions too, so they also reach onRequestError.
                    final String data = request(url + "?" + encode(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onRequestSuccess(data);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text is the exception's toString, for example
                            // java.io.IOException: HTTP 500 for a non-200 reply.
                            callBack.onRequestError(e.toString());
                        }
                    });
                }
            }
        }, "HttpUtil").start();
    }

    /**
     * Joins the pairs with & in the map's iteration order. URLEncoder turns a space into + and
     * non-ASCII characters into UTF-8 percent escapes.
     */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10000 ms: 10 seconds to connect and 10 seconds for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the non-200 throw.
            connection.disconnect();
        }
    }
}
