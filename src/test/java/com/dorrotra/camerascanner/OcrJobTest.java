/*
 * Exercises OCR from two entry points, the camera in OCR mode and the preview's OCR button,
 * against a local stub server started before each test. System properties carry the server URL,
 * its id and key, and the picture the camera returns; teardown clears them together with any
 * RxJava scheduler hooks. Pages are drawn text saved as JPEGs in the cache dir. Each test then
 * waits for the loading dialog, the numbered lines dialog or a toast, using real sleeps while the
 * main looper is stepped 20 ms at a time. Failure paths cover a wrong key, an empty page, no
 * network, a closed screen, a stale reply and a fifteen-second timeout.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.preview.NinePreviewOptions;
import com.dorrotra.camerascanner.stubs.OcrServer;
import com.dorrotra.camerascanner.system.AppIntent;
import com.dorrotra.camerascanner.ui.NinePreviewActivity;
import com.dorrotra.camerascanner.view.LoadingDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrJobTest {
    /**
     * These two lines are printed on the standard test page. The result dialog must list them in
     * this order, and copying joins them with a newline.
     */
    private static final String[] LINES = {"INVOICE NUMBER 4711", "PAID IN FULL"};
    private final Application app = RuntimeEnvironment.getApplication();
    private OcrServer server;

    @Before
    public void startServer() throws IOException {
        // The scan bar loops until OCR ends: frames run only as idle() moves the clock a frame on.
        ShadowChoreographer.setPaused(true);
        // The same id and key are given to the stub and set as properties below. The wrong-key
        // test swaps the key property so the two disagree.
        server = new OcrServer("2107", "test-key");
        System.setProperty("ocr.url", server.getUrl());
        System.setProperty("ocr.app_id", "2107");
        System.setProperty("ocr.app_key", "test-key");
    }

    @After
    public void stopServer() {
        server.stop();
        // camera.picture is set only by shootInOcrMode; clearing a property that was never set
        // does nothing.
        for (String key : new String[] {"ocr.url", "ocr.app_id", "ocr.app_key", "camera.picture"}) {
            System.clearProperty(key);
        }
        // reset() drops scheduler hooks such as the TestScheduler the timeout test installs, so
        // later tests get the normal schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void cameraOcrModeListsTheLinesAndCopiesThem() {
        NineCameraActivity camera = shootInOcrMode(page(LINES));
        // While the request is out, the loading dialog and the scan bar must both be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ocr_loading).getVisibility());

        Dialog result = waitForResultDialog(LINES);
        assertEquals(View.GONE, camera.findViewById(R.id.ocr_loading).getVisibility());
        result.findViewById(R.id.ocr_copy).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts all lines on the clipboard joined by newlines, shows ocr_copy_success and
        // closes the dialog.
        assertEquals(String.join("\n", LINES), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.ocr_copy_success), ShadowToast.getTextOfLatestToast());
        assertFalse(result.isShowing());
    }

    @Test
    public void previewOcrButtonListsTheShownPageAndCancelCloses() {
        NinePreviewActivity preview = ocrInPreview(page(LINES));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ocr_loading).getVisibility());

        Dialog result = waitForResultDialog(LINES);
        assertEquals(View.GONE, preview.findViewById(R.id.ocr_loading).getVisibility());
        result.findViewById(R.id.ocr_cancel).performClick();
        idle();
        assertFalse(result.isShowing());
    }

    @Test
    public void wrongSignIsRefusedAndAnEmptyAnswerFailsAlike() {
        // A key that differs from the stub's must make the request fail with ocr_detect_failed.
        System.setProperty("ocr.app_key", "other-key");
        ocrInPreview(page(LINES));
        waitForToast(R.string.ocr_detect_failed);

        System.setProperty("ocr.app_key", "test-key");
        // Clearing the toast record ensures the wait below sees a new failure toast, not the first
        // one.
        ShadowToast.reset();
        // A blank page has no lines to find and must end in the same failure toast. The loading
        // dialog stays the latest dialog but is dismissed, so no lines dialog was shown.
        ocrInPreview(page());
        waitForToast(R.string.ocr_detect_failed);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingThePreviewDuringOcrStopsTheScanBarAndItsDialog() {
        NinePreviewActivity preview = ocrInPreview(page(LINES));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The controller kept by ocrInPreview drives the preview through pause, stop and destroy
        // while the request is still out. The dialog and the scan bar must go with it.
        previewScreen.pause().stop().destroy();
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, preview.findViewById(R.id.ocr_loading).getVisibility());
    }

    @Test
    public void aStaleReplyLeavesTheNewerRequestAlone() {
        String[] second = {"SECOND PAGE"};
        // OCR starts on the first of two pages, and back then cancels its loading dialog before
        // any answer arrives.
        NinePreviewActivity preview = ocrInPreview(page(LINES), page(second));
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(1);
        preview.findViewById(R.id.ocr_pre).performClick();
        waitForResultDialog(second);
    }

    @Test
    public void aSecondResultListsItsOwnLines() {
        String[] second = {"SECOND PAGE"};
        NinePreviewActivity preview = ocrInPreview(page(LINES), page(second));
        // Here the first request runs through to its result and is cancelled. The second page's
        // OCR must then list SECOND PAGE, not the first page's lines.
        waitForResultDialog(LINES).findViewById(R.id.ocr_cancel).performClick();
        idle();
        ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(1);
        preview.findViewById(R.id.ocr_pre).performClick();
        waitForResultDialog(second);
    }

    @Test
    public void noNetworkToastsAndStopsTheScanBar() {
        // A null active network must produce the network_off toast, hide the scan bar and dismiss
        // the loading dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NineCameraActivity camera = shootInOcrMode(page(LINES));
        waitForToast(R.string.network_off);
        assertEquals(View.GONE, camera.findViewById(R.id.ocr_loading).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fifteenSecondsWithoutAnswerTimeOut() throws IOException {
        // A virtual clock stands in for the computation scheduler, so the timeout is driven by
        // advanceTimeBy instead of fifteen real seconds.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Port 0 picks a free loopback port with a backlog of 1. The socket accepts the app's
        // connection but never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ocr.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // accept gives up after 30 s if the app never connects.
            silent.setSoTimeout(30000);
            NinePreviewActivity preview = ocrInPreview(page(LINES));
            try (Socket request = silent.accept()) {
                // The accepted socket stays open, so the request hangs. At 14 virtual seconds
                // there must be no timeout toast yet. One more second, 15 in total, must bring
                // ocr_time_out, hide the scan bar and dismiss the loading dialog.
                clock.advanceTimeBy(14, TimeUnit.SECONDS);
                idle();
                assertNotEquals(app.getString(R.string.ocr_time_out), ShadowToast.getTextOfLatestToast());
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                idle();
                assertEquals(app.getString(R.string.ocr_time_out), ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, preview.findViewById(R.id.ocr_loading).getVisibility());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    /** Opens the camera as the home screen does, switches to OCR mode and presses the shutter. */
    private NineCameraActivity shootInOcrMode(Bitmap page) {
        // The shot's picture comes from the file named by camera.picture.
        System.setProperty("camera.picture", jpeg(page).getPath());
        // Both permissions are granted up front so the camera screen's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, NineCameraActivity.class).putExtra("orgin_from_main", true);
        NineCameraActivity camera = Robolectric.buildActivity(NineCameraActivity.class, intent).setup().get();
        idle();
        // OCR mode is switched on before the shutter is pressed.
        camera.findViewById(R.id.ocr_view).performClick();
        camera.findViewById(R.id.take_picture).performClick();
        return camera;
    }

    /**
     * Kept so a test can drive the preview's lifecycle after ocrInPreview returns. Each call
     * replaces it.
     */
    private ActivityController<NinePreviewActivity> previewScreen;

    /** Opens the preview of a document as the document screen does and taps OCR on its first page. */
    private NinePreviewActivity ocrInPreview(Bitmap... pages) {
        List<Doc> docs = new ArrayList<>();
        for (Bitmap page : pages) {
            // Page positions are 1-based: the first picture gets 1 and the second gets 2.
            docs.add(new Doc(null, "doc", 1000L, docs.size() + 1, jpeg(page).getPath(), null, 0));
        }
        // The options carry the pages, mode 1 and start index 0, so the first page is shown and is
        // the one OCR reads.
        Intent intent = new AppIntent(app, NinePreviewActivity.class).putExtra("TO_PREVIEW_OPTIONS",
                new NinePreviewOptions.Builder().setMode(1).setDocs(docs).setIndex(0).build());
        previewScreen = Robolectric.buildActivity(NinePreviewActivity.class, intent).setup();
        NinePreviewActivity preview = previewScreen.get();
        idle();
        preview.findViewById(R.id.ocr_pre).performClick();
        // The loading dialog must be up immediately after the tap, before any reply arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        return preview;
    }

    /** Waits for the lines dialog and checks that it lists the drawn lines, numbered. */
    private Dialog waitForResultDialog(String... lines) {
        // Done once the latest dialog is anything other than a LoadingDialog, which is the first
        // result or lines dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        idle();
        assertTrue(result.isShowing());
        RecyclerView list = result.findViewById(R.id.ocr_recycler_view);
        // The dialog's list is measured and laid out by hand, 1000 wide and up to 2000 tall, so
        // its rows exist as children to count and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        assertEquals(lines.length, list.getChildCount());
        for (int i = 0; i < lines.length; i++) {
            // Rows are numbered from 1: row i shows i + 1 and line i.
            assertEquals(String.valueOf(i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.ocr_position)).getText().toString());
            assertEquals(lines[i], ((TextView) list.getChildAt(i).findViewById(R.id.ocr_data)).getText().toString());
        }
        return result;
    }

    private void waitForToast(int text) {
        waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    static void waitFor(BooleanSupplier condition) {
        // The limit is thirty seconds of wall-clock time. Each pass sleeps 20 ms so the OCR
        // request gets real time, then steps the main looper.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void idle() {
        // Moves the paused main looper and its clock 20 ms on, running whatever falls due,
        // including choreographer frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A white page with the lines printed large in black. */
    private static Bitmap page(String... lines) {
        // The height is 200 plus 120 per line. Two lines give 1200x440 with baselines at y 160 and
        // 280; no lines give a blank 1200x200 page.
        Bitmap bitmap = Bitmap.createBitmap(1200, 200 + 120 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 80, 160 + 120 * i, paint);
        }
        return bitmap;
    }

    static File jpeg(Bitmap page) {
        // nanoTime keeps the file names apart when a test writes several pages.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // IO failures become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }
}
