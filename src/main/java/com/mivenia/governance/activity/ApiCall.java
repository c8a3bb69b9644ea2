package com.mivenia.governance.activity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking helpers; callers must run them off the main thread.
 */
public class ApiCall {
    /**
     * method Name :GET
     *
     * @param client ,
     *               OkHttpClient for execute the request
     * @param url,   url of the server
     * @return response value
     */
    public static String GET(OkHttpClient client, String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The status code is not checked, so an error reply's body is returned as text like any
        // other.
        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    /**
     * method Name :POST
     *
     * @param client ,
     *               OkHttpClient for execute the request
     * @param url,   url of the server
     * @param body   ,
     *               RequestBody for post the value
     * @return response value
     */
    public static String POST(OkHttpClient client, String url, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
