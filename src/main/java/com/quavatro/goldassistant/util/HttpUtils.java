package com.quavatro.goldassistant.util;

import com.quavatro.goldassistant.BuildConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

    /**
     * An answer that the callback can't read (an error page, an empty body) reaches its onFailure,
     * as a failed request does, instead of throwing on the OkHttp thread.
     */
    private static void post(String url, RequestBody body, final MCallback callback) {
        client.newCall(new Request.Builder().url(onHost(url)).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callback.onResponse(call, response);
                } catch (Exception e) {
                    callback.onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e));
                }
            }
        });
    }
}
