/*
 * Builds and sends one HTTP request through a shared OkHttpClient and delivers the parsed JSON
 * reply. Builder collects the method, body, token, request code and whether to toast errors;
 * execute resolves the URL, adds the bearer header and enqueues the call. Replies arrive on
 * OkHttp's thread. A good reply is posted to the main looper for the listener, while a bad one
 * goes to fail, which logs and, if asked, toasts on the main thread.
 */
package co.syteren.wallet.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.syteren.wallet.models.User;
import co.syteren.wallet.utils.Logger;
import co.syteren.wallet.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends one request to the wallet API in the background and hands the JSON reply to the listener
 * on the main thread, together with the request code.
 */
public class RequestApi {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "RequestApi";
    /**
     * One client serves all requests, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Builder builder;
    /**
     * Bound to the main looper, so listener calls and toasts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RequestApi(Builder builder) {
        this.builder = builder;
    }

    public interface Listener {
        void onResponse(JSONObject jsonObject, int requestCode) throws Exception;
    }

    /**
     * The system property "wallet.api" (e.g. "http://127.0.0.1:8123") replaces the scheme and host
     * of every URL; unset, the URL is used as given.
     */
    private static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String api = System.getProperty("wallet.api");
        // Only scheme, host and port are swapped, and the path and query of url are kept. A
        // property without a port gives the default port of its scheme, 80 for http.
        if (api == null || api.isEmpty()) return httpUrl;
        HttpUrl host = HttpUrl.get(api);
        return httpUrl.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
    }

    public void execute(String url) {
        // OkHttp throws here if a POST has no body or a GET has one, so method and body must be
        // set together.
        Request.Builder request = new Request.Builder().url(resolve(url)).method(builder.method, builder.body);
        // No header is added when the token is null, as after authorized(false).
        if (builder.token != null) request.header("Authorization", "Bearer " + builder.token);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as text for both the JSON parse
                // and the error message.
                String text = response.body().string();
                final JSONObject json;
                try {
                    // A reply that is not JSON fails with its status and raw text, even when the
                    // status is 2xx.
                    json = new JSONObject(text);
                } catch (Exception e) {
                    fail("HTTP " + response.code() + ": " + text);
                    return;
                }
                if (!response.isSuccessful()) {
                    // A non-2xx JSON reply shows its message field, or text such as "HTTP 404"
                    // when it has none; the listener is not called.
                    fail(json.optString("message", "HTTP " + response.code()));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            builder.listener.onResponse(json, builder.requestCode);
                        } catch (Exception e) {
                            Logger.d(TAG, e.toString());
                            if (builder.showMessage) Utils.showShortToast(builder.context, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void fail(final String message) {
        Logger.d(TAG, message);
        // Failures are always logged; the toast appears only when showMessage was set.
        if (!builder.showMessage) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.showShortToast(builder.context, message);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final Listener listener;
        private int requestCode;
        private String token;
        private boolean showMessage;
        private RequestBody body;
        /**
         * Defaults are GET, no body, no token, request code 0 and no toasts.
         */
        private String method = "GET";

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder authorized(boolean authorized) {
            this.token = authorized ? User.getInstance().getToken() : null;
            return this;
        }

        public Builder authorized(String token) {
            this.token = token;
            return this;
        }

        public Builder showMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public RequestApi build() {
            return new RequestApi(this);
        }
    }
}
