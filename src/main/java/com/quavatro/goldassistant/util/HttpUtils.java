package com.quavatro.goldassistant.util;

import com.quavatro.goldassistant.BuildConfig;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs JSON to the server without blocking the caller; the callback runs on an OkHttp thread.
 */
public class HttpUtils {

    /**
     * The server every request goes to: each URL keeps its path and takes this scheme, host and port.
     */
    public static String host = BuildConfig.HOST;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private static HttpUrl onHost(String url) {
        HttpUrl server = HttpUrl.get(host);
        return HttpUrl.get(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public static void postAsyncHttp(String url, String json, MCallback callback) {
        post(url, RequestBody.create(JSON, json), callback);
    }

    /**
     * Sends the picture as the part "file" and the JSON text as the part "json".
     */
    public static void upImage(String url, File file, String json, MCallback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("json", json)
                .build();
        post(url, body, callback);
    }

    private static void post(String url, RequestBody body, MCallback callback) {
        client.newCall(new Request.Builder().url(onHost(url)).post(body).build()).enqueue(callback);
    }
}
