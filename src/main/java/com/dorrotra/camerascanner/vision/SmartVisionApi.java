package com.dorrotra.camerascanner.vision;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dorrotra.camerascanner.OCR.Base64Encoder;
import com.dorrotra.camerascanner.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Labels an image with the Cloud Vision API, signed in as the service account held by an
 * AppConfig: a JWT signed with its private key (RS256) is exchanged for an access token, then the
 * image is sent for LABEL_DETECTION and the top label's description comes back.
 *
 * Endpoints are read from the system properties vision.token.url and vision.api.url (default:
 * Google's), and the whole request is bounded by vision.timeout.ms (default 15000).
 */
public class SmartVisionApi {

    public interface ResultListener {
        /**
         * Called once, on the main thread: the top label when ok, else null and an error message.
         */
        void onResult(boolean success, String label, String errorMsg);
    }

    private static final String DEFAULT_TOKEN_URL = "https://oauth2.googleapis.com/token";
    private static final String DEFAULT_API_URL = "https://vision.googleapis.com/v1/images:annotate";
    private static final String SCOPE = "https://www.googleapis.com/auth/cloud-vision";
    private static final String GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void request(final String path, final AppConfig config, final ResultListener listener) {
        final Task task = new Task(listener);
        long timeoutMs = Long.getLong("vision.timeout.ms", 15000L);
        task.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.deliver(false, null, "overtime: no answer in " + timeoutMs + " ms");
                task.cancel();
            }
        }, timeoutMs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = fetchToken(task, config);
                    String label = annotate(task, token, readFile(path));
                    task.deliver(true, label, null);
                } catch (Exception e) {
                    task.deliver(false, null, String.valueOf(e.getMessage()));
                }
            }
        }, "SmartVisionApi").start();
    }

    /**
     * The service-account JWT: header {alg RS256, typ JWT, kid}, claims iss, scope, aud, iat, exp
     * (one hour), signed with SHA256withRSA.
     */
    static String createAssertion(AppConfig config, String audience, long nowSeconds) throws Exception {
        JSONObject header = new JSONObject();
        header.put("alg", "RS256");
        header.put("typ", "JWT");
        header.put("kid", config.privateKeyId);
        JSONObject claims = new JSONObject();
        claims.put("iss", config.clientEmail);
        claims.put("scope", SCOPE);
        claims.put("aud", audience);
        claims.put("iat", nowSeconds);
        claims.put("exp", nowSeconds + 3600);
        String signingInput = base64Url(header.toString().getBytes(UTF_8)) + "."
                + base64Url(claims.toString().getBytes(UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(readPrivateKey(config.privateKey));
        signature.update(signingInput.getBytes(UTF_8));
        return signingInput + "." + base64Url(signature.sign());
    }

    /**
     * A PKCS#8 PEM key as in a service-account JSON ("-----BEGIN PRIVATE KEY-----" ...).
     */
    private static PrivateKey readPrivateKey(String pem) throws Exception {
        String body = pem.replace("-----BEGIN PRIVATE KEY-----", "")
                .replace("-----END PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        byte[] der = Base64.decode(body, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static String base64Url(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String fetchToken(Task task, AppConfig config) throws Exception {
        String tokenUrl = System.getProperty("vision.token.url", DEFAULT_TOKEN_URL);
        String assertion = createAssertion(config, tokenUrl, System.currentTimeMillis() / 1000);
        RequestBody form = new FormBody.Builder()
                .add("grant_type", GRANT_TYPE)
                .add("assertion", assertion)
                .build();
        JSONObject reply = execute(task, new Request.Builder().url(tokenUrl).post(form).build());
        return reply.getString("access_token");
    }

    private static String annotate(Task task, String token, byte[] image) throws Exception {
        JSONObject feature = new JSONObject();
        feature.put("type", "LABEL_DETECTION");
        feature.put("maxResults", 1);
        JSONObject request = new JSONObject();
        request.put("image", new JSONObject().put("content", Base64Encoder.encode(image)));
        request.put("features", new JSONArray().put(feature));
        JSONObject body = new JSONObject().put("requests", new JSONArray().put(request));

        String apiUrl = System.getProperty("vision.api.url", DEFAULT_API_URL);
        JSONObject reply = execute(task, new Request.Builder()
                .url(apiUrl)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(JSON, body.toString()))
                .build());
        JSONObject response = reply.getJSONArray("responses").getJSONObject(0);
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            throw new IOException(error.optString("message", error.toString()));
        }
        JSONArray labels = response.optJSONArray("labelAnnotations");
        if (labels == null || labels.length() == 0) {
            throw new IOException("no label found");
        }
        return labels.getJSONObject(0).getString("description");
    }

    /**
     * Runs one call and parses its JSON body; a non-2xx answer throws with the server's reply.
     */
    private static JSONObject execute(Task task, Request request) throws Exception {
        Call call = client.newCall(request);
        if (!task.setCall(call)) {
            throw new IOException("cancelled");
        }
        Response response = call.execute();
        try {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + text);
            }
            return new JSONObject(text);
        } finally {
            response.close();
        }
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * One request: answers the listener once on the main thread (result, error or timeout),
     * and cancels the running call on timeout.
     */
    private static class Task {
        final Handler handler = new Handler(Looper.getMainLooper());
        private final ResultListener listener;
        private boolean delivered;
        private boolean cancelled;
        private Call call;

        Task(ResultListener listener) {
            this.listener = listener;
        }

        synchronized boolean setCall(Call call) {
            this.call = call;
            return !cancelled;
        }

        synchronized void cancel() {
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }

        void deliver(final boolean success, final String label, final String errorMsg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delivered) return;
                    delivered = true;
                    handler.removeCallbacksAndMessages(null);
                    listener.onResult(success, label, errorMsg);
                }
            });
        }
    }
}
