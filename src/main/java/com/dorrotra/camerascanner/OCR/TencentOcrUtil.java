/*
 * Sends an image to an HTTP OCR service and hands the recognized lines back on the main thread,
 * with a 15-second timeout. recognize marks the task running and records its path. doRecognize
 * then starts the timer and, on an io thread, builds signed form parameters from a compressed,
 * Base64-encoded JPEG, posts them with OkHttp and parses the JSON reply. All state is static and
 * shared, so only the latest request counts: a newer recognize replaces currentPath, and results
 * for an older path are dropped as stale. Whichever comes first, the result or the timer, calls
 * cancel, which stops the timer and marks the task not running.
 */
package com.dorrotra.camerascanner.OCR;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastOptions;
import com.dorrotra.camerascanner.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentOcrUtil {


    /**
     * path is the request's image path for a current result, null after a cancel or stream error,
     * and empty after a timeout; results is null whenever no lines were found.
     */
    public interface ResultCallback {
        void onResult(String path, List<String> results);
    }

    /**
     * Path of the latest request; isStale compares each request's key against it.
     */
    private static String currentPath = "";
    /**
     * Set by recognize and cleared by cancel; deliver and isStale both read it.
     */
    private static boolean running;
    private static Disposable timeoutDisposable;
    /**
     * Subscription to the request stream; only the timeout disposes it.
     */
    private static Disposable requestDisposable;

    /**
     * Leaves requestDisposable alone, so a request already sent still delivers, and deliver then
     * reports (null, null) because running is false.
     */
    public static void cancel() {
        running = false;
        if (null != timeoutDisposable) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }
    public static void recognize(final String path, final ResultCallback callback) {
        running = true;
        currentPath = path;
        // The path serves twice: as the image to read and as the key for staleness checks.
        doRecognize(path, path, callback);
    }

    private static void doRecognize(final String path, final String requestKey, final ResultCallback callback) {
        // Started before the request, so the 15 seconds cover parameter building as well as the
        // network call.
        startTimeout(callback);
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<String>> emitter) {
                // Checked before and after buildParams, which compresses and encodes the image; a
                // stale request emits an empty list instead of sending.
                if (isStale(requestKey)) {
                    emitter.onNext(new ArrayList<String>());
                    return;
                }
                HashMap<String, String> params = buildParams(path);
                if (isStale(requestKey)) {
                    emitter.onNext(new ArrayList<String>());
                    return;
                }
                sendRequest(params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Emits an empty list, which deliver reports as a null result for a
                        // current request.
                        if (emitter != null) emitter.onNext(new ArrayList<String>());
                        Logger.debug("TencentOCRUtil", "OCR failed " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            emitter.onNext(new ArrayList<String>());
                            return;
                        }
                        String responseStr = responseBody.string();

                        Logger.info("TencentOCRUtil", responseStr);

                        // An unparsable or empty reply yields an empty list and is reported like a
                        // failure.
                        emitter.onNext(parseResult(responseStr));
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                requestDisposable = d;
            }

            private void deliver(List<String> result) {
                // Running but stale drops the result silently; running and current stops the timer
                // and reports; not running reports (null, null) and cancels again.
                if (running && isStale(requestKey)) return; // a newer request runs: its timer stays
                if (running) {
                    if (timeoutDisposable != null) {
                        timeoutDisposable.dispose();
                        timeoutDisposable = null;
                    }
                    if (result.size() > 0) {
                        callback.onResult(requestKey, result);
                    } else {
                        // An empty list reaches the callback as null.
                        callback.onResult(requestKey, null);
                    }
                } else {
                    callback.onResult(null, null);
                    cancel();
                }
            }

            @Override
            public void onNext(List<String> strings) {
                deliver(strings);
            }

            @Override
            public void onError(Throwable e) {
                // Any stream error reports (null, null) and cancels, as in the not-running case.
                callback.onResult(null, null);
                cancel();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Returns the "itemstring" of each entry in data.item_list, in order. A missing "msg" or
     * "data" throws inside the try, giving an empty list, as does an empty response. A bad entry
     * keeps the lines parsed before it.
     */
    private static ArrayList<String> parseResult(String response) {
        if (TextUtils.isEmpty(response)) return new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            String msg = json.getString("msg");
            JSONArray itemList = json.getJSONObject("data").getJSONArray("item_list");
            for (int i = 0; i < itemList.length(); i++) {
                result.add(itemList.getJSONObject(i).getString("itemstring"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Gives up on the request after 15 seconds.
    private static void startTimeout(final ResultCallback callback) {
        // Only one timer lives at a time, so the previous request's timer is disposed here.
        if (null != timeoutDisposable) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        Observable.timer(15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Reached only if no result disposed the timer first: it logs an
                        // "overtime" event, shows a toast, reports an empty path and cancels. It
                        // then disposes the request subscription, so a later reply is never
                        // delivered.
                        if (OcrHelper.getSource() == OcrHelper.SOURCE_CAMERA) {
                            Analytics.getInstance().logEvent("cemera_ocr_return", new AnalyticsParam("cemera_ocr_return", "overtime"));
                        } else {
                            Analytics.getInstance().logEvent("editor_ocr_return", new AnalyticsParam("editor_ocr_return", "overtime"));
                        }

                        ToastUtils.show(MainApplication.getInstance(), R.string.ocr_time_out,
                                new ToastOptions.Builder().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER).build());
                        callback.onResult("", null);
                        cancel();

                        if (null != requestDisposable && !requestDisposable.isDisposed()) {
                            requestDisposable.dispose();
                            requestDisposable = null;
                        }
                    }
                });
    }

    // A request is stale once a newer one has started or the task was cancelled.
    private static boolean isStale(String reqPath) {
        return !currentPath.equals(reqPath) || !running;
    }


    private static HashMap<String, String> buildParams(String path) {
        HashMap<String, String> params = new HashMap<>();
        // app_id comes from the ocr.app_id system property, with a fixed default.
        params.put("app_id", System.getProperty("ocr.app_id", "YOUR_APP_ID"));
        params.put("nonce_str", randomNonce(8));
        // Time stamp in whole seconds since the epoch.
        params.put("time_stamp", System.currentTimeMillis() / 1000 + "");
        // The image is downscaled, JPEG-compressed and Base64-encoded before it goes into both the
        // form and the signature.
        params.put("image", encodeBase64(compressImage(path)));
        return params;
    }

    private static void sendRequest(HashMap<String, String> params, Callback callback) {
        long startTime = System.currentTimeMillis();

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();

        // Adds every parameter as a form field; the order is free here because buildSign sorts its
        // own copy.
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            formBuilder.add(key, params.get(key));
        }

        String sign = null;
        try {
            sign = buildSign(params);
            if (sign == null) return;
            formBuilder.add("sign", sign);
        } catch (IOException e) {
            callback.onFailure(null, null);
            return;
        }

        FormBody formBody = formBuilder.build();
        // The endpoint can be overridden with the ocr.url system property.
        Request request = new Request.Builder()
                .url(System.getProperty("ocr.url", "https://api.ai.qq.com/fcgi-bin/ocr/ocr_generalocr"))
                .post(formBody)
                .build();
        // enqueue runs the call on OkHttp's own threads, so the callback fires away from the io
        // thread that built the request.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 构造一个指定长度的随机字符串
     */
    public static String randomNonce(int nonceLength) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nonceLength; i++) {
            // Each character picks evenly among three classes: uppercase letter, lowercase letter
            // or digit.
            int number = rand.nextInt(3);
            switch (number) {
                case 0:
                    // Math.random()*25+65 rounds to 65..90, 'A' to 'Z', and 97..122 below gives
                    // 'a' to 'z'; the first and last letters come up half as often as the others.
                    sb.append(String.valueOf((char) Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    sb.append(String.valueOf((char) Math.round(Math.random() * 25 + 97)));
                    break;
                case 2:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }

    private static byte[] compressImage(String path) {
        Bitmap bitmap = BitmapUtils.loadBitmap(path, 1080, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 of 100 trades detail for a smaller upload.
        int quality = 50;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    private static String encodeBase64(byte[] data) {
        return Base64Encoder.encode(data);
    }

    /**
     * 生成32位MD5摘要
     */
    private static String md5Hex(String string) {

        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };

        try {
            // getBytes uses the platform default charset.
            byte[] btInput = string.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();


            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;


            // Each of the 16 digest bytes becomes two uppercase hex digits, high nibble first,
            // giving 32 characters; byte 0x3C gives '3' then 'C'. Masking with 0xf after the shift
            // makes negative bytes work too: 0xFF gives 'F','F'.
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);

        } catch (Exception e) {
            return null;
        }
    }

    private static String buildSign(HashMap<String, String> params) throws UnsupportedEncodingException {
        // A TreeMap orders the keys alphabetically, so the signed string doesn't depend on HashMap
        // order.
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();

        StringBuilder baseString = new StringBuilder();
        for (Map.Entry<String, String> param : entrys) {
            // Skips null or blank values, blank keys and any "sign" key; values are trimmed and
            // URL-encoded as UTF-8, and each pair ends with '&'.
            if (param.getValue() != null && !"".equals(param.getKey().trim()) && !"sign".equals(param.getKey().trim())
                    && !"".equals(param.getValue().trim())) {
                baseString.append(param.getKey().trim()).append("=").append(URLEncoder.encode(param.getValue().trim(), "UTF-8")).append("&");
            }
        }
        if (baseString.length() > 0) {
            // Replaces the trailing '&' with "&app_key=" plus the key, so a=1&b=2& becomes
            // a=1&b=2&app_key=K; with no usable parameters nothing is appended and an empty string
            // is hashed.
            baseString.deleteCharAt(baseString.length() - 1).append("&app_key=").append(System.getProperty("ocr.app_key", "YOUR_APP_KEY"));
        }
        try {
            return md5Hex(baseString.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static void copyToClipboard(List<String> strings) {
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the lines with '\n' and no trailing newline: [a, b] gives "a\nb", and an empty
        // list copies an empty string.
        for (int i = 0, size = strings.size(); i < size; i++) {
            if (i == size - 1) {
                stringBuilder.append(strings.get(i));
            } else {
                stringBuilder.append(strings.get(i)).append("\n");
            }
        }
        ClipboardManager clipboardManager = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is given an empty label.
        ClipData clipData = ClipData.newPlainText("", stringBuilder.toString());
        clipboardManager.setPrimaryClip(clipData);
    }
}
