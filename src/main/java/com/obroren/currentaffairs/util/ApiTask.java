package com.obroren.currentaffairs.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET requests to the content server. The callback runs on OkHttp's own thread.
 */
public class ApiTask {
    private static final OkHttpClient client = new OkHttpClient();

    public void doGetRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }
}
