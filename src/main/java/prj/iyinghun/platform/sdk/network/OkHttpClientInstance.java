/*
 * Wraps one shared OkHttpClient with 10-second timeouts. post and get build a form body or query
 * string from the parameter map, leaving out null values, and pass the request to send. send swaps
 * in a derived client when OkHttpInfo asks for its own timeout, then enqueues the call with a
 * Delivery. Delivery re-enqueues a clone of a failed call while retries remain, and posts the
 * final success or failure to the main thread.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

/**
 * The SDK's one HTTP client. Form POSTs and GETs are retried as OkHttpInfo says, and each result
 * reaches the caller on the main thread.
 */
public final class OkHttpClientInstance {
    private static final OkHttpClientInstance INSTANCE = new OkHttpClientInstance();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so every CallBack method runs on the UI thread even though OkHttp
     * calls back on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClientInstance getInstance() {
        return INSTANCE;
    }

    /**
     * The default OkHttpInfo has retryNum 0 and time 0: one attempt, with the shared client's
     * 10-second timeouts.
     */
    public void post(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        post(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * Null values are left out of the form, as MyCommon.getSign leaves them out of the sign.
     */
    public void post(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                // Every value is sent as String.valueOf, so an Integer 5 becomes "5".
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        BnLog.d("OkHttp POST " + url + " " + params);
        send(new Request.Builder().url(url).post(form.build()).build(), info, callBack);
    }

    public void get(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        get(url, params, new OkHttpInfo(), callBack);
    }

    public void get(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url before any request is
        // made. A null map sends the url unchanged.
        HttpUrl httpUrl = HttpUrl.get(url);
        if (params != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            httpUrl = builder.build();
        }
        BnLog.d("OkHttp GET " + httpUrl);
        send(new Request.Builder().url(httpUrl).get().build(), info, callBack);
    }

    private void send(Request request, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        OkHttpClient httpClient = client;
        // Example: setTime(30) gives this call 30-second connect, read and write timeouts; time 0
        // or below keeps the shared client. newBuilder reuses the shared client's connection pool.
        if (info.getTime() > 0) {
            httpClient = client.newBuilder()
                    .connectTimeout(info.getTime(), TimeUnit.SECONDS)
                    .readTimeout(info.getTime(), TimeUnit.SECONDS)
                    .writeTimeout(info.getTime(), TimeUnit.SECONDS)
                    .build();
        }
        // One Delivery serves the first attempt and every retry of this request, so its retry
        // count is shared across them.
        httpClient.newCall(request).enqueue(new Delivery(info.getRetryNum(), callBack));
    }

    /**
     * Retries a failed call while tries are left, then hands the result to the main thread.
     */
    private final class Delivery extends OkHttpInterface {
        /**
         * Counts down once per retry. With retryNum 2 a request is tried at most three times
         * before onFailure reaches the caller.
         */
        private int retriesLeft;
        private final OkHttpInterface.CallBack callBack;

        Delivery(int retries, OkHttpInterface.CallBack callBack) {
            this.retriesLeft = retries;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(final int code, final Call call, final Response response, final String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(code, call, response, result);
                }
            });
        }

        @Override
        public void onFailure(final int code, final Call call, final String msg) {
            if (retriesLeft > 0) {
                retriesLeft--;
                BnLog.d("OkHttp retry " + call.request().url() + " : " + msg);
                // A Call can be enqueued only once, so the retry uses a clone of it and the same
                // Delivery as callback.
                call.clone().enqueue(this);
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(code, call, msg);
                }
            });
        }
    }
}
