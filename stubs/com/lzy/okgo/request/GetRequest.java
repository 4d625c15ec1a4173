/* Stand-in for OkGo: a GET with params in the query. HTTP errors, failures and bad bodies reach onError. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> {
    private final HttpUrl.Builder url;
    private Object tag;

    public GetRequest(String url) {
        this.url = HttpUrl.parse(url).newBuilder();
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url.build()).tag(tag).build();
        // OkGo calls the callback's onStart before sending; this stub has no such step and calls
        // only convertResponse, then onSuccess or onError, then onFinish.
        OkGo.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    deliver(callback.convertResponse(r), null);
                } catch (Throwable e) {
                    deliver(null, e);
                }
            }

            private void deliver(T body, Throwable e) {
                main.post(() -> {
                    if (e == null) {
                        callback.onSuccess(new Response<>(body, null));
                    } else {
                        callback.onError(new Response<>(null, e));
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
