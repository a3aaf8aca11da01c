package com.dorrotra.camerascanner;

import static com.dorrotra.camerascanner.OcrJobTest.idle;
import static com.dorrotra.camerascanner.OcrJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.config.AppConfig;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.smart.NineSmartActivity;
import com.dorrotra.camerascanner.smart.SmartHolder;
import com.dorrotra.camerascanner.stubs.VisionServer;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.vision.SmartVisionApi;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import sdk.network.request.RequestClient;

/**
 * The service account from the remote config (home screen start), image labels from SmartVisionApi
 * against the stand-in server, and the label screen's save. Every key pair is made by the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartJobTest {
    private static final String EMAIL = "scanner@test-project.iam.gserviceaccount.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyPair keys = keyPair();
    private VisionServer vision;
    private HttpServer configServer;
    private volatile String configReply;

    @Before
    public void startServers() throws Exception {
        PdfJobTest.forgetFileProviderCache();
        vision = new VisionServer(keys.getPublic());
        System.setProperty("vision.token.url", vision.getTokenUrl());
        System.setProperty("vision.api.url", vision.getApiUrl());
        configServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] body = configReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        configServer.start();
        System.setProperty("config.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config");
    }

    @After
    public void stopServers() {
        vision.stop();
        configServer.stop(0);
        SmartHolder.getInstance().settings = null;
        for (String key : new String[] {"config.url", "vision.token.url", "vision.api.url", "vision.timeout.ms"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void homeScreenStartLoadsTheServiceAccount() throws Exception {
        AppConfig settings = loadConfig(keys.getPrivate());
        assertEquals(EMAIL, settings.clientEmail);
        assertEquals("1049", settings.clientId);
        assertEquals("key-7", settings.privateKeyId);
        assertEquals(pem(keys.getPrivate()), settings.privateKey);
    }

    @Test
    public void configWithoutTheServiceOrNoServerLeavesTheHolderAsItWas() throws Exception {
        AppConfig before = new AppConfig();
        SmartHolder.getInstance().settings = before;
        configReply = new JSONObject().put("service_119", config(keys.getPrivate()).get("service_209")).toString();
        startHomeScreen();
        assertSame(before, SmartHolder.getInstance().settings);

        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("config.url", "http://127.0.0.1:" + gone.getLocalPort() + "/config");
        }
        startHomeScreen();
        assertSame(before, SmartHolder.getInstance().settings);
    }

    @Test
    public void loadedAccountGetsTheLabelOfThePicture() throws Exception {
        Object[] result = label(loadConfig(keys.getPrivate()), picture(Color.GREEN));
        assertEquals(true, result[0]);
        assertEquals("Green", result[1]);
        assertNull(result[2]);
    }

    @Test
    public void refusedTokenOrSilentServerAnswersFalseWithAMessage() throws Exception {
        Object[] refused = label(loadConfig(keyPair().getPrivate()), picture(Color.GREEN));
        assertEquals(false, refused[0]);
        assertNull(refused[1]);
        assertTrue(String.valueOf(refused[2]), String.valueOf(refused[2]).contains("Invalid JWT Signature"));

        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("vision.token.url", "http://127.0.0.1:" + silent.getLocalPort() + "/token");
            System.setProperty("vision.timeout.ms", "2000");
            Object[] late = label(SmartHolder.getInstance().settings, picture(Color.GREEN));
            assertEquals(false, late[0]);
            assertTrue(String.valueOf(late[2]), String.valueOf(late[2]).startsWith("overtime"));
        }
    }

    @Test
    public void saveStoresThePictureWithItsLabelAsAPageAndOpensIt() throws Exception {
        NineSmartActivity smart = openSmart(picture(Color.BLUE), "Blue");
        ((TextView) smart.findViewById(R.id.smart_label)).setText("Blue sky");
        View group = smart.findViewById(R.id.smart_group_view);
        View labelView = smart.findViewById(R.id.smart_label);
        smart.findViewById(R.id.smart_save).performClick();
        waitFor(smart::isFinishing);
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
        Intent next = shadowOf(smart).getNextStartedActivity();
        assertEquals(NineDocChildrenActivity.class.getName(), next.getComponent().getClassName());
        List<Doc> stored = MainApplication.getInstance().getDaoSession().getDocDao().loadAll();
        assertEquals(1, stored.size());
        Doc page = next.getParcelableExtra("doc");
        assertEquals(stored.get(0).id, page.id);

        // One JPEG of the whole group: the picture above, the label's dark text below it.
        Bitmap jpeg = BitmapFactory.decodeFile(page.originPath);
        assertEquals(group.getWidth(), jpeg.getWidth());
        assertEquals(group.getHeight(), jpeg.getHeight());
        int centre = jpeg.getPixel(jpeg.getWidth() / 2, labelView.getTop() / 2);
        assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 60);
        int dark = 0;
        for (int x = labelView.getLeft(); x < labelView.getRight(); x++) {
            int pixel = jpeg.getPixel(x, (labelView.getTop() + labelView.getBottom()) / 2);
            if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 200) dark++;
        }
        assertTrue("text pixels " + dark, dark > 5);

        NineDocChildrenActivity children = Robolectric.buildActivity(NineDocChildrenActivity.class, next).setup().get();
        idle();
        assertEquals(page.folderName, ((TextView) children.findViewById(R.id.topbar_title)).getText().toString());
    }

    @Test
    public void missingDocClosesAndLeavingAsksFirst() throws Exception {
        Intent none = new Intent(app, NineSmartActivity.class).putExtra("label", "Blue");
        assertTrue(Robolectric.buildActivity(NineSmartActivity.class, none).setup().get().isFinishing());

        NineSmartActivity smart = openSmart(picture(Color.BLUE), "Blue");
        smart.onBackPressed();
        answer(R.id.dialog_negative);
        assertFalse(smart.isFinishing());
        smart.findViewById(R.id.smart_cancel_back).performClick();
        answer(R.id.dialog_positive);
        assertTrue(smart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());

        NineSmartActivity again = openSmart(picture(Color.BLUE), "Blue");
        again.findViewById(R.id.smart_re_photo).performClick();
        answer(R.id.dialog_positive);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(0, MainApplication.getInstance().getDaoSession().getDocDao().loadAll().size());
    }

    /** A batch shot that is saved after the QR tab was chosen is labelled and opens the label screen. */
    @Test
    public void shotSavedOnTheQrTabGoesToTheLabelScreen() throws Exception {
        loadConfig(keys.getPrivate());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("camera.picture", OcrJobTest.jpeg(picture(Color.GREEN)).getPath());
        try {
            NineCameraActivity camera = CameraJobTest.cameraFromHome();
            camera.findViewById(R.id.batch_view).performClick();
            camera.findViewById(R.id.take_picture).performClick();
            camera.findViewById(R.id.qrcode_view).performClick(); // before the picture is saved
            Intent label = CameraJobTest.started(NineSmartActivity.class);
            assertEquals("Green", label.getStringExtra("label"));
            assertFalse(camera.isFinishing());
        } finally {
            System.clearProperty("camera.picture");
        }
    }

    /** Serves a config of a service account with the given key, starts the home screen, waits for the holder. */
    private AppConfig loadConfig(PrivateKey key) throws Exception {
        configReply = config(key).toString();
        startHomeScreen();
        assertTrue(SmartHolder.getInstance().isConfigured());
        return SmartHolder.getInstance().settings;
    }

    /** Starts the home screen; its config request is sent 1 s later and waited for until its callback is posted. */
    private void startHomeScreen() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Field client = RequestClient.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        waitFor(() -> ((OkHttpClient) get(client)).dispatcher().runningCallsCount() == 0);
        idle();
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The config server's JSON: service_209's json_config is a service-account JSON document. */
    private static JSONObject config(PrivateKey key) throws Exception {
        JSONObject account = new JSONObject().put("type", "service_account").put("project_id", "test-project")
                .put("private_key_id", "key-7").put("private_key", pem(key))
                .put("client_email", EMAIL).put("client_id", "1049");
        return new JSONObject().put("service_209", new JSONObject().put("configs",
                new JSONArray().put(new JSONObject().put("json_config", account.toString()))));
    }

    /** {success, label, error} as SmartVisionApi answers on the main thread. */
    private Object[] label(AppConfig config, Bitmap picture) {
        Object[] result = new Object[3];
        SmartVisionApi.request(OcrJobTest.jpeg(picture).getPath(), config, (success, label, error) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result[0] = success;
            result[1] = label;
            result[2] = error;
        });
        waitFor(() -> result[0] != null);
        return result;
    }

    /** Opens the label screen with a picture as the camera does after a label came back. */
    private NineSmartActivity openSmart(Bitmap picture, String label) {
        Doc doc = new Doc(null, "doc", 1000L, 0, OcrJobTest.jpeg(picture).getPath(), null, 0);
        Intent intent = new Intent(app, NineSmartActivity.class)
                .putExtra("doc", doc).putExtra("label", label).putExtra("from_main", true);
        NineSmartActivity smart = Robolectric.buildActivity(NineSmartActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) smart.findViewById(R.id.smart_pic)).getDrawable() != null);
        assertEquals(label, ((TextView) smart.findViewById(R.id.smart_label)).getText().toString());
        return smart;
    }

    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** A picture mostly of one colour with a smaller red patch. */
    private static Bitmap picture(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        canvas.clipRect(0, 0, 100, 80);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static String pem(PrivateKey key) {
        return "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.UTF_8))
                .encodeToString(key.getEncoded()) + "\n-----END PRIVATE KEY-----\n";
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
