// Stand-in for Google's OAuth 2 token endpoint (service-account JWT grant) and the Cloud Vision
// images:annotate API, which SmartVisionApi calls. It serves on a free loopback port: POST /token
// verifies the RS256 assertion with the service account's public key (given by whoever starts it)
// and its aud and exp claims, then issues a random bearer token; POST /v1/images:annotate demands
// that token and answers LABEL_DETECTION with labels computed from the posted image: the colour
// names most of its pixels are nearest to, by share. Errors come as the Google APIs send them
// (HTTP 400 {"error":"invalid_grant",...}, HTTP 401/400 {"error":{"code",...,"status"}}).
package com.dorrotra.camerascanner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class VisionServer {

    private static final String TOKEN_PATH = "/token";
    private static final String ANNOTATE_PATH = "/v1/images:annotate";
    private static final String GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private static final String[] NAMES = {"White", "Black", "Gray", "Red", "Orange", "Yellow", "Green",
            "Cyan", "Blue", "Purple", "Pink", "Brown"};
    private static final int[] COLOURS = {0xffffff, 0x000000, 0x808080, 0xff0000, 0xff8000, 0xffff00, 0x00c000,
            0x00ffff, 0x0000ff, 0x800080, 0xffc0cb, 0x8b4513};

    private final PublicKey publicKey;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /** Starts serving at once; assertions must be signed with the private key of publicKey. */
    public VisionServer(PublicKey publicKey) throws IOException {
        this.publicKey = publicKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(TOKEN_PATH, exchange -> handle(exchange, true));
        server.createContext(ANNOTATE_PATH, exchange -> handle(exchange, false));
        server.start();
    }

    /** The token endpoint, also the audience the assertion must name. */
    public String getTokenUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + TOKEN_PATH;
    }

    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ANNOTATE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean token) throws IOException {
        String body = new String(OcrServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Object[] answer;
        try {
            answer = token ? token(OcrServer.parseForm(body)) : annotate(exchange.getRequestHeaders().getFirst("Authorization"), body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        OcrServer.reply(exchange, (Integer) answer[0], answer[1]);
    }

    /** {HTTP status, JSON}: a bearer token for a valid assertion, else the grant's error. */
    private Object[] token(Map<String, String> form) throws JSONException {
        if (!GRANT_TYPE.equals(form.get("grant_type"))) {
            return grantError("unsupported_grant_type", "Invalid grant_type: " + form.get("grant_type"));
        }
        String[] parts = String.valueOf(form.get("assertion")).split("\\.");
        JSONObject claims;
        try {
            if (parts.length != 3) return grantError("invalid_grant", "Invalid JWT: malformed.");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!"RS256".equals(new JSONObject(decode(parts[0])).optString("alg"))
                    || !signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return grantError("invalid_grant", "Invalid JWT Signature.");
            }
            claims = new JSONObject(decode(parts[1]));
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            return grantError("invalid_grant", "Invalid JWT: " + e.getMessage());
        }
        long now = System.currentTimeMillis() / 1000;
        if (!getTokenUrl().equals(claims.optString("aud"))) {
            return grantError("invalid_grant", "Invalid JWT: Failed audience check.");
        }
        long exp = claims.optLong("exp");
        if (exp <= now || exp > now + 3600 + 60) {
            return grantError("invalid_grant", "Invalid JWT: Token must be a short-lived token (60 minutes).");
        }
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // Tokens are kept for the server's whole life and are never expired or revoked, while
        // Google access tokens lapse after about an hour, so a client here never meets a 401 for
        // an expired token.
        tokens.add(token);
        return new Object[] {200, new JSONObject().put("access_token", token)
                .put("expires_in", exp - now).put("token_type", "Bearer")};
    }

    /** {HTTP status, JSON}: one response per request, labels for LABEL_DETECTION. */
    private Object[] annotate(String authorization, String body) throws JSONException {
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !tokens.contains(authorization.substring(7))) {
            return apiError(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED");
        }
        JSONArray requests;
        try {
            requests = new JSONObject(body).getJSONArray("requests");
        } catch (JSONException e) {
            return apiError(400, "Invalid JSON payload received. " + e.getMessage(), "INVALID_ARGUMENT");
        }
        JSONArray responses = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            JSONObject response = new JSONObject();
            BufferedImage image;
            try {
                // Only inline base64 content is read; a request that names image.source gets the
                // bad-image error here, where the real API fetches the image from that source.
                image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(
                        request.getJSONObject("image").getString("content"))));
            } catch (IOException | IllegalArgumentException | JSONException e) {
                image = null;
            }
            JSONArray features = request.optJSONArray("features");
            if (image == null) {
                response.put("error", new JSONObject().put("code", 3).put("message", "Bad image data."));
            } else if (features != null && features.length() > 0
                    && "LABEL_DETECTION".equals(features.getJSONObject(0).optString("type"))) {
                response.put("labelAnnotations", labels(image, features.getJSONObject(0).optInt("maxResults", 10)));
            }
            responses.put(response);
        }
        return new Object[] {200, new JSONObject().put("responses", responses)};
    }

    /** The colour names the pixels are nearest to, most pixels first, with their share as score. */
    private static JSONArray labels(BufferedImage image, int max) throws JSONException {
        // The score and topicality of each label are the same pixel share, and no mid (entity id)
        // is given, unlike the real API's label annotations.
        int[] counts = new int[NAMES.length];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int best = 0;
                long bestDistance = Long.MAX_VALUE;
                for (int c = 0; c < COLOURS.length; c++) {
                    long dr = ((rgb >> 16) & 0xff) - ((COLOURS[c] >> 16) & 0xff);
                    long dg = ((rgb >> 8) & 0xff) - ((COLOURS[c] >> 8) & 0xff);
                    long db = (rgb & 0xff) - (COLOURS[c] & 0xff);
                    long distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = c;
                    }
                }
                counts[best]++;
            }
        }
        JSONArray labels = new JSONArray();
        double pixels = (double) image.getWidth() * image.getHeight();
        while (labels.length() < max) {
            int top = 0;
            for (int c = 1; c < counts.length; c++) {
                if (counts[c] > counts[top]) top = c;
            }
            if (counts[top] == 0) break;
            labels.put(new JSONObject().put("description", NAMES[top])
                    .put("score", counts[top] / pixels).put("topicality", counts[top] / pixels));
            counts[top] = 0;
        }
        return labels;
    }

    private static Object[] grantError(String error, String description) throws JSONException {
        return new Object[] {400, new JSONObject().put("error", error).put("error_description", description)};
    }

    private static Object[] apiError(int code, String message, String status) throws JSONException {
        return new Object[] {code, new JSONObject().put("error",
                new JSONObject().put("code", code).put("message", message).put("status", status))};
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }
}
