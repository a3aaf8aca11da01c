// Replacement for the vendor config SDK's HTTP client (sdk.network.request.RequestClient, not
// served): a real HTTP GET with okhttp whose reply, a JSON object, goes to the Callback on the
// main thread.
package sdk.network.request;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RequestClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private RequestClient() {
    }

    /** Hears how a request ended, on the main thread. */
    public interface Callback {
        void onSuccess(JSONObject response);

        void onError(String message);
    }

    /** GETs the url with the query parameters added; a missing or malformed url is an error. */
    public static void get(String url, Map<String, String> query, final Callback callback) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            error(callback, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A request cancelled by cancelAll() is not reported.
                if (!call.isCanceled()) {
                    error(callback, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        error(callback, "HTTP " + response.code());
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } catch (IOException | JSONException e) {
                    error(callback, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Cancels every request still running; their callbacks are not called. */
    public static void cancelAll() {
        CLIENT.dispatcher().cancelAll();
    }

    private static void error(final Callback callback, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.onError(message);
            }
        });
    }
}
