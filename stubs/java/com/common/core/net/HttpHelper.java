// Stand-in for the outside async HTTP helper: a GET on OkHttp; the callback runs on OkHttp's thread.
package com.common.core.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient();

    public interface Callback<T> {
        void onSucceed(T result);

        void onFailure(Exception e);
    }

    public static void get(String url, final Callback<String> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    callback.onSucceed(response.body().string());
                } catch (IOException e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
