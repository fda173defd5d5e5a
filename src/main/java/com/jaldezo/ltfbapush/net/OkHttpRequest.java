package com.jaldezo.ltfbapush.net;

import com.google.gson.Gson;
import com.jaldezo.ltfbapush.main.LTFBACallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a bean as JSON and hands the answer to the callback. Runs on the calling thread.
 */
public class OkHttpRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static int defaultTimeout = 30;
    private static OkHttpRequest instance;
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private OkHttpRequest() {
        client = new OkHttpClient.Builder()
                .connectTimeout(defaultTimeout, TimeUnit.SECONDS)
                .readTimeout(defaultTimeout, TimeUnit.SECONDS)
                .writeTimeout(defaultTimeout, TimeUnit.SECONDS)
                .build();
    }

    /** Seconds; applies to the client made after it is set. */
    public static void setDefaultTimeout(int seconds) {
        defaultTimeout = seconds;
    }

    public static synchronized OkHttpRequest Instance() {
        if (instance == null) {
            instance = new OkHttpRequest();
        }
        return instance;
    }

    /**
     * The server's body on HTTP success; else the HTTP code and message, or "-1" and the error
     * when the server could not be reached.
     */
    public void post(String url, Object bean, String tag, LTFBACallback callback) {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(JSON, gson.toJson(bean))).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                callback.onLTFBACallbackSuccess(body);
            } else {
                callback.onLTFBACallbackFailed(String.valueOf(response.code()), body);
            }
        } catch (IOException | IllegalArgumentException e) {
            callback.onLTFBACallbackFailed("-1", String.valueOf(e));
        }
    }
}
