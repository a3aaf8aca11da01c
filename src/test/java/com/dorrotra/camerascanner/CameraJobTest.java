/*
 * Drives the scanning flows across screens: a camera button opens the camera, a shot leads to the
 * cropper or the batch counter, OK leads to the filter and then the document screen. Each next
 * activity is built by hand from the Intent the previous one started, and results travel back
 * through receiveResult so finishing can be checked. setUp writes the desk photo and points the
 * camera property at it before every test, so each shot yields a page whose corners are known.
 * Helpers poll the main looper until background work shows up, and storedPages reads back the
 * DocDao rows the flows wrote.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.cropper.NineCropperActivity;
import com.dorrotra.camerascanner.db.DocDao;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.smartcrop.SmartCropHelper;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.ui.NineFilterActivity;
import com.dorrotra.camerascanner.ui.NinePreviewActivity;
import com.dorrotra.camerascanner.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera job: the CameraView stand-in hands over the JPEG named by "camera.picture", here a
 * photo of a tilted page on a desk drawn by the test. The filters run through the GPU stand-in
 * (stubs/), which hands back each image unfiltered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobTest {
    /** The page's corners in the photo: top left, top right, bottom right, bottom left. */
    static final int[] PAGE = {120, 100, 500, 130, 480, 700, 90, 680};

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so no screen in these flows meets a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "desk.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG encoding shifts pixel values slightly, so the corners found in the saved file
            // need not match PAGE exactly, which is why the corner checks allow a tolerance.
            deskPhoto(true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The property is process-wide; setting it again before each test keeps every test on this
        // test's file.
        System.setProperty("camera.picture", photo.getPath());
    }

    /** A 600x800 photo of a brown desk, with the white page of PAGE and its text lines on it. */
    static Bitmap deskPhoto(boolean withPage) {
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(120, 80, 50));
        // Without the page, the photo is plain desk colour, which detection must treat as "no page
        // found".
        if (!withPage) return photo;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Path page = new Path();
        page.moveTo(PAGE[0], PAGE[1]);
        // i = 2, 4, 6 adds the top right, bottom right and bottom left corners; close() joins back
        // to top left.
        for (int i = 2; i < 8; i += 2) page.lineTo(PAGE[i], PAGE[i + 1]);
        page.close();
        canvas.drawPath(page, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(6);
        // Eleven lines, y = 180 to 580, each running from x 160 to 440 and dropping 10 px. All of
        // them lie inside the white quad, so the area near the page corners stays plain white.
        for (int y = 180; y < 620; y += 40) canvas.drawLine(160, y, 440, y + 10, paint);
        return photo;
    }

    /**
     * Checks the condition before each round, so a condition that is already true returns at once.
     * The deadline assert comes before idling, so a stuck flow fails with "timed out" after about
     * 10 seconds. Idling runs callbacks that worker threads posted to the main thread, and the 10
     * ms sleep gives those threads time to run.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the app to start an activity of the class; returns the Intent it started it with. */
    static Intent started(Class<? extends Activity> cls) throws InterruptedException {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Every queued start is drained on each round and only the last one of the wanted
            // class is kept. Starts of other classes are thrown away, so a later call cannot find
            // them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Idles after setup so work the screen posts while starting has run before the test touches
     * it.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the first action of the screen's top bar (the OK button). */
    static void ok(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.topbar_actions)).getChildAt(0).performClick();
    }

    static NineCameraActivity cameraFromHome() throws InterruptedException {
        // Home is built without idling; the camera button works as soon as setup returns.
        return cameraFrom(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_camera);
    }

    static NineCameraActivity cameraFrom(Activity screen, int cameraButton) throws InterruptedException {
        screen.findViewById(cameraButton).performClick();
        // The camera activity is built from the exact Intent the screen sent, extras included.
        return open(NineCameraActivity.class, started(NineCameraActivity.class));
    }

    /** A single shot: the crop screen the app opens on it, once its corners are set. */
    static NineCropperActivity singleShot(NineCameraActivity camera) throws InterruptedException {
        camera.findViewById(R.id.take_picture).performClick();
        NineCropperActivity cropper = open(NineCropperActivity.class, started(NineCropperActivity.class));
        // The crop screen opens before its corners are known; the wait holds until the crop view
        // has them, so callers can read getCropPoints right away.
        waitFor(() -> ((CropImageView) cropper.findViewById(R.id.crop_iv)).getCropPoints() != null);
        return cropper;
    }

    /** A batch shot: the counter shows the number of pages once the picture is saved. */
    static void batchShot(NineCameraActivity camera, int count) throws InterruptedException {
        camera.findViewById(R.id.take_picture).performClick();
        TextView counter = camera.findViewById(R.id.pic_number_view);
        // Waits for the counter text to equal count exactly; for example, the second shot waits
        // for "2", which the counter shows only after that shot is stored.
        waitFor(() -> counter.getText().toString().equals(String.valueOf(count)));
    }

    static List<Doc> storedPages() {
        // Highest position first; callers take get(0) as the page written most recently by the
        // flow.
        return MainApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .orderDesc(DocDao.Properties.position).list();
    }

    /**
     * expected is flat x,y pairs in the same corner order as the Point array; each coordinate may
     * be off by up to tolerance.
     */
    static void assertNear(int[] expected, Point[] corners, int tolerance) {
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, expected[2 * i], corners[i].x, tolerance);
            assertEquals("y" + i, expected[2 * i + 1], corners[i].y, tolerance);
        }
    }

    /** The length a straightened quad side gets: the longer of the two opposite edges a-b, c-d. */
    static int side(Point[] q, int a, int b, int c, int d) {
        // Taking the longer edge keeps the cut from shrinking. With PAGE itself, the width
        // side(q,0,1,3,2) is max(hypot(380,30)=381.2, hypot(390,20)=390.5), which rounds to 391.
        // The height side(q,0,3,1,2) is max(580.8, 570.4), which rounds to 581.
        return (int) Math.round(Math.max(Math.hypot(q[a].x - q[b].x, q[a].y - q[b].y), Math.hypot(q[c].x - q[d].x, q[c].y - q[d].y)));
    }

    static boolean paper(int color) {
        // All three channels above 200 count as page white; the desk (120,80,50) and the dark grey
        // text lines fail the test.
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    @Test
    public void singleShotIsCroppedFilteredAndStored() throws Exception {
        NineCameraActivity camera = cameraFromHome();
        NineCropperActivity cropper = singleShot(camera);
        CropImageView cropView = cropper.findViewById(R.id.crop_iv);
        // Detection must land within 8 px of every drawn corner.
        assertNear(PAGE, cropView.getCropPoints(), 8);
        // A copy, so the expected sizes below come from these corners, not from whatever the
        // view's array holds later.
        Point[] corners = cropView.getCropPoints().clone();

        ok(cropper);
        // Back from the filter screen, then OK again: the same page is cut from the photo.
        shadowOf(cropper).receiveResult(started(NineFilterActivity.class), Activity.RESULT_CANCELED, null);
        ok(cropper);
        // started() drained the first filter Intent, so this one is the start made by the second
        // OK.
        Intent toFilter = started(NineFilterActivity.class);
        Bitmap crop = BitmapFactory.decodeFile(((Doc) toFilter.getParcelableExtra("doc")).cropPath);
        // Top and bottom edges give the width, left and right edges the height, as in side().
        assertEquals(side(corners, 0, 1, 3, 2), crop.getWidth());
        assertEquals(side(corners, 0, 3, 1, 2), crop.getHeight());
        // Pixels 8 px in from the top left and bottom right corners must be paper, which shows no
        // desk was included at the edges.
        assertTrue(paper(crop.getPixel(8, 8)) && paper(crop.getPixel(crop.getWidth() - 9, crop.getHeight() - 9)));
        NineFilterActivity filter = open(NineFilterActivity.class, toFilter);
        View surface = filter.findViewById(R.id.filter_surface);
        // The preview surface keeps the crop's aspect ratio to within 0.02.
        assertEquals(crop.getWidth() / (float) crop.getHeight(), surface.getWidth() / (float) surface.getHeight(), 0.02);
        RecyclerView thumbnails = filter.findViewById(R.id.palette_recycler_view);
        // Thumbnails are ready once the list has an adapter and the latest dialog has closed.
        waitFor(() -> thumbnails.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Seven filter choices are offered.
        assertEquals(7, thumbnails.getAdapter().getItemCount());
        thumbnails.findViewHolderForAdapterPosition(2).itemView.performClick(); // black-white, type 4
        ok(filter);
        Intent shown = started(NineDocChildrenActivity.class);
        // OK on the filter both opens the document screen and finishes the filter screen.
        assertTrue(filter.isFinishing());
        Doc page = storedPages().get(0);
        // The stored row keeps the chosen filter type.
        assertEquals(4, page.filterType);
        assertEquals(page.cropPath, ((Doc) shown.getParcelableExtra("doc")).cropPath);
        // The saved file keeps the crop's width.
        assertEquals(crop.getWidth(), BitmapFactory.decodeFile(page.cropPath).getWidth());
        RecyclerView list = open(NineDocChildrenActivity.class, shown).findViewById(R.id.documents_data);
        // The new document's screen lists exactly one page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // The filter's own result is handed to the cropper, and the cropper's result to the
        // camera. Each screen must then finish, closing the whole chain back to where it started.
        shadowOf(cropper).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertTrue(cropper.isFinishing());
        shadowOf(camera).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aFilterSaveThatFailsSaysSoAndClosesTheScreen() throws Exception {
        Doc doc = new Doc();
        // The file sits in the app's image directory, where cropped pages are kept.
        doc.cropPath = new File(FileUtils.getImageDir(), "broken.jpg").getPath();
        Files.write(Paths.get(doc.cropPath), new byte[] {1, 2, 3}); // not an image
        NineFilterActivity filter = open(NineFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NineFilterActivity.class).putExtra("doc", doc));
        ok(filter);
        // Finishing is polled because it does not happen within the click itself.
        waitFor(filter::isFinishing);
        assertEquals(filter.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // A failed save reports RESULT_CANCELED to the caller, along with the save_fail toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
    }

    @Test
    public void batchShotsArePreviewedAndSavedAsOneDocument() throws Exception {
        NineCameraActivity camera = cameraFromHome();
        // Batch mode: shots are counted on the camera screen instead of opening the cropper.
        camera.findViewById(R.id.batch_view).performClick();
        batchShot(camera, 1);
        // The light is toggled between the two shots.
        camera.findViewById(R.id.light_setting).performClick();
        batchShot(camera, 2);
        // What the light icon shows is what the camera used: off for the first shot, on for the second.
        List<String> shots = ShadowLog.getLogsForTag("CameraView").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("picture")).collect(Collectors.toList());
        // The first two "picture" log lines belong to the two shots, in order.
        assertTrue(shots.get(0).contains("(flash 0,") && shots.get(1).contains("(flash 1,"));

        // The thumbnail of the taken pictures opens the preview of the batch.
        camera.findViewById(R.id.taken_pic).performClick();
        Intent toPreview = started(NinePreviewActivity.class);
        NinePreviewActivity preview = open(NinePreviewActivity.class, toPreview);
        // The preview starts on page 1 of the 2 shots.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.which_page)).getText().toString());
        ok(preview);
        List<Doc> pages = storedPages();
        assertEquals(2, pages.size());
        // Both pages share one createTime, the value that ties pages into one document, as
        // DocsJobTest's stored() queries by it.
        assertEquals(pages.get(0).createTime, pages.get(1).createTime);
        // The original photo files are kept on disk for each page.
        assertTrue(new File(pages.get(0).originPath).isFile() && new File(pages.get(1).originPath).isFile());
        NineDocChildrenActivity shown = open(NineDocChildrenActivity.class, started(NineDocChildrenActivity.class));
        RecyclerView list = shown.findViewById(R.id.documents_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Passing the preview's result back must finish the camera screen.
        shadowOf(camera).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backWithUnsavedPagesAsksToSaveOrDiscard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A document screen without a doc: its pages get a new name; discard deletes their files.
        NineCameraActivity camera = cameraFrom(open(NineDocChildrenActivity.class,
                new Intent(app, NineDocChildrenActivity.class)), R.id.doc_children_camera);
        camera.findViewById(R.id.batch_view).performClick();
        batchShot(camera, 1);
        // With unsaved pages, close does not finish the camera; it asks first.
        camera.findViewById(R.id.close_iv).performClick();
        assertFalse(camera.isFinishing());
        // The negative button discards the shots.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(camera.isFinishing());
        // Discarding removes the pictures' files as well as keeping them out of the database.
        assertEquals(0, FileUtils.getPictureDir().list().length);
        assertTrue(storedPages().isEmpty());

        // A document's screen: save adds the pages to that document.
        Doc receipts = new Doc(null, "receipts", 1000L, 1, System.getProperty("camera.picture"), null, 1);
        MainApplication.getInstance().getDaoSession().getDocDao().insert(receipts);
        camera = cameraFrom(open(NineDocChildrenActivity.class,
                new Intent(app, NineDocChildrenActivity.class).putExtra("doc", receipts)), R.id.doc_children_camera);
        camera.findViewById(R.id.batch_view).performClick();
        // Two shots in one batch; the counter must reach 1, then 2.
        batchShot(camera, 1);
        batchShot(camera, 2);
        camera.findViewById(R.id.close_iv).performClick();
        // The positive button saves the shots.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(camera.isFinishing());
        List<Doc> pages = storedPages();
        // Three rows: the stored page plus the two new shots.
        assertEquals(3, pages.size());
        for (Doc page : pages) {
            assertEquals("receipts", page.folderName);
            // New pages take the open document's name and createTime, which is what joins them to
            // it.
            assertEquals(1000L, page.createTime);
        }
    }

    @Test
    public void cornerDetectionFindsThePageElseTakesTheWholePhoto() throws Exception {
        SmartCropHelper helper = new SmartCropHelper(RuntimeEnvironment.getApplication());
        float[][] found = new float[2][];
        // detect reports through a callback that may arrive later, so each result is caught in the
        // array and awaited below.
        helper.detect(deskPhoto(true), points -> found[0] = points);
        helper.detect(deskPhoto(false), points -> found[1] = points);
        waitFor(() -> found[0] != null && found[1] != null);
        // The found points are flat x,y pairs in PAGE's corner order, each within 8 px.
        for (int i = 0; i < 8; i++) assertEquals(PAGE[i], found[0][i], 8);
        // With no page in the photo the result is exactly the full 600x800 frame, in the same top
        // left, top right, bottom right, bottom left order.
        assertArrayEquals(new float[]{0, 0, 600, 0, 600, 800, 0, 800}, found[1], 0);
    }

    @Test
    public void trimTakesTheWholePhotoAndRotateTurnsTheCrop() throws Exception {
        NineCropperActivity cropper = singleShot(cameraFromHome());
        CropImageView cropView = cropper.findViewById(R.id.crop_iv);
        // A copy of the detected corners to compare against after toggling.
        Point[] detected = cropView.getCropPoints().clone();
        int[] whole = {0, 0, 600, 0, 600, 800, 0, 800};
        // The first tap sets the corners to the whole photo.
        cropper.findViewById(R.id.enlarge_size).performClick();
        assertNear(whole, cropView.getCropPoints(), 0);
        cropper.findViewById(R.id.enlarge_size).performClick();
        // The second tap restores the detected corners exactly.
        assertArrayEquals(detected, cropView.getCropPoints());
        cropper.findViewById(R.id.enlarge_size).performClick();
        // The third tap goes back to the whole photo, and rotate then turns it a quarter.
        cropper.findViewById(R.id.rotate_img).performClick();

        ok(cropper);
        Bitmap crop = BitmapFactory.decodeFile(((Doc) started(NineFilterActivity.class).getParcelableExtra("doc")).cropPath);
        // The 600x800 photo, cut whole and turned a quarter, becomes 800 wide and 600 tall.
        assertEquals(800, crop.getWidth());
        assertEquals(600, crop.getHeight());
    }

    @Test
    public void lateOrDoubledOkStillCutsTheChosenCorners() throws Exception {
        NineCropperActivity cropper = singleShot(cameraFromHome());
        Point[] corners = ((CropImageView) cropper.findViewById(R.id.crop_iv)).getCropPoints().clone();
        ok(cropper);
        Thread.sleep(2000); // the main thread gets to the frames only after the last is cut
        Intent toFilter = started(NineFilterActivity.class);
        // Despite the delay, the cut's width still follows the corners chosen before OK.
        assertEquals(side(corners, 0, 1, 3, 2), BitmapFactory.decodeFile(((Doc) toFilter.getParcelableExtra("doc")).cropPath).getWidth());
        shadowOf(cropper).receiveResult(toFilter, Activity.RESULT_CANCELED, null);
        ok(cropper); // a double tap
        ok(cropper);
        // started() keeps the last filter start, so this checks the cut made by the final tap.
        toFilter = started(NineFilterActivity.class);
        assertEquals(side(corners, 0, 1, 3, 2), BitmapFactory.decodeFile(((Doc) toFilter.getParcelableExtra("doc")).cropPath).getWidth());
    }
}
