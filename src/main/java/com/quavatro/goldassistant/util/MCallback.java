package com.quavatro.goldassistant.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Base of every request callback. Both methods run on an OkHttp thread; subclasses read the body
 * themselves after calling super, so nothing here touches it.
 */
public class MCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }
}
