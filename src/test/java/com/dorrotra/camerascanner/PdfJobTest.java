/*
 * Robolectric tests that write a document's pages as JPEG files and DocDao rows, open
 * NineDocChildrenActivity on them and click its toolbar actions. They then read the resulting PDF
 * back through the content resolver with PdfReader and check its page count, page size and where
 * the image sits on each page. PDF creation finishes asynchronously, so waitFor polls while idling
 * the main looper until the started Intent or a toast appears. The static helpers are also called
 * from PromptsJobTest, so changes to them reach that class too. State carried between steps lives
 * in Prefs flags ("is_previewd", "is_shared"), in log output and in FileProvider's static cache,
 * which is cleared before each test.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.pdf.PdfConfig;
import com.dorrotra.camerascanner.pdf.PdfCreateTask;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.ui.NineAboutActivity;
import com.dorrotra.camerascanner.ui.NineSettingsActivity;
import com.dorrotra.camerascanner.util.FileUtils;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A document's PDF (open, share, failure, cancel) from NineDocChildrenActivity; the PDF settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfJobTest {
    static final String NAME = "Receipts of the summer trip to the coast";
    /**
     * NAME is longer than 30 characters, so this checks that the file name is cut to its first 30:
     * "Receipts of the summer trip to" plus ".pdf".
     */
    static final String PDF_NAME = NAME.substring(0, 30) + ".pdf";

    /** FileProvider keeps the files dir of the first test in a static map; each test has a new one. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        forgetFileProviderCache();
    }

    /**
     * Reads FileProvider's private static "sCache" map by reflection and empties it, so the next
     * Uri lookup builds its roots from the current test's files dir. If that field does not exist
     * under this name, getDeclaredField throws NoSuchFieldException and every test fails in setup.
     */
    static void forgetFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void pdfActionWritesOnePagePerImageAndOpensIt() throws Exception {
        // Index 0 is the PDF action; the pages are 300x200, 350x200 and 400x200.
        Intent view = createPdf(openDoc(makeDoc(3, 300, 200)), 0);

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(PDF_NAME, view.getData().getLastPathSegment());
        PdfReader pdf = readPdf(view.getData());
        // 595 x 842 points is A4, the size used while no other size has been picked.
        assertPdf(pdf, 3, 595, 842);
        for (int page = 1; page <= 3; page++) { // in page order: page i is (300 + 50 i) x 200
            float[] image = imageBox(pdf, page);
            // Compares aspect ratios, not sizes, because the image is scaled to fit the page. For
            // page 2: 350 / 200 = 1.75, within 0.01.
            assertEquals((300 + 50 * (page - 1)) / 200f, image[0] / image[1], 0.01);
        }
        // The flag is only checked after a successful open; the failure case asserts it stays
        // false.
        assertTrue(Prefs.getInstance().getBoolean("is_previewd", false));
    }

    @Test
    public void shareActionSendsThePdfAndReportsIt() throws Exception {
        ActivityController<NineDocChildrenActivity> controller = openDoc(makeDoc(2, 300, 200));
        // Index 1 is the share action; the result is a chooser that wraps the ACTION_SEND Intent.
        Intent chooser = createPdf(controller, 1);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_STREAM carries the content Uri, read the same way as the opened PDF.
        assertPdf(readPdf(send.getParcelableExtra(Intent.EXTRA_STREAM)), 2, 595, 842);
        assertTrue(Prefs.getInstance().getBoolean("is_shared", false));
        // The listener's success is reported once the user is back from the share sheet.
        controller.pause().resume();
        // Waits two seconds of main-looper time so delayed posts run before the "Stats" log is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowLog.getLogsForTag("Stats").stream().anyMatch(l -> l.msg.equals("event 17457_38309")));
    }

    @Test
    public void cancelledOrFailedPdfOpensNothing() throws Exception {
        List<Doc> pages = makeDoc(2, 300, 200);
        Activity activity = openDoc(pages).get();
        action(activity, 0).performClick();
        // Backing out of the progress dialog cancels the PDF task.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks run in turn: once a later one reports, the cancelled one has ended.
        boolean[] ended = {false};
        // An empty page list keeps this follow-up task short. The one-element array lets the
        // lambda record that its callback ran.
        PdfConfig.execute(new PdfCreateTask(new ArrayList<>(), "none.pdf", (ok, path) -> ended[0] = true));
        waitFor(() -> ended[0]);
        // Cancelling is silent: no Intent is started and no toast is shown, unlike the failure
        // below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // A page file gone: the PDF fails with a toast and leaves no file.
        assertTrue(new File(pages.get(1).getOriginPath()).delete());
        action(activity, 0).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.pdf_create_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No partial PDF is left behind under the expected name.
        assertFalse(new File(FileUtils.getPdfDir(), PDF_NAME).exists());
        assertFalse(Prefs.getInstance().getBoolean("is_previewd", false));
    }

    @Test
    public void settingsShowInTheRowsAndReachTheNextPdf() throws Exception {
        // The settings entry is the last child of the home screen's topbar_actions.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup actions = main.findViewById(R.id.topbar_actions);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        Activity settings = Robolectric.buildActivity(NineSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Clears the log so events() sees only what the two picks below produce.
        ShadowLog.clear();
        // Item 1 of the size list is A3 and item 2 of the margin list is 20, as the next asserts
        // show.
        pick(settings, R.id.pdf_size, 1);
        pick(settings, R.id.pdf_marginse, 2);
        assertEquals(settings.getString(R.string.pdfsize, "A3"), text(settings, R.id.size));
        assertEquals(settings.getString(R.string.pdfmarginse, 20), text(settings, R.id.marginse));
        // Each choice logs its own event, once.
        assertEquals(Arrays.asList("event settings_page_size settings_page_size=A3",
                "event settings_page_margin settings_page_margin=20"), events("event settings_page_"));
        // The pref reads false even with a default of true, so the click must have stored false.
        settings.findViewById(R.id.smart_crop_switch).performClick();
        assertFalse(Prefs.getInstance().getBoolean("open_smart_crop", true));

        settings.findViewById(R.id.settings_about).performClick();
        Activity about = Robolectric.buildActivity(NineAboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The version row is formatted from the installed package's versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.version, version), text(about, R.id.version));

        // A tall page fills the height of the A3 page inside the 20 pt margin.
        PdfReader pdf = readPdf(createPdf(openDoc(makeDoc(1, 100, 300)), 0).getData());
        // A3 is 842 x 1191 points.
        assertPdf(pdf, 1, 842, 1191);
        float[] image = imageBox(pdf, 1);
        // For a 100x300 page, height is the limiting side: 1191 − 2·20 = 1151 pt high and about
        // 1151 / 3 ≈ 384 pt wide. The image sits 20 pt up from the bottom, which is the y offset
        // in image[3].
        assertEquals(1191 - 2 * 20, image[1], 1);
        assertEquals(20, image[3], 1);
    }

    /**
     * Opens a settings row's choice dialog, clicks one list item and checks that the dialog
     * closed.
     */
    private static void pick(Activity settings, int row, int index) {
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the ListView to be the first child of the dialog's content view; any other
        // layout makes this cast fail.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects, in logged order, the messages under the "FirebaseAnalytics" tag that start with
     * the prefix.
     */
    private static List<String> events(String prefix) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Width, height, x and y of the image drawn on the page. */
    static float[] imageBox(PdfReader pdf, int page) throws Exception {
        // Matches the first "a 0 0 d e f cm" operator in the page's content stream. That is an
        // unrotated scale and translate, giving width, height, x and y in that order. ISO_8859_1
        // maps every byte to one char, so the binary stream decodes without errors. An earlier cm
        // operator on the page would be read instead of the image's.
        Matcher cm = Pattern.compile("([\\d.]+) 0 0 ([\\d.]+) ([\\d.]+) ([\\d.]+) cm")
                .matcher(new String(pdf.getPageContent(page), StandardCharsets.ISO_8859_1));
        assertTrue(cm.find());
        float[] box = new float[4];
        for (int i = 0; i < 4; i++) box[i] = Float.parseFloat(cm.group(i + 1));
        return box;
    }

    /** One document's pages in DocDao, in page order; page i is a (width + 50 i) x height JPEG. */
    static List<Doc> makeDoc(int count, int width, int height) throws Exception {
        List<Doc> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // With count 3 and width 300, the widths are 300, 350 and 400. The red channel (0, 60,
            // 120) makes each page a different colour.
            Bitmap bitmap = Bitmap.createBitmap(width + 50 * i, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(60 * i, 120, 200));
            // The file names are fixed, so a second makeDoc call in the same test overwrites the
            // earlier images.
            File file = new File(FileUtils.getImageDir(), "page" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Every row has the same NAME and 1000L; only the file path differs from page to page.
            pages.add(new Doc(null, NAME, 1000L, 0, file.getPath(), null, 1));
        }
        // The rows are stored so the activity can load the document's pages from the DAO.
        MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(pages);
        return pages;
    }

    /** The document's screen, started as the home list starts it. */
    static ActivityController<NineDocChildrenActivity> openDoc(List<Doc> pages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NineDocChildrenActivity.class);
        // The first page stands for the whole document in the "doc" extra.
        intent.putExtra("doc", pages.get(0));
        ActivityController<NineDocChildrenActivity> controller =
                Robolectric.buildActivity(NineDocChildrenActivity.class, intent).setup();
        // Idles the looper so the page list is loaded before any toolbar click.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Clicks the toolbar action (0 PDF, 1 share) and returns the Intent the result starts. */
    static Intent createPdf(ActivityController<NineDocChildrenActivity> controller, int index) throws Exception {
        action(controller.get(), index).performClick();
        // Peeks without consuming, so getNextStartedActivity below still returns the Intent.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    static android.view.View action(Activity activity, int index) {
        // The index is the child position in topbar_actions.
        return ((ViewGroup) activity.findViewById(R.id.topbar_actions)).getChildAt(index);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s with a "timed out" failure. Each pass sleeps 20 ms, then idles the
        // main looper so callbacks posted from the worker run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static PdfReader readPdf(Uri uri) throws Exception {
        // Goes through the content resolver, so the FileProvider Uri mapping is exercised as well.
        return new PdfReader(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    static void assertPdf(PdfReader pdf, int pages, float width, float height) {
        // PdfReader numbers pages from 1; sizes may differ by up to 1 point.
        assertEquals(pages, pdf.getNumberOfPages());
        for (int i = 1; i <= pages; i++) {
            Rectangle size = pdf.getPageSize(i);
            assertEquals(width, size.getWidth(), 1);
            assertEquals(height, size.getHeight(), 1);
        }
    }
}
