// Stand-in for the general OCR server of the Tencent AI open platform (POST
// .../fcgi-bin/ocr/ocr_generalocr), which TencentOcrUtil calls. It serves on a free loopback port:
// it checks the form fields (app_id, nonce_str, time_stamp, image, sign) and the MD5 sign as the
// platform defines it, decodes the base64 image and recognises it with Debian's tesseract
// (/usr/bin/tesseract, English), answering
// {"ret":0,"msg":"ok","data":{"item_list":[{"itemstring":"<line>"}...]}}. A bad field or sign is
// refused with ret != 0 and no data.
package com.dorrotra.camerascanner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class OcrServer {

    private static final String PATH = "/fcgi-bin/ocr/ocr_generalocr";
    private static final long MAX_SKEW_SECONDS = 300;

    private final String appId;
    private final String appKey;
    private final HttpServer server;

    /** Starts serving at once; requests must carry appId and be signed with appKey. */
    public OcrServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address to post the form to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        } catch (JSONException | InterruptedException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer);
    }

    /** Sends the JSON with the HTTP status and closes the exchange. */
    static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form)
            throws IOException, JSONException, InterruptedException, NoSuchAlgorithmException {
        if (!appId.equals(form.get("app_id"))) return refusal(1, "app_id invalid");
        String nonce = form.get("nonce_str");
        if (nonce == null || !nonce.matches("[A-Za-z0-9]{1,32}")) return refusal(2, "nonce_str invalid");
        String timeStamp = form.get("time_stamp");
        if (timeStamp == null || !timeStamp.matches("[0-9]{1,12}")
                || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timeStamp)) > MAX_SKEW_SECONDS) {
            return refusal(3, "time_stamp invalid");
        }
        if (!sign(form).equals(form.get("sign"))) return refusal(4, "sign invalid");
        byte[] image;
        try {
            image = Base64.getDecoder().decode(form.get("image") == null ? "" : form.get("image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return refusal(5, "image invalid");
        JSONArray items = new JSONArray();
        for (String line : recognise(image).split("\n")) {
            if (!line.trim().isEmpty()) items.put(new JSONObject().put("itemstring", line.trim()));
        }
        return new JSONObject().put("ret", 0).put("msg", "ok")
                .put("data", new JSONObject().put("item_list", items));
    }

    private static JSONObject refusal(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    /**
     * Upper-case hex MD5 of the non-empty fields but sign, sorted by name, as
     * name=URL-encoded(value) joined by "&", followed by "&app_key=" and the key as it is.
     */
    private String sign(Map<String, String> form) throws IOException, NoSuchAlgorithmException {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (field.getKey().equals("sign") || field.getValue().isEmpty()) continue;
            base.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
        }
        base.append("app_key=").append(appKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** The text tesseract reads in the image, one line per line. */
    private static String recognise(byte[] image) throws IOException, InterruptedException {
        File in = File.createTempFile("ocr", ".jpg");
        try {
            Files.write(in.toPath(), image);
            Process process = new ProcessBuilder("/usr/bin/tesseract", in.getPath(), "stdout", "-l", "eng")
                    .redirectError(new File("/dev/null")).start();
            String text = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) return "";
            return text;
        } finally {
            in.delete();
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
