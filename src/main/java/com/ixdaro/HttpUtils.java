package com.ixdaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * App-wide preference helpers, plain HTTP requests that answer on their own background thread,
 * and view helpers shared by the plug-ins.
 */
public class HttpUtils {
    private static final String PREFS_NAME = "ixdaro";
    private static final int TIMEOUT_MS = 15000;

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String response);
    }

    public interface Callback<T> {
        void onResult(T data);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * A view can have only one parent, so it is taken out of the current one before being added
     * elsewhere. A view without a parent is left as it is.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Sends params as an URL-encoded form in the given charset.
     */
    public static void post(String url, Map<String, String> params, String charset, HttpCallback callback) {
        request(url, params, charset, callback);
    }

    public static void get(String url, String charset, HttpCallback callback) {
        request(url, null, charset, callback);
    }

    // Network access is not allowed on the main thread, so each request gets its own thread and
    // the callback runs there: onSuccess with the body of a 2xx answer, onFailure otherwise.
    private static void request(String url, Map<String, String> params, String charset, HttpCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (params != null) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                                .append(URLEncoder.encode(entry.getValue(), charset));
                    }
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes(charset));
                    }
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    in.close();
                }
                conn.disconnect();
                if (code / 100 == 2) {
                    callback.onSuccess(body.toString(charset));
                } else {
                    callback.onFailure(body.toString(charset));
                }
            } catch (Exception e) {
                callback.onFailure(e.toString());
            }
        }).start();
    }
}
